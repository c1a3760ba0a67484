package com.bean;

/**
 * 历史体检报告的一行，只用到所属系统。
 */
public class PhysicalExaminationDetailsBean {
    private String system;

    public PhysicalExaminationDetailsBean() {
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }
}
