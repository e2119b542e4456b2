/*
 * Checks the resource list screen in two roles. As the weekly picks, opened from the home tab's
 * "more", its rows start downloads that are counted on the title badge. As the logged-in user's
 * uploads, opened from the my tab, its rows hide the download button. The download tests slow the
 * server's downloads so a download is still running when it is checked. In finally, they always
 * restore the speed and drop the started download, so later tests begin with none.
 */
package com.syvinix.quanxiaworld;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.home.ResListActivity_;

import java.util.Arrays;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The weekly picks list and one user's uploads. */
public class ResListTest extends AppTest {

    /** The weekly picks list, opened by the home tab's "more", its seven rows loaded. */
    private static ResListActivity_ weeklyPicks() {
        MainActivity_ main = open(MainActivity_.class);
        click(main.findViewById(R.id.picked_app_more));
        ResListActivity_ list = openNext(main, ResListActivity_.class);
        // Seven rows is the whole weekly list. Waiting on that count makes sure names are read
        // only after the load.
        waitFor("weekly picks", () -> names(list.findViewById(R.id.pick_allres_list)).size() == 7);
        return list;
    }

    @Test
    public void weeklyPicksListCountsTheDownloadStartedFromIt() {
        // Clears downloads first, so the badge starts hidden and the count starts from zero.
        forgetDownloads();
        // Slowed downloads keep this one in progress while the badge is checked.
        server.slowDownloads(400);
        try {
            ResListActivity_ list = weeklyPicks();
            assertEquals("每周推荐", text(list, R.id.title_bar_title));
            RecyclerView rows = list.findViewById(R.id.pick_allres_list);
            assertEquals(Arrays.asList("Online tool 01", "Online tool 02", "Online tool 03", "Online tool 04",
                    "Column pick 1", "Column pick 2", "Member pack 1"), names(rows));
            BGABadgeImageView count = list.findViewById(R.id.title_bar_download);
            assertFalse(count.isShowBadge());

            // Row index 5 is "Column pick 2". One started download makes the badge show "1".
            click(row(rows, 5).findViewById(R.id.download_button));
            waitFor("download count", () -> count.isShowBadge());
            assertEquals("1", count.getBadgeViewHelper().getBadgeText());
        } finally {
            server.slowDownloads(0);
            forgetDownloads("2019");
        }
    }

    @Test
    public void rowsReusedOnScrollShowOnlyTheirOwnRankAndDownload() {
        forgetDownloads();
        server.slowDownloads(400);
        try {
            RecyclerView rows = weeklyPicks().findViewById(R.id.pick_allres_list);
            View first = row(rows, 0);
            click(first.findViewById(R.id.download_button));
            // The button reads "暂停" (pause) once the first resource's download is running.
            waitFor("downloading", () -> text(first, R.id.download_button).equals("暂停"));

            // scrolled a row at a time to the end, the first row's view shows the sixth resource
            for (int i = 1; i < 7; i++) row(rows, i);
            assertSame(first, rows.getLayoutManager().findViewByPosition(5));
            long end = System.currentTimeMillis() + 1000;
            // Lets a second of progress updates from the running download arrive. The reused view
            // must still show the sixth resource's own state: no rank image and the plain download
            // label.
            waitFor("a few progress ticks", () -> System.currentTimeMillis() > end);
            assertNull(((ImageView) first.findViewById(R.id.res_rank)).getDrawable());
            assertEquals("下载", text(first, R.id.download_button));
        } finally {
            server.slowDownloads(0);
            forgetDownloads("2001");
        }
    }

    @Test
    public void myTabOpensTheUploadsOfTheUserLoggedIn() {
        login("13800000001");
        MainActivity_ main = myTab();
        // The my tab's resource count must reach 9 before its area is opened, matching the nine
        // uploads listed below.
        waitFor("my counts", () -> text(main, R.id.my_res_num).equals("9"));
        click(main.findViewById(R.id.my_res_area));
        ResListActivity_ list = openNext(main, ResListActivity_.class);
        assertEquals("我的资源", text(list, R.id.title_bar_title));
        RecyclerView rows = list.findViewById(R.id.pick_allres_list);
        waitFor("uploads", () -> names(rows).size() == 9);
        assertEquals(Arrays.asList("Online tool 01", "Online tool 04", "Online tool 07", "Online tool 10",
                "Online tool 13", "Online tool 16", "Column pick 1", "Column pick 2", "Column pick 3"), names(rows));
        // In the uploads list the download button is INVISIBLE, so it keeps its layout space but
        // is not shown.
        assertEquals(View.INVISIBLE, row(rows, 0).findViewById(R.id.download_button).getVisibility());
    }
}
