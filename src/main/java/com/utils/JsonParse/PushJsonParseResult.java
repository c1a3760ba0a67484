/*
 * Holds a parsed push response: a code and msg_id pair read through getters, plus an optional
 * payload kept either as a single T in data or as a list. Each constructor sets at most one of the
 * two payload fields.
 */
package com.utils.JsonParse;

import java.util.ArrayList;

public class PushJsonParseResult<T> {
    protected T data;
    protected ArrayList<T> list;
    /**
     * Package-private with no setters, so code outside this package can set code and msg_id only
     * through a constructor.
     */
    String code;
    String msg_id;

    public PushJsonParseResult() {

    }

    public PushJsonParseResult(String code, String msg_id) {
        this.code = code;
        this.msg_id = msg_id;
    }

    public PushJsonParseResult(String code, String msg_id, T data) {
        this.code = code;
        this.msg_id = msg_id;
        this.data = data;
    }

    public PushJsonParseResult(String code, String msg_id, ArrayList<T> list) {
        this.code = code;
        this.msg_id = msg_id;
        this.list = list;
    }

    public T getData() {
        return data;
    }

    public ArrayList<T> getArrayList() {
        return list;
    }

    /**
     * Writes list, not data, the same field getArrayList returns.
     */
    public void setData(ArrayList<T> list) {
        this.list = list;
    }

    public String getCode() {
        return code;
    }

    public String getMsg_id() {
        return msg_id;
    }
}
