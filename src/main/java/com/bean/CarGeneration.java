/*
 * Holds a single name, set and read through its two accessors.
 */
package com.bean;

/**
 * 品牌下的一个车款，DBhelper 从表 CarModel 读出。
 */
public class CarGeneration {
    private String name;

    public CarGeneration() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
