/*
 * Public fields; delIds holds one IdBean per video to delete.
 */
package com.bean;

import java.util.List;

/**
 * 删除抖动视频的请求体，Gson 序列化为 {"accountId":"...","delIds":[{"id":"..."}]}。
 */
public class DelVideoReqBean {
    public String accountId;
    public List<IdBean> delIds;
}
