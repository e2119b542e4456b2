/*
 * Checks the My tab both without and with a session. Logged out, the tab shows the login area, and
 * its members-only menus lead to the login page. Logged in, the header counts match the menu
 * hints, each count opens a list with as many rows, and every entry point starts its screen with
 * the user's uid where one is passed. A follower push must leave badges until each one is seen.
 */
package com.syvinix.quanxiaworld;

import android.content.Intent;
import android.view.View;

import cn.bingoogolapple.badgeview.BGABadgeRelativeLayout;
import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.home.NoticeActivity_;
import com.syvinix.quanxiaworld.ui.home.ResListActivity_;
import com.syvinix.quanxiaworld.ui.home.WebViewActivity_;
import com.syvinix.quanxiaworld.ui.my.FollowListActivity_;
import com.syvinix.quanxiaworld.ui.my.LoginActivity_;
import com.syvinix.quanxiaworld.ui.my.MyWalletActivity_;
import com.syvinix.quanxiaworld.ui.my.PersonalInfoActivity_;
import com.syvinix.quanxiaworld.ui.my.PersonalPageActivity_;
import com.syvinix.quanxiaworld.ui.my.PostListActivity_;
import com.syvinix.quanxiaworld.ui.my.RegisterActivity_;
import com.syvinix.quanxiaworld.ui.my.ReplyListActivity_;
import com.syvinix.quanxiaworld.ui.my.ResManagerActivity_;
import com.syvinix.quanxiaworld.ui.my.SettingsActivity_;
import com.syvinix.quanxiaworld.widget.CustomMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My tab of the main screen. */
public class MyCenterTest extends AppTest {

    @Test
    public void loggedOutTabOffersLoginAndGuardsMenus() {
        MainActivity_ main = myTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.before_login_area).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.after_login_area).getVisibility());
        click(main.findViewById(R.id.login_button));
        started(main, LoginActivity_.class);
        click(main.findViewById(R.id.register_button));
        started(main, RegisterActivity_.class);
        // Posts, replies and wallet need a session, so each tap opens the login screen instead.
        for (int id : new int[]{R.id.menu_my_post, R.id.menu_my_reply, R.id.menu_my_wallet}) {
            click(main.findViewById(id));
            started(main, LoginActivity_.class);
        }
    }

    @Test
    public void loggedInTabShowsCountsAndOpensEveryScreen() {
        // islander is the user whose uid, 10000001, the intents below must carry.
        login("islander");
        MainActivity_ main = myTab();
        assertEquals(View.GONE, main.findViewById(R.id.before_login_area).getVisibility());
        // The menu hint repeats the header count, so both views must show the same text.
        assertEquals(text(main, R.id.post_num), ((CustomMenu) main.findViewById(R.id.menu_my_post)).getHintText());
        assertEquals(text(main, R.id.reply_num), ((CustomMenu) main.findViewById(R.id.menu_my_reply)).getHintText());

        // each count opens its list, which shows as many rows
        Intent followings = opensList(main, "10000001", R.id.following_area, R.id.following,
                FollowListActivity_.class, R.id.user_list);
        assertEquals(0, followings.getIntExtra("type", -1));
        Intent followers = opensList(main, "10000001", R.id.follower_area, R.id.follower,
                FollowListActivity_.class, R.id.user_list);
        assertEquals(1, followers.getIntExtra("type", -1));
        opensList(main, "10000001", R.id.my_post_area, R.id.post_num, PostListActivity_.class, R.id.my_posts_list);

        // Each entry pairs a clicked view id with the activity class it must start; an Object
        // array lets ids and classes share one table.
        Object[][] screens = {{R.id.menu_my_post, PostListActivity_.class},
                {R.id.my_reply_area, ReplyListActivity_.class}, {R.id.menu_my_reply, ReplyListActivity_.class},
                {R.id.my_res_area, ResListActivity_.class}, {R.id.go_personal_page, PersonalPageActivity_.class},
                {R.id.update_info_button, PersonalInfoActivity_.class}, {R.id.possess_res, ResManagerActivity_.class},
                {R.id.menu_my_wallet, MyWalletActivity_.class}, {R.id.menu_setting, SettingsActivity_.class},
                {R.id.notice_center_button, NoticeActivity_.class}};
        for (Object[] screen : screens) {
            click(main.findViewById((Integer) screen[0]));
            Intent intent = started(main, (Class<?>) screen[1]);
            if (intent.hasExtra("uid")) {
                assertEquals("10000001", intent.getStringExtra("uid"));
            }
        }
        // The service link is not ready at once, so the started activity is awaited before it is
        // read.
        click(main.findViewById(R.id.menu_custom_service));
        waitFor("customer service", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("http://www.example.com/service", started(main, WebViewActivity_.class).getStringExtra("url"));
    }

    @Test
    public void newFollowerPushShowsBadgesUntilSeen() {
        login("islander");
        MainActivity_ main = open(MainActivity_.class);
        // A message of type 3 counts as a new follower; sending it twice must give a "+2" badge.
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .setPackage(main.getPackageName()).putExtra("cn.jpush.android.EXTRA", "{\"type\":3}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        idle();
        BGABadgeTextView myBar = main.findViewById(R.id.bottom_bar_my);
        assertTrue(myBar.isShowBadge());
        // Opening the My tab clears the bar's badge, while the follower area keeps its count until
        // it is tapped.
        click(myBar);
        assertFalse(myBar.isShowBadge());
        BGABadgeRelativeLayout followers = main.findViewById(R.id.follower_area);
        assertEquals("+2", followers.getBadgeViewHelper().getBadgeText());
        click(followers);
        assertFalse(followers.isShowBadge());
    }
}
