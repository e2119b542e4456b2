/*
 * Judges whether the soft keyboard is open from window geometry alone, with no callback from the
 * input method.
 */
package com.syvinix.quanxiaworld.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 软键盘状态
 */
public class KeyboardUtil {

    /**
     * 窗口可见区域比decorView矮时，说明软键盘挡住了一部分窗口
     */
    public static boolean isSoftInputShown(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // 导航栏也会让可见区域变矮，所以减去它的高度
        int covered = decorView.getHeight() - rect.bottom - getNavigationBarHeight(activity);
        return covered > 0;
    }

    private static int getNavigationBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
