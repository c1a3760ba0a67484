/*
 * Row of t_mapLocation holding the city, city code, address and coordinates of one phone fix. The
 * five-argument constructor builds a new row, and only the coordinates have getters.
 */
package com.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 手机自己最近的定位结果，每次定位存一行。
 */
@Table(name = "t_mapLocation")
public class MapLocation {
    /**
     * autoGen lets the database number the rows, so a freshly built object keeps id 0 until it is
     * saved.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "city")
    private String city;
    @Column(name = "cityCode")
    private String cityCode;
    @Column(name = "address")
    private String address;
    @Column(name = "latitude")
    private double latitude;
    @Column(name = "longitude")
    private double longitude;

    public MapLocation() {
    }

    public MapLocation(String city, String cityCode, String address, double latitude, double longitude) {
        this.city = city;
        this.cityCode = cityCode;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Lists every column except id.
     */
    @Override
    public String toString() {
        return "MapLocation{" +
                "city='" + city + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
