/*
 * Holds one message-list entry stored in t_msgBean. Callers set its public fields directly, and
 * the database assigns msgId.
 */
package com.db.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 消息列表的一条消息（由推送生成）。cmd 为推送码："005" 图片，"020"/"021" 抖动视频。
 */
@Table(name = "t_msgBean")
public class MsgBean {
    /**
     * autoGen gives the numbering of rows to the database instead of the caller.
     */
    @Column(name = "msgId", isId = true, autoGen = true)
    public int msgId;

    @Column(name = "_fileName")
    public String fileName;

    @Column(name = "fileUrl")
    public String fileUrl;

    @Column(name = "curMis")
    public long curMis;

    @Column(name = "cmd")
    public String cmd;

    @Column(name = "displayName")
    public String displayName;

    public MsgBean() {
    }
}
