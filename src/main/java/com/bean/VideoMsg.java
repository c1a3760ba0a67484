/*
 * xUtils entity for table t_videoMsg keyed by id. The three-argument constructor derives numTime
 * from recTime by stripping separators, and compareTo orders videos by numTime. numTime is filled
 * only by that constructor or setNumTime.
 */
package com.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "t_videoMsg")
public class VideoMsg implements Serializable, Comparable{
    @Column(name = "fileUrl")
    String fileUrl;
    @Column(isId = true, name = "id")
    String id;
    @Column(name = "recTime")
    String recTime;
    @Column(name = "numTime")
    String numTime;
   public VideoMsg(){}

    public VideoMsg(String fileUrl, String id, String recTime) {
        this.fileUrl = fileUrl;
        this.id = id;
        this.recTime = recTime;
        // numTime is computed only here, so setRecTime later does not update it.
        this.numTime=recTime2numTime(recTime);


    }

    /**
     * Removes every '-', space and ':' in turn, e.g. "08:05:09" becomes "080509"; a null recTime
     * throws NullPointerException.
     */
    private String recTime2numTime( String recTime){

        return recTime.replaceAll("-","").replaceAll(" ","").replaceAll(":","");
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumTime() {
        return numTime;
    }

    public void setNumTime(String numTime) {
        this.numTime = numTime;
    }

    public String getRecTime() {
        return recTime;
    }

    public void setRecTime(String recTime) {
        this.recTime = recTime;
    }

    @Override
    public String toString() {
        return "VideoMsg{" +
                "fileUrl='" + fileUrl + '\'' +
                ", id='" + id + '\'' +
                ", recTime='" + recTime + '\'' +
                ", numTime='" + numTime + '\'' +
                '}';
    }


    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for a non-VideoMsg.
        VideoMsg ohter_videomsg=(VideoMsg)o;
        // Lexicographic, so it matches time order only when both numTime strings have the same
        // digit layout. It throws NullPointerException if this numTime is null, as after the
        // no-argument constructor.
        return  numTime.compareTo(ohter_videomsg.getNumTime());
    }
}
