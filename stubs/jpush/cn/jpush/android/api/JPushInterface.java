/* Stand-in for JPushInterface (cn.jpush.android.api). Push is an outside service that is not rebuilt here: this
   keeps the push settings in-process (stopped or not, alias, tags, silence hours, notification builder, a
   registration id made once) and answers each tag or alias request by broadcasting a JPushMessage (error code 0)
   to the app's JPushMessageReceiver. Written for this app's calls. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    private static boolean debugMode;
    private static boolean stopped;
    private static String registrationId;
    private static String alias;
    private static final Set<String> tags = new LinkedHashSet<>();
    /** Start hour, start minute, end hour, end minute. */
    private static int[] silenceTime;
    private static BasicPushNotificationBuilder notificationBuilder;

    private JPushInterface() {
    }

    /** When on, each request and setting is logged. */
    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void init(Context context) {
        getRegistrationID(context);
    }

    /** Made on first use and kept for the process. */
    public static synchronized String getRegistrationID(Context context) {
        // Unlike the JPush SDK, which gets the id from its server, this stub makes a random one
        // per process, so it changes on every restart.
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        }
        return registrationId;
    }

    public static synchronized void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        // This stub only stores and logs the window and never reads it again.
        silenceTime = new int[]{startHour, startMinute, endHour, endMinute};
        if (debugMode) Log.d("JPush", String.format("silence time %02d:%02d-%02d:%02d", startHour, startMinute, endHour, endMinute));
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    public static synchronized void stopPush(Context context) {
        // This is only a flag here; the stub receives no pushes at all, so stopping or resuming
        // changes nothing else.
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static synchronized void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        notificationBuilder = builder;
        if (debugMode) Log.d("JPush", "notification icon " + builder.statusBarDrawable + ", flags " + builder.notificationFlags
                + ", defaults " + builder.notificationDefaults);
    }

    public static synchronized void addTags(Context context, int sequence, Set<String> newTags) {
        tags.addAll(newTags);
        reply(context, JPushMessageReceiver.OPERATION_TAG, sequence, null, newTags);
    }

    public static synchronized void setTags(Context context, int sequence, Set<String> newTags) {
        tags.clear();
        tags.addAll(newTags);
        reply(context, JPushMessageReceiver.OPERATION_TAG, sequence, null, newTags);
    }

    public static synchronized void deleteTags(Context context, int sequence, Set<String> oldTags) {
        tags.removeAll(oldTags);
        reply(context, JPushMessageReceiver.OPERATION_TAG, sequence, null, oldTags);
    }

    public static synchronized void cleanTags(Context context, int sequence) {
        tags.clear();
        reply(context, JPushMessageReceiver.OPERATION_TAG, sequence, null, null);
    }

    public static synchronized void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        reply(context, JPushMessageReceiver.OPERATION_ALIAS, sequence, newAlias, null);
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = null;
        reply(context, JPushMessageReceiver.OPERATION_ALIAS, sequence, null, null);
    }

    /** Sends the result to the app's receiver; it arrives later on the main thread, as from the service. */
    private static void reply(Context context, int operation, int sequence, String alias, Set<String> tags) {
        // Every request reports success (error code 0) in this stub, while the real service can
        // report failures such as timeouts.
        JPushMessage message = new JPushMessage(sequence, alias,
                tags == null ? new HashSet<String>() : new HashSet<>(tags), null, 0);
        if (debugMode) Log.d("JPush", "operation " + operation + ", sequence " + sequence + ", alias " + alias + ", tags " + tags);
        context.sendBroadcast(new Intent(JPushMessageReceiver.ACTION_OPERATOR_RESULT)
                .setPackage(context.getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_OPERATION, operation)
                .putExtra(JPushMessageReceiver.EXTRA_MESSAGE, message));
    }
}
