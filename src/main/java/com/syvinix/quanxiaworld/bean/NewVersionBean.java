/*
 * Gson-mapped update descriptor holding the download link, version code and name, description,
 * size and image link. Only the size is transformed when read.
 */
package com.syvinix.quanxiaworld.bean;

import com.google.gson.annotations.SerializedName;
import com.syvinix.quanxiaworld.util.FileUtil;

public class NewVersionBean {
    @SerializedName("url")
    private String url;
    @SerializedName("versionCode")
    private int versionCode;
    @SerializedName("description")
    private String description;
    @SerializedName("versionName")
    private String versionName;
    @SerializedName("size")
    private int size;
    @SerializedName("imageURL")
    private String imageURL;

    public String getUrl() {
        return url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getDescription() {
        return description;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * FileUtil.getHumanReadableSize formats the raw integer size into readable text. No getter
     * returns the number itself.
     */
    public String getSize() {
        return FileUtil.getHumanReadableSize(size);
    }

    public String getImageURL() {
        return imageURL;
    }
}
