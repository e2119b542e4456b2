/*
 * Shared constants for the app: server endpoint paths, resource-category keys, storage-name keys,
 * local folders, request and message codes, and paging and size limits. Every URL is made by
 * appending a path to URL_BASE during static initialization. The two folders are resolved from the
 * external storage directory at that same moment.
 */
package com.syvinix.quanxiaworld.app;

import android.os.Environment;

/**
 * 项目基本配置
 */
public class AppConfig {
    //-----------------外网----------------
    // 服务器地址，可由系统属性 quanxiaworld.server 指定
    public static final String URL_BASE = System.getProperty("quanxiaworld.server", "http://203.0.113.1:11209");
    /**
     * These values are fixed when the class loads, so the quanxiaworld.server property must be set
     * before AppConfig is first touched. Changing it later leaves every derived URL on the old
     * base.
     */
    public static final String URL_USER_HEAD = URL_BASE + "/user/portrait/";
    public static final String URL_PERSONAL_COVER = URL_BASE + "/user/cover/";
    public static final String URL_MEMBER_IMAGE = URL_BASE + "/resource/VIPImage/";
    public static final String URL_RES_ICON = URL_BASE + "/resource/icon/";
    public static final String URL_RES_DOWNLOAD = URL_BASE + "/resource/download/";
    public static final String URL_SPLASH_IMAGE = URL_BASE + "/splash";
    public static final String URL_CDK_IMAGE = URL_BASE + "/user/redeem/image";

    public static final String RES_TYPE_ONLINE = "在线资源";
    public static final String RES_TYPE_VIP = "会员天地";
    public static final String RES_TYPE_SPECIAL = "特殊资源";
    public static final String RES_TYPE_MY = "my";
    public static final String RES_TYPE_PICK_UP = "精选专栏";
    public static final String RES_TYPE_WEEKLY_RECOMMEND = "每周推荐";

    public static final String SP_NAME_USER = "user";
    public static final String SP_NAME_CACHE = "cache";
    public static final String SP_NAME_DAILY = "daily";


    //-----------------本地数据----------------
    public static final String DEFAULT_IMAGE_FOLDER = Environment.getExternalStorageDirectory() + "/qx/image/";
    public static final String DEFAULT_DOWNLOAD_FOLDER = Environment.getExternalStorageDirectory() + "/qx/download/";
    public static final int PICKED_RES_NUM = 7;


    //默认访问网络超时时间
    public static final int DEFAULT_TIMEOUT = 4;




    //post相关请求
    public static final int REQUEST_SEND_POST = 103;
    /**
     * The four request codes are the distinct values 103 to 106, so a result can be told apart by
     * its code alone. A new code must avoid these values.
     */
    public static final int REQUEST_EDIT_POST = 106;
    public static final int REQUEST_SEND_REPLY = 104;
    public static final int REQUEST_UPDATE_INFO = 105;

    //msg类型
    public static final int MSG_NORMAL = 0;
    /**
     * Message types run from 0 to 3, with MSG_NORMAL at 0.
     */
    public static final int MSG_POST = 1;
    public static final int MSG_REPLY = 2;
    public static final int MSG_FANS = 3;

    /**
     * 100 * 1024 * 1024 = 104,857,600, which fits well inside the int range.
     */
    public static final int DOWNLOAD_DEFAULT_SIZE = 100 * 1024 * 1024;

    /**
     * Number of items requested per page.
     */
    public static final int PAGE_SIZE = 15;
    public static final int CODE_INTERVAL_SECOND = 60;
}
