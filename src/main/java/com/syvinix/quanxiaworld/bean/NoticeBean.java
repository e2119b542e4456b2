/*
 * Notification record created through its constructors, not by Gson. For user notices, content
 * holds reply JSON that is parsed lazily into a ReplyBean on first request and then cached. System
 * notices keep plain text content and are never parsed.
 */
package com.syvinix.quanxiaworld.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;

/**
 * 新消息
 * id,标题,内容,时间,是否已读,类型
 * 类型为0时是通知，否则内容为回复消息的json
 */
public class NoticeBean implements MultiItemEntity {
    /**
     * UNREAD shares the value 0 with NOTICE_SYSTEM, but it applies to readOrNot, not to type.
     */
    public static final int UNREAD = 0;
    public static final int NOTICE_SYSTEM = 0;
    public static final int NOTICE_USER = 1;

    private int nid;
    private String title;   // 标题
    private String content; // 内容
    private ReplyBean replyBean;
    private String time;    // 时间
    private int readOrNot;  // 是否已读
    private int type;         // 类型

    public NoticeBean(int nid, String title, String content, String time, int readOrNot, int type) {
        this.nid = nid;
        this.title = title;
        this.time = time;
        this.content = content;
        this.readOrNot = readOrNot;
        this.type = type;
    }

    /**
     * Leaves nid at 0, the int default.
     */
    public NoticeBean(String title, String content, String time, int readOrNot, int type) {
        this.title = title;
        this.time = time;
        this.content = content;
        this.readOrNot = readOrNot;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    /**
     * Parses only when type is not NOTICE_SYSTEM and nothing is cached yet, so a system notice
     * returns null. Later calls reuse the first parsed result.
     */
    public ReplyBean getReplyBean() {
        if (replyBean==null&&type!=NOTICE_SYSTEM){
            replyBean=new Gson().fromJson(content,ReplyBean.class);
        }
        return replyBean;
    }

    public int getReadOrNot() {
        return readOrNot;
    }

    public int getNid() {
        return nid;
    }

    public int getType() {
        return type;
    }

    public void setReadOrNot(int readOrNot) {
        this.readOrNot = readOrNot;
    }

    /**
     * Collapses every non-zero type to NOTICE_USER: type 2 or 5 both give 1, and type 0 gives 0.
     */
    @Override
    public int getItemType() {
        return type == NOTICE_SYSTEM ? NOTICE_SYSTEM : NOTICE_USER;
    }

    /**
     * Leaves out type and the parsed reply.
     */
    @Override
    public String toString() {
        return "nid:" + nid + "--title:" + title + "--content:" + content + "--time:" + time + "--readOrNot:" + readOrNot;
    }
}
