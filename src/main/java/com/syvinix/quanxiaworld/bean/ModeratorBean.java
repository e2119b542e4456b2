package com.syvinix.quanxiaworld.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 坛主
 */
public class ModeratorBean implements Serializable {
    @SerializedName("uid")
    private String uid;
    @SerializedName("nickname")
    private String nickname;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }
}
