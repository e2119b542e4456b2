/*
 * Shows a two-column grid of image URLs passed in by the caller, either medals or islands, with
 * the user's head image, contribution count and the list size. The launcher supplies every value
 * as an intent extra; PersonalPageActivity sends the user's full medal or island list. After the
 * views are bound, setUpView sets up the status bar and title, then initData fills the header and
 * the grid. Nothing is loaded from the network here.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.util.ImageUtil;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_personal_medals)
public class PersonalMedalActivity extends BaseActivity {

    /**
     * Full list from the caller. It must be non-null, because initData calls medals.size() and
     * hands the same list to the adapter.
     */
    @Extra
    ArrayList<String> medals;
    @Extra
    String uid,contributions;
    @Extra
    int type;    //type==0 为加载勋章   否则为加载岛屿

    @ViewById(R.id.medals_list)
    RecyclerView medalList;
    @ViewById(R.id.medal_hint)
    TextView medalHintView;
    @ViewById(R.id.user_head)
    ImageView headView;
    @ViewById(R.id.contribution_num)
    TextView contributionNumView;
    @ViewById(R.id.medal_num)
    TextView medalNumView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already false while the base class's onCreate
        // runs.
        immerseFirst = false;
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void setUpView(){
        // Runs in the @AfterViews method rather than in onCreate, because titleBarMarginTop needs
        // findViewById(R.id.title_bar) to return the inflated title bar.
        initImmersionBar();
        setTitleBar(type==0?"我的勋章":"我的岛屿");
        initData();
    }
    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .navigationBarColor(R.color.colorNavigateBar)
                .titleBarMarginTop(findViewById(R.id.title_bar))
                .init();
    }

    private void initData(){
        MedalDetailAdapter medalDetailAdapter=new MedalDetailAdapter();
        // Two images per row.
        medalList.setLayoutManager(new GridLayoutManager(this,2));
        medalList.setAdapter(medalDetailAdapter);
        medalHintView.setText(type==0?"勋章数":"岛屿数");
        ImageUtil.setUserHeadImage(headView,uid);
        contributionNumView.setText(contributions);
        // The count is the size of the whole list, so it always matches the number of grid cells,
        // including 0 for an empty list.
        medalNumView.setText(String.valueOf(medals.size()));
        medalDetailAdapter.setNewData(medals);
    }

    private class MedalDetailAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public MedalDetailAdapter() {
            super(R.layout.item_medal_detail);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // Each item string is used directly as the image URL for the cell's R.id.medal view.
            ImageUtil.setImageFromUrl(helper.getView(R.id.medal),item,true);
        }
    }
}
