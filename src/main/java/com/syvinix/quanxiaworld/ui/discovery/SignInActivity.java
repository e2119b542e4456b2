/*
 * Runs the sign-in screen. A header view holding the sign-in button and the day counters is
 * inflated by hand and added to the benefits list's adapter, so it scrolls with the rows. The
 * sign-in info request decides whether the button shows as a square with text or as a circle with
 * a check icon that cannot be clicked. A tap signs in through the user API, animates to the
 * checked state and reloads the info. The benefits list holds three fixed entries, each drawn with
 * the same label and image.
 */
package com.syvinix.quanxiaworld.ui.discovery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dd.morphingbutton.MorphingButton;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.bean.SignInBean;
import com.syvinix.quanxiaworld.service.APIUser;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.util.FileUtil;
import com.syvinix.quanxiaworld.util.ListBuilder;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 签到活动
 */

@EActivity(R.layout.act_signin)
public class SignInActivity extends BaseActivity {

    @ViewById(R.id.signin_benefits)
    RecyclerView benefitsList;
    /**
     * These four views live in the inflated header, not in the activity layout, so they are looked
     * up in initHeaderView instead of bound with ViewById, and are null before it runs.
     */
    MorphingButton signInButton; //签到按钮
    TextView signInDays; //签到天数
    TextView continueSignInDays; //连续签到天数
    TextView signInInfo; //签到信息

    View headerView;
    private SignInAdapter signInAdapter;

    @AfterViews
    public void setUpViews() {
        setTitleBar("签到");
        initHeaderView();
        //改变签到按钮的状态
        morphToNormal("");
        initAdapter();
        initData();
    }

    private void initHeaderView() {
        // The list's parent is passed only so the header gets proper layout params; attachToRoot
        // false leaves the attaching to addHeaderView.
        headerView = getLayoutInflater().inflate(R.layout.act_signin_header, (ViewGroup) benefitsList.getParent(), false);
        signInDays = headerView.findViewById(R.id.signin_days);
        continueSignInDays = headerView.findViewById(R.id.continue_signin_days);
        signInInfo = headerView.findViewById(R.id.signin_info);
        signInButton = headerView.findViewById(R.id.signin_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void initAdapter() {
        signInAdapter = new SignInAdapter();
        benefitsList.setLayoutManager(new WrappedLinearLayoutManager(this));
        benefitsList.setAdapter(signInAdapter);
        // The adapter shows the header above the rows.
        signInAdapter.addHeaderView(headerView);
        benefitsList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.colorSeparate)
                .size(ConvertUtils.dp2px(1))
                .showLastDivider()
                .build());
    }

    private void signIn() {
        // The override is onComplete, not onNext, so the check animation and the reload happen
        // when the request stream ends; super.onComplete runs BaseObserver's own handling first.
        APIUser.getInstance().signIn(new BaseObserver<ResponseBean>("签到成功", "签到失败") {
            @Override
            public void onComplete() {
                super.onComplete();
                morphToSuccess(500);
                // Reloading fetches the new day counts and sets the button again from the server's
                // state.
                initData();  //更新数据
            }
        });
    }

    private void initData() {
        APIUser.getInstance().getSignInInfo(new BaseObserver<ResponseBean<SignInBean>>(null,"加载失败") {
            @Override
            public void onNext(ResponseBean<SignInBean> responseBean) {
                //更新信息
                SignInBean bean = responseBean.getData();
                // When the user has already signed in today, the button shows the check at once
                // with no animation; otherwise it returns to the square with its label.
                if (bean.isSignToday())  //若今天已经签过到了，则把按钮改变
                    morphToSuccess(0);
                else
                    morphToNormal("签到");
                signInDays.setText("第" + bean.getDays() + "天");
                continueSignInDays.setText("已连续签到" + bean.getContinueDays() + "天");
                signInInfo.setText("连续签到x天获得xxx\n连续签到x天获得xxx");
            }
        });
        //占位的福利活动数据
        signInAdapter.setNewData(new ListBuilder<String>()
                .add("").add("").add("")
                .build());
    }

    private void morphToNormal(String text) {
        // The corner radius is taken from the same dimension as the width, and zero duration makes
        // the change instant.
        MorphingButton.Params square = MorphingButton.Params.create()
                .duration(0)
                .cornerRadius(FileUtil.dimen(R.dimen.sign_in_button_width))
                .width(FileUtil.dimen(R.dimen.sign_in_button_width))
                .height(FileUtil.dimen(R.dimen.sign_in_button_height))
                .color(FileUtil.color(R.color.colorDarkBlue))
                .colorPressed(FileUtil.color(R.color.colorSelectBlue))
                .text(text);
        signInButton.morph(square);
    }

    /**
     * The animation's duration: 500 after a tap, and 0 when the loaded state says
     * already signed today.
     */
    private void morphToSuccess(int duration) {
        MorphingButton.Params circle = MorphingButton.Params.create()
                .duration(duration)
                .cornerRadius(FileUtil.dimen(R.dimen.sign_in_circle_width))
                .width(FileUtil.dimen(R.dimen.sign_in_circle_width))
                .height(FileUtil.dimen(R.dimen.sign_in_circle_height))
                .color(FileUtil.color(R.color.colorSelectBlue))
                .colorPressed(FileUtil.color(R.color.colorSelectBlue))
                .icon(R.drawable.hook);
        signInButton.morph(circle);
        // Turns off clicks so the checked button cannot send another sign-in.
        signInButton.setClickable(false);
    }

    private class SignInAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        SignInAdapter() {
            super(R.layout.item_signin);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // The item string is ignored; every row shows the same label and cover image.
            helper.setText(R.id.signin_Label, "福利活动");
            ((ImageView) helper.getView(R.id.signin_image)).setImageResource(R.drawable.default_cover);
        }
    }

}
