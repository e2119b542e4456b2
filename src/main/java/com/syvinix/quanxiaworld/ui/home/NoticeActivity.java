/*
 * Hosts two NoticeFrag pages, system and user messages, in a pager with a sliding tab strip. On
 * finish it posts an ACTION_NOTICE event on the default EventBus so that subscribers can react
 * when the notice screen closes.
 */
package com.syvinix.quanxiaworld.ui.home;

import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.MyFragPagerAdapter;
import com.syvinix.quanxiaworld.bean.NoticeBean;
import com.syvinix.quanxiaworld.model.MessageEvent;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.act_notice)
public class NoticeActivity extends BaseActivity {

    @ViewById(R.id.tab_layout)
    SlidingTabLayout tablayout;
    @ViewById(R.id.notice_page)
    ViewPager viewPager;

    @AfterViews
    public void setUpViews() {
        setTitleBar("通知中心");
        initViewPager();
    }

    private void initViewPager() {
        // NoticeFrag reads "type" with getInt, so the argument must stay an int.
        viewPager.setAdapter(new MyFragPagerAdapter(getSupportFragmentManager())
                .addPageWithTitle("系统消息", new NoticeFrag_.FragmentBuilder_().arg("type", NoticeBean.NOTICE_SYSTEM).build())
                .addPageWithTitle("用户消息", new NoticeFrag_.FragmentBuilder_().arg("type", NoticeBean.NOTICE_USER).build())
        );
        // Bound after the adapter is set, because the tab strip takes its tabs and titles from the
        // pager's adapter.
        tablayout.setViewPager(viewPager);
    }

    @Override
    public void finish() {
        // Posted before super.finish, so the event goes out each time the activity closes through
        // finish().
        EventBus.getDefault().post(new MessageEvent(MessageEvent.ACTION_NOTICE));
        super.finish();
    }
}
