/*
 * Hosts the exchange screen: two tabbed pages of ExchangeFrag, one built with type 0 and one with
 * type 1, inside a pull-to-refresh layout. A pull, or the automatic refresh at start, forwards to
 * the pager adapter's refresh and then ends the spinner at once.
 */
package com.syvinix.quanxiaworld.ui.discovery;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.MyFragPagerAdapter;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 交易所
 */

@EActivity(R.layout.act_exchange)
public class ExchangeActivity extends BaseActivity implements OnRefreshListener {

    @ViewById(R.id.demand_supply_pager)
    ViewPager exchangeViewpager;
    @ViewById(R.id.exchange_type)
    TabLayout exchangeType;
    @ViewById(R.id.exchange_image)
    ImageView exchangeTitleImage;
    @ViewById(R.id.demand_supply_refresh)
    SmartRefreshLayout mSmartRefreshLayout;
    private MyFragPagerAdapter adapter;

    @AfterViews
    void setUpView() {
        setTitleBar("交易所");
        // The listener and the adapter must both be in place before autoRefresh, since onRefresh
        // dereferences adapter.
        mSmartRefreshLayout.setOnRefreshListener(this);
        initTabLayout();
        mSmartRefreshLayout.autoRefresh();
    }

    private void initTabLayout() {
        // type: 0 需求, 1 供应
        adapter = new MyFragPagerAdapter(getSupportFragmentManager())
                .addPageWithTitle("需求", new ExchangeFrag_.FragmentBuilder_().arg("type", 0).build())
                .addPageWithTitle("供应", new ExchangeFrag_.FragmentBuilder_().arg("type", 1).build());
        exchangeViewpager.setAdapter(adapter);
        exchangeType.setupWithViewPager(exchangeViewpager);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        adapter.refresh();
        // The spinner is finished as soon as the call returns, so it does not wait for any work
        // the pages start.
        refreshLayout.finishRefresh();
    }
}
