/*
 * Shows the discovery menu: once the views are bound, it builds a divided list, asks the business
 * API for the entries and appends one local FAQ entry to whatever comes back. Each row shows a
 * name and either a bundled drawable or an image loaded from a URL. Tapping a row opens a web view
 * for website URLs, or the FAQ screen for the local entry. setUpViews runs initAdapter before
 * initData, so the adapter field is set before the network callback uses it.
 */
package com.syvinix.quanxiaworld.ui.discovery;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.DiscoveryBean;
import com.syvinix.quanxiaworld.service.APIBusiness;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseFragment;
import com.syvinix.quanxiaworld.ui.home.WebViewActivity_;
import com.syvinix.quanxiaworld.util.ImageUtil;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_discovery)
public class DiscoveryFrag extends BaseFragment {
    @ViewById(R.id.discovery_list)
    RecyclerView discoveryList;
    private DiscoveryAdapter discoveryAdapter;

    @AfterViews
    public void setUpViews() {
        // Order matters: the callback in initData calls setNewData on discoveryAdapter, which only
        // exists after initAdapter.
        initAdapter();
        initData();
    }

    private void initAdapter() {
        discoveryAdapter = new DiscoveryAdapter();
        discoveryList.setLayoutManager(new WrappedLinearLayoutManager(getActivity()));
        discoveryList.setAdapter(discoveryAdapter);
        //设置分割线
        discoveryList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(ContextCompat.getColor(getContext(), R.color.colorSeparate))
                .size(ConvertUtils.dp2px(1.5f))
                .margin(ConvertUtils.dp2px(80), ConvertUtils.dp2px(5))
                .showLastDivider()
                .build());
    }

    private void initData() {
        APIBusiness.getInstance().getDiscovery(new BaseObserver<List<DiscoveryBean>>() {
            @Override
            public void onNext(List<DiscoveryBean> discoveryBeans) {
                // A null payload becomes an empty list, so the screen still shows the single FAQ
                // row instead of nothing.
                if (discoveryBeans == null)
                    discoveryBeans = new ArrayList<>();
                //最后添加一个常见问题
                discoveryBeans.add(new DiscoveryBean("常见问题", R.drawable.d_faq));
                // setNewData replaces the adapter contents as a whole, so each response fully
                // redraws the list.
                discoveryAdapter.setNewData(discoveryBeans);
            }
        });
    }

    private class DiscoveryAdapter extends BaseQuickAdapter<DiscoveryBean, BaseViewHolder> {
        DiscoveryAdapter() {
            super(R.layout.item_discovery);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final DiscoveryBean item) {
            helper.setText(R.id.discovery_list_name, item.getName());
            // A positive resource id wins; zero or a negative id falls back to loading getIconURL
            // into the same ImageView.
            if (item.getIconResId() > 0)
                ((ImageView) helper.getView(R.id.discovery_list_icon)).setImageResource(item.getIconResId());
            else
                ImageUtil.setImageFromUrl(helper.getView(R.id.discovery_list_icon), item.getIconURL(), true);
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //网页还是APP
                    if (VerifyUtil.isWebsite(item.getUrl()))
                        // 如果是网页，进入webview
                        WebViewActivity_.intent(mContext).url(item.getUrl()).start();
                    else {
                        // A non-website entry only reacts if its name equals exactly the label
                        // added in initData; any other such entry ignores the tap.
                        if ("常见问题".equals(item.getName())) {
                            FAQActivity_.intent(mContext).start();
                        }
                    }
                }
            });
        }
    }

}
