/*
 * Tests redeeming codes from the wallet. coins() reads the balance from the user's personal page
 * and wallet() opens the wallet from the main screen. redeem() opens the code screen, submits a
 * code and waits for the screen to finish or a toast to appear. A freshly named code added to the
 * test server is redeemed once for 30 coins, and refused the second time with the balance
 * unchanged. An empty code and a code the server never got are refused, and the screen stays open.
 */
package com.syvinix.quanxiaworld;

import android.webkit.WebView;

import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.my.AgreementActivity_;
import com.syvinix.quanxiaworld.ui.my.CDKActivity_;
import com.syvinix.quanxiaworld.ui.my.MyWalletActivity_;
import com.syvinix.quanxiaworld.ui.my.PersonalPageActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The wallet and its redeem code screen; only a code the test itself adds to the server is valid. */
public class WalletTest extends AppTest {

    /** The coins shown on the user's own personal page. */
    private static int coins(MainActivity_ main) {
        click(main.findViewById(R.id.go_personal_page));
        PersonalPageActivity_ page = openNext(main, PersonalPageActivity_.class);
        // The coin text is parsed only once the uid is filled in, which marks the details as
        // loaded. parseInt throws if the text is not a number.
        waitFor("user details", () -> !text(page, R.id.uid).isEmpty());
        return Integer.parseInt(text(page, R.id.coin_text));
    }

    private static CDKActivity_ redeem(MyWalletActivity_ wallet, String code) {
        click(wallet.findViewById(R.id.menu_cdk));
        CDKActivity_ cdk = openNext(wallet, CDKActivity_.class);
        type(cdk, R.id.code_input, code);
        // Clearing earlier toasts keeps toast() null until this code gets its answer, so a toast
        // left from an earlier redeem cannot end the wait.
        ShadowToast.reset();
        click(cdk.findViewById(R.id.confirm));
        // Either a finished screen or a toast ends the wait; callers then check which one
        // happened.
        waitFor("answer", () -> cdk.isFinishing() || toast() != null);
        return cdk;
    }

    private static MyWalletActivity_ wallet(MainActivity_ main) {
        click(main.findViewById(R.id.menu_my_wallet));
        return openNext(main, MyWalletActivity_.class);
    }

    @Test
    public void addedCodeIsRedeemedOnceForItsCoins() {
        login("coconut");
        MainActivity_ main = myTab();
        int coins = coins(main);
        // nanoTime gives each run a code the server has never seen used.
        String code = "QX-TEST-" + System.nanoTime();
        server.addRedeemCode(code, 30, false);

        MyWalletActivity_ wallet = wallet(main);
        CDKActivity_ cdk = redeem(wallet, code);
        // redeem() may have returned on the toast alone, so the finish is waited for again here.
        waitFor("redeemed", cdk::isFinishing);
        assertEquals("兑换成功", toast());
        // No dialog is left showing once the answer has come.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(coins + 30, coins(main));

        // Sending the same code again keeps the screen open and the balance at coins + 30, as
        // checked next.
        assertFalse(redeem(wallet, code).isFinishing());
        assertEquals("兑换码已被使用, 兑换失败", toast());
        assertEquals(coins + 30, coins(main));

        click(cdk.findViewById(R.id.code_rule));
        AgreementActivity_ rules = openNext(cdk, AgreementActivity_.class);
        assertEquals("兑换码说明", text(rules, R.id.title_bar_title));
        assertEquals("file:///android_asset/redeem.html",
                shadowOf((WebView) rules.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void emptyAndMadeUpCodesAreRefused() {
        login("coconut");
        MyWalletActivity_ wallet = wallet(myTab());
        assertFalse(redeem(wallet, "").isFinishing());
        assertEquals("请输入兑换码", toast());
        assertFalse(redeem(wallet, "FREE-COINS-2024").isFinishing());
        assertEquals("兑换码无效, 兑换失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
