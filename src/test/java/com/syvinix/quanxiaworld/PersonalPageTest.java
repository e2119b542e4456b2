/*
 * Opens a user's personal page by uid, the way the app starts it, and waits until the uid view
 * shows that uid before reading anything else. visibility and count read a view's visibility flag
 * or its number from that page. The first test checks a user's details, rank, medals and islands,
 * and that each count opens its list. The second follows, unfollows and reports while logged in.
 * The third, while logged out, checks that follow and report ask for login, then checks that a
 * user's own page hides them.
 */
package com.syvinix.quanxiaworld;

import android.view.View;

import com.syvinix.quanxiaworld.ui.home.ResListActivity_;
import com.syvinix.quanxiaworld.ui.my.FollowListActivity_;
import com.syvinix.quanxiaworld.ui.my.LoginActivity_;
import com.syvinix.quanxiaworld.ui.my.PersonalMedalActivity_;
import com.syvinix.quanxiaworld.ui.my.PersonalPageActivity_;
import com.syvinix.quanxiaworld.ui.my.PostListActivity_;
import com.syvinix.quanxiaworld.ui.my.ReplyListActivity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** A user's personal page, its medals and islands, follow lists and report. */
public class PersonalPageTest extends AppTest {

    /** The personal page of uid, as the app starts it, once the user's details are shown. */
    private static PersonalPageActivity_ page(String uid) {
        // Uses the generated intent builder with the uid extra, the same intent the app sends to
        // this screen.
        PersonalPageActivity_ page = open(PersonalPageActivity_.class,
                PersonalPageActivity_.intent(RuntimeEnvironment.getApplication()).uid(uid).get());
        // The uid view matching is the sign that the user's details have arrived, so the checks
        // that follow read loaded values.
        waitFor("user details", () -> uid.equals(text(page, R.id.uid)));
        return page;
    }

    private static int visibility(PersonalPageActivity_ page, int id) {
        return page.findViewById(id).getVisibility();
    }

    private static int count(PersonalPageActivity_ page, int id) {
        // Throws NumberFormatException if the count text is not a plain whole number.
        return Integer.parseInt(text(page, id));
    }

    @Test
    public void pageShowsUserAndItsCountsOpenTheLists() {
        login("fisherman");
        // Logged in as one user and viewing 10000001, whose nickname is "islander".
        PersonalPageActivity_ page = page("10000001");
        assertEquals("islander", text(page, R.id.nick_name));
        assertEquals("every island has a harbour", text(page, R.id.signature_text));
        assertEquals("harbour master", text(page, R.id.level_description));
        assertEquals(View.VISIBLE, visibility(page, R.id.user_certification));
        // The mutual-follow mark shows because the viewer and 10000001 follow each other in the
        // test data.
        assertEquals(View.VISIBLE, visibility(page, R.id.follow_each_other));
        assertEquals(2, rows(page, R.id.rank_list).size());
        assertEquals(2, rows(page, R.id.medal_list).size());
        assertEquals(1, rows(page, R.id.island_list).size());

        click(page.findViewById(R.id.medal_area));
        // Both the medal area and the island area open PersonalMedalActivity_; the island version
        // is told apart by its hint text.
        PersonalMedalActivity_ medals = openNext(page, PersonalMedalActivity_.class);
        assertEquals("2", text(medals, R.id.medal_num));
        assertEquals(2, rows(medals, R.id.medals_list).size());
        // The medal screen shows the same contribution figure as the page it came from.
        assertEquals(text(page, R.id.contribution_text), text(medals, R.id.contribution_num));
        click(page.findViewById(R.id.island_area));
        PersonalMedalActivity_ islands = openNext(page, PersonalMedalActivity_.class);
        assertEquals("岛屿数", text(islands, R.id.medal_hint));
        assertEquals(1, rows(islands, R.id.medals_list).size());

        // Each count area opens its own list screen for the same uid.
        opensList(page, "10000001", R.id.following, R.id.following, FollowListActivity_.class, R.id.user_list);
        opensList(page, "10000001", R.id.follower, R.id.follower, FollowListActivity_.class, R.id.user_list);
        opensList(page, "10000001", R.id.post_num, R.id.post_num, PostListActivity_.class, R.id.my_posts_list);
        opensList(page, "10000001", R.id.reply_num, R.id.reply_num, ReplyListActivity_.class, R.id.my_replys_list);
        opensList(page, "10000001", R.id.my_res_num, R.id.my_res_num, ResListActivity_.class, R.id.pick_allres_list);
    }

    @Test
    public void followUnfollowChangeTheCountAndReportIsSent() {
        login("coconut");
        PersonalPageActivity_ page = page("10000002");
        // The starting follower count is recorded, so the checks hold whatever the count was
        // before.
        int followers = count(page, R.id.follower);
        assertEquals(View.VISIBLE, visibility(page, R.id.add_follow));
        click(page.findViewById(R.id.add_follow));
        waitFor("followed", () -> "关注成功".equals(toast()));
        assertEquals(View.VISIBLE, visibility(page, R.id.cancel_follow));

        // Reopening the page fetches the count again, so the +1 shows the follow was stored, not
        // just displayed.
        PersonalPageActivity_ again = page("10000002");
        assertEquals(followers + 1, count(again, R.id.follower));
        assertEquals(View.VISIBLE, visibility(again, R.id.cancel_follow));
        click(again.findViewById(R.id.cancel_follow));
        waitFor("unfollowed", () -> "取消关注成功".equals(toast()));
        assertEquals(View.VISIBLE, visibility(again, R.id.add_follow));
        // After unfollowing, the count is back at its start, which leaves the data as it was
        // found.
        assertEquals(followers, count(page("10000002"), R.id.follower));

        click(again.findViewById(R.id.report_contribution));
        tapMenu("广告");
        waitFor("report", () -> "举报成功，处理中".equals(toast()));
    }

    @Test
    public void followAndReportNeedLoginAndAreNotOnOwnPageEmptyListSaysSo() {
        // No one is logged in here, so following and reporting must send the user to the login
        // screen.
        PersonalPageActivity_ page = page("10000004");
        click(page.findViewById(R.id.add_follow));
        started(page, LoginActivity_.class);
        click(page.findViewById(R.id.report_contribution));
        started(page, LoginActivity_.class);
        click(page.findViewById(R.id.follower));
        FollowListActivity_ followers = openNext(page, FollowListActivity_.class);
        // The empty-follower message is drawn inside the list itself, so it is searched for as
        // text in the list's views.
        waitFor("empty list", () -> findText(followers.findViewById(R.id.user_list), "TA还没有粉丝哦") != null);

        login("coconut");
        // 10000004 is coconut's own page, where the whole follow-and-report area is hidden.
        assertEquals(View.GONE, visibility(page("10000004"), R.id.follow_report_area));
    }
}
