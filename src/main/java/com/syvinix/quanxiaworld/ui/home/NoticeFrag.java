/*
 * Lists the stored notices of one type, taken from the int "type" argument, that NoticeDB returns.
 * It offers pull-to-refresh and buttons to mark every notice of that type read or delete them all.
 * Each NoticeDB call answers through a BaseObserver. The refresh ends in onComplete on success, or
 * as failed in onError.
 */
package com.syvinix.quanxiaworld.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.NoticeAdapter;
import com.syvinix.quanxiaworld.bean.NoticeBean;
import com.syvinix.quanxiaworld.model.NoticeDB;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseFragment;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_notice)
public class NoticeFrag extends BaseFragment implements OnRefreshListener {

    @ViewById(R.id.notice_refresh)
    SmartRefreshLayout mSmartRefreshLayout;
    @ViewById(R.id.notice_list)
    RecyclerView noticeList;
    private NoticeAdapter noticeAdapter;
    private int type;

    @AfterViews
    public void setUpViews() {
        // Bundle.getInt gives 0 when the argument is absent, so the fragment must be built with an
        // explicit type.
        type = getArguments().getInt("type");
        initNoticeAdapter();
        // The first load is called directly with the refresh layout instead of through
        // autoRefresh. The listener is attached afterwards and handles only later pulls.
        onRefresh(mSmartRefreshLayout);
        mSmartRefreshLayout.setOnRefreshListener(this);
    }

    private void initNoticeAdapter() {
        noticeAdapter = new NoticeAdapter();
        noticeList.setLayoutManager(new WrappedLinearLayoutManager(getContext()));
        noticeList.setAdapter(noticeAdapter);
        noticeList.addItemDecoration(new HorizontalDividerItemDecoration
                .Builder(getContext())
                .colorResId(R.color.colorSeparate)
                .size(ConvertUtils.dp2px(1))
                .showLastDivider()
                .build());
        // Shown by the adapter when the list is empty, for example after a load returns no
        // notices.
        TextView emptyView = new TextView(getContext());
        emptyView.setText("您还没有消息哦");
        emptyView.setGravity(Gravity.CENTER);
        noticeAdapter.setEmptyView(emptyView);
    }

    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        NoticeDB.getInstance().getNotices(type, new BaseObserver<List<NoticeBean>>() {
            @Override
            public void onNext(List<NoticeBean> notices) {
                // Replaces the whole list rather than appending, so each refresh shows exactly
                // what NoticeDB returned.
                noticeAdapter.setNewData(notices);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Finishes the refresh after the data has been delivered. A failed query ends it
                // through onError instead.
                refreshLayout.finishRefresh();
            }
        });
    }

    @Click(R.id.notice_read_all)
    public void readAll() {
        NoticeDB.getInstance().readAllNotice(type, new BaseObserver<Integer>() {
            @Override
            public void onComplete() {
                super.onComplete();
                // Only the displayed items change here, and only after the database reports that
                // the update finished.
                noticeAdapter.readAll();
            }
        });
    }

    @Click(R.id.notice_delete_all)
    public void removeAll() {
        NoticeDB.getInstance().deleteAllNotice(type, new BaseObserver<Integer>() {
            @Override
            public void onComplete() {
                super.onComplete();
                // The displayed list is cleared only after the database reports that the delete
                // completed.
                noticeAdapter.setNewData(null);
            }
        });
    }
}
