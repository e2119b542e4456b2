/*
 * Binds notices of two kinds, system notices and user replies, each to its own row layout, with a
 * badge dot that reflects the bean's read flag. A tap on a row that still shows the dot marks the
 * notice read through NoticeDB and hides the dot once that call completes. Reply rows also open a
 * popup menu to view the post, reply, or delete the record. System rows offer delete on a long
 * press. Deletion removes the row only after NoticeDB reports completion, and readAll clears every
 * dot in memory without touching NoticeDB.
 */
package com.syvinix.quanxiaworld.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.badgeview.BGABadgeRelativeLayout;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.NoticeBean;
import com.syvinix.quanxiaworld.bean.ReplyBean;
import com.syvinix.quanxiaworld.model.NoticeDB;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.community.PostDetailActivity_;
import com.syvinix.quanxiaworld.ui.community.SendReplyActivity_;
import com.syvinix.quanxiaworld.util.ImageUtil;
import com.syvinix.quanxiaworld.widget.EasyPopWindow;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;

public class NoticeAdapter extends BaseMultiItemQuickAdapter<NoticeBean, BaseViewHolder> {

    public NoticeAdapter() {
        // Starts with no data, and the two addItemType calls tie each NoticeBean type to its
        // layout; a bean of any other type has no registered layout.
        super(null);
        addItemType(NoticeBean.NOTICE_SYSTEM, R.layout.item_notice_sys);
        addItemType(NoticeBean.NOTICE_USER, R.layout.item_reply);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final NoticeBean item) {
        // Both registered layouts must have a BGABadgeRelativeLayout as their root view, or this
        // cast throws when a row is bound.
        final BGABadgeRelativeLayout baseView = (BGABadgeRelativeLayout) helper.itemView;
        // Both branches touch the badge because rows are recycled, so a read row could otherwise
        // keep the dot left by an unread one.
        if(item.getReadOrNot() == NoticeBean.UNREAD){
            baseView.showCirclePointBadge();
        }else {
            baseView.hiddenBadge();
        }
        switch (helper.getItemViewType()){
            case NoticeBean.NOTICE_USER:
                final ReplyBean bean = item.getReplyBean();
                RecyclerView imageList = helper.getView(R.id.reply_images);
                // A null or empty image list hides the grid. Otherwise a fresh three-column grid
                // adapter is attached on every bind, so the grid never shows images from the
                // previous bean.
                if(bean.getReplyImages() != null && bean.getReplyImages().size() > 0){
                    MultiImageAdapter imageAdapter = new MultiImageAdapter();
                    imageList.setLayoutManager(new GridLayoutManager(mContext,3));
                    imageList.setAdapter(imageAdapter);
                    imageList.setVisibility(View.VISIBLE);
                    imageAdapter.setPostImageData(bean.getReplyImages());
                }else{
                    imageList.setVisibility(View.GONE);
                }
                ImageUtil.setUserHeadImage(helper.getView(R.id.post_reply_head),bean.getReplierUid());
                helper.setText(R.id.post_reply_nickname,bean.getReplierNickName())
                        .setText(R.id.post_reply_content,bean.getReplyContent())
                        .setText(R.id.post_reply_time,bean.getReplyTime())
                        .setVisible(R.id.reply_floor,false)
                        .setImageResource(R.id.post_reply_vip,bean.isReplierVip()?R.drawable.ic_vip_on:R.drawable.ic_vip_off);
                // The rank labels get a new horizontal adapter per bind, fed with the replier's
                // ranks.
                LabelAdapter labelAdapter = new LabelAdapter();
                RecyclerView replyTitleList = helper.getView(R.id.post_reply_ranks);
                replyTitleList.setLayoutManager(new WrappedLinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
                replyTitleList.setAdapter(labelAdapter);
                labelAdapter.setNewData(bean.getReplierRanks());
                // A reply that quotes earlier content shows that content under the fixed nickname
                // label. A reply with no quoted content keeps the quote area visible, changes its
                // label, and empties and hides the content line, so a recycled row drops the old
                // quote.
                if(bean.getRepliedContent() != null){
                    helper.setVisible(R.id.re_reply_area,true)
                            .setText(R.id.re_reply_nickname,"我")
                            .setText(R.id.re_reply_content,bean.getRepliedContent())
                            .setVisible(R.id.re_reply_content,true);
                }else {
                    helper.setVisible(R.id.re_reply_area,true)
                            .setText(R.id.re_reply_nickname,"我的帖子")
                            .setText(R.id.re_reply_content,"")
                            .setGone(R.id.re_reply_content,false);
                }
                // The listener captures this bind's item, bean and baseView, so it acts on
                // whatever the row shows when it is tapped.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 已读
                        if(baseView.isShowBadge()){
                            // The call is made only while the dot is visible, so tapping a read
                            // notice makes no database call.
                            NoticeDB.getInstance().readNotice(item.getNid(), new BaseObserver<Integer>() {
                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    // Updating the bean as well as the view keeps the dot hidden
                                    // when this row is rebound later.
                                    item.setReadOrNot(NoticeDB.READ);
                                    baseView.hiddenBadge();
                                }
                            });
                        }

                        // The menu is built anew on each tap and shows after the read call has
                        // been started, without waiting for it to finish.
                        new EasyPopWindow(mContext).addMenu("查看原帖", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PostDetailActivity_.intent(mContext).postId(bean.getPostId()).start();
                            }
                        }).addMenu("回复", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The reply screen receives the whole ReplyBean, not just an id.
                                SendReplyActivity_.intent(mContext).replyBean(bean).start();
                            }
                        }).addLastMenu("删除记录", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 删除
                                NoticeDB.getInstance().deleteNotice(item.getNid(), new BaseObserver<Integer>() {
                                    @Override
                                    public void onComplete() {
                                        super.onComplete();
                                        // The position is read when the delete completes, not at
                                        // bind time, so rows that shifted meanwhile still remove
                                        // the right entry.
                                        remove(helper.getAdapterPosition());
                                    }
                                });
                            }
                        }).show();
                    }
                });
                break;
            case NoticeBean.NOTICE_SYSTEM: // 系统通知
                helper.setText(R.id.notice_title,item.getTitle())
                        .setText(R.id.notice_time, TimeUtils.getFriendlyTimeSpanByNow(item.getTime()))
                        .setText(R.id.notice_content,item.getContent());
                // System rows have no menu on a tap; a tap only clears the unread state.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 已读
                        if(baseView.isShowBadge()){
                            NoticeDB.getInstance().readNotice(item.getNid(), new BaseObserver<Integer>() {
                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    item.setReadOrNot(NoticeDB.READ);
                                    baseView.hiddenBadge();
                                }
                            });
                        }
                    }
                });
                helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new EasyPopWindow(mContext).addLastMenu("删除记录", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 删除
                                NoticeDB.getInstance().deleteNotice(item.getNid(), new BaseObserver<Integer>() {
                                    @Override
                                    public void onComplete() {
                                        super.onComplete();
                                        remove(helper.getAdapterPosition());
                                    }
                                });
                            }
                        }).show();

                        // Returning false leaves the long press unconsumed, so the view may also
                        // go on to handle the touch as a click.
                        return false;
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Marks every loaded bean read and rebinds all rows, which hides every badge through convert.
     * It makes no NoticeDB call, so the stored read flags stay as they were.
     */
    public void readAll(){
        for(NoticeBean bean : mData){
            bean.setReadOrNot(NoticeDB.READ);
        }
        notifyDataSetChanged();
    }
}
