/*
 * Checks three discovery screens. On the sign-in screen a new user's day count goes from 0 to 1 on
 * a tap and the button stops being clickable, and a tap on a reopened screen is refused by the
 * server. On the exchange screen each of the two tabs has a page whose list holds ten entries,
 * with titles starting with that tab's prefix. In the mall, the first row's name changes when the
 * list is switched to titles and back to goods.
 */
package com.syvinix.quanxiaworld;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvinix.quanxiaworld.adapter.MyFragPagerAdapter;
import com.syvinix.quanxiaworld.ui.discovery.ExchangeActivity_;
import com.syvinix.quanxiaworld.ui.discovery.MallActivity_;
import com.syvinix.quanxiaworld.ui.discovery.SignInActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sign-in (today's state, once a day), the exchange's demand and supply tabs, the mall's goods and titles. */
public class SignInTest extends AppTest {

    @Test
    public void signInOnceADay() {
        // A new user starts at day 0, so the counts below do not depend on earlier runs.
        login(newUser());
        SignInActivity_ act = open(SignInActivity_.class);
        View root = act.getWindow().getDecorView();
        // The day text is filled in from the server, so the test waits for it before checking the
        // button.
        waitFor("today's state", () -> "第0天".equals(text(root, R.id.signin_days)));
        View button = act.findViewById(R.id.signin_button);
        assertEquals("签到", text(root, R.id.signin_button));
        assertTrue(button.isClickable());

        click(button);
        waitFor("signed in", () -> "第1天".equals(text(root, R.id.signin_days)));
        assertEquals("签到成功", toast());
        assertEquals("已连续签到1天", text(root, R.id.continue_signin_days));
        assertFalse(button.isClickable());

        // A second visit: a tap before the state has loaded reaches the server, which refuses it.
        SignInActivity_ again = open(SignInActivity_.class);
        click(again.findViewById(R.id.signin_button));
        // The day count staying at 1 after the refusal shows nothing was added. Once loaded, the
        // reopened screen's button is no longer clickable either.
        waitFor("refusal", () -> "今天已经签到过了, 签到失败".equals(toast()));
        waitFor("still one day", () -> "第1天".equals(text(again, R.id.signin_days)));
        assertFalse(again.findViewById(R.id.signin_button).isClickable());
    }

    @Test
    public void exchangeShowsDemandAndSupplyTabs() {
        ExchangeActivity_ act = open(ExchangeActivity_.class);
        TabLayout tabs = act.findViewById(R.id.exchange_type);
        assertEquals("需求", tabs.getTabAt(0).getText());
        assertEquals("供应", tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        // idle() lets the tab selection reach the pager before its current item is read.
        idle();
        ViewPager pager = act.findViewById(R.id.demand_supply_pager);
        assertEquals(1, pager.getCurrentItem());
        MyFragPagerAdapter pages = (MyFragPagerAdapter) pager.getAdapter();
        for (int i = 0; i < 2; i++) {
            // A fragment's getView() is null until its view has been created, so both pages must
            // already be laid out here. Page 0 is checked for the demand prefix, page 1 for
            // supply.
            RecyclerView list = pages.getItem(i).getView().findViewById(R.id.demand_supply_list);
            assertEquals(10, list.getAdapter().getItemCount());
            assertTrue(text(list.getChildAt(0), R.id.demand_supply_title).startsWith(i == 0 ? "需求:" : "供应:"));
        }
    }

    @Test
    public void mallSwitchesBetweenGoodsAndTitles() {
        MallActivity_ act = open(MallActivity_.class);
        RecyclerView list = act.findViewById(R.id.goods_list);
        assertEquals(10, list.getAdapter().getItemCount());
        // The two lists are told apart by the first row's name: five characters for goods, ten for
        // titles. The goods button brings the five-character name back.
        assertEquals("xxxxx", text(list.getChildAt(0), R.id.goods_name));
        click(act.findViewById(R.id.title_button));
        assertEquals("xxxxxxxxxx", text(list.getChildAt(0), R.id.goods_name));
        click(act.findViewById(R.id.goods_button));
        assertEquals("xxxxx", text(list.getChildAt(0), R.id.goods_name));
    }
}
