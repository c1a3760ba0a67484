package com.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 车载 SIM 卡信息。simType 为 "1" 时支持流量充值。
 */
@Table(name = "t_simCardInfo")
public class SIMCardInfoBean {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "accountId")
    private String accountId;
    @Column(name = "simIccid")
    private String simIccid;
    @Column(name = "simType")
    private String simType;

    public SIMCardInfoBean() {
    }

    /**
     * May be null; "1".equals(getSimType()) tests for top-up support without a separate null
     * check.
     */
    public String getSimType() {
        return simType;
    }

    @Override
    public String toString() {
        return "SIMCardInfoBean{" +
                "accountId='" + accountId + '\'' +
                ", simIccid='" + simIccid + '\'' +
                ", simType='" + simType + '\'' +
                '}';
    }
}
