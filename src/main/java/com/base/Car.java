/*
 * Serializable holder for a car's name and its location point; after construction only the
 * location can be read or replaced.
 */
package com.base;

import com.bean.PoiBean;

import java.io.Serializable;

/**
 * 车辆及其位置
 */
public class Car implements Serializable {
	private String name;
	private PoiBean poi;

	public Car(String name, PoiBean poi) {
		this.name = name;
		this.poi = poi;
	}

	public PoiBean getPoi() {
		return poi;
	}

	public void setPoi(PoiBean poi) {
		this.poi = poi;
	}
}
