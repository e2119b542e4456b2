/*
 * Gson-mapped reply to a post, with the replier and the quoted post as nested objects. The getters
 * flatten those nested objects into null-safe values and format the floor and time for display.
 * toString writes the bean back out as JSON under the same serialized names Gson reads.
 */
package com.syvinix.quanxiaworld.bean;

import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ReplyBean implements Serializable {
    @SerializedName("replyId")
    private String replyId;     // 回复id;
    @SerializedName("floor")
    private int floor;    // 楼层;
    @SerializedName("content")
    private String replyContent; // 回复内容;
    @SerializedName("createTime")
    private String replyTime;    // 回复时间;
    @SerializedName("imageURL")
    private List<String> replyImages;  // 回复内容图片
    @SerializedName("replier")
    private SimpleUserBean replier;
    @SerializedName("postId")
    private String postId;  // 原帖id;
    @SerializedName("replyFor")
    private RepliedPost repliedPost;

    /**
     * Appends the 楼 suffix to the number: floor 3 becomes "3楼".
     */
    public String getFloor() {
        return floor + "楼";
    }

    public String getReplyId() {
        return replyId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    /**
     * Converted against the current time on each call; the raw string stays private.
     */
    public String getReplyTime() {
        return TimeUtils.getFriendlyTimeSpanByNow(replyTime);
    }

    /**
     * These replier getters return null, or false for isReplierVip, when the JSON had no replier.
     */
    public String getReplierUid() {
        return replier == null ? null : replier.getUid();
    }

    public List<LabelBean> getReplierRanks() {
        return replier == null ? null : replier.getRanks();
    }

    public String getReplierNickName() {
        return replier == null ? null : replier.getNickname();
    }

    public boolean isReplierVip() {
        return replier != null && replier.isVIP();
    }

    public String getPostId() {
        return postId;
    }

    /**
     * Both quoted-post getters return null when the reply did not quote a post under "replyFor".
     */
    public String getRepliedContent() {
        return repliedPost == null ? null : repliedPost.getContent();
    }

    public String getRepliedNickName() {
        return repliedPost == null ? null : repliedPost.getSenderNickname();
    }

    public List<String> getReplyImages() {
        return replyImages;
    }

    private class RepliedPost implements Serializable {
        @SerializedName("senderNickname")
        private String senderNickname;
        @SerializedName("content")
        private String content;

        RepliedPost(String senderNickname, String content) {
            this.senderNickname = senderNickname;
            this.content = content;
        }

        String getSenderNickname() {
            return senderNickname;
        }

        String getContent() {
            return content;
        }
    }

    /**
     * Writes all fields, nested objects included, under their serialized names. The result has the
     * same shape that Gson parses.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
