/*
 * Defines the xUtils entity stored in t_photoMsg and keyed by a string id, holding an image URL,
 * an upload time, a deleted flag and a creation time made by stripping separators from the URL.
 * getCreateTime formats such a digit string for display, and compareTo orders photos by comparing
 * those strings.
 */
package com.db.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "t_photoMsg")
public class PhotoMsg implements Serializable,Comparable{


    @Column(name = "uploadTime")
    public String uploadTime;

	/**
	 * isId marks this string as the table's primary key.
	 */
	@Column(isId = true, name = "id")
	public String id;

    @Column(name = "imageUrl")
    public String imageUrl;


    /**
     * 创建图片时间
     */
    @Column(name = "createPhotoTime")
    public String createPhotoTime;

    public String accessTime;

    /**
     *是否删除了图片
     */
    @Column(name = "isDeleted")
    public boolean isDeleted;


    public PhotoMsg() {
    }


    public PhotoMsg(String id, String imageUrl) {
    	this.id=id;
        this.imageUrl = imageUrl;
        // createPhotoTime is computed from the whole imageUrl with separators removed, not read
        // from a separate timestamp.
        this.createPhotoTime =parseCreatePhotoTime(imageUrl);
    }

    


    /**
     * 处理时间
     */
    public String parseCreatePhotoTime(String createPhotoTime) {
        // Null or empty input gives an empty string; otherwise every underscore, hyphen, space and
        // colon is removed, so 12:30 becomes 1230.
        if (TextUtils.isEmpty(createPhotoTime)) {
            return "";
        } else {
            /**
             * 2015-12-19_17-05-05 ---- 20151219170505
             */
            return createPhotoTime.replaceAll("_", "").
                    replaceAll("-", "").replaceAll(" ", "").
                    replaceAll(":", "");
        }
    }

    /**
     * 获取拍摄图片时间
     * 12月19日17:21:30   年省略了
     *
     */
    public String getCreateTime(String str) {
        String result = "";
        if (TextUtils.isEmpty(str)) {
            return result;
        }
        /**
         * 2015 12 19 17 21 30
         * 0123 4 5 6 7 8 9 10 11 12 13 14 15
         */
        char[] temp = str.toCharArray();
        // Expects at least 14 characters laid out as year, month, day, hour, minute and second,
        // and shorter input throws an index exception. A leading zero is dropped from month and
        // day only, so 20150305080910 gives 3月5日08:09:10.
        String month = "0".equals(String.valueOf(temp[4])) ? String.valueOf(temp[5]) : String.valueOf(temp, 4, 2);
        String day = "0".equals(String.valueOf(temp[6])) ? String.valueOf(temp[7]) : String.valueOf(temp, 6, 2);
        String hour = String.valueOf(temp, 8, 2);
        String minute = String.valueOf(temp, 10, 2);
        String seconds = String.valueOf(temp, 12, 2);
        result = month + "月" + day + "日" + hour + ":" + minute + ":" + seconds;
        return result;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(String accessTime) {
        this.accessTime = accessTime;
    }

    public String getCreatePhotoTime() {
        return createPhotoTime;
    }

    public void setCreatePhotoTime(String createPhotoTime) {
        this.createPhotoTime = createPhotoTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    @Override
    public String toString() {
        return "PhotoMsg{" +
                " id = " + id + " imageUrl = " + imageUrl + " createPhotoTime = " + createPhotoTime + " }";
    }

	@Override
	public int compareTo(Object another) {
		// Casts without checking, so another must be a PhotoMsg, and both createPhotoTime values
		// must be non-null; the plain string comparison follows time order only when both are
		// equal-length digit strings.
		PhotoMsg anotherPhotoMsg=(PhotoMsg)another;
		String anoterCreatePhotoTime=anotherPhotoMsg.getCreatePhotoTime();
		return this.createPhotoTime.compareTo(anoterCreatePhotoTime);
	}
}
