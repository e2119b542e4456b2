/*
 * Hosts the forum list fragment in a bare AppCompatActivity built by Robolectric and checks where
 * its rows lead. A forum row starts SectorActivity_ carrying that forum's bean, a row further down
 * starts an activity with its URL, and a tap on the ad banner in row 0 starts WebViewActivity_
 * with the ad's URL. The list and the ads load asynchronously, so the test waits for the rows and,
 * separately, for the two ads before touching them.
 */
package com.syvinix.quanxiaworld;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;
import com.syvinix.quanxiaworld.bean.ForumBean;
import com.syvinix.quanxiaworld.ui.community.CommunityFrag_;
import com.syvinix.quanxiaworld.ui.community.SectorActivity_;
import com.syvinix.quanxiaworld.ui.home.WebViewActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The forum list fragment (placed by no screen, so hosted here by a plain activity): ads and forums. */
public class CommunityFragTest extends AppTest {

    @Test
    public void adsAndForumsOpenTheirPages() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity host = controller.get();
        // The theme is set before setup runs onCreate, so the AppCompat widgets inflate with the
        // theme they need.
        host.setTheme(R.style.AppTheme);
        controller.setup();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CommunityFrag_.FragmentBuilder_().build()).commitNow();
        RecyclerView list = host.findViewById(R.id.community_list);
        waitFor("forums", () -> rows(list).size() == 5);
        idle();

        // row 0 is the ad banner, then the forums in the server's order
        View village = list.getChildAt(1);
        assertEquals("萌新村", text(village, R.id.community_list_title));
        click(village);
        Intent forum = started(host, SectorActivity_.class);
        assertEquals("101", ((ForumBean) forum.getSerializableExtra("forumBean")).getId());

        // The banner is grabbed while row 0 is still laid out, because scrolling away may detach
        // it from the list.
        RollPagerView ads = (RollPagerView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        list.scrollBy(0, 1000);
        idle();
        // Adapter position 5 is the fifth forum, because row 0 is the banner; findViewByPosition
        // finds only laid-out rows, which is why the list is first scrolled 1000 px down.
        View theatre = list.getLayoutManager().findViewByPosition(5);
        assertEquals("影视剧场", text(theatre, R.id.community_list_title));
        click(theatre);
        assertEquals("http://www.example.com/theatre", shadowOf(host).getNextStartedActivity().getStringExtra("url"));

        list.scrollBy(0, -1000);
        idle();
        // Scrolling back puts the banner on screen again, and the test waits until its pager holds
        // both ads.
        waitFor("ads", () -> ((ViewPager) ads.getChildAt(0)).getAdapter().getCount() == 2);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 30 ms apart form a tap, which the banner turns into a
        // click on the ad that is showing.
        ads.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ads.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertEquals("http://www.example.com/festival", started(host, WebViewActivity_.class).getStringExtra("url"));
    }
}
