/*
 * Fragment base that offers an empty refresh hook and a scrollable-view hook for the header scroll
 * container.
 */
package com.syvinix.quanxiaworld.ui.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.syvinix.quanxiaworld.widget.headerViewPager.HeaderScrollHelper;

/**
 * <p>描述：所有Fragment的基类</p>
 */
public class BaseFragment extends Fragment implements HeaderScrollHelper.ScrollableContainer {

  /**
   * 用来刷新数据，子类重写
   */
  public void refresh() {
  }

  // 子类返回自己的滚动组件
  @Override
  public View getScrollableView() {
    // Returning null means the fragment supplies no scrollable view.
    return null;
  }
}
