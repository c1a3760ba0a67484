/*
 * Keeps one row per received push id. Because msgId is the primary key and is never generated,
 * each id can appear only once.
 */
package com.db.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 已收到的推送消息 id，用于去重；curMis 为收到的时间（毫秒）。
 */
@Table(name = "t_pushMsgId")
public class PushMsgId {
    @Column(name = "msgId", isId = true)
    public String msgId;

    @Column(name = "curMis")
    public long curMis;

    public PushMsgId() {
    }
}
