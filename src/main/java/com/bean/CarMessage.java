/*
 * Carries four vehicle readings as strings: total mileage, engine coolant temperature, battery
 * voltage and fuel level. They are set together through the four-argument constructor or one at a
 * time through the setters.
 */
package com.bean;

import java.io.Serializable;

/**车身信息*/

public class CarMessage implements Serializable{
	/**
	 * All four readings are stored as raw strings, so no unit, number format or range is enforced
	 * here; parsing is left to whoever reads them.
	 */
	private String mileage;//总里程
	private String engineCoolinTemperatur;//发动机冷却液温度
	private String batteryVoltage;//蓄电池电压
	private String residualFuel;//燃油量
	public CarMessage(String mileage, String engineCoolinTemperatur, String batteryVoltage, String residualFuel) {
		this.mileage = mileage;
		this.engineCoolinTemperatur = engineCoolinTemperatur;
		this.batteryVoltage = batteryVoltage;
		this.residualFuel = residualFuel;
	}
	public CarMessage() {
	}
	public String getMileage() {
		return mileage;
	}
	public void setMileage(String mileage) {
		this.mileage = mileage;
	}
	public String getEngineCoolinTemperatur() {
		return engineCoolinTemperatur;
	}
	public void setEngineCoolinTemperatur(String engineCoolinTemperatur) {
		this.engineCoolinTemperatur = engineCoolinTemperatur;
	}
	public String getBatteryVoltage() {
		return batteryVoltage;
	}
	public void setBatteryVoltage(String batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}
	public String getResidualFuel() {
		return residualFuel;
	}
	public void setResidualFuel(String residualFuel) {
		this.residualFuel = residualFuel;
	}
	@Override
	public String toString() {
		// Each reading is wrapped in quotes, so a null value prints as 'null' inside the quotes.
		return "CarMessage{" +
				"mileage='" + mileage + '\'' +
				", engineCoolinTemperatur='" + engineCoolinTemperatur + '\'' +
				", batteryVoltage='" + batteryVoltage + '\'' +
				", residualFuel='" + residualFuel + '\'' +
				'}';
	}
}
