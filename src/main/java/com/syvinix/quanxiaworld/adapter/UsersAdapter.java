/*
 * Binds user rows of two kinds, an ordinary list entry and a leaderboard entry, each with its own
 * layout. Both kinds show the avatar, nickname, signature, VIP icon and rank labels, and a tap
 * opens the user's page once the login check passes. Leaderboard rows add a place shown as one of
 * three icons or as a number. setCelebrities turns a list into leaderboard rows, storing each
 * user's zero-based index as its place.
 */
package com.syvinix.quanxiaworld.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.UserBean;
import com.syvinix.quanxiaworld.ui.my.PersonalPageActivity_;
import com.syvinix.quanxiaworld.util.ImageUtil;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;

import java.util.List;

public class UsersAdapter extends BaseMultiItemQuickAdapter<UserBean, BaseViewHolder> {

    public UsersAdapter() {
        // Starts with no data; each UserBean type constant is tied to its layout.
        super(null);
        addItemType(UserBean.USERS_NORMAL, R.layout.item_user_list);
        addItemType(UserBean.USERS_CELEBRITY, R.layout.item_fame);
    }

    @Override
    protected void convert(BaseViewHolder helper, final UserBean item) {
        // The page opens only when VerifyUtil.checkLogin returns true, and the uid comes from the
        // item bound at this time.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(VerifyUtil.checkLogin(mContext)){
                    PersonalPageActivity_.intent(mContext).uid(item.getUid()).start();
                }
            }
        });
        ImageUtil.setUserHeadImage(helper.getView(R.id.follow_head),item.getUid());
        helper.setText(R.id.follow_nickname,item.getNickname())
                .setText(R.id.follow_signature,item.getSignature())
                .setImageResource(R.id.vip,item.isVIP()?R.drawable.ic_vip_on:R.drawable.ic_vip_off);
        // Each bind attaches a fresh horizontal LabelAdapter with the user's ranks, so recycled
        // rows do not keep old labels.
        RecyclerView titleList = helper.getView(R.id.follow_title);
        LabelAdapter titleAdapter = new LabelAdapter();
        titleList.setLayoutManager(new WrappedLinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
        titleList.setAdapter(titleAdapter);
        titleAdapter.setNewData(item.getRank());
        // Only leaderboard rows have the rank views, so ordinary rows match no case.
        switch (helper.getItemViewType()){
            case UserBean.USERS_CELEBRITY:
                // Ranks "0", "1" and "2" get the three fame icons; any other shows as its place,
                // one more than the zero-based rank.
                // Every branch sets both views' visibility because rows are recycled.
                if(item.getCelebrityNo().equals("0")){
                    helper.setImageResource(R.id.rank_icon,R.drawable.ic_fame_1).setVisible(R.id.rank_text,false)
                            .setVisible(R.id.rank_icon,true);
                }else if(item.getCelebrityNo().equals("1")){
                    helper.setImageResource(R.id.rank_icon,R.drawable.ic_fame_2).setVisible(R.id.rank_text,false)
                            .setVisible(R.id.rank_icon,true);
                }else if(item.getCelebrityNo().equals("2")){
                    helper.setImageResource(R.id.rank_icon,R.drawable.ic_fame_3).setVisible(R.id.rank_text,false)
                            .setVisible(R.id.rank_icon,true);
                }else {
                    // The stored place must parse as an integer. For example, an index of 5 stored
                    // by setCelebrities shows as 6.
                    helper.setText(R.id.rank_text,String.valueOf(Integer.parseInt(item.getCelebrityNo()) + 1)).setVisible(R.id.rank_text,true)
                            .setVisible(R.id.rank_icon,false);
                }
                break;
        }
    }

    /**
     * 用于显示榜单的一个设置函数
     * @param users
     */
    public void setCelebrities(@Nullable List<UserBean> users) {
        // A null list is ignored and leaves the current data as it is. Otherwise the caller's
        // beans are changed in place to the leaderboard type, with their list index as the place,
        // and that same list becomes the adapter's data.
        if(users != null){
            for(int i = 0;i < users.size();i++){
                users.get(i).setItemType(UserBean.USERS_CELEBRITY);
                users.get(i).setCelebrityNo(i);
            }
            setNewData(users);
        }
    }
}
