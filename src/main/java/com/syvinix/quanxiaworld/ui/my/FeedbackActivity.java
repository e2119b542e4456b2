/*
 * Collects free-text feedback and submits it through APIBusiness from the title bar's action
 * button. Empty input only shows a hint toast. Otherwise a loading indicator appears when the
 * request is subscribed, and the activity closes when the request completes.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.ToastUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.service.APIBusiness;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;

import io.reactivex.disposables.Disposable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_feedback)
public class FeedbackActivity extends BaseActivity {

    @ViewById(R.id.feedback_input)
    EditText feedbackView;

    @AfterViews
    public void setUpViews() {
        setTitleBarWithHint("意见反馈", "提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = feedbackView.getText().toString();
                if (TextUtils.isEmpty(text))
                    ToastUtils.showShort(R.string.input_tip);
                else {
                    // The constructor strings are the success and failure messages given to
                    // BaseObserver.
                    APIBusiness.getInstance().uploadAdvice(text, new BaseObserver<ResponseBean>("提交成功，感谢反馈", "上传失败") {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            // Runs after super.onSubscribe, so the loading indicator appears as
                            // soon as the request starts.
                            setLoading(FeedbackActivity.this, "上传中");
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // Only the completion path closes the screen. On failure the activity
                            // stays open with the typed text.
                            finish();
                        }
                    });
                }
            }
        });
    }
}
