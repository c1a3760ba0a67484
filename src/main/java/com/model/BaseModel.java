/*
 * Abstract base whose init() calls findViewById, setListenr and initDataFromDB in that order;
 * onResume does nothing by default.
 */
package com.model;

import com.utils.interfaces.IModel;

/**
 * 所有Model的基类
 *
 */
public abstract class BaseModel <T> implements IModel<T> {
    public void init() {
        findViewById();
        setListenr();
        initDataFromDB();
    }

    public void onResume() {
    }
    /**findViewById*/
    protected abstract void findViewById();
    /**设置监听器*/
    protected abstract void setListenr();
}
