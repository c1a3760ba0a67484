/*
 * Holds an account ID, a SIM ICCID and an integer SIM type as a serializable value object, filled
 * through the three-argument constructor or the setters and printed by toString.
 */
package com.base;

import java.io.Serializable;

/**
 * Description:sim卡类型及ICCID
 */

public class SimType implements Serializable {
    private String accountId;

    private String simIccid;

    /**
     * Kept as a plain int; neither the setter nor the constructor checks its range.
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
