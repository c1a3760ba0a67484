/*
 * Serializable record for one album image, filled through setters after the no-arg constructor; id
 * and describe can be set but not read back through this class.
 */
package com.bean;

import java.io.Serializable;

/**
 * 本地相册里的一张图片（f_photo/<毫秒>.png）。time 是文件名里的毫秒数。
 */
public class Album implements Serializable {
    private String id;
    private String describe;
    private String path;
    private long time;
    /**
     * Starts false and changes only through setSelected; it is not part of the image file.
     */
    private boolean selected;
    /** 没有赋值的地方，始终为 null。 */
    private String selectImg;

    public Album() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSelectImg() {
        return selectImg;
    }
}
