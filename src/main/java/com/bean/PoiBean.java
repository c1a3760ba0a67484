/*
 * Serializable holder for a point of interest: title, snippet, area and city names, direction, POI
 * id, type description and coordinates. The full constructor copies PoiId into id so both identify
 * the same point. After construction the two are separate fields that setId and setPoiId change
 * independently. There are no persistence annotations, unlike the table beans.
 */
package com.bean;

import java.io.Serializable;

public class PoiBean implements Serializable {
    /**
     * Equals PoiId only right after the full constructor; with the no-argument constructor it
     * stays null until setId.
     */
    private String id;
    private String title;
    private String snippet;
    private String AdName;
    private String CityName;
    private String Direction;
    private String PoiId;
    private String TypeDes;
    /**
     * Latitude and Longitude default to 0.0, itself a valid coordinate, so an unset point cannot
     * be told apart from one at 0,0.
     */
    private double Latitude;
    private double Longitude;

    public PoiBean() {
    }



    /**
     * Parameters differ from the capitalised fields only in case, so the fields are assigned
     * without this.
     */
    public PoiBean(String title, String snippet, String adName, String cityName, String direction, String poiId, String typeDes, double latitude, double longitude) {

        this.title = title;
        this.snippet = snippet;
        AdName = adName;
        CityName = cityName;
        Direction = direction;
        PoiId = poiId;
        TypeDes = typeDes;
        Latitude = latitude;
        Longitude = longitude;
        // Must follow the PoiId assignment; placed earlier, id would copy null.
        this.id=PoiId;

    }

    @Override
    public String toString() {
        return "PoiBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", snippet='" + snippet + '\'' +
                ", AdName='" + AdName + '\'' +
                ", CityName='" + CityName + '\'' +
                ", Direction='" + Direction + '\'' +
                ", PoiId='" + PoiId + '\'' +
                ", TypeDes='" + TypeDes + '\'' +
                ", Latitude=" + Latitude +
                ", Longitude=" + Longitude +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getAdName() {
        return AdName;
    }

    public void setAdName(String adName) {
        AdName = adName;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getDirection() {
        return Direction;
    }

    public void setDirection(String direction) {
        Direction = direction;
    }

    public String getPoiId() {
        return PoiId;
    }

    public void setPoiId(String poiId) {
        PoiId = poiId;
    }

    public String getTypeDes() {
        return TypeDes;
    }

    public void setTypeDes(String typeDes) {
        TypeDes = typeDes;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }


}
