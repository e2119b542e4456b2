/*
 * Keeps an emoji panel, a camera panel and the soft keyboard from competing for the same space
 * below an activity's input fields. It is set up by chaining: with() creates it, bindEmoji and
 * bindCamera store the two panels and give each button a click toggle, bindToEditText hooks focus
 * changes, and build() sets the window's soft-input mode. Every listener and both show methods
 * touch both panels, so bindEmoji and bindCamera must both run before any bound view gains focus
 * or a button is clicked.
 */
package com.syvinix.quanxiaworld.widget.emojiView;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.blankj.utilcode.util.KeyboardUtils;
import com.syvinix.quanxiaworld.util.KeyboardUtil;

public class EmojiPanelControl {
    private Activity mActivity;
    private EmojiLayout emojiLayout;
    private View cameraLayout;

    public static EmojiPanelControl with(Activity activity) {
        EmojiPanelControl emojiPanelControl = new EmojiPanelControl();
        emojiPanelControl.mActivity = activity;
        return emojiPanelControl;
    }

    public EmojiPanelControl bindToEditText(View... editTexts) {
        for (final View editText : editTexts) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Runs on focus gain and on focus loss, so emoji input always targets the view
                    // whose focus last changed; the cast requires every bound view to be an
                    // EditText.
                    emojiLayout.attachEditText((EditText) v);
                    emojiLayout.setVisibility(View.GONE);
                    cameraLayout.setVisibility(View.GONE);
                }
            });
        }
        return this;
    }

    public EmojiPanelControl bindEmoji(final View emotionButton, EmojiLayout layout) {
        emojiLayout = layout;
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: if this panel is open, close both panels and bring the keyboard
                // back; if the keyboard is up, hide it and open the panel later; otherwise open
                // the panel at once.
                if (emojiLayout.isShown()) {
                    emojiLayout.setVisibility(View.GONE);
                    if (cameraLayout.isShown()) {
                        cameraLayout.setVisibility(View.GONE);
                    }
                    KeyboardUtils.showSoftInput(mActivity);
                } else if (KeyboardUtil.isSoftInputShown(mActivity)) {
                    KeyboardUtils.hideSoftInput(mActivity);
                    // Waiting 200 ms gives the keyboard time to collapse before the panel appears,
                    // so the two are not laid out together.
                    emotionButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emojiLayout.setVisibility(View.VISIBLE);
                            cameraLayout.setVisibility(View.GONE);
                        }
                    }, 200);
                } else {
                    emojiLayout.setVisibility(View.VISIBLE);
                    cameraLayout.setVisibility(View.GONE);
                }
            }
        });
        return this;
    }

    public EmojiPanelControl bindCamera(final View cameraButton, View cameraView) {
        cameraLayout = cameraView;
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the emoji button's toggle, with the roles of the two panels swapped.
                if (cameraLayout.isShown()) {
                    cameraLayout.setVisibility(View.GONE);
                    if (emojiLayout.isShown()) {
                        emojiLayout.setVisibility(View.GONE);
                    }
                    KeyboardUtils.showSoftInput(mActivity);
                } else if (KeyboardUtil.isSoftInputShown(mActivity)) {
                    KeyboardUtils.hideSoftInput(mActivity);
                    cameraButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cameraLayout.setVisibility(View.VISIBLE);
                            emojiLayout.setVisibility(View.GONE);
                        }
                    }, 200);
                } else {
                    cameraLayout.setVisibility(View.VISIBLE);
                    emojiLayout.setVisibility(View.GONE);
                }
            }
        });
        return this;
    }

    public void build() {
        // ALWAYS_HIDDEN keeps the keyboard closed when the window opens; ADJUST_RESIZE makes the
        // window resize around the keyboard instead of panning.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 显示Emoji键盘
     */
    public void showEmojiLayout() {
        // Unlike the button toggle, this does not hide the keyboard first.
        emojiLayout.setVisibility(View.VISIBLE);
        cameraLayout.setVisibility(View.GONE);
    }

    /**
     * 显示相机键盘
     */
    public void showCameraLayout() {
        cameraLayout.setVisibility(View.VISIBLE);
        emojiLayout.setVisibility(View.GONE);
    }


}
