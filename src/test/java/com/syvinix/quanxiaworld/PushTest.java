/*
 * Checks the app's push handling: alias results, notification settings, retries and the push
 * receiver. aliasAnswers rebuilds the alias results from broadcasts the application has sent.
 * pushLog joins the log lines tagged "JPush", and send broadcasts an intent and then idles so
 * receivers finish before the next check. The retry test holds background work in a list and swaps
 * the computation scheduler for a TestScheduler, then restores both in finally. notices reads
 * NoticeDB through a BaseObserver and waits for its first emission.
 */
package com.syvinix.quanxiaworld;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import cn.bingoogolapple.badgeview.BGABadgeable;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.syvinix.quanxiaworld.bean.NoticeBean;
import com.syvinix.quanxiaworld.model.NoticeDB;
import com.syvinix.quanxiaworld.receiver.PushResultReceiver;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.home.NoticeActivity_;
import com.syvinix.quanxiaworld.ui.my.LoginActivity_;
import com.syvinix.quanxiaworld.ui.my.NoticeManageActivity_;
import com.syvinix.quanxiaworld.ui.my.SettingsActivity_;
import com.syvinix.quanxiaworld.util.JPushUtil;
import com.syvinix.quanxiaworld.widget.SwitchButton;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push alias, silence hours and notification switches, retries, and the push receiver. */
public class PushTest extends AppTest {

    /** The alias answers the push stand-in has sent to the app's PushResultReceiver. */
    private static List<JPushMessage> aliasAnswers() {
        List<JPushMessage> answers = new ArrayList<>();
        // Iterates over a copy of the broadcast list, so broadcasts sent meanwhile cannot disturb
        // the loop.
        for (Intent intent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if (JPushMessageReceiver.ACTION_OPERATOR_RESULT.equals(intent.getAction())
                    && intent.getIntExtra(JPushMessageReceiver.EXTRA_OPERATION, 0) == JPushMessageReceiver.OPERATION_ALIAS) {
                answers.add((JPushMessage) intent.getSerializableExtra(JPushMessageReceiver.EXTRA_MESSAGE));
            }
        }
        return answers;
    }

    private static JPushMessage lastAliasAnswer() {
        List<JPushMessage> answers = aliasAnswers();
        // Null when no alias answer exists yet, which lets waitFor poll for != null.
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    /** The push stand-in's log of the settings it was given. */
    private static String pushLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush")) {
            // One line per message with a trailing newline, so endsWith checks only the most
            // recent setting.
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idles after sending so the receiver has handled the broadcast before anything is
        // checked.
        idle();
    }

    private static Intent message(String title, String message, String extra) {
        return new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.TITLE", title)
                .putExtra("cn.jpush.android.MESSAGE", message).putExtra("cn.jpush.android.EXTRA", extra);
    }

    private static String reply(int type, String uid, String content) {
        // For example, reply(1, "10000002", "x") gives replyId "910000002" and replier uid
        // "10000002" for post 1001.
        return "{\"type\":" + type + ",\"data\":{\"replyId\":\"9" + uid + "\",\"content\":\"" + content
                + "\",\"createTime\":\"2024-05-01 10:00:00\",\"postId\":\"1001\",\"replier\":{\"uid\":\"" + uid + "\"}}}";
    }

    private static List<NoticeBean> notices(int tab) {
        List<List<NoticeBean>> result = new ArrayList<>();
        NoticeDB.getInstance().getNotices(tab, new BaseObserver<List<NoticeBean>>() {
            @Override
            public void onNext(List<NoticeBean> notices) {
                // Collects each emission; only the first list is returned.
                result.add(notices);
            }
        });
        waitFor("notices of tab " + tab, () -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void loginSetsTheAliasAndLogoutClearsIt() {
        login("islander");
        waitFor("alias answer", () -> lastAliasAnswer() != null);
        JPushMessage answer = lastAliasAnswer();
        // The alias is the logged-in user's uid.
        assertEquals("10000001", answer.getAlias());
        // The pending entry for this sequence disappears once the app has handled the answer.
        waitFor("answer handled", () -> JPushUtil.getInstance().get(answer.getSequence()) == null);

        SettingsActivity_ settings = settings(myTab());
        click(settings.findViewById(R.id.logout));
        // Confirms the logout dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        waitFor("logout", settings::isFinishing);
        // Logout sets an empty alias, which shows up as a second alias answer.
        waitFor("alias cleared", () -> "".equals(lastAliasAnswer().getAlias()));
        // Exactly two answers: one set at login and one cleared at logout.
        assertEquals(2, aliasAnswers().size());
    }

    @Test
    public void noticeSwitchesSetTheNotificationLook() {
        // App start applied the silence hours.
        assertTrue(pushLog(), pushLog().contains("silence time 22:30-08:30"));
        SettingsActivity_ settings = settings(myTab());
        click(settings.findViewById(R.id.notification_manage));
        NoticeManageActivity_ manage = openNext(settings, NoticeManageActivity_.class);

        // The expected defaults line has vibrate and lights on but sound off, built from
        // Notification's bit flags.
        String noSound = "defaults " + (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS) + "\n";
        click(manage.findViewById(R.id.switch_sound));
        assertTrue(pushLog(), pushLog().endsWith(noSound));
        click(manage.findViewById(R.id.switch_notice));
        // Turning notices off stops push and hides the detail switches; turning them on again
        // brings both back.
        assertTrue(JPushInterface.isPushStopped(manage));
        assertEquals(View.GONE, manage.findViewById(R.id.setting_detail).getVisibility());
        click(manage.findViewById(R.id.switch_notice));
        assertFalse(JPushInterface.isPushStopped(manage));
        assertEquals(View.VISIBLE, manage.findViewById(R.id.setting_detail).getVisibility());
        // Turning notices back on keeps the sound choice, so no newer defaults line appears.
        assertTrue(pushLog(), pushLog().endsWith(noSound));

        // The switches are kept for the next visit.
        click(settings.findViewById(R.id.notification_manage));
        NoticeManageActivity_ again = openNext(settings, NoticeManageActivity_.class);
        // A new visit reads the switches back as left: notices on, sound off.
        assertTrue(((SwitchButton) again.findViewById(R.id.switch_notice)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.switch_sound)).isChecked());
    }

    @Test
    public void failedAliasRequestIsSentAgainAfterAMinute() {
        List<Runnable> held = new ArrayList<>();
        TestScheduler clock = new TestScheduler();
        // Background tasks are queued in held instead of running, so the alias request happens
        // only when the test runs them.
        BackgroundExecutor.setExecutor(held::add);
        try {
            LoginActivity_ login = tryLogin("seabreeze", "pass1234");
            waitFor("login", login::isFinishing);
            // The login's background work sends the alias request; the push service answers a failure first.
            held.forEach(Runnable::run);
            int sequence = lastAliasAnswer().getSequence();
            // Swapped only after the request is sent, so the retry delay runs on the test clock.
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
            new PushResultReceiver().onReceive(login, new Intent(JPushMessageReceiver.ACTION_OPERATOR_RESULT)
                    .putExtra(JPushMessageReceiver.EXTRA_OPERATION, JPushMessageReceiver.OPERATION_ALIAS)
                    .putExtra(JPushMessageReceiver.EXTRA_MESSAGE, new JPushMessage(sequence, null, new HashSet<>(), null, 6002)));
            idle();
            // A time-out (6002) is sent again a minute later.
            clock.advanceTimeBy(59, TimeUnit.SECONDS);
            // One second short of a minute there is still only the first answer.
            assertEquals(1, aliasAnswers().size());
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            waitFor("retry", () -> aliasAnswers().size() == 2);
            assertEquals("10000002", lastAliasAnswer().getAlias());
            // The retry is a new request with a larger sequence number.
            assertTrue(lastAliasAnswer().getSequence() > sequence);
        } finally {
            // Restores the executor and scheduler even on failure, so later tests run with the
            // normal ones.
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void receiverStoresNoticesAndMessagesAndOpensTheCentre() {
        login("islander");
        MainActivity_ main = open(MainActivity_.class);
        // Starts from an empty notice store, so the unread count below counts only these pushes.
        clearNotices();
        send(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "维护通知")
                .putExtra("cn.jpush.android.ALERT", "今晚十点维护"));
        send(message("活动", "周末签到双倍", "{\"type\":0}"));
        send(message("", "", reply(1, "10000002", "楼主说得对")));
        // The user's own reply and a malformed push are dropped; a new fan only marks the My tab.
        send(message("", "", reply(1, "10000001", "自己的回复")));
        send(message("", "", "{not json"));
        send(message("", "", "{\"type\":3}"));
        // Three unread: the notification, the system message and the reply from another user.
        waitFor("unread count", () -> "3".equals(badge(main, R.id.tool_search_notice)));
        assertTrue(((BGABadgeable) main.findViewById(R.id.bottom_bar_my)).isShowBadge());

        // Compared as a set, so the order the store returns does not matter.
        Set<String> system = new HashSet<>();
        for (NoticeBean notice : notices(0)) {
            system.add(notice.getTitle() + ": " + notice.getContent());
        }
        assertEquals(new HashSet<>(Arrays.asList("维护通知: 今晚十点维护", "活动: 周末签到双倍")), system);
        List<NoticeBean> user = notices(1);
        assertEquals(1, user.size());
        assertEquals("10000002", user.get(0).getReplyBean().getReplierUid());
        assertEquals("楼主说得对", user.get(0).getReplyBean().getReplyContent());

        // A tapped notification opens the notice centre.
        send(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.ALERT", "今晚十点维护"));
        // The notification tap started the notice centre.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NoticeActivity_.class.getName(), started.getComponent().getClassName());
    }
}
