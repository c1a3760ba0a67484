/*
 * Year-model entry with a name and a selected flag; selected starts false and changes only through
 * setSelected.
 */
package com.bean;

/**
 * 车款下的一个年款，DBhelper 从表 CarGeneration 读出；selected 为列表里的选中状态。
 */
public class CarModel {
    private String name;
    private boolean selected;

    public CarModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
