package com.syvinix.quanxiaworld;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeRelativeLayout;
import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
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

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J21: the My tab of the main screen. Also holds the helpers the other profile tests share. */
public class MyCenterTest extends AppTest {

    /** The main screen on its My tab, its user info loaded when logged in. */
    static MainActivity_ myTab() {
        MainActivity_ main = open(MainActivity_.class);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the storage permission request of the update check is not part of these tests
        }
        click(main.findViewById(R.id.bottom_bar_my));
        if (main.findViewById(R.id.after_login_area).getVisibility() == View.VISIBLE) {
            CustomMenu posts = main.findViewById(R.id.menu_my_post);
            waitFor("user info", () -> posts.findViewById(R.id.menu_hint).getVisibility() == View.VISIBLE);
        }
        return main;
    }

    /** The intent the activity started last, checked to be for the given screen. */
    static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started instead of " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String txt(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static List<?> items(Activity activity, int listId) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(listId)).getAdapter()).getData();
    }

    static int rows(Activity activity, int listId) {
        return items(activity, listId).size();
    }

    /**
     * Clicks the view, checks that the list it starts is of the user and holds as many items as the
     * count view says.
     */
    static Intent opensList(Activity from, String uid, int viewId, int countId, Class<? extends Activity> type,
                            int listId) {
        click(from.findViewById(viewId));
        Intent intent = started(from, type);
        assertEquals(uid, intent.getStringExtra("uid"));
        Activity list = open(type, intent);
        int expected = Integer.parseInt(txt(from, countId));
        waitFor(type.getSimpleName() + " of " + expected, () -> rows(list, listId) == expected);
        return intent;
    }

    /** Taps the row with this label in the newest popup menu or dialog on screen. */
    static void tapMenu(String label) {
        try {
            Field field = WindowManagerGlobal.class.getDeclaredField("mViews");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<View> windows = (List<View>) field.get(WindowManagerGlobal.getInstance());
            for (int i = windows.size() - 1; i >= 0; i--) {
                View row = find(windows.get(i), label);
                if (row != null) {
                    click(row);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        fail("no menu row " + label);
    }

    static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void loggedOutTabOffersLoginAndGuardsMenus() {
        MainActivity_ main = myTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.before_login_area).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.after_login_area).getVisibility());
        click(main.findViewById(R.id.login_button));
        started(main, LoginActivity_.class);
        click(main.findViewById(R.id.register_button));
        started(main, RegisterActivity_.class);
        for (int id : new int[]{R.id.menu_my_post, R.id.menu_my_reply, R.id.menu_my_wallet}) {
            click(main.findViewById(id));
            started(main, LoginActivity_.class);
        }
    }

    @Test
    public void loggedInTabShowsCountsAndOpensEveryScreen() {
        login("islander");
        MainActivity_ main = myTab();
        assertEquals(View.GONE, main.findViewById(R.id.before_login_area).getVisibility());
        assertEquals(txt(main, R.id.post_num), ((CustomMenu) main.findViewById(R.id.menu_my_post)).getHintText());
        assertEquals(txt(main, R.id.reply_num), ((CustomMenu) main.findViewById(R.id.menu_my_reply)).getHintText());

        // each count opens its list, which shows as many rows
        Intent followings = opensList(main, "10000001", R.id.following_area, R.id.following,
                FollowListActivity_.class, R.id.user_list);
        assertEquals(0, followings.getIntExtra("type", -1));
        Intent followers = opensList(main, "10000001", R.id.follower_area, R.id.follower,
                FollowListActivity_.class, R.id.user_list);
        assertEquals(1, followers.getIntExtra("type", -1));
        opensList(main, "10000001", R.id.my_post_area, R.id.post_num, PostListActivity_.class, R.id.my_posts_list);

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
        click(main.findViewById(R.id.menu_custom_service));
        waitFor("customer service", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("http://www.example.com/service", started(main, WebViewActivity_.class).getStringExtra("url"));
    }

    @Test
    public void newFollowerPushShowsBadgesUntilSeen() {
        login("islander");
        MainActivity_ main = open(MainActivity_.class);
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .setPackage(main.getPackageName()).putExtra("cn.jpush.android.EXTRA", "{\"type\":3}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        idle();
        BGABadgeTextView myBar = main.findViewById(R.id.bottom_bar_my);
        assertTrue(myBar.isShowBadge());
        click(myBar);
        assertFalse(myBar.isShowBadge());
        BGABadgeRelativeLayout followers = main.findViewById(R.id.follower_area);
        assertEquals("+2", followers.getBadgeViewHelper().getBadgeText());
        click(followers);
        assertFalse(followers.isShowBadge());
    }
}
