/*
 * Searches resources, posts or users, chosen by the type extra; in resource mode it shows
 * recommended keywords until results arrive. Text from the keyboard's search key, the operate
 * button or a tapped keyword all go through search. search checks the length, stores the keyword
 * and calls one of three request methods. Page 0 replaces the results, and onLoadMoreRequested
 * appends later pages using the stored keyword and currentPage. setResultListVisible switches
 * between the keyword list and the results. initResultAdapter creates only the adapter that
 * matches type, so the type-specific methods assume type does not change.
 */
package com.syvinix.quanxiaworld.ui.home;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.PostAdapter;
import com.syvinix.quanxiaworld.adapter.ResourceAdapter;
import com.syvinix.quanxiaworld.adapter.UsersAdapter;
import com.syvinix.quanxiaworld.bean.wrapper.FollowListWrapper;
import com.syvinix.quanxiaworld.bean.wrapper.PostListWrapper;
import com.syvinix.quanxiaworld.bean.wrapper.ResourceListWrapper;
import com.syvinix.quanxiaworld.service.APIBusiness;
import com.syvinix.quanxiaworld.service.APIPost;
import com.syvinix.quanxiaworld.service.APIResource;
import com.syvinix.quanxiaworld.service.APIUser;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_search)
public class SearchActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * These values select the hint, the adapter and the API called; any other type value falls
     * into the user branches.
     */
    public static final int SEARCH_TYPE_RESOURCE = 0;
    public static final int SEARCH_TYPE_POST = 1;
    public static final int SEARCH_TYPE_USER = 2;
    @ViewById(R.id.to_search_user)
    TextView toSearchUserLabel;
    @ViewById(R.id.tool_search)
    EditText searchText;
    @ViewById(R.id.search_label)
    TextView searchLabel;
    @ViewById(R.id.delete_input)
    ImageView deleteText;
    @ViewById(R.id.operate)
    TextView operate;
    @ViewById(R.id.search_history_list)
    RecyclerView labelList;
    @ViewById(R.id.search_result_list)
    RecyclerView resultList;
    /**
     * Unset extras leave type at 0, which is resource search.
     */
    @Extra
    int type;
    /**
     * Passed only to searchPost, to limit post search to one section.
     */
    @Extra
    String sectionId = "";
    private ResourceAdapter resourceAdapter;
    private PostAdapter postAdapter;
    private UsersAdapter usersAdapter;
    private SearchLabelAdapter searchLabelAdapter;
    /**
     * Last page index returned by the server for the current keyword; onLoadMoreRequested asks for
     * the next one.
     */
    private int currentPage = 0;
    /**
     * Keyword of the last accepted search, reused by load-more even if the field has been edited
     * since.
     */
    private String keyword = "";

    @AfterViews
    public void setUpViews() {

        searchText.setHint(type == SEARCH_TYPE_RESOURCE ? " 搜索资源" :
                (type == SEARCH_TYPE_POST ? " 搜索帖子" : "搜索用户"));
        initResultAdapter();
        setSearchAction();
        // The recommended keywords and the shortcut to user search appear only in resource mode.
        if (type == SEARCH_TYPE_RESOURCE) {
            initLabelAdapter();
            toSearchUserLabel.setVisibility(View.VISIBLE);
        }
    }

    public void initLabelAdapter() {
        searchLabelAdapter = new SearchLabelAdapter();
        // Keywords are laid out three per row.
        labelList.setLayoutManager(new GridLayoutManager(this, 3));
        labelList.setAdapter(searchLabelAdapter);
        searchLabelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                String text = searchLabelAdapter.getItem(position);
                // setText fires afterTextChanged, which switches the operate button to search; the
                // cursor is then moved to the end of the text.
                searchText.setText(text);
                searchText.setSelection(text != null ? text.length() : 0);
                search(text, 0);
            }
        });
        // Keywords arrive asynchronously, and the grid stays empty until the response fills it.
        APIBusiness.getInstance().getSearchKeywords(new BaseObserver<List<String>>() {
            @Override
            public void onNext(List<String> keywords) {
                searchLabelAdapter.setNewData(keywords);
            }
        });

        searchLabel.setText(R.string.recommend_search);
    }

    private void initResultAdapter() {
        // A single empty view serves whichever adapter is created below.
        TextView emptyView = new TextView(this);
        emptyView.setText("没有符合条件的结果");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(0, ConvertUtils.dp2px(50), 0, 0);
        resultList.setLayoutManager(new WrappedLinearLayoutManager(this));
        resultList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.colorSeparate).size(ConvertUtils.dp2px(1)).margin(ConvertUtils.dp2px(10), ConvertUtils.dp2px(10)).build());
        // Exactly one adapter is built, and the other two stay null; setResultListVisible and
        // onDestroy tell the modes apart by this.
        if (type == SEARCH_TYPE_RESOURCE) {
            resourceAdapter = new ResourceAdapter(this, false, true);
            resourceAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
            resourceAdapter.setEmptyView(emptyView);
            resourceAdapter.setOnLoadMoreListener(this, resultList);
            resultList.setAdapter(resourceAdapter);
        } else if (type == SEARCH_TYPE_POST) {
            postAdapter = new PostAdapter();
            postAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
            postAdapter.setEmptyView(emptyView);
            postAdapter.setOnLoadMoreListener(this, resultList);
            resultList.setAdapter(postAdapter);
        } else {
            usersAdapter = new UsersAdapter();
            usersAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
            usersAdapter.setEmptyView(emptyView);
            usersAdapter.setOnLoadMoreListener(this, resultList);
            resultList.setAdapter(usersAdapter);
        }
    }

    private void setSearchAction() {
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a search. Returning false lets the
                // editor go on with its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchText.getText().toString(), 0);
                }
                return false;
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only text counts as empty: results are hidden and cleared, and the
                // button turns into back.
                if (editable.toString().trim().length() == 0) {
                    setResultListVisible(false);
                    deleteText.setVisibility(View.GONE);
                    operate.setText(R.string.back);
                } else {
                    deleteText.setVisibility(View.VISIBLE);
                    operate.setText(R.string.search);
                }
            }
        });
    }

    public void search(String text, int page) {
        // Null or empty text is ignored silently. A single character such as "a" only shows a
        // toast, while "ab" goes on to the search.
        if (TextUtils.isEmpty(text)) return;
        if (text.length() < 2)
            ToastUtils.showShort("关键字必须多于两个字符");
        else {
            // keyword is updated only when a search is actually sent.
            keyword = text;
            if (type == SEARCH_TYPE_RESOURCE) {
                searchResource(text, page);
            } else if (type == SEARCH_TYPE_POST) {
                searchPost(text, page);
            } else {
                searchUser(text, page);
            }
        }
    }

    private void searchResource(String key, final int page) {
        // Page 0 marks a new search, which replaces the results; any other page appends to them.
        final boolean first = page == 0;
        APIResource.getInstance().searchResource(key, page, new BaseObserver<ResourceListWrapper>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                if (first) {
                    KeyboardUtils.hideSoftInput(SearchActivity.this);
                    // A new search re-enables load-more, which a previous search may have ended,
                    // and resets the page counter.
                    resourceAdapter.setEnableLoadMore(true);
                    currentPage = 0;
                }
            }

            @Override
            public void onNext(ResourceListWrapper listWrapper) {
                currentPage = listWrapper.getCurrentPage();
                if (first) {
                    // The old results are cleared before the first page is set.
                    resourceAdapter.reCreate();
                    resourceAdapter.setNewData(listWrapper.getResources());
                } else
                    resourceAdapter.addData(listWrapper.getResources());
                // Example: currentPage 0 with totalPage 1 gives 1 >= 1, so load-more ends after
                // the first page; a totalPage of 0 ends it as well.
                if (listWrapper.getCurrentPage() + 1 >= listWrapper.getTotalPage())
                    resourceAdapter.loadMoreEnd(true);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (first) {
                    // errMsg is the field inherited from BaseObserver, used as the prefix of the
                    // failure toast.
                    ToastUtils.showShort(errMsg + "搜索失败");
                    setResultListVisible(true);
                } else {
                    resourceAdapter.loadMoreFail();
                    ToastUtils.showShort(errMsg + "加载失败");
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // The results list replaces the keyword list only once the first page has
                // completed.
                if (first)
                    setResultListVisible(true);
                else
                    resourceAdapter.loadMoreComplete();
            }

        });
    }

    /**
     * Mirrors searchResource for posts, but limited by sectionId and without a reCreate before the
     * first page is set.
     */
    private void searchPost(final String key, final int page) {
        final boolean first = page == 0;
        APIPost.getInstance().searchPost(sectionId, key, page, new BaseObserver<PostListWrapper>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                if (first) {
                    KeyboardUtils.hideSoftInput(SearchActivity.this);
                    postAdapter.setEnableLoadMore(true);
                    currentPage = 0;
                }
            }

            @Override
            public void onNext(PostListWrapper listWrapper) {
                currentPage = listWrapper.getCurrentPage();
                if (first) {
                    postAdapter.setNewData(listWrapper.getPosts());
                } else
                    postAdapter.addData(listWrapper.getPosts());
                if (listWrapper.getCurrentPage() + 1 >= listWrapper.getTotalPage())
                    postAdapter.loadMoreEnd(true);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (first) {
                    ToastUtils.showShort(errMsg + "搜索失败");
                    setResultListVisible(true);
                } else {
                    postAdapter.loadMoreFail();
                    ToastUtils.showShort(errMsg + "加载失败");
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (first)
                    setResultListVisible(true);
                else
                    postAdapter.loadMoreComplete();
            }
        });
    }

    /**
     * Mirrors searchResource for users, filling usersAdapter with getUsers.
     */
    private void searchUser(final String key, final int page) {
        final boolean first = page == 0;
        APIUser.getInstance().searchUser(key, page, new BaseObserver<FollowListWrapper>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                if (first) {
                    KeyboardUtils.hideSoftInput(SearchActivity.this);
                    usersAdapter.setEnableLoadMore(true);
                    currentPage = 0;
                }
            }

            @Override
            public void onNext(FollowListWrapper listWrapper) {
                currentPage = listWrapper.getCurrentPage();
                if (first)
                    usersAdapter.setNewData(listWrapper.getUsers());
                else
                    usersAdapter.addData(listWrapper.getUsers());
                if (listWrapper.getCurrentPage() + 1 >= listWrapper.getTotalPage())
                    usersAdapter.loadMoreEnd(true);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (first) {
                    ToastUtils.showShort(errMsg + "搜索失败");
                    setResultListVisible(true);
                } else {
                    usersAdapter.loadMoreFail();
                    ToastUtils.showShort(errMsg + "加载失败");
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (first)
                    setResultListVisible(true);
                else
                    usersAdapter.loadMoreComplete();

            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        // Going through search repeats the length check and the type dispatch, and a non-zero page
        // makes the callbacks append.
        search(keyword, currentPage + 1);
    }

    private void setResultListVisible(boolean visible) {
        // When results are hidden, the heading reads "推荐搜索" in resource mode and is blank in the
        // other modes.
        searchLabel.setText(visible ? "搜索结果" : (type == SEARCH_TYPE_RESOURCE ? "推荐搜索" : ""));
        labelList.setVisibility(visible ? View.GONE : View.VISIBLE);
        resultList.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) { //从有搜索结果的界面切到无搜索结果的界面，则需要清空列表
            // Only the adapter created for this type is non-null, so exactly one branch clears its
            // list.
            if (resourceAdapter != null)
                resourceAdapter.reCreate();
            else if (postAdapter != null)
                postAdapter.setNewData(null);
            else if (usersAdapter != null)
                usersAdapter.setNewData(null);
        }
    }

    @Click(R.id.delete_input)
    public void deleteInput() {
        // Clearing the text also fires the watcher, which hides the results and sets the button
        // back to back.
        searchText.setText("");
        deleteText.setVisibility(View.GONE);
    }

    @Click(R.id.operate)
    public void operate() {
        // The button's text, kept in step by the text watcher, decides whether it searches or
        // closes the screen.
        if (operate.getText().equals(getString(R.string.search))) {  // 搜索
            search(searchText.getText().toString(), 0);
        } else {
            finish();
        }
    }

    @Click(R.id.to_search_user)
    public void toSearchUser() {
        // User search opens as a new instance of this screen with type set to user, and only after
        // the login check passes.
        if (VerifyUtil.checkLogin(this))
            SearchActivity_.intent(this).type(SEARCH_TYPE_USER).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the resource adapter gets destroy; the post and user adapters have no teardown
        // here.
        if (resourceAdapter != null)
            resourceAdapter.destroy();
    }

    /**
     * Binds each keyword string to one text view in the recommendation grid.
     */
    private class SearchLabelAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        SearchLabelAdapter() {
            super(R.layout.item_search_label);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.search_label_item, item);
        }
    }
}
