/*
 * Gson holder for the "notice" array of bulletin lines, returned as the same list Gson filled.
 */
package com.syvinix.quanxiaworld.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BulletinBean {
    @SerializedName("notice")
    private List<String> notices;

    public List<String> getNotices() {
        return notices;
    }
}
