/*
 * Gson-mapped forum post. The single label string holds tag characters separated by "|", and
 * several reads use it: getLabels turns it into colored LabelBean tags, getTitle pads the title
 * with leading spaces sized by it, and the is... checks and getItemType search it for single
 * characters. Counters come back as plain digit strings and times as relative text. Sender details
 * come through null-safe calls on the nested SimpleUserBean.
 */
package com.syvinix.quanxiaworld.bean;

import android.text.TextUtils;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.syvinix.quanxiaworld.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostBean implements Serializable, MultiItemEntity {
    /**
     * Item types returned by getItemType; a top post uses 0.
     */
    public static final int POST_TOP = 0;
    public static final int POST_NORMAL = 1;

    @SerializedName("postId")
    private String postId;  // 帖子id
    @SerializedName("title")
    private String title;  // 帖子标题
    @SerializedName("label")
    private String label;  // 帖子标签
    @SerializedName("content")
    private String content;  // 帖子内容;
    @SerializedName("canReply")
    private boolean canReply;  // 是否可回复;
    @SerializedName("replyNumber")
    private int replyNumber;  // 回复数目;
    @SerializedName("viewNumber")
    private int readNum;  // 阅读数目;
    @SerializedName("thumbNumber")
    private int thumbNumber;  // 点赞数目;
    @SerializedName("createTime")
    private String time;  // 发表时间;
    @SerializedName("sectionId")
    private String sectionId; // 发表板块;
    @SerializedName("sectionName")
    private String sectionName; // 板块名称;
    @SerializedName("imageURL")
    private List<String> images;
    @SerializedName("thumb")
    private boolean isThumb;
    @SerializedName("sender")
    private SimpleUserBean sender;

    public String getPostId() {
        return postId;
    }

    /**
     * 获取标签
     *
     * @return 标签列表
     */
    public List<LabelBean> getLabels() {
        List<LabelBean> result;
        // An empty or null label returns null rather than an empty list.
        if (TextUtils.isEmpty(label)) {
            result = null;
        } else {
            // Splitting on the escaped "|" keeps the order of the parts. Parts other than the six
            // known tag characters are dropped, so "顶|x|精" yields two labels.
            String[] temp = label.split("\\|");
            result = new ArrayList<>();
            for (String aTemp : temp) {
                switch (aTemp) {
                    case "顶":
                        result.add(new LabelBean(aTemp, R.color.colorLabelTop));
                        break;
                    case "新":
                        result.add(new LabelBean(aTemp, R.color.colorLabelNew));
                        break;
                    case "热":
                        result.add(new LabelBean(aTemp, R.color.colorLabelHot));
                        break;
                    case "认":
                        result.add(new LabelBean(aTemp, R.color.colorLabelRen));
                        break;
                    case "精":
                        result.add(new LabelBean(aTemp, R.color.colorLabelJing));
                        break;
                    case "荐":
                        result.add(new LabelBean(aTemp, R.color.colorLabelJian));
                        break;
                }
            }
        }
        return result;
    }

    /**
     * String.valueOf gives the raw digits, so 12345 stays "12345", with no shortening as in
     * ForumBean; getReplyNum works the same way.
     */
    public String getReadNum() {
        return String.valueOf(readNum);
    }

    public int getThumbNumber() {
        return thumbNumber;
    }

    public String getReplyNum() {
        return String.valueOf(replyNumber);
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public List<String> getImages() {
        return images;
    }

    public boolean isCanReply() {
        return canReply;
    }

    /**
     * 获取带标签的标题，用于TextView的排版
     *
     * @return 标题
     */
    public String getTitle() {
        // The padding counts characters of the raw label, separators included. Six spaces go in
        // first, then one insertion for each further character: two spaces each, except three for
        // the last. For "顶|精" (length 3) that is 6 + 2 + 3 = 11 leading spaces, and for "顶" alone
        // only the six. A null or empty label returns the title unchanged.
        if (!TextUtils.isEmpty(label)) {
            StringBuilder stringBuilder = new StringBuilder(title);
            stringBuilder.insert(0, "      ");
            for (int i = 1; i < label.length(); i++) {
                stringBuilder.insert(0, i!=label.length()-1 ? "  " : "   ");
            }
            return stringBuilder.toString();
        } else {
            return title;
        }

    }

    public String getContent() {
        return content;
    }

    /**
     * Converted to relative text against the current time on each call.
     */
    public String getTime() {
        return TimeUtils.getFriendlyTimeSpanByNow(time);
    }

    /**
     * These sender getters return null, or false for isSenderVip, when the JSON had no sender
     * object.
     */
    public String getSenderID() {
        return sender == null ? null : sender.getUid();
    }

    public String getSenderName() {
        return sender == null ? null : sender.getNickname();
    }

    public List<LabelBean> getSenderRanks() {
        return sender == null ? null : sender.getRanks();
    }

    public boolean isSenderVip() {
        return sender != null && sender.isVIP();
    }

    public boolean isThumb() {
        return isThumb;
    }

    /**
     * A plain substring test on the raw string, so any label containing the character counts,
     * whatever its position; the other is... checks work the same way.
     */
    public boolean isTop() {
        return !TextUtils.isEmpty(label) && label.contains("顶");
    }

    public boolean isElite() {
        return !TextUtils.isEmpty(label) && label.contains("精");
    }

    public boolean isHot() {
        return !TextUtils.isEmpty(label) && label.contains("热");
    }

    public boolean isRecommend() {
        return !TextUtils.isEmpty(label) && label.contains("荐");
    }

    public boolean isVerify() {
        return !TextUtils.isEmpty(label) && label.contains("认");
    }

    /**
     * Flips only the local flag.
     */
    public void setOppositeCanReply() {
        canReply = !canReply;
    }

    /**
     * Uses the same "顶" test as isTop, so any post that isTop reports is POST_TOP.
     */
    @Override
    public int getItemType() {
        return !TextUtils.isEmpty(label) && label.contains("顶") ? POST_TOP : POST_NORMAL;
    }
}
