/*
 * Builds the home screen: a bulletin marquee, a rolling ad banner, a horizontal row of weekly
 * picked resources and a four-tab pager of resource lists under a scrollable header. setUpView
 * wires the adapters and pager, then calls autoRefresh, which reaches onRefresh. onRefresh starts
 * three network loaders and refreshes the pager adapter. Each loader answers through loadDone,
 * which counts down pendingLoads and ends the refresh on the last answer, marking it failed if any
 * loader cleared refreshSuccess. The header's scroll position switches pull-to-refresh on only
 * while the header is at the top.
 */
package com.syvinix.quanxiaworld.ui.home;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.AdRollPagerAdapter;
import com.syvinix.quanxiaworld.adapter.MyFragPagerAdapter;
import com.syvinix.quanxiaworld.adapter.ResourceAdapter;
import com.syvinix.quanxiaworld.bean.AdBean;
import com.syvinix.quanxiaworld.bean.wrapper.ResourceListWrapper;
import com.syvinix.quanxiaworld.service.APIBusiness;
import com.syvinix.quanxiaworld.service.APIResource;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseFragment;
import com.syvinix.quanxiaworld.widget.MarqueeView;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;
import com.syvinix.quanxiaworld.widget.headerViewPager.HeaderScrollHelper;
import com.syvinix.quanxiaworld.widget.headerViewPager.HeaderViewPager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.syvinix.quanxiaworld.app.AppConfig;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_home)
public class HomeFrag extends BaseFragment implements OnRefreshListener {

    //公告栏
    @ViewById(R.id.bulletin_marquee)
    MarqueeView bulletinMarquee;

    //广告区
    @ViewById(R.id.advertisement_area)
    RollPagerView adArea;
    /**
     * Also supplies the target URL for a tapped ad in the banner's click listener.
     */
    private AdRollPagerAdapter adRollPagerAdapter;

    //精选app中的资源
    @ViewById(R.id.picked_app_recycer)
    RecyclerView pickedAppList;
    private ResourceAdapter pickedResAdapter;

    @ViewById(R.id.home_scrollview)
    HeaderViewPager scrollableLayout;

    //资源分类页
    @ViewById(R.id.tablayout)
    SlidingTabLayout tabLayout;
    @ViewById(R.id.frag_view_pager)
    ViewPager fragViewPager;
    private MyFragPagerAdapter pagerAdapter;

    @ViewById(R.id.picked_app_more)
    TextView moreApp;

    @ViewById(R.id.home_frag_refresh)
    SmartRefreshLayout mSmartRefreshLayout;

    /**
     * Set back to true at the start of each refresh; the onError of any loader sets it to false,
     * and loadDone passes it to finishRefresh.
     */
    private boolean refreshSuccess = true;
    /** Loaders of the running refresh that have not answered yet. */
    private int pendingLoads;


    @AfterViews
    void setUpView() {
        // Adapters must exist before the loaders' callbacks fill them, and the pager must exist
        // before onRefresh calls pagerAdapter.refresh, so both setup steps run before autoRefresh.
        initAdapter();
        setUpFragViewPager();
        mSmartRefreshLayout.setOnRefreshListener(this);
        mSmartRefreshLayout.autoRefresh();
    }

    private void setUpFragViewPager() {
        pagerAdapter = new MyFragPagerAdapter(getActivity().getSupportFragmentManager())
                .addPageWithTitle("在线资源", new ResourceFrag_.FragmentBuilder_().arg("type", AppConfig.RES_TYPE_ONLINE).build())
                .addPageWithTitle("精选专栏", new ResourceFrag_.FragmentBuilder_().arg("type", AppConfig.RES_TYPE_PICK_UP).build())
                .addPageWithTitle("会员天地", new ResourceFrag_.FragmentBuilder_().arg("type", AppConfig.RES_TYPE_VIP).build())
                .addPageWithTitle("特殊资源", new ResourceFrag_.FragmentBuilder_().arg("type", AppConfig.RES_TYPE_SPECIAL).build());
        fragViewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(fragViewPager);
        // Every page fragment is cast to ScrollableContainer, so each one must implement it. Page
        // 0 is set here because onPageSelected does not fire for the page that is shown first.
        scrollableLayout.setCurrentScrollableContainer((HeaderScrollHelper.ScrollableContainer) pagerAdapter.getFragments().get(0));
        fragViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                scrollableLayout.setCurrentScrollableContainer((HeaderScrollHelper.ScrollableContainer) pagerAdapter.getFragments().get(position));
            }
        });
        // currentY 0 means the header is fully scrolled back. Refresh is enabled only there, so a
        // pull on the list below does not start a refresh. The isEnableRefresh checks skip calls
        // that would not change the state.
        scrollableLayout.setOnScrollListener(new HeaderViewPager.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                //上拉时禁止刷新
                if (currentY == 0 && !mSmartRefreshLayout.isEnableRefresh()) {
                    mSmartRefreshLayout.setEnableRefresh(true);
                } else if (currentY > 0 && mSmartRefreshLayout.isEnableRefresh()) {
                    mSmartRefreshLayout.setEnableRefresh(false);
                }
            }
        });
        fragViewPager.setCurrentItem(0);
    }

    private void initAdapter() {
        //精选app
        pickedResAdapter = new ResourceAdapter(getActivity(), false, true);
        // Horizontal and not reversed, so picked apps scroll sideways in the header.
        pickedAppList.setLayoutManager(new WrappedLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        pickedAppList.setAdapter(pickedResAdapter);
        //广告区
        adRollPagerAdapter = new AdRollPagerAdapter(true);
        adArea.setAdapter(adRollPagerAdapter);
        adArea.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Opens the ad's URL in the in-app web view, using the banner position as the
                // index into the adapter's data.
                WebViewActivity_.intent(HomeFrag.this).url(adRollPagerAdapter.getTargetUrl(position)).start();
            }
        });

    }

    /**
     * Exactly three loaders each call loadDone once per answer; this count must match the value of
     * pendingLoads set in onRefresh.
     */
    private void initData() {
        loadPickedApps();
        loadBulletin();
        loadAdArea();
    }

    private void loadBulletin() {
        APIBusiness.getInstance().getBulletin(new BaseObserver<List<String>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                refreshSuccess = false;
                loadDone();
            }

            @Override
            public void onNext(List<String> bulletin) {
                bulletinMarquee.startWithListFixedWidth(bulletin);
                loadDone();
            }
        });
    }

    private void loadAdArea() {
        APIBusiness.getInstance().getAds(new BaseObserver<List<AdBean>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                refreshSuccess = false;
                loadDone();
            }

            @Override
            public void onNext(List<AdBean> adBeans) {
                adRollPagerAdapter.setNewImages(adBeans);
                loadDone();
            }
        });
    }

    private void loadPickedApps() {
        // Page 0 of the same "每周推荐" query that ResListActivity loads when it has no uid, so the
        // "more" link opens the full version of this row.
        APIResource.getInstance().getResources("每周推荐", 0, new BaseObserver<ResourceListWrapper>() {
            @Override
            public void onNext(ResourceListWrapper listWrapper) {
                pickedResAdapter.setRecommendData(listWrapper.getResources());
                loadDone();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                refreshSuccess = false;
                loadDone();
            }
        });
    }

    @Click(R.id.picked_app_more)
    public void toAppCenter() {
        ResListActivity_.intent(this).start();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The loaders only start their requests here; the last of the three to answer finishes
        // the refresh, failed if any of them failed.
        refreshSuccess = true;
        // Set before initData so that an early answer counts down from 3. pagerAdapter.refresh
        // below calls no loadDone and does not hold the refresh open.
        pendingLoads = 3;
        initData();
        pagerAdapter.refresh();
    }

    /** Finishes the refresh once each of its loaders has answered. */
    private void loadDone() {
        // Example: the count goes 3, 2, 1, then 0, and only the last answer calls finishRefresh.
        // The > 0 guard keeps an answer that arrives with nothing pending from driving the count
        // negative or finishing twice.
        if (pendingLoads > 0 && --pendingLoads == 0) {
            mSmartRefreshLayout.finishRefresh(refreshSuccess);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the fragment is destroyed before setUpView has created the adapter.
        if (pickedResAdapter != null)
            pickedResAdapter.destroy();
    }
}
