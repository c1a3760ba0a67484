/*
 * Immutable pair of float pixel coordinates fixed by the constructor.
 */
package com.bean;

/**
 * 雷达图上的一个点（像素坐标）。
 */
public class Point {
    private float x;
    private float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
