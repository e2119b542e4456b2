/*
 * Handles push SDK broadcasts. When a notification is shown, it is stored as an unread system
 * notice. Tapping a notification opens the notice screen. A custom message is parsed into a
 * PushMsgBean and routed by its type: normal messages become system notices, fan messages post a
 * new-fans event, and any other type becomes a user notice unless the current user sent it. Each
 * stored notice then posts ACTION_NOTICE through EventBus once the database write completes, so
 * subscribers learn a notice was added.
 */
package com.syvinix.quanxiaworld.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.bean.NoticeBean;
import com.syvinix.quanxiaworld.bean.PushMsgBean;
import com.syvinix.quanxiaworld.model.MessageEvent;
import com.syvinix.quanxiaworld.model.NoticeDB;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.home.NoticeActivity_;
import com.syvinix.quanxiaworld.util.VerifyUtil;

import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送接受器
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is caught and discarded, so a broadcast that fails partway ends with
        // nothing stored and nothing logged. Examples are a missing bundle or extra JSON without a
        // reply.
        try {
            Bundle bundle = intent.getExtras();
            // printBundle runs before the action is checked, so every broadcast, handled or not,
            // has its extras walked and logged.
            LogUtils.d("onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                addNotice(bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"),
                        bundle.getString("cn.jpush.android.ALERT"), NoticeBean.NOTICE_SYSTEM);
            } else if("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                // NEW_TASK is required because a receiver's context is not an activity. CLEAR_TOP
                // removes activities above an existing notice screen so that screen is brought
                // forward.
                NoticeActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            } else if("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                PushMsgBean bean = PushMsgBean.getBeanFromJson(bundle.getString("cn.jpush.android.EXTRA"));
                if(bean.getType() == AppConfig.MSG_NORMAL) {
                    addNotice(bundle.getString("cn.jpush.android.TITLE"), bundle.getString("cn.jpush.android.MESSAGE"), NoticeBean.NOTICE_SYSTEM);
                } else if(bean.getType() == AppConfig.MSG_FANS) {
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.ACTION_NEW_FANS));
                } else {
                    // Any type other than normal or fans is treated as a reply message, and the
                    // reply's type code is stored as the notice type. Replies whose replier uid is
                    // the logged-in user are skipped.
                    if(!VerifyUtil.isMyself(bean.getReplyBean().getReplierUid())) {
                        addNotice("用户消息", bean.getReplyBean().toString(), bean.getType());
                    }
                }
            }
        } catch(Exception e) {

        }

    }

    /**
     * 添加推送记录
     */
    private void addNotice(String title, String content, int type) {
        // The timestamp is the current local time as "yyyy-MM-dd HH:mm:ss". ACTION_NOTICE is
        // posted only from onComplete, after the insert finishes, so nothing is posted from this
        // callback when the insert errors.
        NoticeDB.getInstance().addNotice(
                new NoticeBean(title, content, TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")), NoticeBean.UNREAD, type),
                new BaseObserver<Integer>() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        //发送消息
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.ACTION_NOTICE));
                    }
                });
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one "key:..., value:..." line per extra. It uses the typed getters for the
        // notification id (int) and the connection flag (boolean), because Bundle.getString
        // returns null for values that are not strings.
        StringBuilder sb = new StringBuilder();
        for(String key : bundle.keySet()) {
            if(key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("key:" + key + ", value:" + bundle.getInt(key) + "\n");
            } else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("key:" + key + ", value:" + bundle.getBoolean(key) + "\n");
            } else if(key.equals("cn.jpush.android.EXTRA")) {
                // A missing or empty extra string is logged and skipped, adding no line.
                if(TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    LogUtils.i("This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while(it.hasNext()) {
                        String myKey = it.next();
                        // Each JSON field becomes its own line under the same EXTRA key. For
                        // example, {"type":1} yields "key:cn.jpush.android.EXTRA, value: [type -
                        // 1]".
                        sb.append("key:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]\n");
                    }
                } catch(JSONException e) {
                    // Malformed extra JSON adds no lines, but the loop goes on with the remaining
                    // keys.
                    LogUtils.e("Get message extra JSON error!");
                }
            } else {
                sb.append("key:" + key + ", value:" + bundle.getString(key) + "\n");
            }
        }
        return sb.toString();
    }
}
