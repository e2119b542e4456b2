/*
 * Management screen with three pages: downloading, finished and upload resources. Each page is a
 * fragment in a ViewPager, and a SlidingTabLayout is bound to that pager so tabs and swipes stay
 * in step. The pages and titles are added once when the views are ready.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.MyFragPagerAdapter;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_res_manager)
public class ResManagerActivity extends BaseActivity {

    @ViewById(R.id.res_manage_tab)
    SlidingTabLayout manageTab;
    @ViewById(R.id.res_manage_page)
    ViewPager managePager;

    private MyFragPagerAdapter pagerAdapter;

    @AfterViews
    public void setUpViews() {
        setTitleBar("应用管理");
        initViewPager();
    }

    private void initViewPager() {
        pagerAdapter = new MyFragPagerAdapter(getSupportFragmentManager())
                .addPageWithTitle("正在下载", new DownloadingFrag_.FragmentBuilder_().build())
                .addPageWithTitle("已完成", new DownloadedFrag_.FragmentBuilder_().build())
                .addPageWithTitle("上传资源", new UploadResFrag_.FragmentBuilder_().build());
        managePager.setAdapter(pagerAdapter);
        // The tab layout builds its tabs from the pager's adapter and its titles, so the adapter
        // has to be set on the pager before this call.
        manageTab.setViewPager(managePager);
    }
}
