/* Stand-in for BasicPushNotificationBuilder (cn.jpush.android.api): the look of push notifications (small icon,
   Notification.FLAG_* and Notification.DEFAULT_* bits) as this app sets it. */
package cn.jpush.android.api;

import android.content.Context;

/**
 * In this stub the fields are only held and logged; nothing builds a notification from them.
 */
public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
