/*
 * A Toolbar whose content is an inflated custom layout holding a round avatar, notice and download
 * icons with badges, a title and a search box. Every constructor ends in initView, which inflates
 * the layout once and caches its child views, so the setters that follow can use those fields.
 * setToolbarTitle switches between a search-box header for page 0 and titled headers for pages 1
 * to 3, while the remaining methods set the avatar, hint text, badge counts and click listeners on
 * the cached views.
 */
package com.syvinix.quanxiaworld.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.util.ImageUtil;
import com.makeramen.roundedimageview.RoundedImageView;

public class SearchToolbar extends Toolbar {
    private RoundedImageView headView;
    private BGABadgeImageView noticeView;
    private BGABadgeImageView downloadView;
    private TextView mTitleView;
    private TextView mSearchView;
    private RelativeLayout searchArea;
    /**
     * Inflated root; its null check in initView stops the layout from being inflated and added
     * twice.
     */
    private View view;


    public SearchToolbar(Context context) {
        this(context, null);
    }

    public SearchToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView runs right after the super constructor, so the child fields are set before any
     * setter can be called.
     */
    public SearchToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        // The Toolbar's start and end content insets, in pixels, applied to the added layout.
        this.setContentInsetsRelative(10, 10);
    }

    private void initView() {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.custom_toolbar_search, null);
            headView = view.findViewById(R.id.tool_search_head);
            noticeView = view.findViewById(R.id.tool_search_notice);
            downloadView = view.findViewById(R.id.tool_search_download);
            mTitleView = view.findViewById(R.id.tool_search_title);
            mSearchView = view.findViewById(R.id.tool_search_text);
            searchArea = view.findViewById(R.id.tool_search_area);
            // The layout spans the toolbar's width with its height set by its content, centred
            // horizontally.
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            addView(view, layoutParams);
        }
    }

    /**
     * position is a page index 0 to 3; any other value leaves every view as it was. INVISIBLE
     * keeps an icon's space so the title stays in place, while GONE removes the view from layout.
     */
    public void setToolbarTitle(int position) {
        switch (position) {
            // Page 0 is the only one showing the search area instead of a title, so the title text
            // is not set here.
            case 0:
                mTitleView.setVisibility(View.GONE);
                searchArea.setVisibility(View.VISIBLE);
                noticeView.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.VISIBLE);
                headView.setVisibility(View.VISIBLE);
                break;
            case 1:
                mTitleView.setText(R.string.member);
                mTitleView.setVisibility(View.VISIBLE);
                searchArea.setVisibility(View.GONE);
                noticeView.setVisibility(View.INVISIBLE);
                downloadView.setVisibility(View.INVISIBLE);
                headView.setVisibility(View.VISIBLE);
                break;
            case 2:
                mTitleView.setText(R.string.discovery);
                mTitleView.setVisibility(View.VISIBLE);
                searchArea.setVisibility(View.GONE);
                noticeView.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.VISIBLE);
                headView.setVisibility(View.VISIBLE);
                break;
            // Page 3 hides the download icon and the avatar but keeps the notice icon.
            case 3:
                mTitleView.setText(R.string.my);
                mTitleView.setVisibility(View.VISIBLE);
                searchArea.setVisibility(View.GONE);
                noticeView.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.INVISIBLE);
                headView.setVisibility(View.INVISIBLE);
            default:
                break;
        }

    }

    /**
     * Loading is handed to ImageUtil with the user id; this class does no image work itself.
     */
    public void setLeftImage(String uid) {
        ImageUtil.setUserHeadImage(headView, uid);
    }

    public void setSearchHint(String hint) {
        mSearchView.setText(hint);
    }

    /**
     * Any count above zero is shown as its decimal text, so 12 shows "12"; zero or a negative
     * count hides the badge.
     */
    public void setNoticeUnreadNum(long unreadNum) {
        if (unreadNum > 0) {
            noticeView.showTextBadge(String.valueOf(unreadNum));
        } else {
            noticeView.hiddenBadge();
        }
    }

    /**
     * Same rule as the notice badge: a positive count is shown, anything else hides it.
     */
    public void setDownloadNum(long downloadNum) {
        if (downloadNum > 0) {
            downloadView.showTextBadge(String.valueOf(downloadNum));
        } else {
            downloadView.hiddenBadge();
        }
    }

    public void setLeftListener(OnClickListener listener) {
        headView.setOnClickListener(listener);
    }

    public void setRightNoticeListener(OnClickListener listener) {
        noticeView.setOnClickListener(listener);
    }

    public void setRightDownloadListener(OnClickListener listener) {
        downloadView.setOnClickListener(listener);
    }

    /**
     * The listener goes on the search text view, not on the surrounding search area.
     */
    public void setSearchListener(OnClickListener listener) {
        mSearchView.setOnClickListener(listener);
    }
}
