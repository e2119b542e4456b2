/*
 * Shared activity base that sets up immersive status and navigation bars, builds the common title
 * bar with a back button and an optional exit confirmation, and collects RxJava Disposables so
 * they are released in onDestroy. Subclasses that need their views before immersion set
 * immerseFirst to false before super.onCreate and then call initImmersionBar themselves.
 */
package com.syvinix.quanxiaworld.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.widget.ConfirmDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * <p>描述：所有Activity的基类</p>
 */
public abstract class BaseActivity extends AppCompatActivity {

  /**
   * Assigned only inside initImmersionBar, so it stays null if that method is never called, which
   * is why onDestroy checks it.
   */
  protected ImmersionBar mImmersionBar;
  //Disposable统一管理
  private final CompositeDisposable compositeDisposable = new CompositeDisposable();
  //决定initImmersionBar方法是否在onCreate中调用
  protected boolean immerseFirst = true;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The flag is read during super.onCreate, so a subclass must change it before calling super
    // for the change to take effect.
    if (immerseFirst) {
      initImmersionBar();
    }
  }

  /**
   * 初始化沉浸式.
   */
  protected void initImmersionBar() {
    mImmersionBar = ImmersionBar.with(this);
    mImmersionBar.fitsSystemWindows(true).transparentStatusBar()
        .navigationBarColor(R.color.colorNavigateBar).statusBarDarkFont(true, 0.2f)
        .keyboardEnable(true).init();
  }

  /**
   * 公用设置标题栏方法,自己继续写toolbar
   *
   * @param title 标题内容
   */
  protected void setTitleBar(String title) {
    setTitleBar(title, null);
  }

  /**
   * 公用设置标题栏
   *
   * @param title 标题内容
   * @param checkBackHint 不为空则弹出警告框.
   */
  protected void setTitleBar(String title, final String checkBackHint) {
    // The layout must contain title_bar, title_bar_title and title_bar_back, otherwise these
    // lookups return null and the calls below throw.
    Toolbar toolbar = findViewById(R.id.title_bar);
    TextView titleView = findViewById(R.id.title_bar_title);
    // Clears the toolbar's own title so that only the separate title TextView shows text.
    toolbar.setTitle("");
    titleView.setText(title);
    setSupportActionBar(toolbar);

    View view = findViewById(R.id.title_bar_back);
    view.setVisibility(View.VISIBLE);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A null or empty hint finishes the activity at once; any other text is shown in a confirm
        // dialog, and its positive button finishes the activity.
        if (!TextUtils.isEmpty(checkBackHint)) {
          new ConfirmDialog(BaseActivity.this).setTitle(checkBackHint).setPositiveButton("确认",
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  finish();
                }
              }).show();
        } else {
          finish();
        }
      }
    });
  }

  /**
   * 带文字按钮的标题栏
   *
   * @param title 标题栏
   * @param text 文字按钮
   * @param listener 文字按钮点击事件
   */
  protected void setTitleBarWithHint(String title, String text, View.OnClickListener listener) {
    // This variant always asks for confirmation before leaving, using a fixed exit-editing hint.
    setTitleBar(title, "确认退出编辑吗");
    TextView rightView = findViewById(R.id.title_bar_hint);
    rightView.setVisibility(View.VISIBLE);
    rightView.setText(text);
    rightView.setOnClickListener(listener);
  }

  /**
   * 设置右侧按钮点击事件
   *
   * @param viewId 按钮view的id
   * @param listener 按钮点击事件
   */
  protected void setTitleBarIcon(int viewId, View.OnClickListener listener) {
    View view = findViewById(viewId);
    view.setVisibility(View.VISIBLE);
    view.setOnClickListener(listener);
  }

  /**
   * 网络请求的Disposable集中处理.
   *
   * @param d Disposable对象,
   */
  protected void addDisposable(Disposable d) {
    // Added requests are disposed together when the activity is destroyed, so their callbacks do
    // not reach a destroyed activity.
    compositeDisposable.add(d);
  }

  /**
   * 结束时隐藏软键盘.
   */
  @Override
  public void finish() {
    super.finish();
    // Runs on every finish, including the back-button path set up in setTitleBar.
    KeyboardUtils.hideSoftInput(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (!compositeDisposable.isDisposed()) {
      compositeDisposable.dispose();
    }
    if (mImmersionBar != null) {
      mImmersionBar.destroy();
    }
  }
}
