/*
 * Binds post replies into a single row layout. Each row shows the replier's avatar, nickname,
 * time, VIP icon and rank labels, an optional image grid and rich-text content, and an optional
 * quote of the reply being answered. An Activity given to the constructor is kept weakly and
 * handed to the image adapter. The floor label shows only when the adapter was built with an
 * Activity argument. Tapping the avatar opens the replier's page, but only after the login check
 * passes.
 */
package com.syvinix.quanxiaworld.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.ReplyBean;
import com.syvinix.quanxiaworld.ui.my.PersonalPageActivity_;
import com.syvinix.quanxiaworld.util.ImageUtil;
import com.syvinix.quanxiaworld.util.RichTextUtils;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;

import java.lang.ref.WeakReference;

/**
 * 调用构造函数ReplyAdapter()将不显示楼层标签
 */
public class ReplyAdapter extends BaseQuickAdapter<ReplyBean, BaseViewHolder> {
    /**
     * Cleared only by the no-argument constructor; when false, the floor text is set empty on
     * every bind.
     */
    private boolean showLabel = true;
    /**
     * Kept weakly so the adapter does not keep the Activity alive. It stays null when the
     * constructor gets null.
     */
    private WeakReference<Activity> activity;

    public ReplyAdapter(){
        // Delegating with null leaves activity unset, so image grids built from this constructor
        // use MultiImageAdapter's no-argument form.
        this(null);
        showLabel = false;
    }

    public ReplyAdapter(Activity activity) {
        super(R.layout.item_reply);
        if(activity != null)
            this.activity = new WeakReference<>(activity);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ReplyBean item) {
        RecyclerView imageList = helper.getView(R.id.reply_images);
        // A null or empty image list hides the grid; otherwise a fresh three-column adapter is
        // built per bind.
        if(item.getReplyImages() != null && item.getReplyImages().size() > 0){
            MultiImageAdapter imageAdapter;
            if(activity != null)
                imageAdapter = new MultiImageAdapter(activity.get());
            else
                imageAdapter= new MultiImageAdapter();
            imageList.setLayoutManager(new GridLayoutManager(mContext,3));
            imageList.setAdapter(imageAdapter);
            imageList.setVisibility(View.VISIBLE);
            imageAdapter.setPostImageData(item.getReplyImages());
        }else{
            imageList.setVisibility(View.GONE);
        }
        ImageUtil.setUserHeadImage(helper.getView(R.id.post_reply_head),item.getReplierUid());
        TextView replyContent = helper.getView(R.id.post_reply_content);
        RichTextUtils.setText(replyContent,item.getReplyContent());

        helper.setText(R.id.post_reply_nickname,item.getReplierNickName())
                .setText(R.id.post_reply_time,item.getReplyTime())
                .setText(R.id.reply_floor,showLabel?item.getFloor():"")
                .setImageResource(R.id.post_reply_vip,item.isReplierVip()?R.drawable.ic_vip_on:R.drawable.ic_vip_off)
                .setOnClickListener(R.id.post_reply_head, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The personal page opens only when VerifyUtil.checkLogin returns true for
                        // this context.
                        if(VerifyUtil.checkLogin(mContext)){
                            PersonalPageActivity_.intent(mContext).uid(item.getReplierUid()).start();
                        }
                    }
                });

        LabelAdapter labelAdapter = new LabelAdapter();
        RecyclerView replyTitleList = helper.getView(R.id.post_reply_ranks);
        replyTitleList.setLayoutManager(new WrappedLinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
        replyTitleList.setAdapter(labelAdapter);
        labelAdapter.setNewData(item.getReplierRanks());

        // The quote area is shown with the replied nickname and rich-text content only when there
        // is replied content; otherwise it is hidden entirely.
        if(item.getRepliedContent() != null){
            helper.setVisible(R.id.re_reply_area,true).setText(R.id.re_reply_nickname,item.getRepliedNickName());
            TextView rpContent = helper.getView(R.id.re_reply_content);
            RichTextUtils.setText(rpContent,item.getRepliedContent());
        }else {
            helper.setGone(R.id.re_reply_area,false);
        }
    }
}
