/*
 * Binds each LabelBean to one rounded text view showing its name on its color background. Resource
 * labels also get a compact style set in code on every bind: 8 by 1 dp padding, 12 sp text and a 7
 * dp corner radius. Other labels set only text and color.
 */
package com.syvinix.quanxiaworld.adapter;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.LabelBean;
import com.syvinix.quanxiaworld.widget.RoundTextView;

public class LabelAdapter extends BaseQuickAdapter<LabelBean, BaseViewHolder> {

    public LabelAdapter() {
        super(R.layout.item_label);
    }

    @Override
    protected void convert(BaseViewHolder holder, LabelBean item) {
        if (item.isResLabel()) {
            RoundTextView roundTextView = holder.getView(R.id.rank_title);
            roundTextView.setPadding(ConvertUtils.dp2px(8), ConvertUtils.dp2px(1), ConvertUtils.dp2px(8), ConvertUtils.dp2px(1));
            // The one-argument setTextSize takes scaled pixels, so this is 12 sp.
            roundTextView.setTextSize(12);
            roundTextView.setBackgroundColor(item.getColor());
            roundTextView.setCornerRadius(ConvertUtils.dp2px(7));
            roundTextView.setText(item.getName());
        } else {
            RoundTextView roundTextView = holder.getView(R.id.rank_title);
            roundTextView.setText(item.getName());
            roundTextView.setBackgroundColor(item.getColor());
        }
    }
}
