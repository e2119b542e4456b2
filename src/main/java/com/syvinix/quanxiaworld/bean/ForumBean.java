/*
 * Gson-mapped forum section. Its counters are kept as ints but handed out as display text through
 * FileUtil.getFriendlyNum. The moderator list has no @SerializedName and can be attached with
 * setModeratorBeans, after which getModeratorsName joins the nicknames. Because it is
 * Serializable, the whole bean can be put in a Bundle.
 */
package com.syvinix.quanxiaworld.bean;

import com.google.gson.annotations.SerializedName;
import com.syvinix.quanxiaworld.util.FileUtil;

import java.io.Serializable;
import java.util.List;

public class ForumBean implements Serializable {
    @SerializedName("sectionId")
    private String id;          // 论坛id;
    @SerializedName("iconURL")
    private String iconURL;     // 论坛图标地址;
    @SerializedName("name")
    private String name;        // 论坛名称;
    @SerializedName("introduction")
    private String introduction; // 论坛简述;
    @SerializedName("rule")
    private String rule;        // 论坛规则;
    @SerializedName("popularity")
    private int popularity;     //人气
    @SerializedName("topics")
    private int topics;         //主题
    @SerializedName("url")
    private String url;         // 论坛url;

    private List<ModeratorBean> moderatorBeans; // 坛主;

    public String getId() {
        return id;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getName() {
        return name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getRule() {
        return rule;
    }

    /**
     * Returns text, not the number; the same applies to getTopics.
     */
    public String getPopularity() {
        return FileUtil.getFriendlyNum(popularity);
    }

    public String getTopics() {
        return FileUtil.getFriendlyNum(topics);
    }

    public List<ModeratorBean> getModeratorBeans() {
        return moderatorBeans;
    }

    /**
     * Joins nicknames with the "、" separator, placed only between entries: [A, B, C] becomes
     * "A、B、C", and a single moderator yields just that name. A null or empty list yields "" rather
     * than null.
     */
    public String getModeratorsName() {
        if (moderatorBeans != null && moderatorBeans.size() > 0) {
            StringBuilder result = new StringBuilder();
            boolean isFirst = true;
            for (ModeratorBean bean : moderatorBeans) {
                if (isFirst) {
                    result.append(bean.getNickname());
                    isFirst = false;
                } else {
                    result.append("、").append(bean.getNickname());
                }
            }
            return result.toString();
        } else {
            return "";
        }
    }

    public void setModeratorBeans(List<ModeratorBean> moderatorBeans) {
        this.moderatorBeans = moderatorBeans;
    }

    public String getUrl() {
        return url;
    }
}
