package com.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 行程
 */
@Table(name = "t_myTrips")
public class MyTrips implements Serializable,Comparable{
    private String lock="MyTrips";
    @Column(name = "away")
    private String away;
    @Column(name = "createTime")
    private String createTime;
    @Column(name ="endPoint")
    private String endPoint;
    @Column(name = "endTime")
    private String endTime;
    @Column(name = "startPoint")
    private String startPoint;
    @Column(name = "startTime")
    private String startTime;
    /**
     * Primary key without autoGen, so it must be set before saving, and two trips with the same
     * value share one row key.
     */
    @Column(name ="travelId",isId = true)
    private String travelId;
    @Column(name = "startAddress")
    private String startAddress;
    @Column(name="endAddress")
    private String endAddress;

    /**
     * Seven-argument form leaves startAddress and endAddress null.
     */
    public MyTrips(String away, String createTime, String endPoint, String endTime, String startPoint, String startTime, String travelId) {
        this.away = away;
        this.createTime = createTime;
        this.endPoint = endPoint;
        this.endTime = endTime;
        this.startPoint = startPoint;
        this.startTime = startTime;
        this.travelId = travelId;
    }
    /**
     * Parameter order differs from the seven-argument form (travelId third, times before points);
     * since all are Strings, a mixed-up call compiles and silently swaps values.
     */
    public MyTrips(String away, String createTime, String travelId,String startTime, String endTime,
                   String startPoint, String endPoint, String startAddress, String endAddress) {
        this.createTime = createTime;
        this.travelId = travelId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.away = away;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
    }
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTravelId() {
        return travelId;
    }

    public void setTravelId(String travelId) {
        this.travelId = travelId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAway() {
        return away;
    }

    public void setAway(String away) {
        this.away = away;
    }

    public MyTrips(){}

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public String getStartAddress() {
        // The synchronized block makes a value written by setStartAddress on one thread visible to
        // a reader on another.
        synchronized (lock){
          return   startAddress;
        }
    }
    public void setStartAddress(String startAddress) {
        synchronized (lock){
            this.startAddress = startAddress;
        }
    }

    public String getEndAddress() {
        synchronized (lock){
            return endAddress;
        }
    }
    public void setEndAddress(String endAddress) {
        synchronized (lock){
            this.endAddress = endAddress;
        }
    }
    @Override
    public String toString() {
        // Also prints lock, which is always "MyTrips".
        return "MyTrips{" +
                "away='" + away + '\'' +
                ", createTime='" + createTime + '\'' +
                ", endPoint='" + endPoint + '\'' +
                ", endTime='" + endTime + '\'' +
                ", startPoint='" + startPoint + '\'' +
                ", startTime='" + startTime + '\'' +
                ", travelId='" + travelId + '\'' +
                ", startAddress='" + startAddress + '\'' +
                ", endAddress='" + endAddress + '\'' +
                ", lock='" + lock + '\'' +
                '}';
    }

    @Override
    public int compareTo(Object o) {
       // Throws ClassCastException if o is not a MyTrips.
       MyTrips otherMyTrips=(MyTrips)o;
        String otherStartTime=otherMyTrips.getStartTime();
        // Plain lexicographic order: "09:30" sorts before "10:05", but "9:30" sorts after "10:05"
        // because '9' > '1', so the order is chronological only for fixed-width times. A null
        // startTime here throws NullPointerException.
        return startTime.compareTo(otherStartTime);
    }
}
