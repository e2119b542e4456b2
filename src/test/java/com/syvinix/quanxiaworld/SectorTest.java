/*
 * Walks a forum screen through its header, top posts, paging and post-type filter, then the
 * detail, moderator, fame hall and search screens it opens. It also covers a forum id the server
 * does not know. Most checks read the post list, whose header carries the forum's fields, so each
 * test waits for a moderator name before reading them. postIds maps rows to post ids. scrollToEnd
 * scrolls far down and idles, which is how the list is asked for its next page.
 */
package com.syvinix.quanxiaworld;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.syvinix.quanxiaworld.bean.PostBean;
import com.syvinix.quanxiaworld.bean.UserBean;
import com.syvinix.quanxiaworld.ui.community.FameHallActivity_;
import com.syvinix.quanxiaworld.ui.community.SectorActivity_;
import com.syvinix.quanxiaworld.ui.community.SectorDetailActivity_;
import com.syvinix.quanxiaworld.ui.community.SendPostActivity_;
import com.syvinix.quanxiaworld.ui.home.SearchActivity_;
import com.syvinix.quanxiaworld.ui.my.LoginActivity_;
import com.syvinix.quanxiaworld.ui.my.PersonalPageActivity_;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** A forum (SectorActivity), its detail with the moderators, its fame hall and its search. */
public class SectorTest extends AppTest {

    static List<String> postIds(View list) {
        return texts(list, PostBean::getPostId);
    }

    /** Scrolls the list to its end, as a user does to load more. */
    static void scrollToEnd(View list) {
        list.scrollBy(0, 100000);
        idle();
    }

    @Test
    public void headerTopPostsPagingAndFilters() {
        SectorActivity_ forum = openForum("101");
        View posts = forum.findViewById(R.id.post_list);
        // The moderators are the signal that the header has been filled, so the test waits on them
        // before reading the other header fields.
        waitFor("moderators", () -> text(posts, R.id.moderator_name).contains("islander"));
        assertEquals("萌新村", text(posts, R.id.sector_name));
        assertEquals("1520", text(posts, R.id.hot_num));
        assertEquals("where newcomers say hello", text(posts, R.id.introduction_text));
        waitFor("posts", () -> rows(posts).size() == 15);
        waitFor("top posts", () -> !postIds(posts.findViewById(R.id.top_post_list)).isEmpty());
        // Post 1001 is pinned, so it appears in the top list and not in the main list.
        assertEquals(Arrays.asList("1001"), postIds(posts.findViewById(R.id.top_post_list)));
        assertEquals("1018", postIds(posts).get(0)); // newest first
        assertEquals("按发布时间", text(posts, R.id.post_type_label));

        // the rest of the forum's posts (all but the top one) on the next page
        int topics = Integer.parseInt(text(posts, R.id.topic_num));
        scrollToEnd(posts);
        waitFor("page 2", () -> rows(posts).size() == topics - 1);
        assertEquals("1002", postIds(posts).get(topics - 2));

        // The type label sits in the header, which must be back on screen before it can be
        // clicked.
        posts.scrollBy(0, -100000); // back up to the header
        idle();
        click(posts.findViewById(R.id.post_type_label));
        // Choosing "精华" (elite) in the dialog reloads the list with only elite posts, newest
        // first.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "精华");
        waitFor("elite", () -> "精华".equals(text(posts, R.id.post_type_label)));
        assertEquals(Arrays.asList("1014", "1008", "1002"), postIds(posts));

        // in the fame hall, the places after the three medals are counted from 1
        click(posts.findViewById(R.id.fame_hall_hint));
        FameHallActivity_ fame = openNext(forum, FameHallActivity_.class);
        RecyclerView fames = fame.findViewById(R.id.fame_list);
        // The fame hall of forum 101 has four entries.
        waitFor("fame hall", () -> rows(fames).size() == 4);
        assertEquals("4", text(row(fames, 3), R.id.rank_text));
    }

    @Test
    public void detailModeratorsFameHallAndSearch() {
        login("fisherman");
        SectorActivity_ forum = openForum("102");
        View posts = forum.findViewById(R.id.post_list);
        waitFor("moderators", () -> text(posts, R.id.moderator_name).contains("islander"));

        click(posts.findViewById(R.id.sector_detail_hint));
        SectorDetailActivity_ detail = openNext(forum, SectorDetailActivity_.class);
        assertEquals("王者峡谷", text(detail, R.id.sector_name));
        assertEquals("no cheating talk", text(detail, R.id.sector_rule));
        RecyclerView moderators = detail.findViewById(R.id.sector_moderator);
        assertEquals("islander", text(moderators.getChildAt(0), R.id.moderator_name));
        click(moderators.getChildAt(0));
        // When logged in, tapping a moderator opens their personal page with the uid as an extra;
        // islander's uid is 10000001.
        assertEquals("10000001", started(detail, PersonalPageActivity_.class).getStringExtra("uid"));

        click(posts.findViewById(R.id.fame_hall_hint));
        FameHallActivity_ fame = openNext(forum, FameHallActivity_.class);
        View fames = fame.findViewById(R.id.fame_list);
        waitFor("fame hall", () -> rows(fames).size() > 0);
        // users with posts or replies in the forum, most active first
        assertEquals(Arrays.asList("islander", "fisherman", "coconut"), texts(fames, UserBean::getNickname));

        click(posts.findViewById(R.id.search_hint));
        SearchActivity_ search = openNext(forum, SearchActivity_.class);
        EditText box = search.findViewById(R.id.tool_search);
        // The text is set directly and the search action is fired, so only forum 102's posts are
        // searched and 1020 is the one match.
        box.setText("team");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = search.findViewById(R.id.search_result_list);
        waitFor("results", () -> rows(results).size() > 0);
        assertEquals(Arrays.asList("1020"), postIds(results));
    }

    @Test
    public void sendBeforeTheForumDetailsArriveUsesTheForumId() {
        login("fisherman");
        // Forum 999 does not exist, so loading its posts fails with a toast and the forum's
        // details never arrive.
        SectorActivity_ forum = openForum("999");
        waitFor("error", () -> "圈子不存在, 获取帖子失败".equals(toast()));
        click(forum.findViewById(R.id.title_bar_send_post));
        // Even so, the compose screen receives the id the forum was opened with.
        assertEquals("999", started(forum, SendPostActivity_.class).getStringExtra("sectionID"));
    }

    @Test
    public void unknownForumLoggedOutSendAndModeratorTap() {
        SectorActivity_ forum = openForum("999");
        waitFor("error", () -> "圈子不存在, 获取帖子失败".equals(toast()));

        // When logged out, the send button opens login.
        click(forum.findViewById(R.id.title_bar_send_post));
        started(forum, LoginActivity_.class);

        click(forum.findViewById(R.id.fame_hall_hint));
        // The fame hall of an unknown forum fails with its own toast.
        FameHallActivity_ fame = openNext(forum, FameHallActivity_.class);
        waitFor("fame hall error", () -> "圈子不存在, 加载失败".equals(toast()));

        SectorActivity_ known = openForum("101");
        View posts = known.findViewById(R.id.post_list);
        waitFor("moderators", () -> text(posts, R.id.moderator_name).contains("islander"));
        click(posts.findViewById(R.id.sector_detail_hint));
        SectorDetailActivity_ detail = openNext(known, SectorDetailActivity_.class);
        // When logged out, tapping a moderator sends the user to login instead of their page.
        click(((RecyclerView) detail.findViewById(R.id.sector_moderator)).getChildAt(0));
        started(detail, LoginActivity_.class);
    }
}
