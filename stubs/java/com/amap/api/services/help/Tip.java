// Stand-in for the AMap SDK: one input tip (a place name suggested for typed text).
package com.amap.api.services.help;

public class Tip {

	private final String name;
	private final String district;

	Tip(String name, String district) {
		this.name = name;
		this.district = district;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "name:" + name + " district:" + district;
	}
}
