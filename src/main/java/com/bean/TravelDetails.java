/*
 * Trip detail bean. Every value except the two addresses has only a getter, and maxSpeed is the
 * only numeric field.
 */
package com.bean;

/**
 * 行程详情。startTime/endTime 为 "yyyy-MM-dd HH:mm:ss"；useTime 为用时秒数的字符串；away 为里程
 * （公里）；startPoint/endPoint 为 "[纬度,经度]"，"[]" 表示没有。startAddress/endAddress 由逆地理编码填入。
 */
public class TravelDetails {
    private String startTime;
    private String endTime;
    /**
     * Seconds as text: "3725" gives 1 hour, 2 minutes and 5 seconds after Integer.parseInt and
     * division by 3600 and then 60.
     */
    private String useTime;
    /**
     * away and avgSpeed are text and must be parsed before any arithmetic.
     */
    private String away;
    private String avgSpeed;
    private int maxSpeed;
    /**
     * To read a point, strip the brackets and split on the comma: "[30.1,120.2]" gives latitude
     * 30.1 and longitude 120.2. Check for "[]" first, since it holds no values.
     */
    private String startPoint;
    private String endPoint;
    /**
     * These two start null and are the only fields with setters.
     */
    private String startAddress;
    private String endAddress;

    public TravelDetails() {
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getUseTime() {
        return useTime;
    }

    public String getAway() {
        return away;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    @Override
    public String toString() {
        return "TravelDetails{" +
                "startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", useTime='" + useTime + '\'' +
                ", away='" + away + '\'' +
                ", avgSpeed='" + avgSpeed + '\'' +
                ", maxSpeed=" + maxSpeed +
                ", startPoint='" + startPoint + '\'' +
                ", endPoint='" + endPoint + '\'' +
                ", startAddress='" + startAddress + '\'' +
                ", endAddress='" + endAddress + '\'' +
                '}';
    }
}
