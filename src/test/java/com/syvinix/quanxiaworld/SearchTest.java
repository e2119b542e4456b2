/*
 * Covers the one search screen in its three modes, each told apart here by the search box's hint:
 * resources from the home tab, posts of one forum from that forum's screen, and users from the
 * resource search. search() types a keyword, fires the keyboard's search action on the box and
 * then idles. posts() and users() map result rows to titles or nicknames for comparison. Paging is
 * driven by bringing row 15, the first row after a page, into view.
 */
package com.syvinix.quanxiaworld;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.syvinix.quanxiaworld.bean.PostBean;
import com.syvinix.quanxiaworld.bean.UserBean;
import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.community.SectorActivity_;
import com.syvinix.quanxiaworld.ui.home.SearchActivity_;
import com.syvinix.quanxiaworld.ui.my.LoginActivity_;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Searching resources, the posts of a forum, and users. */
public class SearchTest extends AppTest {

    /** Types the keyword and presses the keyboard's search key. */
    private static void search(SearchActivity_ activity, String keyword) {
        type(activity, R.id.tool_search, keyword);
        ((EditText) activity.findViewById(R.id.tool_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private static SearchActivity_ openResourceSearch(MainActivity_ main) {
        click(main.findViewById(R.id.tool_search_text));
        return openNext(main, SearchActivity_.class);
    }

    private static List<String> posts(RecyclerView list) {
        // Titles are trimmed, so spaces around them don't affect comparisons.
        return texts(list, (PostBean p) -> p.getTitle().trim());
    }

    private static List<String> users(RecyclerView list) {
        return texts(list, UserBean::getNickname);
    }

    @Test
    public void resourceSearchByHotLabelPagesThroughAndByTypedKeyword() {
        SearchActivity_ search = openResourceSearch(open(MainActivity_.class));
        assertEquals(" 搜索资源", ((EditText) search.findViewById(R.id.tool_search)).getHint().toString());
        RecyclerView labels = search.findViewById(R.id.search_history_list);
        // The hot keywords load after the screen opens. Four are expected, and the second one is
        // "member".
        waitFor("hot keywords", () -> labels.getAdapter().getItemCount() == 4);
        assertEquals("member", text(row(labels, 1), R.id.search_label_item));

        // Tapping the first hot keyword searches with it, hides the label list and renames the
        // section to results.
        click(row(labels, 0));
        RecyclerView results = search.findViewById(R.id.search_result_list);
        waitFor("results", () -> names(results).size() == 15);
        assertEquals("搜索结果", text(search, R.id.search_label));
        assertEquals(View.GONE, labels.getVisibility());
        // Bringing row 15 into view loads page two. 25 rows means 15 on the first page and 10 on
        // the second.
        row(results, 15);
        waitFor("second page", () -> names(results).size() == 25);
        assertEquals("Special item 2", names(results).get(24));

        type(search, R.id.tool_search, "pack");
        // A typed keyword here is sent with the operate button rather than the keyboard.
        click(search.findViewById(R.id.operate));
        waitFor("typed keyword", () -> names(results).size() == 3);
        assertEquals(Arrays.asList("Member pack 1", "Member pack 2", "Member pack 3"), names(results));
    }

    @Test
    public void postSearchOfAForumPagesThrough() {
        // Opens forum 101 directly through its sectionID extra, so the search started from it
        // covers that forum's posts.
        SectorActivity_ sector = open(SectorActivity_.class, new Intent().putExtra("sectionID", "101"));
        click(sector.findViewById(R.id.search_hint));
        SearchActivity_ search = openNext(sector, SearchActivity_.class);
        assertEquals(" 搜索帖子", ((EditText) search.findViewById(R.id.tool_search)).getHint().toString());
        search(search, "question");
        RecyclerView results = search.findViewById(R.id.search_result_list);
        waitFor("posts", () -> posts(results).size() == 15);
        row(results, 15);
        // The second page is checked loosely: the count must reach at least 17, and questions 1
        // and 17 must both appear.
        waitFor("second page", () -> posts(results).size() >= 17);
        assertTrue(posts(results).containsAll(Arrays.asList("Newcomer question 1", "Newcomer question 17")));
    }

    @Test
    public void userSearchByNameAndByUidAndAnUnknownUid() {
        login("13800000001");
        MainActivity_ main = open(MainActivity_.class);
        SearchActivity_ resources = openResourceSearch(main);
        // User search is opened from the resource search after logging in.
        click(resources.findViewById(R.id.to_search_user));
        SearchActivity_ search = openNext(resources, SearchActivity_.class);
        assertEquals("搜索用户", ((EditText) search.findViewById(R.id.tool_search)).getHint().toString());
        // The uppercase keyword still finds seabreeze, so name matching here ignores case.
        search(search, "SEA");
        RecyclerView results = search.findViewById(R.id.search_result_list);
        waitFor("by name", () -> users(results).equals(Collections.singletonList("seabreeze")));
        // An eight-digit keyword finds the user with that uid.
        search(search, "10000003");
        waitFor("by uid", () -> users(results).equals(Collections.singletonList("fisherman")));
        search(search, "99999999");
        // An unknown uid leaves no users. The list then holds a single text view carrying the
        // no-results message.
        waitFor("no such uid", () -> users(results).isEmpty());
        assertEquals("没有符合条件的结果", findType(results, TextView.class).getText().toString());
    }

    @Test
    public void shortKeywordNoResultsAndUserSearchLoggedOut() {
        SearchActivity_ search = openResourceSearch(open(MainActivity_.class));
        // A one-character keyword is refused with a toast saying a keyword needs more characters.
        search(search, "t");
        assertEquals("关键字必须多于两个字符", toast());
        search(search, "nothing like this");
        RecyclerView results = search.findViewById(R.id.search_result_list);
        // Waits until the results list is shown, then idles once more so its empty-state text is
        // in place.
        waitFor("empty result", () -> results.getVisibility() == View.VISIBLE);
        idle();
        assertEquals("没有符合条件的结果", findType(results, TextView.class).getText().toString());
        // When logged out, the user-search link opens login instead.
        click(search.findViewById(R.id.to_search_user));
        started(search, LoginActivity_.class);
    }
}
