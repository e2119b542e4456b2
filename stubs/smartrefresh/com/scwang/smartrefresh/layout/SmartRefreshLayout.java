/* Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): written for this app's calls. */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A layout around one content view. Pulling the content down past the header height (or
 * autoRefresh) shows a "refreshing" header and calls onRefresh; the header stays until
 * finishRefresh. Pulling up at the end of the content, or scrolling a RecyclerView in it to its
 * end, shows a footer and calls onLoadmore, unless there is no such listener or
 * setLoadmoreFinished(true) was called; the footer stays until finishLoadmore.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private final int headerHeight;
    private final int footerHeight;
    private final int touchSlop;
    private final LinearLayout header;
    private final ProgressBar headerProgress;
    private final TextView headerText;
    private final TextView footer;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableRefresh = true;
    private boolean loadmoreFinished;
    private boolean refreshing;
    private boolean loading;

    /** Vertical shift of the content: > 0 pulled down, < 0 pulled up. */
    private int offset;
    private ValueAnimator animator;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean dragDown;
    private RecyclerView observedList;

    /**
     * Only this two-argument constructor exists here, so the layout can only come from XML; the
     * library also has SmartRefreshLayout(Context) for creating it in code.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = Math.round(56 * density);
        footerHeight = Math.round(44 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The header and footer here are fixed built-in views with fixed texts, while the library
        // lets them be replaced, for example with setRefreshHeader and setRefreshFooter.
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(GONE);
        header.addView(headerProgress);
        headerText = new TextView(context);
        headerText.setTextColor(Color.GRAY);
        headerText.setPadding(Math.round(8 * density), 0, 0, 0);
        header.addView(headerText);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));

        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(Color.GRAY);
        footer.setBackgroundColor(0xEEF5F5F5);
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    public boolean isEnableRefresh() {
        return enableRefresh;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    /** Starts a refresh on the next main-loop turn, so it also works before the first layout. */
    public void autoRefresh() {
        // This returns nothing, while the library's autoRefresh returns a boolean that tells
        // whether the refresh was started.
        handler.post(() -> {
            if (enableRefresh && !refreshing) {
                startRefresh();
            }
        });
    }

    @Override
    public void finishRefresh() {
        finishRefresh(true);
    }

    @Override
    public void finishRefresh(boolean success) {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        headerProgress.setVisibility(GONE);
        headerText.setText(success ? "刷新完成" : "刷新失败");
        animateTo(0, 300);
    }

    @Override
    public void finishLoadmore() {
        finishLoadmore(true);
    }

    @Override
    public void finishLoadmore(boolean success) {
        if (!loading) {
            return;
        }
        loading = false;
        if (success) {
            footer.setVisibility(GONE);
        } else {
            footer.setText("加载失败");
            handler.postDelayed(() -> {
                if (!loading) {
                    footer.setVisibility(GONE);
                }
            }, 500);
        }
        animateTo(refreshing ? headerHeight : 0, 0);
    }

    @Override
    public void setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
    }

    private void startRefresh() {
        refreshing = true;
        headerProgress.setVisibility(VISIBLE);
        headerText.setText("正在刷新…");
        animateTo(headerHeight, 0);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private boolean canLoadmore() {
        return loadmoreListener != null && !loadmoreFinished && !loading && !refreshing;
    }

    private void startLoadmore() {
        loading = true;
        footer.setText("正在加载…");
        footer.setVisibility(VISIBLE);
        loadmoreListener.onLoadmore(this);
    }

    private void setOffset(int value) {
        offset = value;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(value);
        }
        header.setTranslationY(Math.max(value, 0));
    }

    private void animateTo(int target, long delay) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.setStartDelay(delay);
        animator.addUpdateListener(a -> setOffset((Integer) a.getAnimatedValue()));
        animator.start();
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    /** Whether a view under the point (in view's coordinates) can still scroll that way. */
    private static boolean canScroll(View view, float x, float y, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float px = x + group.getScrollX();
            float py = y + group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && px >= child.getX() && px < child.getX() + child.getWidth()
                        && py >= child.getY() && py < child.getY() + child.getHeight()
                        && canScroll(child, px - child.getX(), py - child.getY(), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return checkDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!checkDrag(ev) && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int pull = Math.round((ev.getY() - downY) / 2);
                if (dragDown) {
                    setOffset(Math.max(0, Math.min(pull, headerHeight * 3)));
                    headerText.setText(offset >= headerHeight ? "释放立即刷新" : "下拉刷新");
                } else {
                    setOffset(Math.min(0, Math.max(pull, -footerHeight * 2)));
                    footer.setVisibility(VISIBLE);
                    footer.setText(offset <= -footerHeight ? "释放立即加载" : "上拉加载更多");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= headerHeight) {
                    startRefresh();
                } else if (offset <= -footerHeight && canLoadmore()) {
                    startLoadmore();
                    animateTo(0, 0);
                } else {
                    if (!loading) {
                        footer.setVisibility(GONE);
                    }
                    animateTo(refreshing ? headerHeight : 0, 0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Tracks the gesture and tells whether this layout has taken it over. */
    private boolean checkDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                View content = getContent();
                if (!dragging && content != null && Math.abs(dy) > touchSlop) {
                    float x = downX - content.getX();
                    float y = downY - content.getY();
                    dragDown = dy > 0;
                    if (dragDown) {
                        dragging = enableRefresh && !refreshing && !loading && !canScroll(content, x, y, -1);
                    } else {
                        dragging = canLoadmore() && !canScroll(content, x, y, 1);
                    }
                    if (dragging && animator != null) {
                        animator.cancel();
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    // ---- load-more when a list reaches its end ----

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RecyclerView list = findList(getContent());
        if (list != null && list != observedList) {
            observedList = list;
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        handler.post(() -> {
                            if (canLoadmore()) {
                                startLoadmore();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.end();
        }
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    // ---- measure and layout ----

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        footer.bringToFront();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContent();
        int width = 0;
        int height = 0;
        if (content != null) {
            measureChildWithMargins(content, widthMeasureSpec, getPaddingLeft() + getPaddingRight(), heightMeasureSpec, getPaddingTop() + getPaddingBottom());
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            width = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + getPaddingLeft() + getPaddingRight();
            height = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + getPaddingTop() + getPaddingBottom();
        }
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        header.measure(exactWidth, MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        footer.measure(exactWidth, MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = getContent();
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        header.layout(0, -headerHeight, width, 0);
        footer.layout(0, height - footerHeight, width, height);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    /** Plain margin layout params. */
    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
