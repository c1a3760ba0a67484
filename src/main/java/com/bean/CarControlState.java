/*
 * Serializable holder for one controllable car function: a flag saying whether it can be
 * controlled, plus one of three value groups (an on/off state, a wind speed with its range, or a
 * temperature with its range). Each constructor fills only one group, so the other fields keep
 * Java defaults of 0.0f and false. Setters can change any field afterwards, and nothing here
 * checks that a value stays between its min and max.
 */
package com.bean;

import java.io.Serializable;

public class CarControlState implements Serializable {
    /**
     * Set only by the temperature constructor or setTemperature, so it reads 0.0f for objects
     * built as wind or on/off states.
     */
    private float temperature;



    private boolean isCanControl;
    private float minTemperature;
    private float maxTemperature;
    /**
     * Filled by the wind constructor; minWindSpeed and maxWindSpeed are stored beside it but never
     * used to clamp it.
     */
    private float WindSpeed;
    private float minWindSpeed;
    private float maxWindSpeed;
    private boolean State;

    public CarControlState() {
    }

    /**
     * Wind-speed form: temperature fields stay 0.0f and State stays false.
     */
    public CarControlState(boolean isCanControl, float windSpeed, float minWindSpeed, float maxWindSpeed) {
        this.isCanControl = isCanControl;
        WindSpeed = windSpeed;
        this.minWindSpeed = minWindSpeed;
        this.maxWindSpeed = maxWindSpeed;
    }

    /**
     * Temperature form, e.g. (22.5f, true, 16f, 32f) gives a controllable temperature of 22.5
     * within 16..32, while WindSpeed and its range stay 0.0f.
     */
    public CarControlState(float temperature, boolean isCanControl, float minTemperature, float maxTemperature) {
        this.temperature = temperature;
        this.isCanControl = isCanControl;
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }

    /**
     * On/off form: every float field stays 0.0f.
     */
    public CarControlState(boolean isCanControl, boolean state) {
        this.isCanControl = isCanControl;
        State = state;
    }
    @Override
    public String toString() {
        // Prints every field whichever constructor was used, so an unused group shows as zeros.
        return "CarControlState{" +
                "isCanControl=" + isCanControl +
                ", State=" + State +
                ", WindSpeed=" + WindSpeed +

                ", temperature=" + temperature +
                ", minWindSpeed=" + minWindSpeed +
                ", maxWindSpeed=" + maxWindSpeed +
                ", minTemperature=" + minTemperature +
                ", maxTemperature=" + maxTemperature +
                '}';
    }

    public boolean isCanControl() {
        return isCanControl;
    }

    public void setIsCanControl(boolean isCanControl) {
        this.isCanControl = isCanControl;
    }

    public boolean isState() {
        return State;
    }

    public void setState(boolean state) {
        State = state;
    }

    public float getWindSpeed() {
        return WindSpeed;
    }

    public void setWindSpeed(float windSpeed) {
        WindSpeed = windSpeed;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getMinWindSpeed() {
        return minWindSpeed;
    }

    public void setMinWindSpeed(float minWindSpeed) {
        this.minWindSpeed = minWindSpeed;
    }

    public float getMaxWindSpeed() {
        return maxWindSpeed;
    }

    public void setMaxWindSpeed(float maxWindSpeed) {
        this.maxWindSpeed = maxWindSpeed;
    }

    public float getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(float minTemperature) {
        this.minTemperature = minTemperature;
    }

    public float getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(float maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

}
