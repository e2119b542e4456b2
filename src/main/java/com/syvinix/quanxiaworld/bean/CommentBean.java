/*
 * Gson-mapped comment that may carry, under "reply", the nested reply it answers. Whether that
 * reply is present decides the list item type. The creation time is turned into relative text on
 * each read instead of being stored formatted.
 */
package com.syvinix.quanxiaworld.bean;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

public class CommentBean implements MultiItemEntity {
    @SerializedName("isVIP")
    private boolean isVip; // 是否VIP用户
    @SerializedName("createTime")
    private String time; // 评论时间
    @SerializedName("id")
    private String commentId; // 评论id
    @SerializedName("uid")
    private String uid; // 用户id
    @SerializedName("nickname")
    private String nickName; // 用户昵称
    @SerializedName("comment")
    private String comment; // 评论
    @SerializedName("reply")
    private ReCommentBean reComment; // 回复

    public String getCommentId() {
        return commentId;
    }


    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getComment() {
        return comment;
    }

    public ReCommentBean getReComment() {
        return reComment;
    }

    public boolean isVip() {
        return isVip;
    }

    /**
     * Recomputed against the current time on every call through TimeUtils, so the same bean can
     * show different text later. The raw createTime string is never exposed.
     */
    public String getTime() {
        return TimeUtils.getFriendlyTimeSpanByNow(time);
    }

    /**
     * Returns 0 for a plain comment and 1 when a reply object was present in the JSON. The
     * multi-item adapter picks a layout by this value.
     */
    @Override
    public int getItemType() {
        return reComment == null ? 0 : 1;
    }

    /**
     * Non-static inner class mirroring the reply's fields. Its createTime is mapped but has no
     * getter.
     */
    public class ReCommentBean {
        @SerializedName("id")
        private String reCommentId; // 评论id
        @SerializedName("uid")
        private String reUid; // 用户id
        @SerializedName("createTime")
        private String createTime; // 评论时间
        @SerializedName("nickname")
        private String reNickName; // 用户昵称
        @SerializedName("comment")
        private String reComment; // 评论

        public String getReCommentId() {
            return reCommentId;
        }

        public String getReUid() {
            return reUid;
        }

        public String getReNickName() {
            return reNickName;
        }

        public String getReComment() {
            return reComment;
        }
    }
}
