/*
 * Binds each String item as an image URL, loaded through ImageUtil into the medal view of the
 * item_medal layout. There is a single layout and no click handling.
 */
package com.syvinix.quanxiaworld.adapter;


import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.util.ImageUtil;

public class MedalAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public MedalAdapter() {
        super(R.layout.item_medal);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        ImageUtil.setImageFromUrl(holder.getView(R.id.medal), item, true);
    }
}
