/*
 * Checks the home tab of the main screen against the test server's data: the bulletin marquee, the
 * weekly picks, the ad pager and its web link, the "more" link, and three of the resource pages
 * reached through the tab layout. It also covers paging with a load-more footer and the
 * pull-to-refresh that resets a page. The second test forces the notice route to fail and checks
 * that the refresh header reports the failure and then recovers.
 */
package com.syvinix.quanxiaworld;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.home.ResListActivity_;
import com.syvinix.quanxiaworld.ui.home.WebViewActivity_;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The home tab (bulletin, ads, weekly picks, the four resource pages, refresh, "more"). */
public class HomeTabTest extends AppTest {

    @Test
    public void homeTabShowsBulletinAdsPicksAndResourcePages() {
        MainActivity_ main = open(MainActivity_.class);
        ViewGroup marquee = main.findViewById(R.id.bulletin_marquee);
        // The marquee must hold three children; the second one carries the bulletin text checked
        // below.
        waitFor("bulletin", () -> marquee.getChildCount() == 3);
        assertEquals("Member week starts on Monday.", ((TextView) marquee.getChildAt(1)).getText().toString());
        RecyclerView picks = main.findViewById(R.id.picked_app_recycer);
        waitFor("weekly picks", () -> names(picks).size() == 7);
        assertEquals(Arrays.asList("Online tool 01", "Online tool 02", "Online tool 03", "Online tool 04",
                "Column pick 1", "Column pick 2", "Member pack 1"), names(picks));

        ViewGroup ads = main.findViewById(R.id.advertisement_area);
        // The ad area's first child is a ViewPager; waiting until its adapter has items keeps the
        // drag from landing on an empty pager.
        waitFor("ads", () -> ((ViewPager) ads.getChildAt(0)).getAdapter().getCount() > 0);
        // A drag of 0 on the first ad must start the web view, passing the ad's link in the url
        // extra.
        drag(ads, 0);
        assertEquals("http://www.example.com/festival", started(main, WebViewActivity_.class).getStringExtra("url"));
        click(main.findViewById(R.id.picked_app_more));
        started(main, ResListActivity_.class);

        ViewGroup tabs = main.findViewById(R.id.tablayout);
        // Tab children are indexed from 0; homePage finds each page by its title, so the
        // assertions do not depend on the tab order alone.
        click(tabs.getChildAt(3));
        RecyclerView special = homePage(main, "特殊资源");
        waitFor("special page", () -> names(special).size() == 2);
        assertEquals(Arrays.asList("Special item 1", "Special item 2"), names(special));
        click(tabs.getChildAt(2));
        RecyclerView member = homePage(main, "会员天地");
        waitFor("member page", () -> names(member).size() == 3);
        assertEquals("Member pack 3", names(member).get(2));
        click(tabs.getChildAt(0));

        // the first page of 在线资源 has 15 rows; the footer asks to be tapped for the next one
        RecyclerView online = homePage(main, "在线资源");
        waitFor("online page", () -> names(online).size() == 15);
        // Row 15 is the footer after the items at positions 0 to 14; its load-fail view being
        // visible means it is waiting for a tap.
        View footer = row(online, 15);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.load_more_load_fail_view).getVisibility());
        click(footer);
        // The second page adds 2 rows, making 15 plus 2 = 17, and the toast then says there is no
        // more.
        waitFor("second page", () -> names(online).size() == 17);
        assertEquals("Online tool 17", names(online).get(16));
        assertEquals("没有更多了", toast());

        // pulled down at the top, the page goes back to its first 15 rows
        online.scrollToPosition(0);
        idle();
        // The pull only refreshes from the top, hence the scroll and idle first; the refresh drops
        // the second page.
        drag(main.findViewById(R.id.home_frag_refresh), 400);
        waitFor("refreshed", () -> names(online).size() == 15);
    }

    @Test
    public void refreshEndsWithItsAnswersAndTellsOfAFailure() {
        MainActivity_ main = open(MainActivity_.class);
        View refresh = main.findViewById(R.id.home_frag_refresh);
        // The screen's own first refresh must end first: a refreshing layout takes no drag.
        waitFor("first refresh", () -> findText(refresh, "刷新完成") != null);
        // The failing route is switched off again in finally, so a timed-out wait cannot leave it
        // failing for later tests.
        server.failRoute("/notice", true);
        try {
            drag(refresh, 400);
            waitFor("failed refresh", () -> findText(refresh, "刷新失败") != null);
        } finally {
            server.failRoute("/notice", false);
        }
        // With the route restored, the same drag must end in the completed label again.
        drag(refresh, 400);
        waitFor("refreshed", () -> findText(refresh, "刷新完成") != null);
    }
}
