package com.syvinix.quanxiaworld.model;

/**
 * eventbus 消息事件
 */
public class MessageEvent {
    public static final int ACTION_HEAD = 0;            //用户头像
    public static final int ACTION_DOWNLOAD_ADD = 1;    //开始下载
    public static final int ACTION_DOWNLOAD_COMPLETE = 2;    //下载完成
    public static final int ACTION_NOTICE = 3;            //推送消息
    public static final int ACTION_NEW_FANS = 4;            //新增粉丝

    /**
     * One of the ACTION_* constants.
     */
    private int type;      //动作
    private Object data;      //数据

    /**
     * data stays null with this constructor, so handlers must not assume a payload.
     */
    public MessageEvent(int type) {
        this.type = type;
    }

    public MessageEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
