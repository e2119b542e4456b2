/*
 * Gson-mapped advertisement entry with a name, an image link and a click target.
 */
package com.syvinix.quanxiaworld.bean;

import com.google.gson.annotations.SerializedName;

public class AdBean {
    @SerializedName("name")
    private String name;
    @SerializedName("imageURL")
    private String imageUrl;
    @SerializedName("targetURL")
    private String targetUrl;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTargetUrl() {
        if (targetUrl.startsWith("www")) {
            targetUrl = "http://" + targetUrl;
        }
        return targetUrl;
    }
}
