/*
 * Opens the member tab, waits for its three resources from the test server and checks their order.
 * It then pulls to refresh and checks that the adapter was given a new list of the same size.
 */
package com.syvinix.quanxiaworld;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syvinix.quanxiaworld.adapter.ResourceAdapter;
import com.syvinix.quanxiaworld.ui.base.MainActivity_;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The member tab. */
public class MemberResTest extends AppTest {

    @Test
    public void memberTabListsMemberResourcesAndRefreshes() {
        MainActivity_ main = open(MainActivity_.class);
        click(main.findViewById(R.id.bottom_bar_member));
        RecyclerView list = main.findViewById(R.id.vip_res_list);
        waitFor("member resources", () -> names(list).size() == 3);
        assertEquals(Arrays.asList("Member pack 1", "Member pack 2", "Member pack 3"), names(list));

        // pulled down, the list is loaded anew
        List<?> shown = ((ResourceAdapter) list.getAdapter()).getData();
        ViewGroup refresh = main.findViewById(R.id.vip_res_refresh);
        drag(refresh, 400);
        waitFor("refreshed", () -> ((ResourceAdapter) list.getAdapter()).getData() != shown);
        assertEquals(3, names(list).size());
    }
}
