/*
 * Fills the detail page for one resource from the bean in its arguments: description, author, any
 * detail pictures, and a horizontal strip of related resources fetched from APIResource. The
 * author name opens that user's profile when the user is logged in and the item has an author uid.
 * The related-resource adapter is created before the fetch starts, and onDestroy releases it.
 */
package com.syvinix.quanxiaworld.ui.member;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.MultiImageAdapter;
import com.syvinix.quanxiaworld.adapter.ResourceAdapter;
import com.syvinix.quanxiaworld.bean.ResourceBean;
import com.syvinix.quanxiaworld.service.APIResource;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseFragment;
import com.syvinix.quanxiaworld.ui.my.PersonalPageActivity_;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_res_detail)
public class ResDetailFrag extends BaseFragment {

    @ViewById(R.id.recommend_res_list)
    RecyclerView recommendResList;

    @ViewById(R.id.res_pictures)
    RecyclerView imageListView;

    @ViewById(R.id.res_descriptions)
    TextView detailDescriptionText;

    @ViewById(R.id.res_version)
    TextView resVersionText;

    @ViewById(R.id.author_name)
    TextView authorText;

    private ResourceBean item;
    private ResourceAdapter recommendResAdapter;

    @AfterViews
    public void setUpViews() {
        // Null when the argument is missing; each later read checks for that.
        item = (ResourceBean) getArguments().getSerializable("item");
        // Must run before initData, because the related-resources callback writes into
        // recommendResAdapter.
        initAdapter();
        initData();
    }

    private void initAdapter() {
        recommendResAdapter = new ResourceAdapter(getActivity(), false, true);
        recommendResList.setLayoutManager(new WrappedLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recommendResList.setAdapter(recommendResAdapter);
    }

    private void initData() {
        detailDescriptionText.setText(item != null ? item.getDescription() : "");
        authorText.setText(item != null ? item.getAuthorName() : "");

        // The picture strip is shown only for a non-empty image list; a null item, null list or
        // empty list hides it.
        if (item != null && item.getDetailImages() != null && item.getDetailImages().size() > 0) {
            MultiImageAdapter imageAdapter = new MultiImageAdapter(getActivity());
            imageListView.setLayoutManager(new WrappedLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            imageListView.setAdapter(imageAdapter);
            imageListView.setVisibility(View.VISIBLE);
            imageAdapter.setResImageData(item.getDetailImages());
        } else {
            imageListView.setVisibility(View.GONE);
        }

        if (item != null) {
            // Related resources are fetched only when there is an item; otherwise the strip keeps
            // no data.
            APIResource.getInstance().getRelatedResources(item.getResId(), new BaseObserver<List<ResourceBean>>() {

                @Override
                public void onNext(List<ResourceBean> resourceBeans) {
                    recommendResAdapter.setRecommendData(resourceBeans);
                }
            });
        }
    }

    @Click(R.id.author_name)
    public void showAuthor() {
        // The else branch covers a failed login check, a null item and an empty author uid alike,
        // and all three show the same toast.
        if (VerifyUtil.checkLogin(getContext()) && item != null && !TextUtils.isEmpty(item.getAuthorUid())) {
            PersonalPageActivity_.intent(this).uid(item.getAuthorUid()).start();
        } else {
            ToastUtils.showShort("没找到这个用户哦");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before setUpViews has created the adapter.
        if (recommendResAdapter != null) {
            recommendResAdapter.destroy();
        }
    }
}
