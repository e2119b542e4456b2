/*
 * Wallet screen built with AndroidAnnotations: @EActivity binds the layout, the six CustomMenu
 * entries are injected by id, and the title is set once they are bound. Taps are routed to one
 * handler per menu id, and the exchange-code entry opens CDKActivity_ through its generated intent
 * builder.
 */
package com.syvinix.quanxiaworld.ui.my;

import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.widget.CustomMenu;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_wallet)
public class MyWalletActivity extends BaseActivity {

    @ViewById(R.id.menu_qx_coin)
    CustomMenu quanxiaMenu;

    @ViewById(R.id.menu_contribution)
    CustomMenu contributionMenu;

    @ViewById(R.id.menu_recharge)
    CustomMenu rechargeMenu;

    @ViewById(R.id.menu_withdraw)
    CustomMenu withdrawMenu;

    @ViewById(R.id.menu_cdk)
    CustomMenu exchangeCodeMenu;

    @ViewById(R.id.menu_member_card)
    CustomMenu memberCardMenu;

    @AfterViews
    public void setUpViews() {
        setTitleBar("我的钱包");
    }

    @Click(R.id.menu_qx_coin)
    public void toQuanxiaCoin() {
    }

    @Click(R.id.menu_contribution)
    public void toContribution() {
    }

    @Click(R.id.menu_recharge)
    public void toRecharge() {
    }

    @Click(R.id.menu_withdraw)
    public void toWithdraw() {
    }

    @Click(R.id.menu_cdk)
    public void toCDK() {
        // CDKActivity_ is the generated subclass; starting it rather than CDKActivity lets that
        // screen's own injection and @AfterViews run.
        CDKActivity_.intent(this).start();
    }

    @Click(R.id.menu_member_card)
    public void toMemberCard() {
    }

}
