/*
 * Shows the frequently-asked-questions screen: once the views are bound, it sets the title, builds
 * a divided question-and-answer list and fetches the entries once from the business API. A button
 * in the same layout opens a QQ chat with the number stored in the string resources.
 */
package com.syvinix.quanxiaworld.ui.discovery;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.FAQsBean;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.service.APIBusiness;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.util.IntentUtil;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 常见问题
 */

@EActivity(R.layout.act_contact_us)
public class FAQActivity extends BaseActivity {

    @ViewById(R.id.faq_list)
    RecyclerView faqList;

    private FAQAdapter faqAdapter;

    @AfterViews
    public void setUpViews() {
        setTitleBar("常见问题");
        initAdapter();
    }

    private void initAdapter() {
        faqAdapter = new FAQAdapter();
        faqList.setLayoutManager(new WrappedLinearLayoutManager(this));
        // Rows fade in as they are added.
        faqAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        faqList.setAdapter(faqAdapter);
        //设置分割线
        faqList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.colorSeparate)
                .size(5)
                .showLastDivider()
                .build());
        // Called last so that faqAdapter is already set when the request callback uses it.
        loadFaqList();
    }

    /**
     * Only initAdapter calls it, so the list loads once per activity.
     */
    private void loadFaqList() {
        APIBusiness.getInstance().getFAQ(new BaseObserver<ResponseBean<FAQsBean>>(null, "加载失败") {
            @Override
            public void onNext(ResponseBean<FAQsBean> responseBean) {
                // Replaces all rows with the FAQ list from the reply; convert then fills each
                // row's two text views with that entry's question and answer.
                faqAdapter.setNewData(responseBean.getData().getFaqList());
            }
        });
    }

    @Click(R.id.run_qq)
    public void toQQ() {
        // Passes this activity as the context and the QQ number from resources, so changing the
        // contact needs only a resource edit.
        IntentUtil.chatWithQQ(this, getString(R.string.commit_app_qq));
    }


    private class FAQAdapter extends BaseQuickAdapter<FAQsBean.FAQBean, BaseViewHolder> {
        FAQAdapter() {
            super(R.layout.item_faq);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final FAQsBean.FAQBean item) {
            // Each row shows the question above its answer, with no click handling.
            helper.setText(R.id.ask_area, item.getAsk())
                    .setText(R.id.answer_area, item.getAnswer());
        }
    }


}
