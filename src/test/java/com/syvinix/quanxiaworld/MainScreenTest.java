/*
 * Checks the main screen's frame around its tabs. The bottom bar switches the pager and keeps
 * exactly one bar selected. The toolbar shows the server's search keyword, a count of unread
 * notices from push broadcasts, and a count of unfinished downloads. The avatar opens either the
 * login page or the user's own page. A double back press exits, and the check-in dialog and update
 * offer appear for a logged-in user with storage permission.
 */
package com.syvinix.quanxiaworld;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.syvinix.quanxiaworld.bean.ResourceBean;
import com.syvinix.quanxiaworld.service.APIDownload;
import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.my.LoginActivity_;
import com.syvinix.quanxiaworld.ui.my.PersonalPageActivity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen. */
public class MainScreenTest extends AppTest {

    /**
     * Bottom-bar buttons in page order, so index i must select ViewPager page i.
     */
    private static final int[] BARS = {R.id.bottom_bar_home, R.id.bottom_bar_member,
            R.id.bottom_bar_discover, R.id.bottom_bar_my};

    @Test
    public void tabsSwitchAndTheToolbarShowsTheServersKeywordAndTheCounts() {
        // Downloads from earlier tests are cleared so the download badge starts empty and can
        // reach exactly 1.
        forgetDownloads();
        MainActivity_ main = open(MainActivity_.class);
        waitFor("search hint", () -> text(main.findViewById(R.id.search_toolbar), R.id.tool_search_text).equals("tool"));

        ViewPager pages = main.findViewById(R.id.home_page);
        // Walking from tab 3 down to 0 makes every click a change of tab; each time, exactly one
        // bar must be selected.
        for (int tab = 3; tab >= 0; tab--) {
            click(main.findViewById(BARS[tab]));
            assertEquals(tab, pages.getCurrentItem());
            for (int other = 0; other < 4; other++) {
                assertEquals(other == tab, main.findViewById(BARS[other]).isSelected());
            }
        }

        // a notice the push service delivers counts as unread on the toolbar
        main.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "维护通知")
                .putExtra("cn.jpush.android.ALERT", "今晚维护"));
        waitFor("unread badge", () -> !badge(main, R.id.tool_search_notice).isEmpty());
        // The count must be at least 1 rather than exactly 1, because notices already stored add
        // to it.
        assertTrue(Long.parseLong(badge(main, R.id.tool_search_notice)) >= 1);

        // a download that has not finished (this resource does not exist) counts as downloading
        ResourceBean missing = new Gson().fromJson("{\"id\":\"2999\",\"name\":\"missing.zip\"}", ResourceBean.class);
        // The id does not exist on the server, so the download never finishes; it is deleted at
        // the end so later tests do not count it.
        APIDownload.getInstance().startDownload(missing);
        waitFor("download badge", () -> !badge(main, R.id.tool_search_download).isEmpty());
        assertEquals("1", badge(main, R.id.tool_search_download));
        APIDownload.getInstance().deleteDownload(missing, true);
    }

    @Test
    public void theAvatarOpensTheLoginPageOrTheUsersOwnPage() {
        MainActivity_ main = open(MainActivity_.class);
        click(main.findViewById(R.id.tool_search_head));
        openNext(main, LoginActivity_.class);

        login("13800000003");
        MainActivity_ again = open(MainActivity_.class);
        click(again.findViewById(R.id.tool_search_head));
        // The uid extra must be the logged-in user's own uid.
        assertEquals("10000003", started(again, PersonalPageActivity_.class).getStringExtra("uid"));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity_ main = open(MainActivity_.class);
        // The first back press only warns; a second one soon after finishes the activity.
        main.onBackPressed();
        assertEquals("再次点击返回键退出", toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aLoggedInUserGetsTheCheckInOnceADayAndTheUpdateWhenStorageIsAllowed() {
        // Storage permission is granted first, because the update check is expected only when
        // storage is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login("13800000004");
        MainActivity_ main = open(MainActivity_.class);
        // The check-in dialog must already be showing on this first open for the logged-in user.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor("update check", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertUpdateOffered();

        // After the reset, a second open must show no dialog, since the check-in was offered once
        // already.
        ShadowDialog.reset();
        open(MainActivity_.class);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
