/*
 * Shows the community home: a two-column grid of forums under an auto-playing ad banner, both
 * loaded from the server on each refresh. setUpViews builds the adapters first and then calls
 * onRefresh itself, so the first load runs before the pull-to-refresh listener is attached.
 * onRefresh sends the ad request and the forum request side by side, and only the forum request
 * ends the refresh indicator. Tapping a forum opens either a web page or SectorActivity, depending
 * on the forum's URL.
 */
package com.syvinix.quanxiaworld.ui.community;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.AdRollPagerAdapter;
import com.syvinix.quanxiaworld.bean.AdBean;
import com.syvinix.quanxiaworld.bean.ForumBean;
import com.syvinix.quanxiaworld.service.APIBusiness;
import com.syvinix.quanxiaworld.service.APIPost;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseFragment;
import com.syvinix.quanxiaworld.ui.home.WebViewActivity_;
import com.syvinix.quanxiaworld.util.ImageUtil;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_community)
public class CommunityFrag extends BaseFragment implements OnRefreshListener {
    @ViewById(R.id.smartRefreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    @ViewById(R.id.community_list)
    RecyclerView communityList;

    /**
     * Forum grid adapter; its header is the ad banner and its empty view is the tap-to-reload
     * text.
     */
    private CommunityAdapter communityAdapter;
    /**
     * Kept as a field because onRefresh and the banner click listener both use it after
     * initAdapter has run.
     */
    private AdRollPagerAdapter adRollPagerAdapter;

    @AfterViews
    public void setUpViews() {
        // Must come before onRefresh, whose callbacks write into both adapters.
        initAdapter();
        onRefresh(smartRefreshLayout);
        smartRefreshLayout.setOnRefreshListener(this);
    }

    private void initAdapter() {
        communityAdapter = new CommunityAdapter();
        communityList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        communityList.setAdapter(communityAdapter);

        RollPagerView adArea = new RollPagerView(getContext());
        // The banner spans the full width and is 150 dp high, converted to pixels for the current
        // screen.
        SmartRefreshLayout.LayoutParams layoutParams = new SmartRefreshLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(150));
        adArea.setLayoutParams(layoutParams);
        adArea.setPlayDelay(3000);

        TextView emptyView = new TextView(getContext());
        emptyView.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText("点击刷新");
        emptyView.setGravity(Gravity.CENTER);
        // The 170 dp top padding shifts the centered text further down the empty list area.
        emptyView.setPadding(0, ConvertUtils.dp2px(170), 0, 0);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user retry an empty or failed load by tapping instead of pulling; it
                // runs the same two requests as a pull, calling onRefresh directly rather than
                // through the refresh layout.
                onRefresh(smartRefreshLayout);
            }
        });
        communityAdapter.setEmptyView(emptyView);
        communityAdapter.setHeaderView(adArea);

        adRollPagerAdapter = new AdRollPagerAdapter(false);
        adArea.setAdapter(adRollPagerAdapter);
        adArea.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the ads the adapter currently holds, and that ad's target
                // URL opens in WebViewActivity.
                WebViewActivity_.intent(getActivity()).url(adRollPagerAdapter.getTargetUrl(position)).start();
            }
        });
    }

    @Override
    public void onRefresh(@NonNull final RefreshLayout refreshlayout) {
        // The ad result only replaces the banner images; this observer overrides neither onError
        // nor onComplete, so it never touches the refresh indicator.
        APIBusiness.getInstance().getAds(new BaseObserver<List<AdBean>>(){

            @Override
            public void onNext(List<AdBean> adBeans) {
                adRollPagerAdapter.setNewImages(adBeans);
            }
        });
        // The forum request alone closes the refresh: as failed on error, and as finished on
        // completion.
        APIPost.getInstance().getAllForums(new BaseObserver<List<ForumBean>>() {
            @Override
            public void onNext(List<ForumBean> forumBeans) {
                communityAdapter.setNewData(forumBeans);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                refreshlayout.finishRefresh(false);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                refreshlayout.finishRefresh();
            }

        });
    }

    /**
     * Binds each ForumBean to an item_community cell with its name, its icon and a click target.
     */
    private class CommunityAdapter extends BaseQuickAdapter<ForumBean, BaseViewHolder> {

        CommunityAdapter() {
            super(R.layout.item_community);
        }

        @Override
        protected void convert(BaseViewHolder helper, final ForumBean item) {
            helper.setText(R.id.community_list_title, item.getName());
            ImageUtil.setImageFromUrl(helper.getView(R.id.community_list_icon), item.getIconURL(), true);
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A forum whose URL passes isWebsite opens as a page. Any other forum opens
                    // its sector, and the whole bean is passed so SectorActivity can skip fetching
                    // it by id.
                    if (VerifyUtil.isWebsite(item.getUrl())) {
                        WebViewActivity_.intent(mContext).url(item.getUrl()).start();
                    } else {
                        SectorActivity_.intent(mContext).forumBean(item).start();
                    }
                }
            });
        }
    }
}
