package com.http.model;

import com.google.gson.annotations.SerializedName;

/** The reply envelope of every app API: {"code": 10000, "msg": "...", "result": ...}. */
public class HttpData<T> {

    /** 10000 = success; 10004 = token invalid (the reply then carries a fresh login as its result). */
    private int code;
    @SerializedName(value = "msg", alternate = "message")
    private String msg;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    public T getResult() {
        return result;
    }

    /** The server answered: 10000, or another code (such as 10004) that still carries a result for the caller to read. */
    public boolean isRequestSuccess() {
        return code == 10000 || result != null;
    }
}
