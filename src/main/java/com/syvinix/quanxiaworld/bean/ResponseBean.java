/*
 * Generic envelope that Gson fills from each server reply; T is the type of the data part, and the
 * fields have getters only.
 */
package com.syvinix.quanxiaworld.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器返回的统一格式
 * code为0时成功，msg为服务器的提示，data为数据(可能为空)
 */
public class ResponseBean<T> {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
