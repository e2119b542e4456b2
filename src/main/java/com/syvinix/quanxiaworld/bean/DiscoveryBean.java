/*
 * Gson fills name, iconURL and url from server JSON and leaves iconResId at 0 unless the JSON has
 * it; the local constructor sets only name and iconResId, so iconURL and url stay null.
 */
package com.syvinix.quanxiaworld.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 发现页的一项，来自服务器(图标地址)或本地(图标资源id)
 */
public class DiscoveryBean {
    @SerializedName("name")
    private String name;        // 名称
    @SerializedName("iconURL")
    private String iconURL;     // 图标地址
    @SerializedName("url")
    private String url;         // 跳转地址

    private int iconResId;      // 本地图标，服务器数据为0

    public DiscoveryBean(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getUrl() {
        return url;
    }

    public int getIconResId() {
        return iconResId;
    }
}
