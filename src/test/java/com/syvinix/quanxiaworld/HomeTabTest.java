package com.syvinix.quanxiaworld;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvinix.quanxiaworld.adapter.ResourceAdapter;
import com.syvinix.quanxiaworld.bean.ResourceBean;
import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.home.ResListActivity_;
import com.syvinix.quanxiaworld.ui.home.ResourceFrag_;
import com.syvinix.quanxiaworld.ui.home.WebViewActivity_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the home tab (bulletin, ads, weekly picks, the four resource pages, refresh, "more"). */
public class HomeTabTest extends AppTest {

    /** The names of the resources a list holds. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (ResourceBean b : ((ResourceAdapter) list.getAdapter()).getData()) {
            names.add(b.getName());
        }
        return names;
    }

    /** The list of one resource page of the home tab. */
    static RecyclerView page(MainActivity_ main, String type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ResourceFrag_ && type.equals(f.getArguments().getString("type")) && f.getView() != null) {
                return f.getView().findViewById(R.id.resources_list);
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** Scrolls the list to the row at this adapter position and returns its view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The position of the row showing this text in a list view. */
    static int indexOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) return i;
        }
        throw new AssertionError("no row " + text);
    }

    /** The first view of this class in the tree. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger put on the middle of the view, moved down by dy pixels (up when negative), and lifted. */
    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10 && dy != 0; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    @Test
    public void homeTabShowsBulletinAdsPicksAndResourcePages() {
        MainActivity_ main = open(MainActivity_.class);
        ViewGroup marquee = main.findViewById(R.id.bulletin_marquee);
        waitFor("bulletin", () -> marquee.getChildCount() == 3);
        assertEquals("Member week starts on Monday.", ((TextView) marquee.getChildAt(1)).getText().toString());
        RecyclerView picks = main.findViewById(R.id.picked_app_recycer);
        waitFor("weekly picks", () -> names(picks).size() == 7);
        assertEquals(Arrays.asList("Online tool 01", "Online tool 02", "Online tool 03", "Online tool 04",
                "Column pick 1", "Column pick 2", "Member pack 1"), names(picks));

        drag(main.findViewById(R.id.advertisement_area), 0);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity_.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example.com/festival", web.getStringExtra("url"));
        click(main.findViewById(R.id.picked_app_more));
        assertEquals(ResListActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ViewGroup tabs = main.findViewById(R.id.tablayout);
        click(tabs.getChildAt(3));
        RecyclerView special = page(main, "特殊资源");
        waitFor("special page", () -> names(special).size() == 2);
        assertEquals(Arrays.asList("Special item 1", "Special item 2"), names(special));
        click(tabs.getChildAt(2));
        RecyclerView member = page(main, "会员天地");
        waitFor("member page", () -> names(member).size() == 3);
        assertEquals("Member pack 3", names(member).get(2));
        click(tabs.getChildAt(0));

        // the first page of 在线资源 has 15 rows; the footer asks to be tapped for the next one
        RecyclerView online = page(main, "在线资源");
        waitFor("online page", () -> names(online).size() == 15);
        View footer = row(online, 15);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.load_more_load_fail_view).getVisibility());
        click(footer);
        waitFor("second page", () -> names(online).size() == 17);
        assertEquals("Online tool 17", names(online).get(16));
        assertEquals("没有更多了", toast());

        // pulled down at the top, the page goes back to its first 15 rows
        online.scrollToPosition(0);
        idle();
        drag(main.findViewById(R.id.home_frag_refresh), 400);
        waitFor("refreshed", () -> names(online).size() == 15);
    }
}
