/* Stand-in for JPushMessageReceiver (cn.jpush.android.service): receives the tag and alias results that the
   JPushInterface stand-in broadcasts to the app and hands each to the matching callback. */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    /** Action of the result broadcast; the app's subclass is declared with it in the manifest. */
    public static final String ACTION_OPERATOR_RESULT = "cn.jpush.android.intent.OPERATOR_RESULT";
    public static final String EXTRA_OPERATION = "cn.jpush.android.OPERATION";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.OPERATOR_MESSAGE";
    public static final int OPERATION_TAG = 1;
    public static final int OPERATION_CHECK_TAG = 2;
    public static final int OPERATION_ALIAS = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        JPushMessage message = (JPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message == null) return;
        // Only the three tag and alias results are dispatched, and an unknown operation is
        // dropped; the SDK's receiver also reports messages, notifications and connection events.
        switch (intent.getIntExtra(EXTRA_OPERATION, 0)) {
            case OPERATION_TAG:
                onTagOperatorResult(context, message);
                break;
            case OPERATION_CHECK_TAG:
                onCheckTagOperatorResult(context, message);
                break;
            case OPERATION_ALIAS:
                onAliasOperatorResult(context, message);
                break;
        }
    }

    /** Result of adding, setting, deleting or clearing tags. */
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    /** Result of checking whether a tag is bound. */
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    /** Result of setting or deleting the alias. */
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
