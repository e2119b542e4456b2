/* Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base): written for this app's calls. */
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over mData with, in this order, one header row (a vertical layout holding
 * every header view), the data rows and a load-more footer. While the data is empty and an empty
 * view is set, the empty view is the only row. Positions given to callers are data indexes.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /** openLoadAnimation: rows fade in. */
    public static final int ALPHAIN = 1;
    /** openLoadAnimation: rows slide in from below. */
    private static final int SLIDEIN_BOTTOM = 3;

    private static final int HEADER_VIEW = 0x111;
    private static final int LOADING_VIEW = 0x222;
    private static final int EMPTY_VIEW = 0x555;
    private static final Object FOOTER_PAYLOAD = new Object();

    protected Context mContext;
    protected List<T> mData;
    private final int mLayoutResId;

    private LinearLayout mHeaderLayout;
    private FrameLayout mEmptyLayout;
    private LoadMoreView mLoadMoreView = new DefaultLoadMoreView();
    private RequestLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnable;
    private boolean mNextLoadEnable = true;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private int mAnimationType;
    private int mLastAnimatedPosition = -1;

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    /** The given list becomes mData; null means a new empty list. */
    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    /** Binds one data row. */
    protected abstract void convert(K helper, T item);

    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    // ---- data ----

    public List<T> getData() {
        return mData;
    }

    /** The item at a data index, or null out of range. */
    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Keeps the given list as mData (null: a new empty one) and re-opens load-more. */
    public void setNewData(@Nullable List<T> data) {
        // The library also turns load-more back on here when a listener is set. This stub leaves
        // mLoadMoreEnable as it was, so a footer switched off by setEnableLoadMore(false) stays
        // away after new data.
        mData = data == null ? new ArrayList<T>() : data;
        mNextLoadEnable = true;
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        mLastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public void addData(@Nullable Collection<? extends T> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }
        boolean wasEmpty = mData.isEmpty();
        mData.addAll(newData);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(getHeaderLayoutCount() + mData.size() - newData.size(), newData.size());
        }
    }

    public void addData(T item) {
        boolean wasEmpty = mData.isEmpty();
        mData.add(item);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(getHeaderLayoutCount() + mData.size() - 1);
        }
    }

    /** Removes the item at a data index. */
    public void remove(int position) {
        mData.remove(position);
        if (mData.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(getHeaderLayoutCount() + position);
        }
    }

    // ---- header and empty view ----

    public void addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderLayout.addView(header);
        notifyDataSetChanged();
    }

    /** Replaces the first header view, or adds it when there is none. */
    public void setHeaderView(View header) {
        if (mHeaderLayout == null || mHeaderLayout.getChildCount() == 0) {
            addHeaderView(header);
        } else {
            mHeaderLayout.removeViewAt(0);
            mHeaderLayout.addView(header, 0);
        }
    }

    /** Shown alone while the data is empty; fills the list unless the view has its own size. */
    public void setEmptyView(View emptyView) {
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
        }
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams own = emptyView.getLayoutParams();
        if (own != null) {
            params.width = own.width;
            params.height = own.height;
        }
        mEmptyLayout.setLayoutParams(params);
        mEmptyLayout.removeAllViews();
        mEmptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    private boolean isEmptyShown() {
        return mEmptyLayout != null && mEmptyLayout.getChildCount() > 0 && mData.isEmpty();
    }

    private int getHeaderLayoutCount() {
        return mHeaderLayout != null && mHeaderLayout.getChildCount() > 0 ? 1 : 0;
    }

    // ---- load more ----

    /** The footer appears once data is there; binding it in the default state asks for more. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        // The RecyclerView argument is ignored here; the library keeps it as the adapter's
        // RecyclerView when none is set yet.
        mLoadMoreListener = listener;
        mLoadMoreEnable = true;
        mNextLoadEnable = true;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
    }

    public void setEnableLoadMore(boolean enable) {
        int before = getLoadMoreViewCount();
        mLoadMoreEnable = enable;
        int after = getLoadMoreViewCount();
        if (before == 1 && after == 0) {
            notifyItemRemoved(getFooterPosition());
        } else if (before == 0 && after == 1) {
            mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
            notifyItemInserted(getFooterPosition());
        }
    }

    /** Ready for the next page. */
    public void loadMoreComplete() {
        if (getLoadMoreViewCount() == 0 || !mNextLoadEnable) {
            return;
        }
        setFooterStatus(LoadMoreView.STATUS_DEFAULT);
    }

    /** The footer shows the failed view; a tap on it asks again. */
    public void loadMoreFail() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        setFooterStatus(LoadMoreView.STATUS_FAIL);
    }

    /** No more data: the footer shows the end view, or goes away when gone is true. */
    public void loadMoreEnd(boolean gone) {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mNextLoadEnable = false;
        mLoadMoreView.setLoadMoreEndGone(gone);
        if (gone) {
            notifyItemRemoved(getFooterPosition());
        } else {
            setFooterStatus(LoadMoreView.STATUS_END);
        }
    }

    private void setFooterStatus(int status) {
        mLoadMoreView.setLoadMoreStatus(status);
        notifyItemChanged(getFooterPosition(), FOOTER_PAYLOAD);
    }

    private int getLoadMoreViewCount() {
        boolean shown = mNextLoadEnable || !mLoadMoreView.isLoadEndGone();
        return mLoadMoreListener != null && mLoadMoreEnable && shown && !mData.isEmpty() ? 1 : 0;
    }

    private int getFooterPosition() {
        return getHeaderLayoutCount() + mData.size();
    }

    /** Marks the footer as loading and asks the listener after the current layout pass. */
    private void requestLoadMore(View footer) {
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
        mLoadMoreView.convert(footer);
        final RequestLoadMoreListener listener = mLoadMoreListener;
        footer.post(() -> {
            if (listener == mLoadMoreListener && mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_LOADING) {
                listener.onLoadMoreRequested();
            }
        });
    }

    // ---- listeners and animation ----

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    /** ALPHAIN fades rows in, 3 slides them in from below; each row is animated once. */
    public void openLoadAnimation(int animationType) {
        mAnimationType = animationType;
    }

    void onChildClick(BaseViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        if (mOnItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
            mOnItemChildClickListener.onItemChildClick(this, view, position - getHeaderLayoutCount());
        }
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        if (isEmptyShown()) {
            return 1;
        }
        return getHeaderLayoutCount() + mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShown()) {
            return EMPTY_VIEW;
        }
        int index = position - getHeaderLayoutCount();
        if (index < 0) {
            return HEADER_VIEW;
        }
        return index < mData.size() ? getDefItemViewType(index) : LOADING_VIEW;
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        switch (viewType) {
            case HEADER_VIEW:
                return createBaseViewHolder(mHeaderLayout);
            case EMPTY_VIEW:
                return createBaseViewHolder(mEmptyLayout);
            case LOADING_VIEW:
                View footer = mLoadMoreView.createView(parent);
                footer.setOnClickListener(v -> {
                    if (mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_FAIL) {
                        requestLoadMore(v);
                    }
                });
                return createBaseViewHolder(footer);
            default:
                return createBaseViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final K holder, int position) {
        holder.adapter = this;
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case EMPTY_VIEW:
                return;
            case LOADING_VIEW:
                if (mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_DEFAULT) {
                    requestLoadMore(holder.itemView);
                }
                mLoadMoreView.convert(holder.itemView);
                return;
            default:
                if (mOnItemClickListener != null) {
                    holder.itemView.setOnClickListener(v -> {
                        int p = holder.getAdapterPosition();
                        if (mOnItemClickListener != null && p != RecyclerView.NO_POSITION) {
                            mOnItemClickListener.onItemClick(this, v, p - getHeaderLayoutCount());
                        }
                    });
                }
                if (mOnItemLongClickListener != null) {
                    holder.itemView.setOnLongClickListener(v -> {
                        int p = holder.getAdapterPosition();
                        return mOnItemLongClickListener != null && p != RecyclerView.NO_POSITION
                                && mOnItemLongClickListener.onItemLongClick(this, v, p - getHeaderLayoutCount());
                    });
                }
                convert(holder, mData.get(position - getHeaderLayoutCount()));
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mContext = recyclerView.getContext();
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Header, empty view and footer take a whole line.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return type == HEADER_VIEW || type == EMPTY_VIEW || type == LOADING_VIEW ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull K holder) {
        // Header, empty and footer rows only skip the animation here. The library also makes them
        // span the full width under a StaggeredGridLayoutManager.
        int type = holder.getItemViewType();
        if (mAnimationType == 0 || type == HEADER_VIEW || type == EMPTY_VIEW || type == LOADING_VIEW
                || holder.getLayoutPosition() <= mLastAnimatedPosition) {
            return;
        }
        mLastAnimatedPosition = holder.getLayoutPosition();
        View view = holder.itemView;
        // Every nonzero type other than 3 fades in here. The library scales rows in for 2 and
        // slides them in from the left or right for 4 and 5.
        if (mAnimationType == SLIDEIN_BOTTOM) {
            view.setTranslationY(view.getMeasuredHeight());
            view.animate().translationY(0).setDuration(300).start();
        } else {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(300).start();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    /** Footer used when no LoadMoreView is set: three centred texts made in code. */
    private static class DefaultLoadMoreView extends LoadMoreView {
        private final int loadingId = View.generateViewId();
        private final int failId = View.generateViewId();
        private final int endId = View.generateViewId();

        @Override
        public View createView(ViewGroup parent) {
            FrameLayout footer = new FrameLayout(parent.getContext());
            int height = Math.round(48 * parent.getResources().getDisplayMetrics().density);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            addText(footer, loadingId, "正在加载…");
            addText(footer, failId, "加载失败，点击重试");
            addText(footer, endId, "没有更多了");
            return footer;
        }

        private void addText(FrameLayout footer, int id, String text) {
            TextView view = new TextView(footer.getContext());
            view.setId(id);
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setVisibility(View.GONE);
            footer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        protected int getLayoutId() {
            // The library's default footer is inflated from a layout of its own. This one has no
            // layout, and createView builds its three texts in code.
            return 0;
        }

        @Override
        protected int getLoadingViewId() {
            return loadingId;
        }

        @Override
        protected int getLoadFailViewId() {
            return failId;
        }

        @Override
        protected int getLoadEndViewId() {
            return endId;
        }
    }
}
