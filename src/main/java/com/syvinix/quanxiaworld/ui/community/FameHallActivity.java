/*
 * Lists the top users of one sector, which is given as the sectorID extra. setUpViews wires the
 * list, registers itself as the refresh listener and then calls autoRefresh, so the first load
 * arrives through onRefresh just like any later pull. Each refresh replaces the adapter's users
 * through setCelebrities and closes the indicator as failed or finished.
 */
package com.syvinix.quanxiaworld.ui.community;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.UsersAdapter;
import com.syvinix.quanxiaworld.bean.UserBean;
import com.syvinix.quanxiaworld.service.APIPost;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_famehall)
public class FameHallActivity extends BaseActivity implements OnRefreshListener {

    /**
     * The sector whose users are fetched. SectorActivity fills it from its own sectionID, or from
     * the forum id when sectionID is null.
     */
    @Extra
    String sectorID;

    @ViewById(R.id.fame_list)
    RecyclerView fameList;
    @ViewById(R.id.fame_refresh)
    SmartRefreshLayout smartRefreshLayout;

    private UsersAdapter usersAdapter;
    @AfterViews
    public void setUpViews() {
        setTitleBar("达人堂");
        initFameAdapter();
        // The listener has to be set before autoRefresh, because the automatic refresh reaches
        // onRefresh only through it.
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.autoRefresh();
    }

    private void initFameAdapter() {
        usersAdapter = new UsersAdapter();
        fameList.setLayoutManager(new WrappedLinearLayoutManager(this));
        fameList.setAdapter(usersAdapter);
        // Draws 1 dp separators between users and also after the last one.
        fameList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.colorSeparate).size(ConvertUtils.dp2px(1)).showLastDivider().build());
    }

    @Override
    public void onRefresh(@NonNull final RefreshLayout refreshlayout) {
        // Unlike the plain observers in the other screens, this one is built with null and a
        // load-failure text as its two arguments.
        APIPost.getInstance().getFames(sectorID, new BaseObserver<List<UserBean>>(null, "加载失败") {
            @Override
            public void onNext(List<UserBean> userBeans) {
                usersAdapter.setCelebrities(userBeans);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Closes the pull as failed, so the indicator does not keep running after an
                // error.
                refreshlayout.finishRefresh(false);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                refreshlayout.finishRefresh();
            }
        });
    }
}
