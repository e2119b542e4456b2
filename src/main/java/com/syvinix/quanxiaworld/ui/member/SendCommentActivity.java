/*
 * Lets the user write a comment on a resource, or a reply to an existing comment, and submits it
 * through APIResource.addComment. Callers choose the mode through extras: a resource id and name
 * for a plain comment, or a resource id plus the target comment's id, nickname and text for a
 * reply. The title-bar action validates the text first, shows a loading state while the request
 * runs, and closes the screen when it completes.
 */
package com.syvinix.quanxiaworld.ui.member;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.service.APIResource;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.util.VerifyUtil;

import io.reactivex.disposables.Disposable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_comment_res)
public class SendCommentActivity extends BaseActivity {

    @ViewById(R.id.comment)
    EditText commentView;

    @ViewById(R.id.hint)
    TextView hintView;

    @ViewById(R.id.hint_title)
    TextView hintTitleView;

    @ViewById(R.id.hint_content)
    TextView hintContentView;

    @Extra
    String resId;

    @Extra
    String resName;

    @Extra
    String reCommentNickName;

    @Extra
    String reCommentId;

    @Extra
    String reComment;

    @AfterViews
    public void setUpViews() {
        setTitleBarWithHint("评论", "提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentView.getText().toString();
                // Text that fails VerifyUtil's format check is not sent, and the toast fills in
                // the allowed minimum and maximum lengths.
                if (!VerifyUtil.isCommentFormat(comment)) {
                    ToastUtils.showShort(R.string.input_error_hint, VerifyUtil.COMMENT_CONTENT_MIN, VerifyUtil.COMMENT_CONTENT_MAX);
                } else {
                    // reCommentId stays null for a plain comment, so the same call serves both
                    // modes.
                    APIResource.getInstance().addComment(resId, comment, reCommentId, new BaseObserver<ResponseBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            setLoading(SendCommentActivity.this, "评论中");
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // The screen closes only when the request completes, so on an error
                            // the typed text is kept.
                            finish();
                        }
                    });
                }
            }
        });
        initData();
    }

    private void initData() {
        // Caps typing at the maximum, so only the minimum and format rules can still fail at
        // submit.
        commentView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(VerifyUtil.COMMENT_CONTENT_MAX)});
        if (resId != null) {
            // Reply mode needs both the comment id and its text; if either is missing the layout
            // falls back to plain-comment mode, and hintContentView keeps the visibility the
            // layout gives it.
            if (reCommentId == null || reComment == null) {
                hintView.setText(R.string.comment);
                hintTitleView.setText(resName);
            } else {
                hintView.setText(R.string.reply);
                hintContentView.setVisibility(View.VISIBLE);
                hintContentView.setText(reComment);
                hintTitleView.setText(reCommentNickName);
            }
        }
    }
}
