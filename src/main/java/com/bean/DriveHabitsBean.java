/*
 * Holds one trip's driving-habit report. The five item scores are ints, each with a matching list
 * of problem descriptions, while the total and the trip figures are kept as strings. Fields start
 * empty and are filled one by one through setters, and the getters return the stored values
 * unchanged.
 */
package com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一次行程的驾驶习惯评分。五项得分 0-100：civilization 文明、control 操控、escortcar 护车、
 * prediction 预判、safety 安全；listXxx 是该项的问题描述。scroe 是总分（字段名照调用处拼写）。
 */
public class DriveHabitsBean implements Serializable {
    /**
     * Has a setter but no getter, so nothing reads it back through this class.
     */
    private String id;
    /**
     * The total is a String, unlike the five int item scores, so it must be parsed before any
     * arithmetic. It is null if never set.
     */
    private String scroe;
    /**
     * Each item score pairs with the list of the same name below; for example, civilization goes
     * with listCivilization.
     */
    private int civilization;
    private int control;
    private int escortcar;
    private int prediction;
    private int safety;
    /**
     * Lists are stored and returned as the same object, so a caller that changes a returned list
     * changes the bean. An unset list is null, not empty.
     */
    private List<String> listCivilization;
    private List<String> listControl;
    private List<String> listEscortcar;
    private List<String> listPrediction;
    private List<String> listSafety;
    private String startName;
    private String endName;
    /**
     * Distance, time and the speed and oil figures below are kept as raw strings; this class does
     * no unit conversion or parsing.
     */
    private String totaleDistance;
    private String totaleTime;
    /**
     * Stored exactly as given, with no interpretation here.
     */
    private String dangerous;
    private String meanOil;
    private String meanSpeed;
    private String hightSpeed;

    /**
     * The int scores start at 0, and the strings and lists start at null, until a setter runs.
     */
    public DriveHabitsBean() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScroe() {
        return scroe;
    }

    public void setScroe(String scroe) {
        this.scroe = scroe;
    }

    public int getCivilization() {
        return civilization;
    }

    public void setCivilization(int civilization) {
        this.civilization = civilization;
    }

    public int getControl() {
        return control;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public int getEscortcar() {
        return escortcar;
    }

    public void setEscortcar(int escortcar) {
        this.escortcar = escortcar;
    }

    public int getPrediction() {
        return prediction;
    }

    public void setPrediction(int prediction) {
        this.prediction = prediction;
    }

    public int getSafety() {
        return safety;
    }

    public void setSafety(int safety) {
        this.safety = safety;
    }

    public List<String> getListCivilization() {
        return listCivilization;
    }

    public void setListCivilization(List<String> listCivilization) {
        this.listCivilization = listCivilization;
    }

    public List<String> getListControl() {
        return listControl;
    }

    public void setListControl(List<String> listControl) {
        this.listControl = listControl;
    }

    public List<String> getListEscortcar() {
        return listEscortcar;
    }

    public void setListEscortcar(List<String> listEscortcar) {
        this.listEscortcar = listEscortcar;
    }

    public List<String> getListPrediction() {
        return listPrediction;
    }

    public void setListPrediction(List<String> listPrediction) {
        this.listPrediction = listPrediction;
    }

    public List<String> getListSafety() {
        return listSafety;
    }

    public void setListSafety(List<String> listSafety) {
        this.listSafety = listSafety;
    }

    public String getStartName() {
        return startName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public String getTotaleDistance() {
        return totaleDistance;
    }

    public void setTotaleDistance(String totaleDistance) {
        this.totaleDistance = totaleDistance;
    }

    public String getTotaleTime() {
        return totaleTime;
    }

    public void setTotaleTime(String totaleTime) {
        this.totaleTime = totaleTime;
    }

    public String getDangerous() {
        return dangerous;
    }

    public void setDangerous(String dangerous) {
        this.dangerous = dangerous;
    }

    public String getMeanOil() {
        return meanOil;
    }

    public void setMeanOil(String meanOil) {
        this.meanOil = meanOil;
    }

    public String getMeanSpeed() {
        return meanSpeed;
    }

    public void setMeanSpeed(String meanSpeed) {
        this.meanSpeed = meanSpeed;
    }

    public String getHightSpeed() {
        return hightSpeed;
    }

    public void setHightSpeed(String hightSpeed) {
        this.hightSpeed = hightSpeed;
    }
}
