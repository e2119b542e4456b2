/*
 * Builds its key list once in the constructor, 80 emoji followed by the backspace key, and shows
 * it in an eight-column GridView that fills the frame. The grid's click listener sends the last
 * position to deleteBeforeCursor and every other position to insertAtCursor, and both edit the
 * attached EditText's Editable in place. Taps before attachEditText is called are ignored.
 */
package com.syvinix.quanxiaworld.widget.emojiView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji panel: a grid of Unicode emoji ending with a backspace key. A tap inserts the emoji at the
 * cursor of the EditText last given to attachEditText; backspace deletes one character before it.
 */
public class EmojiLayout extends FrameLayout {
    private static final String DELETE = "⌫";
    /**
     * The faces block U+1F600 to U+1F64F.
     */
    private static final int FIRST_EMOJI = 0x1F600;
    private static final int LAST_EMOJI = 0x1F64F;

    private List<String> keys = new ArrayList<>();
    private EditText editText;

    public EmojiLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 0x1F64F - 0x1F600 + 1 gives 80 code points; each lies above U+FFFF, so toChars returns a
        // surrogate pair and every emoji is a two-char String.
        for (int codePoint = FIRST_EMOJI; codePoint <= LAST_EMOJI; codePoint++) {
            keys.add(new String(Character.toChars(codePoint)));
        }
        // Backspace must stay last, because the click handler recognizes it by position
        // keys.size() - 1.
        keys.add(DELETE);

        GridView gridView = new GridView(context);
        // 81 keys over 8 columns make 11 rows, and the last row holds only the backspace.
        gridView.setNumColumns(8);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return keys.size();
            }

            @Override
            public Object getItem(int position) {
                return keys.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled TextView when the grid offers one; only new keys get gravity,
                // size and padding, while every key gets its text.
                TextView key = (TextView) convertView;
                if (key == null) {
                    key = new TextView(parent.getContext());
                    key.setGravity(Gravity.CENTER);
                    key.setTextSize(24);
                    key.setPadding(0, ConvertUtils.dp2px(6), 0, ConvertUtils.dp2px(6));
                }
                key.setText(keys.get(position));
                return key;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editText == null) {
                    return;
                }
                if (position == keys.size() - 1) {
                    deleteBeforeCursor();
                } else {
                    insertAtCursor(keys.get(position));
                }
            }
        });
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Emoji go into this EditText from now on.
     */
    public void attachEditText(EditText editText) {
        this.editText = editText;
    }

    private void insertAtCursor(String emoji) {
        Editable text = editText.getText();
        // Selection offsets are -1 when the EditText has no selection, so they are clamped to 0;
        // min and max cover a selection made backwards.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // With no selection, start equals end and the emoji is inserted; with a selection it
        // replaces the selected text.
        text.replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    private void deleteBeforeCursor() {
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // Example: "a" followed by U+1F600 with the cursor at 3: codePointBefore returns U+1F600,
        // charCount is 2, and chars 1 to 3 are deleted, leaving "a". At offset 0 nothing is
        // deleted.
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            // One code point, so an emoji (two chars) goes at once.
            text.delete(start - Character.charCount(Character.codePointBefore(text, start)), start);
        }
    }
}
