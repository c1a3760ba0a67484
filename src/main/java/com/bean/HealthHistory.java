/*
 * Row saved to t_healthHistory through xUtils column annotations. Only getters exist, so this
 * class offers no way to change a record.
 */
package com.bean;

import java.io.Serializable;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 一次体检记录。id 是服务器的体检 id（examId）；time 是毫秒时间戳的字符串。
 * list 只在体检详情里有，不存数据库。
 */
@Table(name = "t_healthHistory")
public class HealthHistory implements Serializable {
    @Column(name = "id", isId = true)
    private String id;
    /**
     * Parse with Long.parseLong to use it as a number.
     */
    @Column(name = "time")
    private String time;
    @Column(name = "score")
    private int score;
    @Column(name = "problems")
    private int problems;
    private List<CarHealthBean> list;

    public HealthHistory() {
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public int getScore() {
        return score;
    }

    public int getProblems() {
        return problems;
    }

    public List<CarHealthBean> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "HealthHistory{" +
                "id='" + id + '\'' +
                ", time='" + time + '\'' +
                ", score=" + score +
                ", problems=" + problems +
                ", list=" + list +
                '}';
    }
}
