/*
 * Checks the notice centre and the stored notices behind it, starting from a cleared store. Push
 * broadcasts add system notifications and user replies, and each push waits until the toolbar's
 * unread badge changes. The test then reads, deletes, reads all and deletes all per tab, and
 * checks that these touch only their own tab. It also checks that the unread count on the main
 * screen follows the changes and that a reopened centre shows the same rows.
 */
package com.syvinix.quanxiaworld;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeable;

import com.syvinix.quanxiaworld.adapter.MyFragPagerAdapter;
import com.syvinix.quanxiaworld.model.NoticeDB;
import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.home.NoticeActivity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The notice centre's two tabs, and the tabs and unread count of NoticeDB. */
public class NoticeTest extends AppTest {

    /**
     * Must be set before any push, because push reads the toolbar badge from it.
     */
    private MainActivity_ main;

    /** Sends a push as the push service does, and waits until it is stored (one more unread). */
    private void push(Intent intent) {
        // The badge text before sending; a changed text means the notice was stored, so every push
        // must change the count.
        String before = badge(main, R.id.tool_search_notice);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        waitFor("notice stored", () -> !before.equals(badge(main, R.id.tool_search_notice)));
    }

    private void notification(String title) {
        push(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title)
                .putExtra("cn.jpush.android.ALERT", title + "的内容"));
    }

    /**
     * Builds the push's JSON by hand, with content and uid pasted in unescaped, so they must hold
     * no quotes; the nickname is "n" followed by the uid.
     */
    private void reply(int type, String uid, String content) {
        push(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.EXTRA",
                "{\"type\":" + type + ",\"data\":{\"content\":\"" + content + "\",\"createTime\":\"2024-05-01 10:00:00\","
                        + "\"postId\":\"1001\",\"replier\":{\"uid\":\"" + uid + "\",\"nickname\":\"n" + uid + "\"}}}"));
    }

    private static View page(NoticeActivity_ centre, int tab) {
        ViewPager pager = centre.findViewById(R.id.notice_page);
        // The page comes from the adapter's fragment, so it is usable only once that fragment has
        // created its view.
        return ((MyFragPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private static RecyclerView list(NoticeActivity_ centre, int tab) {
        return page(centre, tab).findViewById(R.id.notice_list);
    }

    /**
     * A row shows unread as a badge, so the row view itself must be BGABadgeable.
     */
    private static boolean unread(View row) {
        return ((BGABadgeable) row).isShowBadge();
    }

    /** Waits until the list shows the rows, and gives the text of each row's view with that id. */
    private static void assertRows(RecyclerView list, int id, String... texts) {
        // Waits for the exact row count and for the last row to be laid out before the texts are
        // read in order.
        waitFor(texts.length + " rows", () -> list.getChildCount() == texts.length && row(list, texts.length - 1) != null);
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], text(row(list, i), id));
        }
    }

    private static boolean showsEmpty(RecyclerView list) {
        // An empty tab shows a single FrameLayout whose first child holds the no-messages text.
        View only = row(list, 0);
        return list.getChildCount() == 1 && only instanceof FrameLayout
                && "您还没有消息哦".equals(((TextView) ((FrameLayout) only).getChildAt(0)).getText().toString());
    }

    private NoticeActivity_ openCentre() {
        click(main.findViewById(R.id.tool_search_notice));
        return openNext(main, NoticeActivity_.class);
    }

    @Test
    public void noticeCentreReadsAndDeletesByTab() {
        main = open(MainActivity_.class);
        clearNotices();
        notification("通知一");
        notification("通知二");
        notification("通知三");
        // Replies of any type other than 0 are user notices.
        reply(1, "10000002", "第一条回复");
        reply(2, "10000003", "第二条回复");
        // Three notifications plus two replies give 5 unread across both tabs.
        waitFor("unread count over both tabs", () -> "5".equals(badge(main, R.id.tool_search_notice)));

        NoticeActivity_ centre = openCentre();
        RecyclerView system = list(centre, 0);
        // The newest notice comes first.
        assertRows(system, R.id.notice_title, "通知三", "通知二", "通知一");
        assertEquals("通知三的内容", text(row(system, 0), R.id.notice_content));
        assertTrue(unread(row(system, 0)) && unread(row(system, 1)) && unread(row(system, 2)));
        click(row(system, 0));
        waitFor("read one", () -> !unread(row(system, 0)));
        // Deletes the second notice while it is still unread, so only the first notice stays
        // unread.
        row(system, 1).performLongClick();
        tapMenu("删除记录");
        assertRows(system, R.id.notice_title, "通知三", "通知一");

        click(((ViewGroup) centre.findViewById(R.id.tab_layout)).getChildAt(1));
        RecyclerView user = list(centre, 1);
        assertRows(user, R.id.post_reply_content, "第二条回复", "第一条回复");
        assertEquals("n10000003", text(row(user, 0), R.id.post_reply_nickname));
        assertTrue(unread(row(user, 0)) && unread(row(user, 1)));
        // A tap on a reply reads it and opens its menu.
        click(row(user, 0));
        waitFor("reply read", () -> !unread(row(user, 0)));
        tapMenu("删除记录");
        assertRows(user, R.id.post_reply_content, "第一条回复");
        assertTrue(unread(row(user, 0)));
        // Read all on the user tab marks its remaining reply as read.
        click(page(centre, 1).findViewById(R.id.notice_read_all));
        waitFor("all read", () -> !unread(row(user, 0)));
        // Read all touched only this tab.
        assertTrue(unread(row(system, 1)));
        click(page(centre, 1).findViewById(R.id.notice_delete_all));
        waitFor("tab emptied", () -> showsEmpty(user));

        click(centre.findViewById(R.id.title_bar_back));
        // One notice was read and one deleted, and both replies are gone, so only the first notice
        // is still unread: 1.
        waitFor("unread count follows", () -> "1".equals(badge(main, R.id.tool_search_notice)));
        NoticeActivity_ again = openCentre();
        RecyclerView kept = list(again, 0);
        // A reopened centre must show the same two notices with their read states, because they
        // were stored rather than held by the screen.
        assertRows(kept, R.id.notice_title, "通知三", "通知一");
        assertFalse(unread(row(kept, 0)));
        assertTrue(unread(row(kept, 1)));
        waitFor("user tab still empty", () -> showsEmpty(list(again, 1)));
    }
}
