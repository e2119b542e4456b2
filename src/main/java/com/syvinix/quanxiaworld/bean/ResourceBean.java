/*
 * Gson-mapped downloadable resource that also serves as a list item with several layouts. The JSON
 * fields describe the resource, while resNo, itemType and downloadTime are local state set after
 * parsing. The display getters turn the rate letter into a drawable, the label strings into
 * LabelBeans, the download count into friendly text and the id into a download URL under
 * AppConfig.URL_RES_DOWNLOAD.
 */
package com.syvinix.quanxiaworld.bean;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.util.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResourceBean implements Serializable, MultiItemEntity {
    /**
     * The five constants hold the distinct values 1 to 5, so download states and resource layouts
     * can share one item-type space without clashing.
     */
    public static final int TYPE_DOWNLOADING = 1;
    public static final int TYPE_DOWNLOADED = 2;
    public static final int RES_TYPE_WITH_IMAGE = 4;
    public static final int RES_TYPE_NORMAL = 3;
    public static final int RES_TYPE_RECOMMEND = 5;
    @SerializedName("id")
    private String resId;           // 资源id;
    @SerializedName("authorName")
    private String authorName;      // 资源作者;
    @SerializedName("authorUserId")
    private String authorUid;         // 资源作者uid;
    @SerializedName("label")
    private List<String> labels;   // 资源标签;
    @SerializedName("name")
    private String name;            // 资源名称;
    @SerializedName("date")
    private String date;            // 资源更新时间;
    @SerializedName("introduction")
    private String introduction;    // 资源简述;
    @SerializedName("description")
    private String description;     // 资源描述;
    @SerializedName("version")
    private String version;         // 资源版本
    @SerializedName("size")
    private int size;         // 资源大小;
    @SerializedName("rate")
    private String rate;            // 资源评级;
    @SerializedName("downloadTimes")
    private int downloadTimes;        // 下载次数;
    @SerializedName("imageURL")
    private String bigImage;          // 资源大图;
    @SerializedName("imageURLs")
    private List<String> detailImages;          // 资源详情图片;
    @SerializedName("isVIPResource")
    private boolean isVIPResource;          // 是否会员资源;
    /**
     * Stays -1 until setResNo assigns a number.
     */
    private int resNo = -1;         // 资源编号

    /**
     * 0 means no type has been chosen yet; getItemType fills it in on the first call.
     */
    private int itemType;

    private String downloadTime;

    public String getResId() {
        return resId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorUid() {
        return authorUid;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public int getSize() {
        return size;
    }

    public boolean isVIPResource() {
        return isVIPResource;
    }

    /**
     * Matches the rate letter without regard to case, so "a" or "A" gives rate_a, and likewise for
     * B, C and D. Any other value, null included, falls through to rate_s.
     */
    public int getRateDrawable() {
        return "A".equalsIgnoreCase(rate) ?
                R.drawable.rate_a :
                "B".equalsIgnoreCase(rate) ?
                        R.drawable.rate_b :
                        "C".equalsIgnoreCase(rate) ?
                                R.drawable.rate_c :
                                "D".equalsIgnoreCase(rate) ?
                                        R.drawable.rate_d :
                                        R.drawable.rate_s;

    }

    public String getBigImage() {
        return bigImage;
    }

    public List<String> getDetailImages() {
        return detailImages;
    }

    /**
     * A null or empty list returns null. Blank entries are skipped, and every kept label gets
     * colorSelectBlue and is marked as a resource label, so ["new", "", "hot"] yields two labels.
     */
    public List<LabelBean> getLabels() {
        List<LabelBean> labelBeans;
        if (labels == null || labels.size() == 0) {
            labelBeans = null;
        } else {
            labelBeans = new ArrayList<>();
            for (String s : labels) {
                if (!TextUtils.isEmpty(s)) {
                    labelBeans.add(new LabelBean(s, R.color.colorSelectBlue, true));
                }
            }
        }
        return labelBeans;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getDownloadTimes() {
        return FileUtil.getFriendlyNum(downloadTimes);
    }

    /**
     * Plain concatenation: an id of 42 gives URL_RES_DOWNLOAD + "42".
     */
    public String getDownloadUrl() {
        return AppConfig.URL_RES_DOWNLOAD + resId;
    }

    public int getResNo() {
        return resNo;
    }

    public void setResNo(int resNo) {
        this.resNo = resNo;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * When no type has been set, a non-empty bigImage selects RES_TYPE_WITH_IMAGE and anything
     * else selects RES_TYPE_NORMAL. The choice is stored, so later calls skip the check. A value
     * given through setItemType, such as RES_TYPE_RECOMMEND, is returned as it is, and setting 0
     * brings back the automatic choice.
     */
    @Override
    public int getItemType() {
        if (itemType == 0) {
            if (TextUtils.isEmpty(bigImage)) {
                itemType = RES_TYPE_NORMAL;
                return RES_TYPE_NORMAL;
            } else {
                itemType = RES_TYPE_WITH_IMAGE;
                return RES_TYPE_WITH_IMAGE;
            }
        } else {
            return itemType;
        }
    }


    /**
     * The Gson output includes the local fields resNo, itemType and downloadTime alongside the
     * mapped ones.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
