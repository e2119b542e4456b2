package com.syvinix.quanxiaworld;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvinix.quanxiaworld.bean.ResourceBean;
import com.syvinix.quanxiaworld.service.APIDownload;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.home.ResListActivity_;

import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J5: the weekly picks list and one user's uploads. */
public class ResListTest extends AppTest {

    /** Drops every unfinished download left by earlier tests of the run, so the count starts at 0. */
    private static void forgetUnfinishedDownloads() {
        boolean[] done = {false};
        APIDownload.getInstance().getDownloadList(1, new BaseObserver<List<ResourceBean>>() {
            @Override
            public void onNext(List<ResourceBean> beans) {
                for (ResourceBean bean : beans) APIDownload.getInstance().deleteDownload(bean, true);
                done[0] = true;
            }
        });
        waitFor("download records", () -> done[0]);
    }

    @Test
    public void weeklyPicksListCountsTheDownloadStartedFromIt() {
        forgetUnfinishedDownloads();
        server.slowDownloads(400);
        try {
            MainActivity_ main = open(MainActivity_.class);
            click(main.findViewById(R.id.picked_app_more));
            ResListActivity_ list = openNext(main, ResListActivity_.class);
            assertEquals("每周推荐", text(list.getWindow().getDecorView(), R.id.title_bar_title));
            RecyclerView rows = list.findViewById(R.id.pick_allres_list);
            waitFor("weekly picks", () -> HomeTabTest.names(rows).size() == 7);
            assertEquals(Arrays.asList("Online tool 01", "Online tool 02", "Online tool 03", "Online tool 04",
                    "Column pick 1", "Column pick 2", "Member pack 1"), HomeTabTest.names(rows));
            BGABadgeImageView count = list.findViewById(R.id.title_bar_download);
            assertFalse(count.isShowBadge());

            click(HomeTabTest.row(rows, 5).findViewById(R.id.download_button));
            waitFor("download count", () -> count.isShowBadge());
            assertEquals("1", count.getBadgeViewHelper().getBadgeText());
        } finally {
            server.slowDownloads(0);
            DownloadTest.forget("2019");
        }
    }

    @Test
    public void myTabOpensTheUploadsOfTheUserLoggedIn() {
        login("13800000001");
        MainActivity_ main = open(MainActivity_.class);
        click(main.findViewById(R.id.bottom_bar_my));
        waitFor("my counts", () -> text(main.getWindow().getDecorView(), R.id.my_res_num).equals("9"));
        click(main.findViewById(R.id.my_res_area));
        ResListActivity_ list = openNext(main, ResListActivity_.class);
        assertEquals("我的资源", text(list.getWindow().getDecorView(), R.id.title_bar_title));
        RecyclerView rows = list.findViewById(R.id.pick_allres_list);
        waitFor("uploads", () -> HomeTabTest.names(rows).size() == 9);
        assertEquals(Arrays.asList("Online tool 01", "Online tool 04", "Online tool 07", "Online tool 10",
                "Online tool 13", "Online tool 16", "Column pick 1", "Column pick 2", "Column pick 3"), HomeTabTest.names(rows));
        assertEquals(View.INVISIBLE, HomeTabTest.row(rows, 0).findViewById(R.id.download_button).getVisibility());
    }
}
