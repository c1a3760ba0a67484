/*
 * One check-result row. type and score are set only through the four-argument constructor, while
 * system and event also have setters.
 */
package com.bean;

import java.io.Serializable;

/**
 * 体检结果的一行。type: 0 正常, 1 故障, 2 提醒。score 是扣分（如 -5），体检分数 = 100 + 各项 score。
 * 每个系统先有一行表头（event 为 ""，score 为 0），后面跟该系统的各项。
 */
public class CarHealthBean implements Serializable {
    private String system;
    private String event;
    private int type;
    /**
     * Rows scoring 0, -5 and -3 for one system give 100 + (0 - 5 - 3) = 92. Header rows add 0, so
     * they do not change the total.
     */
    private int score;

    public CarHealthBean() {
    }

    public CarHealthBean(String system, String event, int type, int score) {
        this.system = system;
        this.event = event;
        this.type = type;
        this.score = score;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public int getType() {
        return type;
    }

    public int getScore() {
        return score;
    }

    @Override
    public String toString() {
        return "CarHealthBean{" +
                "system='" + system + '\'' +
                ", event='" + event + '\'' +
                ", type=" + type +
                ", score=" + score +
                '}';
    }
}
