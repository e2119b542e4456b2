/*
 * Switches the main screen to the discovery tab, waits for its three rows, and checks that the
 * second row opens a web page with its URL and the third opens the FAQ. On the FAQ screen it waits
 * for the answers, reads the first question and answer, and checks that the contact button fires a
 * VIEW intent for the QQ number held in the app's resources.
 */
package com.syvinix.quanxiaworld;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.discovery.FAQActivity_;
import com.syvinix.quanxiaworld.ui.home.WebViewActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discovery tab's rows open a web page or the FAQ; the FAQ screen shows the answers and the QQ contact. */
public class DiscoveryTest extends AppTest {

    @Test
    public void rowsOpenWebPageOrFaqAndFaqShowsAnswers() {
        MainActivity_ main = open(MainActivity_.class);
        click(main.findViewById(R.id.bottom_bar_discover));
        // The discovery tab is page 2 of the home pager, so the click must have switched pages.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.home_page)).getCurrentItem());
        RecyclerView list = main.findViewById(R.id.discovery_list);
        // The rows arrive asynchronously; only rows 1 and 2 are checked by name below.
        waitFor("discovery rows", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("Tide table", text(list.getChildAt(1), R.id.discovery_list_name));
        assertEquals("常见问题", text(list.getChildAt(2), R.id.discovery_list_name));

        click(list.getChildAt(1));
        assertEquals("http://www.example.com/tides", started(main, WebViewActivity_.class).getStringExtra("url"));

        click(list.getChildAt(2));
        FAQActivity_ faq = openNext(main, FAQActivity_.class);
        RecyclerView answers = faq.findViewById(R.id.faq_list);
        waitFor("FAQ rows", () -> answers.getAdapter().getItemCount() == 3);
        assertEquals("How do I become a member?", text(answers.getChildAt(0), R.id.ask_area));
        assertEquals("Use a redeem code in the wallet.", text(answers.getChildAt(0), R.id.answer_area));

        click(faq.findViewById(R.id.run_qq));
        // The shadow hands back the latest intent the FAQ activity started and removes it from its
        // queue.
        Intent qq = shadowOf(faq).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        // The data string doubles as the failure message, so a mismatch shows the URI that was
        // actually built.
        assertTrue(qq.getDataString(), qq.getDataString().endsWith("uin=" + faq.getString(R.string.commit_app_qq)));
    }
}
