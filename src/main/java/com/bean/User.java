/*
 * Serializable login user: accountId and account are read-only here, while the password, nickname,
 * avatar URL and binding state can be changed through setters.
 */
package com.bean;

import java.io.Serializable;

/**
 * 登录用户。isBinding 为 "1" 表示已绑定车辆，null 或 "null" 表示未绑定。
 * passwd 不是服务器返回的，登录成功后由本地设置。
 */
public class User implements Serializable {
    private String accountId;
    private String account;
    private String passwd;
    private String nickName;
    private String imageUrl;
    /**
     * A String, not a boolean, so test it with "1".equals(isBinding()), which also handles null.
     */
    private String isBinding;

    public User() {
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccount() {
        return account;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns the raw String despite the boolean-style name.
     */
    public String isBinding() {
        return isBinding;
    }

    public void setIsBinding(String isBinding) {
        this.isBinding = isBinding;
    }

    /**
     * passwd is left out, so logging a User does not print the password.
     */
    @Override
    public String toString() {
        return "User{" +
                "accountId='" + accountId + '\'' +
                ", account='" + account + '\'' +
                ", nickName='" + nickName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", isBinding='" + isBinding + '\'' +
                '}';
    }
}
