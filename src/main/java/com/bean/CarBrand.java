/*
 * Brand holder whose id can be set but not read back; only the name has both accessors.
 */
package com.bean;

/**
 * 车型库里的一个品牌（表 CarBrand）。
 */
public class CarBrand {
    private int id;
    private String name;

    public CarBrand() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
