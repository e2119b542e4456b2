/*
 * Binds comment rows in two layouts: a plain comment, and a reply that also shows the nickname and
 * text of the comment it answers. Each bean's item type picks the layout registered in the
 * constructor, and convert fills the view IDs of that layout. Both layouts register the avatar as
 * a child click target, so avatar taps reach whatever item-child click listener the host sets, and
 * the host can tell from the position which user was tapped.
 */
package com.syvinix.quanxiaworld.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.CommentBean;
import com.syvinix.quanxiaworld.util.ImageUtil;

public class CommentAdapter extends BaseMultiItemQuickAdapter<CommentBean, BaseViewHolder> {
    public final static int COMMENT_DIRECT = 0; //直接评论
    public final static int COMMENT_INDIRECT = 1; //间接评论
    public CommentAdapter() {
        // Passing null starts the adapter with no rows; data arrives later through the base
        // adapter's data methods.
        super(null);
        addItemType(COMMENT_DIRECT, R.layout.item_comment_direct);
        addItemType(COMMENT_INDIRECT, R.layout.item_comment_indirect);
    }

    @Override
    protected void convert(BaseViewHolder holder, CommentBean item) {
        if (item != null) {
            switch (holder.getItemViewType()) {
                case COMMENT_DIRECT:
                    // The avatar is loaded from the user ID, not from an image URL on the bean.
                    ImageUtil.setUserHeadImage(holder.getView(R.id.res_comment1_head), item.getUid());
                    // The VIP flag only switches between the on and off badge drawables.
                    holder.setText(R.id.res_comment1_nickname, item.getNickName())
                            .setImageResource(R.id.res_comment1_vip,item.isVip() ? R.drawable.ic_vip_on : R.drawable.ic_vip_off)
                            .setText(R.id.res_comment1_time, item.getTime())
                            .setText(R.id.res_comment1_content, item.getComment())
                            .addOnClickListener(R.id.res_comment1_head);
                    break;
                case COMMENT_INDIRECT:
                    // When the quoted comment is null the whole row is skipped, including the
                    // avatar and its click target, not just the quoted part.
                    if (item.getReComment() != null) {
                        ImageUtil.setUserHeadImage(holder.getView(R.id.res_comment2_head), item.getUid());
                        holder.setText(R.id.res_comment2_nickname, item.getNickName())
                                .setImageResource(R.id.res_comment2_vip,item.isVip() ? R.drawable.ic_vip_on : R.drawable.ic_vip_off)
                                .setText(R.id.res_comment2_time, item.getTime())
                                .setText(R.id.res_comment2_content, item.getComment())
                                .setText(R.id.re_comment_nickname, item.getReComment().getReNickName())
                                .setText(R.id.re_comment_content, item.getReComment().getReComment())
                                .addOnClickListener(R.id.res_comment2_head);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
