/*
 * Serializable record of one saved address: id, name, address text, type and coordinates, all set
 * through plain setters after the no-arg constructor.
 */
package com.bean;

import java.io.Serializable;

/**
 * 常用地址（旧地址簿）。服务器字段 addressTitle/addressSnippet/addressType/addressLatitude/
 * addressLongitude/id 由 JsonParser.getAddressMessage 映射到这里的 name/address/type/latitude/
 * longitude/id。type: 0 公司, 1 家, 2 商场, 3 其他。
 */
public class FavoriteAddress implements Serializable {
    private String id;
    private String name;
    private String address;
    /**
     * Indexes Constants.Type_name, which lists the labels in the same order, so type 1 gives
     * Type_name[1], "家". A value outside 0 to 3 falls outside that array.
     */
    private int type;
    /**
     * Coordinates stay 0.0 until set.
     */
    private double latitude;
    private double longitude;

    public FavoriteAddress() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
