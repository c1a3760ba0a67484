/*
 * Describes one recorded trip for display: an ID, an image path, start and end places each split
 * into a title and a snippet, plus distance, time, duration, fuel used and a finished flag. The
 * full-argument constructor also stores startAddress and endAddress as title joined with snippet.
 * getStartAddress and getEndAddress instead rebuild that text from the current fields on each
 * call.
 */
package com.bean;

import java.io.Serializable;

public class MyTrip implements Serializable {
    private String  id;
    private String  imagePath;
    private String   starTitle;
    private String  starSnippet;
    //开始和结束位置
    private String  endTitle;
    private String  endSnippet;
    private String  distance;
    private String  time;
    /**
     * Finished flag, exposed through isOver and setIsOver rather than the usual getter and setter
     * names.
     */
    private boolean isOver;
    private String  duration;
    private String  usedOil;
    /**
     * Filled only by the full-argument constructor and read only by toString, so it keeps the text
     * from construction time.
     */
    private String startAddress;
    private String endAddress;

    public MyTrip() {
    }

    public MyTrip(String id, String imagePath, String starTitle, String starSnippet, String endTitle, String endSnippet, String distance, String time, boolean isOver, String duration, String usedOil) {
        this.id = id;
        this.imagePath = imagePath;
        this.starTitle = starTitle;
        this.starSnippet = starSnippet;
        this.endTitle = endTitle;
        this.endSnippet = endSnippet;
        this.distance = distance;
        this.time = time;
        this.isOver = isOver;
        this.duration = duration;
        this.usedOil = usedOil;
        // Plain string concatenation with no separator: title "Park" and snippet "Gate 2" give
        // "ParkGate 2", and a null part becomes the text "null".
        this.startAddress=starTitle+starSnippet;
        this.endAddress=endTitle+endSnippet;
    }

    public String getId() {
        return id;}

    public void setId(String id) {
        this.id = id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getStarTitle() {
        return starTitle;
    }

    public void setStarTitle(String starTitle) {
        this.starTitle = starTitle;
    }

    public String getStarSnippet() {
        return starSnippet;
    }

    public void setStarSnippet(String starSnippet) {
        this.starSnippet = starSnippet;
    }

    /**
     * Recomputed on every call from the current title and snippet, so it reflects setStarTitle or
     * setStarSnippet calls made after construction, unlike the startAddress field.
     */
    public String getStartAddress() {
        return getStarTitle()+getStarSnippet();
    }

    public String getEndAddress() {
        return getEndTitle()+getEndSnippet();
    }

    public String getEndTitle() {
        return endTitle;
    }

    public void setEndTitle(String endTitle) {
        this.endTitle = endTitle;
    }

    public String getEndSnippet() {
        return endSnippet;
    }

    public void setEndSnippet(String endSnippet) {
        this.endSnippet = endSnippet;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isOver() {
        return isOver;
    }

    public void setIsOver(boolean isOver) {
        this.isOver = isOver;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getUsedOil() {
        return usedOil;
    }

    public void setUsedOil(String usedOil) {
        this.usedOil = usedOil;
    }

    /**
     * Prints the stored startAddress and endAddress fields, which stay null after the no-argument
     * constructor even when titles and snippets are set later.
     */
    @Override
    public String toString() {
        return "MyTrip{" +
                "id='" + id + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", starTitle='" + starTitle + '\'' +
                ", starSnippet='" + starSnippet + '\'' +
                ", startAddress='" + startAddress + '\'' +
                ", endAddress='" + endAddress + '\'' +
                ", endTitle='" + endTitle + '\'' +
                ", endSnippet='" + endSnippet + '\'' +
                ", distance='" + distance + '\'' +
                ", time='" + time + '\'' +
                ", isOver=" + isOver +
                ", duration='" + duration + '\'' +
                ", usedOil='" + usedOil + '\'' +
                '}';
    }
}
