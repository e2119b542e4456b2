/*
 * Shows a three-page full-screen image pager inside a non-cancelable dialog, built on the UI
 * thread through runOnUiThread so show may be called from any thread. The page-change listener
 * keeps curPosition up to date, and a touch listener reads it: on the last page, a leftward swipe
 * of at least a fifth of the screen width dismisses the dialog. Because the caller's
 * OnDismissListener is attached to the dialog, that swipe is how the caller learns the guide has
 * ended.
 */
package com.syvinix.quanxiaworld.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.AdRollPagerAdapter;
import com.syvinix.quanxiaworld.util.ListBuilder;

/**
 * Description: 引导页
 */

public class GuideScreen {
    private Dialog guideDialog;
    private Activity activity;
    /**
     * Index of the selected page, written by onPageSelected and read by the touch listener; it
     * starts at 0, the pager's first page.
     */
    private int curPosition;

    public GuideScreen(Activity activity) {
        this.activity = activity;
    }

    /**
     * listener is called once the dialog is dismissed; since the dialog cannot be cancelled, the
     * last-page swipe is the only path shown here that triggers it.
     */
    public void show(final DialogInterface.OnDismissListener listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metric = new DisplayMetrics();
                ViewPager rootView = new ViewPager(activity);
                rootView.setMinimumHeight(metric.heightPixels);
                rootView.setMinimumWidth(metric.widthPixels);
                rootView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
                // The adapter's item count drives the "last page" test below, so adding or
                // removing a drawable here moves that threshold with no other change.
                final AdRollPagerAdapter guideAdapter = new AdRollPagerAdapter(new ListBuilder<Integer>()
                        .add(R.drawable.guide_1)
                        .add(R.drawable.guide_2)
                        .add(R.drawable.guide_3)
                        .build());
                rootView.setAdapter(guideAdapter);
                rootView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        curPosition = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // Records the x position on finger down and compares it on finger up; returning
                // false leaves the event to the ViewPager, so paging keeps working.
                rootView.setOnTouchListener(new View.OnTouchListener() {
                    float startX;
                    float endX;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                startX = event.getX();
                                break;
                            case MotionEvent.ACTION_UP:
                                endX = event.getX();
                                // 在最后一页向左滑动超过屏幕宽度的五分之一时关闭引导页
                                if (curPosition == guideAdapter.getCount() - 1 && startX - endX >= ScreenUtils.getScreenWidth() / 5) {
                                    removeScreen();
                                }
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                guideDialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
                guideDialog.setOnDismissListener(listener);
                guideDialog.getWindow().setWindowAnimations(R.style.dialog_anim_slide_left);
                guideDialog.setContentView(rootView);
                // Back presses do not close the guide, so it ends only through removeScreen.
                guideDialog.setCancelable(false);
                guideDialog.show();
            }
        };
        activity.runOnUiThread(runnable);
    }

    /**
     * Dismissing fires the caller's listener; the field is then cleared so a later swipe finds
     * null and does nothing.
     */
    private void removeScreen() {
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
            guideDialog = null;
        }
    }
}
