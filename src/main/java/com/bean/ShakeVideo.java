/*
 * Serializable record of a recorded video: its time and file URL as strings, plus a selection flag
 * that no constructor sets, so it starts false.
 */
package com.bean;

import java.io.Serializable;

public class ShakeVideo implements Serializable {
   private String recTime;
    private String fileUrl;
    private boolean isSelected;
    public ShakeVideo() {
    }

    public String getRecTime() {
        return recTime;
    }

    public void setRecTime(String recTime) {
        this.recTime = recTime;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public ShakeVideo( String recTime,String fileUrl) {

        this.recTime = recTime;
        this.fileUrl = fileUrl;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The only way to change isSelected.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
