/*
 * Static helpers for showing counts and byte sizes, reading color, dimension and string resources
 * through the application Context, decoding URL-encoded names and copying text to the clipboard;
 * the resource helpers need App.onCreate to have run.
 */
package com.syvinix.quanxiaworld.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.syvinix.quanxiaworld.app.App;

import java.net.URLDecoder;
import java.util.Locale;

/**
 * 数字、文件大小的显示格式与资源读取，资源通过App.getContext()取得
 */
public class FileUtil {

    /**
     * 一万以下原样显示，一万及以上以"万"为单位保留一位小数(舍去)，如12345为1.2万
     */
    public static String getFriendlyNum(int num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        // Integer division drops the digits below the thousands: 99999 gives 99, shown as 9.9万;
        // 100000 gives 100, shown as 10.0万.
        return (num / 1000) / 10 + "." + (num / 1000) % 10 + "万";
    }

    /**
     * 字节数转为B、KB、MB、GB，KB及以上保留两位小数
     */
    public static String getHumanReadableSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int i = 0;
        // Division stops at GB, so 1536 bytes gives 1.50KB, 1048576 gives 1.00MB, and two
        // terabytes still shows as 2048.00GB.
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[i]);
    }

    public static int color(@ColorRes int id) {
        return ContextCompat.getColor(App.getContext(), id);
    }

    /**
     * @return 像素值
     */
    public static int dimen(@DimenRes int id) {
        return App.getContext().getResources().getDimensionPixelSize(id);
    }

    /**
     * 没有参数时返回原字符串，不做格式化
     */
    public static String string(@StringRes int id, Object... args) {
        // With no arguments the text skips String.format, so a stored percent sign or placeholder
        // is shown as is instead of being reformatted or throwing.
        if (args == null || args.length == 0) {
            return App.getContext().getString(id);
        }
        return App.getContext().getString(id, args);
    }

    /**
     * URL解码文件名，失败时返回原文
     */
    public static String decode(String name) {
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            return name;
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
