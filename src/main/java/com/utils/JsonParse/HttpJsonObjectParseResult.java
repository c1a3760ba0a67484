/*
 * Wraps a parsed JSON response whose payload is either one object in data or several in list,
 * alongside result code, error message, access time, Page and result type. Each payload-bearing
 * constructor fills exactly one of data and list and leaves the other null, so a reader must check
 * the form the response used. The two-argument and five-argument constructors fill neither. After
 * construction the metadata and list can still be changed through setters, while data has no
 * setter of its own.
 */
package com.utils.JsonParse;

import com.bean.Page;

import java.util.ArrayList;

/**
 * json解析封装T类型的类</br>
 *
 */
public class HttpJsonObjectParseResult<T> {
    /**
     * Single-object payload, set only by the constructors that take a T argument.
     */
    protected T data;
    /**
     * List payload, set by the ArrayList constructors, setArrayList or setData.
     */
    protected ArrayList<T> list;
    private String resultCode;
    private String errorMsg;
    private String accessTime;
    private Page page;
    private String resultType;

    public HttpJsonObjectParseResult() {
    }

    public HttpJsonObjectParseResult(String resultCode, String errorMsg) {
        this.resultCode = resultCode;
        this.errorMsg = errorMsg;
    }

    public HttpJsonObjectParseResult(String resultCode, String errorMsg, T data) {
        this.resultCode = resultCode;
        this.errorMsg = errorMsg;
        this.data = data;
    }

    public HttpJsonObjectParseResult(String resultCode, String errorMsg, ArrayList<T> list) {
        this.resultCode = resultCode;
        this.errorMsg = errorMsg;
        this.list = list;
    }

    public HttpJsonObjectParseResult(String resultCode, String errorMsg, String accessTime, Page page, String resultType, T data) {
        this.resultType = resultType;
        this.resultCode = resultCode;
        this.page = page;
        this.errorMsg = errorMsg;
        this.accessTime = accessTime;
        this.data = data;
    }

    public HttpJsonObjectParseResult(String resultCode, String errorMsg, String accessTime, Page page, String resultType, ArrayList<T> list) {
        this.resultType = resultType;
        this.resultCode = resultCode;
        this.page = page;
        this.errorMsg = errorMsg;
        this.accessTime = accessTime;
        this.list = list;
    }

    /**
     * Metadata only: both data and list stay null after this constructor.
     */
    public HttpJsonObjectParseResult(String resultCode, String errorMsg,
                                     String accessTime, Page page, String resultType) {
        this.resultType = resultType;
        this.resultCode = resultCode;
        this.page = page;
        this.errorMsg = errorMsg;
        this.accessTime = accessTime;
    }

    public T getData() {
        return data;
    }

    public ArrayList<T> getArrayList() {
        return list;
    }

    public void setArrayList(ArrayList<T> list) {
        this.list = list;
    }

    /**
     * Writes list rather than data, exactly like setArrayList; passing null clears the list
     * payload and leaves data untouched.
     */
    public void setData(ArrayList<T> list) {
        this.list = list;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(String accessTime) {
        this.accessTime = accessTime;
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
     * Prints only the metadata fields; neither data nor list appears in the output.
     */
    @Override
    public String toString() {
        return "HttpJsonObjectParseResult{" +
                "accessTime='" + accessTime + '\'' +
                ", resultCode='" + resultCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", page=" + page +
                ", resultType='" + resultType + '\'' +
                '}';
    }
}
