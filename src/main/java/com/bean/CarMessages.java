/*
 * xUtils database entity for table t_carMessage holding battery level, an engine fault code,
 * travel distance and remaining fuel, keyed by curMis. The four-argument constructor fills
 * everything except curMis, which the database generates on insert. The no-argument constructor
 * leaves every field at its default.
 */
package com.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 车辆电池信息
 */
@Table(name = "t_carMessage")
public class CarMessages implements  Serializable{
    @Column(name = "cellVol")
    private Float cellVol;//车辆电池电量
    /**
     * Stored as a primitive int, so it is 0 when unset, while its accessors use Integer.
     */
    @Column(name = "engineFaultCode")
    private int engineFaultCode;
    @Column (name = "travelDistance")
    private String travelDistance;//行程距离
    @Column(name = "residualFuel")
    private String residualFuel;//剩余燃油
    /**
     * Primary key with autoGen, so a new row should leave it at 0 and the database assigns the
     * value on save.
     */
    @Column(name = "curMis",isId = true,autoGen = true)
    private long curMis;//历程

    public Float getCellVol() {
        return cellVol;
    }

    public void setCellVol(Float cellVol) {
        this.cellVol = cellVol;
    }

    /**
     * Boxes the int, so this never returns null.
     */
    public Integer getEngineFaultCode() {
        return engineFaultCode;
    }

    /**
     * Unboxes the argument, so passing null throws NullPointerException.
     */
    public void setEngineFaultCode(Integer engineFaultCode) {
        this.engineFaultCode = engineFaultCode;
    }

    public String getTravelDistance() {
        return travelDistance;
    }

    public void setTravelDistance(String travelDistance) {
        this.travelDistance = travelDistance;
    }

    public String getResidualFuel() {
        return residualFuel;
    }

    public void setResidualFuel(String residualFuel) {
        this.residualFuel = residualFuel;
    }

    public long getCurMis() {
        return curMis;
    }

    public void setCurMis(long curMis) {
        this.curMis = curMis;
    }

    @Override
    public String toString() {
        return "CarMessages{" +
                "cellVol=" + cellVol +
                ", engineFaultCode='" + engineFaultCode + '\'' +
                ", travelDistance=" + travelDistance +
                ", residualFuel='" + residualFuel + '\'' +
                ", curMis=" + curMis +
                '}';
    }

    /**
     * Leaves curMis at 0 for the database to generate.
     */
    public CarMessages(Float cellVol, int engineFaultCode, String travelDistance, String residualFuel) {
        this.cellVol = cellVol;
        this.engineFaultCode = engineFaultCode;
        this.travelDistance = travelDistance;
        this.residualFuel = residualFuel;
    }
    public CarMessages(){

    }
}
