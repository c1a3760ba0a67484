/*
 * Serializable holder pairing an account id with a SIM ICCID and an integer SIM type. It is built
 * whole through the three-argument constructor, or empty and then filled by setters. No value is
 * checked.
 */
package com.bean;

import java.io.Serializable;

public class SimType implements Serializable {
    private String accountId;
    private String simIccid;
    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private int simType;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getSimIccid(String simIccid) {
        return this.simIccid;
    }

    public void setSimIccid(String simIccid) {
        this.simIccid = simIccid;
    }

    public int getSimType() {
        return simType;
    }

    public void setSimType(int simType) {
        this.simType = simType;
    }

    public SimType(String accountId, String simIccid, int simType) {
        this.accountId = accountId;
        this.simIccid = simIccid;
        this.simType = simType;
    }

    public SimType() {
    }

    @Override
    public String toString() {
        return "SimType{" +
                "accountId='" + accountId + '\'' +
                ", simIccid='" + simIccid + '\'' +
                ", simType=" + simType +
                '}';
    }
}
