/*
 * Holds only the package URL, which can be read but not set through this class.
 */
package com.bean;

/**
 * 版本检查结果。packageUrl 为新安装包地址，"" 或 "null" 表示没有更新。
 */
public class UpdateMsgBean {
    private String packageUrl;

    public UpdateMsgBean() {
    }

    public String getPackageUrl() {
        return packageUrl;
    }
}
