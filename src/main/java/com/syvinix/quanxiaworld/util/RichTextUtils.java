/*
 * Puts post and reply text into a TextView unchanged, with no span processing.
 */
package com.syvinix.quanxiaworld.util;

import android.widget.TextView;

/**
 * 显示帖子、回复的文字。表情以Unicode字符保存在文字里，直接显示即可
 */
public class RichTextUtils {

    /**
     * text为null时显示为空
     */
    public static void setText(TextView view, String text) {
        view.setText(text == null ? "" : text);
    }
}
