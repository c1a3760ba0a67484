/*
 * Stores the car's position. xUtils maps the four annotated fields to t_carLocationInfo, and the
 * overridden coordinate accessors make every caller holding a PoiBean read and write those same
 * columns.
 */
package com.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 车辆位置。继承 PoiBean，可以直接作为导航起点（"startPoint"）传递。
 * 经纬度存在本类自己的列里，PoiBean 的经纬度读写都转到这两个字段上。
 */
@Table(name = "t_carLocationInfo")
public class CarLocationInfo extends PoiBean implements Serializable {
    @Column(name = "locationId", isId = true, autoGen = true)
    private int locationId;
    @Column(name = "latitude")
    private double latitude;
    @Column(name = "longitude")
    private double longitude;
    /**
     * Has a getter but no setter in this class.
     */
    @Column(name = "positionName")
    private String positionName;

    public CarLocationInfo() {
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPositionName() {
        return positionName;
    }

    /**
     * Leaves out locationId and prints only the coordinates and the name.
     */
    @Override
    public String toString() {
        return "CarLocationInfo{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", positionName='" + positionName + '\'' +
                '}';
    }
}
