/*
 * Push payload parsed from JSON in one step by getBeanFromJson. It carries a numeric type and a
 * ReplyBean under "data".
 */
package com.syvinix.quanxiaworld.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PushMsgBean {
    @SerializedName("type")
    int type;
    @SerializedName("data")
    ReplyBean replyBean;

    public int getType() {
        return type;
    }

    public ReplyBean getReplyBean() {
        return replyBean;
    }

    /**
     * Creates a new Gson on each call. Malformed JSON makes Gson throw a JsonSyntaxException.
     */
    public static PushMsgBean getBeanFromJson(String json){
        return new Gson().fromJson(json, PushMsgBean.class);
    }



}
