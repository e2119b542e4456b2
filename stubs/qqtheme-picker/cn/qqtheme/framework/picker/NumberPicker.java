/* Stand-in for AndroidPicker (cn.qqtheme.framework.picker): written for this app's calls. */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with a number wheel over a range, a unit label, and OK / cancel. OK reports the index
 * in the range and the number.
 */
public class NumberPicker {
    private final Activity activity;
    private final List<Integer> items = new ArrayList<>();
    private boolean cycleDisable;
    private boolean dividerVisible = true;
    private int selectedItem;
    private String label;
    private OnNumberPickListener listener;

    public NumberPicker(Activity activity) {
        this.activity = activity;
    }

    /** true: the wheel stops at both ends instead of wrapping. */
    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
    }

    /** Rows shown above and below the selection; the platform wheel always shows one each. */
    public void setOffset(int offset) {
    }

    /** The numbers start, start + step, ... up to end. */
    public void setRange(int start, int end, int step) {
        items.clear();
        for (int i = start; i <= end; i += step) {
            items.add(i);
        }
    }

    /** Starts on this number; one not in the range starts on the first. */
    public void setSelectedItem(int item) {
        selectedItem = item;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnNumberPickListener(OnNumberPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final android.widget.NumberPicker wheel = new android.widget.NumberPicker(activity);
        String[] shown = new String[Math.max(items.size(), 1)];
        for (int i = 0; i < items.size(); i++) {
            shown[i] = String.valueOf(items.get(i));
        }
        if (items.isEmpty()) {
            shown[0] = "";
        }
        wheel.setDisplayedValues(shown);
        wheel.setMinValue(0);
        wheel.setMaxValue(shown.length - 1);
        wheel.setValue(Math.max(items.indexOf(selectedItem), 0));
        wheel.setWrapSelectorWheel(!cycleDisable);
        wheel.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // setSelectionDividerHeight exists only from Android 10 (API 29), so on older devices the
        // divider stays shown after setDividerVisible(false), unlike the AndroidPicker wheel,
        // which hides it.
        if (!dividerVisible && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setSelectionDividerHeight(0);
        }

        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        row.addView(wheel);
        if (label != null) {
            TextView labelView = new TextView(activity);
            labelView.setText(label);
            labelView.setPadding(24, 0, 0, 0);
            row.addView(labelView);
        }
        new AlertDialog.Builder(activity)
                .setView(row)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    int index = wheel.getValue();
                    if (listener != null && index < items.size()) {
                        listener.onNumberPicked(index, items.get(index));
                    }
                })
                .show();
    }

    public interface OnNumberPickListener {
        /** index is 0-based in the range. */
        void onNumberPicked(int index, Number item);
    }
}
