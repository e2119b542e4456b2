/*
 * Runs the mall screen: a two-column grid under a pull-to-refresh layout, switched between two
 * kinds of items by two buttons. currentType holds the chosen kind. Each button sets it and calls
 * onRefresh directly, which rebuilds ten text items for that kind and ends the refresh. The first
 * load comes from autoRefresh once the adapter is in place.
 */
package com.syvinix.quanxiaworld.ui.discovery;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 全下商城
 */

@EActivity(R.layout.act_mall)
public class MallActivity extends BaseActivity implements OnRefreshListener {

    @ViewById(R.id.quanxia_contribution)
    TextView contributionText;
    @ViewById(R.id.quanxia_money)
    TextView moneyText;
    @ViewById(R.id.goods_button)
    Button goodsButton;
    @ViewById(R.id.title_button)
    Button titleButton;
    @ViewById(R.id.goods_list)
    RecyclerView goodsList;
    @ViewById(R.id.mall_refresh)
    SmartRefreshLayout mSmartRefreshLayout;

    private MallAdapter mallAdapter;
    /**
     * Read only by onRefresh; 0 selects goods and 1 selects titles, and any other value is treated
     * like 1.
     */
    private int currentType  = 0; //当前的商品种类: 0 商品, 1 头衔


    @AfterViews
    void setUpView() {
        setTitleBar("全下商城");
        // Set before initAdapter, because the autoRefresh there would otherwise fire with no
        // listener.
        mSmartRefreshLayout.setOnRefreshListener(this);
        initAdapter();
    }

    private void initAdapter() {
        mallAdapter = new MallAdapter();
        goodsList.setLayoutManager(new GridLayoutManager(this, 2));
        goodsList.setAdapter(mallAdapter);
        // Called after setAdapter because onRefresh writes to mallAdapter.
        mSmartRefreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Each call replaces the grid: ten items of one short text for kind 0, and ten of a longer
        // text otherwise.
        List<String> temp = new ArrayList<>();
        for (int i = 0; i < 10; i++)
            if (currentType == 0)
                temp.add("xxxxx");
            else
                temp.add("xxxxxxxxxx");
        mallAdapter.setNewData(temp);
        refreshLayout.finishRefresh();
    }


    private class MallAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        MallAdapter() {
            super(R.layout.item_good);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // Every cell gets the same bundled image; only the name differs.
            helper.setText(R.id.goods_name, item);
            ((ImageView) helper.getView(R.id.goods_image)).setImageResource(R.drawable.portrait_secret);
        }
    }


    @Click(R.id.goods_button)
    public void refreshGoods() {
        currentType = 0;
        // Passes the layout itself as the RefreshLayout, so finishRefresh is still called even
        // though no pull started.
        onRefresh(mSmartRefreshLayout);
    }

    @Click(R.id.title_button)
    public void refreshTitles() {
        currentType = 1;
        onRefresh(mSmartRefreshLayout);
    }

}
