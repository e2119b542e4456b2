/*
 * A horizontal menu row, inflated from custom_menu, that shows an icon, a name, an optional hint
 * and a trailing arrow. The icon, name, hint and arrow visibility are read from XML attributes at
 * construction. Public setters change the hint, icon and name later.
 */
package com.syvinix.quanxiaworld.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvinix.quanxiaworld.R;

public class CustomMenu extends LinearLayout {

    private ImageView menuIcon;
    private TextView menuName;
    private TextView menuHint;
    private ImageView menuMore;

    public CustomMenu(Context context) {
        this(context, null);
    }

    public CustomMenu(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);

        // Attaching to this view makes the layout's children part of this row, which the
        // findViewById calls below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.custom_menu, this, true);

        menuIcon = findViewById(R.id.menu_icon);
        menuName = findViewById(R.id.menu_name);
        menuHint = findViewById(R.id.menu_hint);
        menuMore = findViewById(R.id.menu_more);
        // The arrow image is set in code, whatever the layout itself specifies.
        menuMore.setImageResource(R.drawable.back_right);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomMenu);

        if (typedArray == null) {
            return;
        }

        // A value of 0 means no icon was given, and the layout's image stays.
        int icon = typedArray.getResourceId(R.styleable.CustomMenu_menuIcon, 0);
        if (icon != 0) {
            menuIcon.setImageResource(icon);
        }

        // The name may be a literal string or a string resource; getString is tried first, and the
        // resource id is used only when that yields nothing.
        String name = typedArray.getString(R.styleable.CustomMenu_menuName);

        if (!TextUtils.isEmpty(name)) {
            menuName.setText(name);
        } else {
            int nameId = typedArray.getResourceId(R.styleable.CustomMenu_menuName, 0);
            if (nameId != 0) {
                menuName.setText(nameId);
            }
        }

        String hint = typedArray.getString(R.styleable.CustomMenu_menuHint);

        // The hint is made visible only when the attribute yields text; otherwise it keeps the
        // layout's visibility.
        if (!TextUtils.isEmpty(hint)) {
            menuHint.setVisibility(VISIBLE);
            menuHint.setText(hint);
        } else {
            int hintId = typedArray.getResourceId(R.styleable.CustomMenu_menuHint, 0);
            if (hintId != 0) {
                menuHint.setVisibility(VISIBLE);
                menuHint.setText(hintId);
            }
        }

        // The arrow shows by default; hiding it uses INVISIBLE, so it keeps its space and the
        // other views do not shift.
        boolean isShowMore = typedArray.getBoolean(R.styleable.CustomMenu_menuShowMore, true);

        if (isShowMore) {
            menuMore.setVisibility(VISIBLE);
        } else {
            menuMore.setVisibility(INVISIBLE);
        }

        // Returns the attribute array to the system; it must not be read after this.
        typedArray.recycle();

    }

    public void setHintText(String text) {

        // Setting text always reveals the hint, even after setHintVisibility(false).
        if (menuHint.getVisibility() != VISIBLE) {
            menuHint.setVisibility(VISIBLE);
        }

        menuHint.setText(text);
    }

    public void setHintVisibility(boolean visible) {

        if (visible) {
            menuHint.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the hint's space in the row.
            menuHint.setVisibility(INVISIBLE);
        }

    }

    public String getHintText() {
        return menuHint.getText().toString();
    }

    public void setIconImage(@DrawableRes int id) {
        menuIcon.setImageResource(id);
    }

    public void setNameText(String name) {
        menuName.setText(name);
    }
}
