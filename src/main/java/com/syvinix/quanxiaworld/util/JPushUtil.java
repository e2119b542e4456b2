/*
 * Wraps the JPush SDK in one process-wide instance. init stores the Context and starts the SDK
 * with a nightly silence window, setPushNotification saves the user's on/sound/vibrate choice and
 * applies it, and handleJPushAction sends tag or alias requests. Each request gets a fresh
 * sequence number and is cached under it before the SDK call, so the three result callbacks can
 * find it by the sequence echoed in the JPushMessage. A success removes the entry, while a failure
 * leaves it and may schedule a retry that resends it under a new sequence. Methods that pass the
 * stored context to the SDK need init to have run first with a non-null context.
 */
package com.syvinix.quanxiaworld.util;

import android.app.Notification;
import android.content.Context;
import android.util.SparseArray;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.app.App;
import com.syvinix.quanxiaworld.service.BaseObserver;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class JPushUtil {

    private static JPushUtil mInstance;
    private Context context;

    private JPushUtil() {
    }

    /**
     * Lazily creates the single instance; the synchronized re-check stops two threads that both
     * saw null from each building one.
     */
    public static JPushUtil getInstance() {
        if (mInstance == null) {
            synchronized (JPushUtil.class) {
                if (mInstance == null) {
                    mInstance = new JPushUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * A null context returns early and keeps any context already stored; each other call re-runs
     * SDK init with the new context. The silence arguments are start hour and minute, then end
     * hour and minute, here 22:30 to 08:30.
     */
    public void init(Context context) {
        if (context == null) return;
        this.context = context;
        JPushInterface.setDebugMode(true);
        JPushInterface.init(context);
        JPushInterface.setSilenceTime(context, 22, 30, 8, 30);
    }

    /**
     * All three flags are saved to the "user" preferences first, even when on is false; the SDK
     * calls below use the context stored by init.
     */
    public void setPushNotification(boolean on, boolean sound, boolean vibrate) {
        SPUtils.getInstance("user").put("on", on);
        SPUtils.getInstance("user").put("sound", sound);
        SPUtils.getInstance("user").put("vibrate", vibrate);
        // When on, a stopped push service is resumed first, then a new default builder replaces
        // the previous one.
        if (on) {
            if (JPushInterface.isPushStopped(context)) {
                JPushInterface.resumePush(context);
            }
            BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
            builder.statusBarDrawable = R.drawable.jpush_notification_icon;
            builder.notificationFlags = Notification.FLAG_AUTO_CANCEL |
                    Notification.FLAG_SHOW_LIGHTS;
            // Lights are always in the defaults, and sound and vibrate are added per flag; for
            // example, sound=true with vibrate=false gives DEFAULT_SOUND | DEFAULT_LIGHTS.
            if (sound && vibrate) {
                builder.notificationDefaults = Notification.DEFAULT_VIBRATE |
                        Notification.DEFAULT_SOUND |
                        Notification.DEFAULT_LIGHTS;
            } else if (sound) {
                builder.notificationDefaults = Notification.DEFAULT_SOUND |
                        Notification.DEFAULT_LIGHTS;
            } else if (vibrate) {
                builder.notificationDefaults = Notification.DEFAULT_VIBRATE |
                        Notification.DEFAULT_LIGHTS;
            } else {
                builder.notificationDefaults = Notification.DEFAULT_LIGHTS;
            }
            JPushInterface.setDefaultPushNotificationBuilder(builder);
        } else {
            // Turning push off only stops the service; the last builder set is left as it was.
            JPushInterface.stopPush(context);
        }
    }

    /**
     * Re-runs init with the application context so the stored context is set even when this is
     * called from a retry timer; a null bean does nothing.
     */
    public void handleJPushAction(TagAliasBean tagAliasBean) {
        init(App.getContext());
        if (tagAliasBean != null) {
            int tempSequence = getSequence();
            // Caching before the SDK call lets the result callback, which may come on another
            // thread, find the bean. An action outside the six constants is cached but sends
            // nothing, so no result ever clears it.
            put(tempSequence, tagAliasBean);
            switch (tagAliasBean.action) {
                case ACTION_ADD_TAG:
                    JPushInterface.addTags(context, tempSequence, tagAliasBean.tags);
                    break;
                case ACTION_SET_TAG:
                    JPushInterface.setTags(context, tempSequence, tagAliasBean.tags);
                    break;
                case ACTION_DELETE_TAG:
                    JPushInterface.deleteTags(context, tempSequence, tagAliasBean.tags);
                    break;
                case ACTION_CLEAR_TAG:
                    JPushInterface.cleanTags(context, tempSequence);
                    break;
                case ACTION_SET_ALIAS:
                    JPushInterface.setAlias(context, tempSequence, tagAliasBean.alias);
                    break;
                case ACTION_DELETE_ALIAS:
                    JPushInterface.deleteAlias(context, tempSequence);
                    break;
            }
        }
    }

    public String getRegistrationID() {
        return JPushInterface.getRegistrationID(App.getContext());
    }

    /**
     * Looks the request up by the sequence the SDK echoes back, and ignores sequences that are not
     * cached. Error code 0 means success and drops the entry; any other code keeps it and passes
     * to retryActionIfNeeded.
     */
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        LogUtils.i("action - onTagOperatorResult, sequence:" + sequence + ",tags:" + jPushMessage.getTags());
        LogUtils.i("tags size:" + jPushMessage.getTags().size());
        init(context);
        TagAliasBean tagAliasBean = get(sequence);
        if (tagAliasBean != null) {
            if (jPushMessage.getErrorCode() == 0) {
                remove(sequence);
                LogUtils.i(getActionStr(tagAliasBean.action) + " tags success");
            } else {
                LogUtils.e("Failed to " + getActionStr(tagAliasBean.action) + " tags, errorCode:" + jPushMessage.getErrorCode());
                retryActionIfNeeded(jPushMessage.getErrorCode(), tagAliasBean);
            }
        }
    }

    /**
     * Same success and failure handling as onTagOperatorResult, for checks of whether a single tag
     * is bound; getCheckTag names that tag in the log.
     */
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        init(context);
        TagAliasBean tagAliasBean = get(sequence);
        if (tagAliasBean != null) {
            if (jPushMessage.getErrorCode() == 0) {
                remove(sequence);
                LogUtils.i(getActionStr(tagAliasBean.action) + " tag " + jPushMessage.getCheckTag() + " bind state success");
            } else {
                LogUtils.e("Failed to " + getActionStr(tagAliasBean.action) + " tags, errorCode:" + jPushMessage.getErrorCode());
                retryActionIfNeeded(jPushMessage.getErrorCode(), tagAliasBean);
            }
        }
    }

    /**
     * Same handling, applied to set-alias and delete-alias results.
     */
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        init(context);
        TagAliasBean tagAliasBean = get(sequence);
        if (tagAliasBean != null) {
            if (jPushMessage.getErrorCode() == 0) {
                remove(sequence);
                LogUtils.i(getActionStr(tagAliasBean.action) + " alias success");
            } else {
                LogUtils.e("Failed to " + getActionStr(tagAliasBean.action) + " alias, errorCode:" + jPushMessage.getErrorCode());
                retryActionIfNeeded(jPushMessage.getErrorCode(), tagAliasBean);
            }
        }
    }

    // Retries the action after one minute on timeout / server-busy error codes
    private void retryActionIfNeeded(int errorCode, TagAliasBean tagAliasBean) {
        // With no network there is no retry, and the entry stays cached under its sequence.
        if (!NetworkUtils.isConnected()) {
            return;
        }
        if (tagAliasBean == null) {
            return;
        }
        // Only these two codes retry. When the timer fires once, handleJPushAction caches the same
        // bean under a new sequence and leaves the old sequence's entry in place.
        if (errorCode == 6002 || errorCode == 6014) {
            LogUtils.d("need retry");
            Observable.timer(60000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).observeOn(Schedulers.io()).subscribe(new BaseObserver<Long>() {
                @Override
                public void onNext(Long aLong) {
                    handleJPushAction(tagAliasBean);
                }
            });
        }
    }

    /**
     * Action codes stored in TagAliasBean.action; handleJPushAction and getActionStr switch on
     * them.
     */
    public final static int ACTION_ADD_TAG = 3;
    public final static int ACTION_SET_TAG = 4;
    public final static int ACTION_DELETE_TAG = 5;
    public final static int ACTION_CLEAR_TAG = 6;
    public final static int ACTION_SET_ALIAS = 1;
    public final static int ACTION_DELETE_ALIAS = 2;


    /**
     * Gives labels for log lines only; an unknown code gives "unknown operation".
     */
    private String getActionStr(int actionType) {
        switch (actionType) {
            case ACTION_ADD_TAG:
                return "add tag";
            case ACTION_SET_TAG:
                return "set tag";
            case ACTION_DELETE_TAG:
                return "delete tag";
            case ACTION_CLEAR_TAG:
                return "clear tag";
            case ACTION_SET_ALIAS:
                return "add alias";
            case ACTION_DELETE_ALIAS:
                return "delete alias";
            default:
                return "unknown operation";
        }
    }

    /**
     * Shared counter that starts at 1. The synchronized increment gives each request its own
     * sequence, so the first two calls return 1 and 2.
     */
    private static int sequence = 1;

    private synchronized int getSequence() {
        return sequence++;
    }

    /**
     * cache tagAliasBean
     */
    public static class TagAliasBean {
        /**
         * Package-private fields that handleJPushAction reads directly: tags for the tag actions,
         * alias for set-alias.
         */
        int action;
        Set<String> tags = new HashSet<>(0);
        String alias;

        /**
         * Leaves tags as the empty set, for alias actions or clearing tags.
         */
        public TagAliasBean(int action, String alias) {
            this.action = action;
            this.alias = alias;
        }

        /**
         * Stores the given set itself, so a null argument replaces the empty default.
         */
        public TagAliasBean(int action, Set<String> tags, String alias) {
            this.action = action;
            this.tags = tags;
            this.alias = alias;
        }

        @Override
        public String toString() {
            return "TagAliasBean{" +
                    "action=" + action +
                    ", tags=" + tags +
                    ", alias='" + alias + '\'' +
                    '}';
        }
    }

    /**
     * Keyed by sequence number. Holds requests that have not yet had a successful callback. Retry
     * timers and push callbacks reach it from different threads, hence the synchronized access.
     */
    private SparseArray<TagAliasBean> tagAliasActionCache = new SparseArray<>();

    public synchronized TagAliasBean get(int sequence) {
        return tagAliasActionCache.get(sequence);
    }

    /**
     * Returns the bean that was removed, or null if the sequence was not cached.
     */
    public synchronized TagAliasBean remove(int sequence) {
        TagAliasBean tagAliasBean = tagAliasActionCache.get(sequence);
        tagAliasActionCache.remove(sequence);
        return tagAliasBean;
    }

    public synchronized void put(int sequence, TagAliasBean tagAliasBean) {
        tagAliasActionCache.put(sequence, tagAliasBean);
    }
}
