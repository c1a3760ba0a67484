/*
 * Serializable holder for an account ID, a SIM ICCID and an integer SIM type; it declares no
 * constructor, so it is created empty and filled through its setters.
 */
package com.bean;

import java.io.Serializable;

public class CheckSimType implements Serializable {
    private String accountId;
    private String simIccid;
    private int simType;
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getSimIccid() {
        return simIccid;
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
}
