/*
 * JPush delivers the results of tag, tag-check and alias operations to this receiver; each
 * callback passes its context and message unchanged to the JPushUtil singleton, so all handling
 * lives there.
 */
package com.syvinix.quanxiaworld.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.syvinix.quanxiaworld.util.JPushUtil;

/**
 * 推送标签、别名操作结果接收器：把每个结果交给 JPushUtil（成功时移出缓存，失败时按错误码重试）
 */
public class PushResultReceiver extends JPushMessageReceiver {

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        JPushUtil.getInstance().onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // Result of a tag-membership check, forwarded like the other two.
        JPushUtil.getInstance().onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        JPushUtil.getInstance().onAliasOperatorResult(context, jPushMessage);
    }
}
