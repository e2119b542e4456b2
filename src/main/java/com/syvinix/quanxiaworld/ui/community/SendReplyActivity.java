/*
 * Provides the screen for writing a reply, either to a whole post (postBean extra) or to one
 * existing reply (replyBean extra). setUpViews wires the submit action first, then sets up the
 * image strip, the emoji and camera panels, and the quoted text above the input. On submit the
 * text is checked and sent together with the file paths held by imageAdapter. onActivityResult
 * adds the user's picture picks to that adapter. A finished send returns RESULT_OK with a
 * "sendReplySuccess" flag after a one-second delay.
 */
package com.syvinix.quanxiaworld.ui.community;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.MultiImageAdapter;
import com.syvinix.quanxiaworld.bean.PostBean;
import com.syvinix.quanxiaworld.bean.ReplyBean;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.service.APIPost;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.util.RichTextUtils;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;
import com.syvinix.quanxiaworld.widget.emojiView.EmojiLayout;
import com.syvinix.quanxiaworld.widget.emojiView.EmojiPanelControl;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_send_reply)
public class SendReplyActivity extends BaseActivity {

    @ViewById(R.id.reply_emotion_area)
    EmojiLayout emojiLayout;
    @ViewById(R.id.cameraLayout)
    View cameraLayout;
    @ViewById(R.id.hint)
    TextView hintView;
    @ViewById(R.id.reply_input)
    EditText replyInputView;
    @ViewById(R.id.hint_nickname)
    TextView hintNicknameView;
    @ViewById(R.id.hint_content)
    TextView hintContentView;
    @ViewById(R.id.picture_list)
    RecyclerView pictureList;
    /**
     * Set when answering another reply. It then takes priority for the quoted text and supplies
     * the reply id sent with the request.
     */
    @Extra
    ReplyBean replyBean;
    /**
     * Set when commenting on the post itself. When present, its id is used as the post id even if
     * replyBean is also given.
     */
    @Extra
    PostBean postBean;

    /**
     * Created in initAdapter and read only at submit time, for the file paths of the picked
     * images.
     */
    MultiImageAdapter imageAdapter;

    @AfterViews
    public void setUpViews() {
        setTitleBarWithHint("评论帖子", "提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = replyInputView.getText().toString();
                // Text that fails the check shows the error toast with the allowed lengths and
                // sends nothing.
                if (VerifyUtil.isReplyFormat(content)) {
                    String postId;
                    // The post id comes from postBean first and from replyBean only when postBean
                    // is absent, so at least one of the two extras has to be supplied.
                    if (postBean != null) {
                        postId = postBean.getPostId();
                    } else {
                        postId = replyBean.getPostId();
                    }
                    // The post id fills both of the first two arguments. The reply id is an empty
                    // string when the comment is on the post itself.
                    APIPost.getInstance().sendReply(
                            postId, postId, replyBean == null ? "" : replyBean.getReplyId(), content,
                            imageAdapter.getFilePaths(), new BaseObserver<ResponseBean>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    super.onSubscribe(d);
                                    // Opens the loading dialog as soon as the request is
                                    // subscribed, with the sending, success and failure texts.
                                    setLoading(SendReplyActivity.this, "回复中",
                                            "评论成功", "评论失败");
                                }

                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    // Closing the dialog, setting the result and finishing happen
                                    // 1000 ms after completion. loadingDialog is checked first
                                    // because it may not exist.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            //延迟隐藏dialog
                                            if (loadingDialog != null) {
                                                loadingDialog.close();
                                            }
                                            setResult(RESULT_OK, new Intent().putExtra("sendReplySuccess", true));
                                            finish();
                                        }
                                    }, 1000);
                                }
                            });
                } else {
                    // The string resource is formatted with REPLY_CONTENT_MIN and
                    // REPLY_CONTENT_MAX as its two arguments.
                    ToastUtils.showShort(R.string.input_error_hint,
                            VerifyUtil.REPLY_CONTENT_MIN, VerifyUtil.REPLY_CONTENT_MAX);
                }
            }
        });
        initAdapter();
        initEmoji();
        initData();
    }

    private void initAdapter() {
        // Lays the picked images out in one horizontal strip.
        imageAdapter = new MultiImageAdapter(this);
        pictureList.setLayoutManager(new WrappedLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        pictureList.setAdapter(imageAdapter);
    }

    private void initEmoji() {
        // Only the reply input receives emoji, and each panel opens from its own hint view.
        EmojiPanelControl.with(this)
                .bindToEditText(replyInputView)
                .bindEmoji(findViewById(R.id.reply_emoji_hint), emojiLayout)
                .bindCamera(findViewById(R.id.reply_camera_hint), cameraLayout)
                .build();
    }

    private void initData() {
        // Stops the user from typing more than REPLY_CONTENT_MAX characters, so only
        // shorter-than-allowed text can fail on submit by length.
        replyInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(VerifyUtil.REPLY_CONTENT_MAX)});
        // replyBean is checked first, so with both extras the label, quoted content and nickname
        // all come from the reply. With neither extra, the hint views keep whatever the layout
        // gives them.
        if (replyBean != null) {
            hintView.setText(R.string.reply);
            RichTextUtils.setText(hintContentView, replyBean.getReplyContent());
            hintNicknameView.setText(replyBean.getReplierNickName());
        } else if (postBean != null) {
            hintView.setText(R.string.comment);
            RichTextUtils.setText(hintContentView, postBean.getContent());
            hintNicknameView.setText(postBean.getSenderName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picture-selector result updates the adapter. Other request codes and
        // cancelled picks are ignored.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            imageAdapter.setMediaData(selectList);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the emoji panel, then the camera panel, before it leaves the screen.
        if (emojiLayout.isShown()) {
            emojiLayout.setVisibility(View.GONE);
        }else if (cameraLayout.isShown()) {
            cameraLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

}
