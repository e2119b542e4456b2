/*
 * Displays the details of one sector taken from the forumBean extra: its name, icon, popularity,
 * topic count, description, rules and a grid of moderators. Nothing is fetched here. Every value,
 * including the moderator list, comes from the bean as it was passed, so forumBean must be
 * non-null. Tapping a moderator opens their personal page once the login check passes.
 */
package com.syvinix.quanxiaworld.ui.community;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.ForumBean;
import com.syvinix.quanxiaworld.bean.ModeratorBean;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.ui.my.PersonalPageActivity_;
import com.syvinix.quanxiaworld.util.ImageUtil;
import com.syvinix.quanxiaworld.util.VerifyUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_sector_detail)
public class SectorDetailActivity extends BaseActivity {
    /**
     * initData reads this directly, with no null check.
     */
    @Extra
    ForumBean forumBean;

    @ViewById(R.id.sector_icon)
    ImageView sectorIcon;
    @ViewById(R.id.sector_name)
    TextView sectorNameView;
    @ViewById(R.id.hot_num)
    TextView hotNumView;
    @ViewById(R.id.topic_num)
    TextView topicNumView;
    @ViewById(R.id.sector_description)
    TextView descriptionView;
    @ViewById(R.id.sector_moderator)
    RecyclerView moderatorList;
    @ViewById(R.id.sector_rule)
    TextView ruleView;

    private ModeratorAdapter moderatorAdapter;

    @AfterViews
    public void setUpViews() {
        setTitleBar("板块详情");
        initAdapter();
        // Runs after initAdapter because it fills moderatorAdapter.
        initData();
    }

    private void initAdapter() {
        moderatorAdapter = new ModeratorAdapter();
        // Lays out four moderators per row.
        moderatorList.setLayoutManager(new GridLayoutManager(this, 4));
        moderatorList.setAdapter(moderatorAdapter);
        moderatorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opening a moderator's page requires login; nothing opens when checkLogin fails.
                if (VerifyUtil.checkLogin(SectorDetailActivity.this)) {
                    PersonalPageActivity_.intent(SectorDetailActivity.this).uid(moderatorAdapter.getItem(position).getUid()).start();
                }
            }
        });
    }

    private void initData() {
        sectorNameView.setText(forumBean.getName());
        ImageUtil.setImageFromUrl(sectorIcon, forumBean.getIconURL(), true);
        hotNumView.setText(forumBean.getPopularity());
        topicNumView.setText(forumBean.getTopics());
        descriptionView.setText(forumBean.getIntroduction());
        ruleView.setText(forumBean.getRule());
        // The bean's moderator list, as SectorActivity stored it if its moderator request had
        // returned before the detail screen was opened.
        moderatorAdapter.setNewData(forumBean.getModeratorBeans());
    }

    /**
     * Binds each moderator to an item_sector_moderator cell with the nickname and a head image.
     */
    private class ModeratorAdapter extends BaseQuickAdapter<ModeratorBean, BaseViewHolder> {
        ModeratorAdapter() {
            super(R.layout.item_sector_moderator);
        }

        @Override
        protected void convert(BaseViewHolder helper, ModeratorBean item) {
            helper.setText(R.id.moderator_name, item.getNickname());
            // The head image is looked up by the moderator's uid rather than from an image URL.
            ImageUtil.setUserHeadImage(helper.getView(R.id.moderator_head), item.getUid());
        }
    }
}
