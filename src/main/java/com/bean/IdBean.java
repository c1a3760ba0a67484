/*
 * Single public field; there is one instance per deleted item in DelVideoReqBean.delIds.
 */
package com.bean;

/**
 * 删除请求里的一个 id，Gson 序列化为 {"id":"..."}。
 */
public class IdBean {
    public String id;
}
