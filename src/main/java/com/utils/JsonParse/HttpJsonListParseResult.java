/*
 * Holds one parsed JSON response whose payload is a list of T, together with its access time,
 * result code, error message, result type and a Page. Values arrive either all at once through the
 * six-argument constructor or one by one through setters after the no-argument constructor.
 * Nothing is validated or defaulted, so any field left unset reads back as null.
 */
package com.utils.JsonParse;

import com.bean.Page;

import java.util.ArrayList;

/**
 * 解析json的List集合数据封装类</br>
 *
 */
public class HttpJsonListParseResult<T> {
    private String accessTime;
    private String resultCode;
    private String errorMsg;
    private Page page;
    private String resultType;
    protected ArrayList<T> data;

    public HttpJsonListParseResult() {
    }

    /**
     * Parameters come in a different order from the field declarations (accessTime, data,
     * errorMsg, page, resultCode, resultType), so callers must follow this signature rather than
     * the field layout.
     */
    public HttpJsonListParseResult(String accessTime, ArrayList<T> data, String errorMsg,
                                   Page page, String resultCode, String resultType) {
        this.accessTime = accessTime;
        this.data = data;
        this.errorMsg = errorMsg;
        this.page = page;
        this.resultCode = resultCode;
        this.resultType = resultType;
    }

    public String getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(String accessTime) {
        this.accessTime = accessTime;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    /**
     * Returns the data field under the name getArrayList; setData below is the setter that writes
     * the same field.
     */
    public ArrayList<T> getArrayList() {
        return data;
    }

    public void setData(ArrayList<T> data) {
        this.data = data;
    }

    /**
     * Includes the data list, so the text grows with the element count and uses each element's own
     * toString.
     */
    @Override
    public String toString() {
        return "HttpJsonListParseResult{" +
                "accessTime='" + accessTime + '\'' +
                ", resultCode='" + resultCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", page=" + page +
                ", resultType='" + resultType + '\'' +
                ", data=" + data +
                '}';
    }
}
