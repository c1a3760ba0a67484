/*
 * Row holder: system has a getter and a setter, while event has only a getter, so this class
 * cannot change it.
 */
package com.bean;

/**
 * 历史体检报告的一行：所属系统和事件。
 */
public class PhysicalExaminationDetailsBean {
    private String system;
    private String event;

    public PhysicalExaminationDetailsBean() {
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getEvent() {
        return event;
    }
}
