/*
 * Binds forum posts of two kinds, pinned and normal, each with its own row layout. Both kinds show
 * a rich-text title and an optional label strip, and a tap on either opens the post detail screen
 * by post id. Only normal posts also fill in an image grid, a short content preview, the sender's
 * name and avatar, and reply, read and time counts.
 */
package com.syvinix.quanxiaworld.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.PostBean;
import com.syvinix.quanxiaworld.ui.community.PostDetailActivity_;
import com.syvinix.quanxiaworld.util.ImageUtil;
import com.syvinix.quanxiaworld.util.RichTextUtils;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;

public class PostAdapter extends BaseMultiItemQuickAdapter<PostBean, BaseViewHolder> {

    public PostAdapter() {
        // Starts with no data. Beans whose type is neither registered constant have no layout.
        super(null);
        addItemType(PostBean.POST_TOP, R.layout.item_post_top);
        addItemType(PostBean.POST_NORMAL, R.layout.item_post_normal);
    }

    @Override
    protected void convert(BaseViewHolder helper, final PostBean item) {
        // The listener is set on every bind, so a recycled row always opens the post it currently
        // shows.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostDetailActivity_.intent(mContext).postId(item.getPostId()).start();
            }
        });
        TextView title = helper.getView(R.id.post_title);
        RichTextUtils.setText(title,item.getTitle());

        // Only a null label list hides the strip; an empty list still shows an empty strip. Each
        // bind attaches a fresh horizontal LabelAdapter.
        if(item.getLabels() != null){
            helper.setVisible(R.id.post_label,true);
            LabelAdapter labelAdapter = new LabelAdapter();
            RecyclerView labelList = helper.getView(R.id.post_label);
            labelList.setLayoutManager(new WrappedLinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
            labelList.setAdapter(labelAdapter);
            labelAdapter.setNewData(item.getLabels());
        }else {
            helper.setGone(R.id.post_label,false);
        }

        // Pinned rows match no case, so their layout gets only the title and labels set above.
        switch (helper.getItemViewType()){
            case PostBean.POST_NORMAL:
                RecyclerView imageList = helper.getView(R.id.post_images);
                // A null or empty image list hides the grid; otherwise a new three-column grid
                // adapter is attached on each bind.
                if(item.getImages() != null && item.getImages().size() > 0){
                    MultiImageAdapter imageAdapter = new MultiImageAdapter();
                    imageList.setLayoutManager(new GridLayoutManager(mContext,3));
                    imageList.setAdapter(imageAdapter);
                    imageList.setVisibility(View.VISIBLE);
                    imageAdapter.setPostImageData(item.getImages());
                }else{
                    imageList.setVisibility(View.GONE);
                }

                TextView content = helper.getView(R.id.post_short_content);
                RichTextUtils.setText(content,item.getContent());
                // Counts and time are passed straight to setText, so the bean getters must supply
                // values that setText accepts.
                helper.setText(R.id.post_man_nickname,item.getSenderName())
                        .setText(R.id.reply_num,item.getReplyNum())
                        .setText(R.id.read_num,item.getReadNum())
                        .setText(R.id.post_time,item.getTime());
                ImageUtil.setUserHeadImage(helper.getView(R.id.post_man_head),item.getSenderID());
                break;

        }
    }
}
