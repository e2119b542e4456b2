/*
 * Provides the screen for writing a new forum post or editing an existing one; an empty postID
 * extra means a new post. After the views are bound, setUpViews picks the texts for the mode and
 * wires the title-bar action that checks title and content. It then prepares the image strip and
 * the emoji and camera panels, and in edit mode loads the existing post into the fields. Pictures
 * chosen in the picture selector reach the shared imageAdapter through onActivityResult, and its
 * file paths are read only when the post is sent. A finished send returns RESULT_OK with a
 * "sendPostSuccess" flag to the caller.
 */
package com.syvinix.quanxiaworld.ui.community;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.ToastUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.MultiImageAdapter;
import com.syvinix.quanxiaworld.bean.PostBean;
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

@EActivity(R.layout.act_send_post)
public class SendPostActivity extends BaseActivity {

    @ViewById(R.id.emotion_area)
    EmojiLayout emojiLayout;
    @ViewById(R.id.cameraLayout)
    View cameraLayout;
    @ViewById(R.id.send_post_title)
    EditText titleText;
    @ViewById(R.id.send_post_content)
    EditText contentText;
    @ViewById(R.id.picture_list)
    RecyclerView pictureList;
    @Extra
    String sectionID, postID;

    /**
     * Created in initAdapter and used by initData, onActivityResult and sendOrUpdatePost, so
     * initAdapter has to run before any of them.
     */
    private MultiImageAdapter imageAdapter;
    /**
     * These three texts are set once in setUpViews according to the mode. The loading dialog shows
     * them while the send runs.
     */
    private String successHint;
    private String errorHint;
    private String sendingHint;

    @AfterViews
    public void setUpViews() {
        String barTitle;
        // A null or empty postID selects the new-post wording. Any other value switches every text
        // below to the edit wording and starts loading that post.
        if (TextUtils.isEmpty(postID)) {
            barTitle = "发帖";
            successHint = "发帖成功";
            errorHint = "发帖失败";
            sendingHint = "发帖中";
        } else {
            barTitle = "编辑帖子";
            successHint = "更新成功";
            errorHint = "更新失败";
            sendingHint = "更新中";
        }
        setTitleBarWithHint(barTitle, "发表", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleText.getText().toString();
                String content = contentText.getText().toString();
                // The title is checked before the content, so a form where both fail only reports
                // the title rule. The request is sent only when both checks pass.
                if (VerifyUtil.isTitleFormat(title)) {
                    if (VerifyUtil.isPostContentFormat(content)) {
                        sendOrUpdatePost(title, content);
                    } else {
                        ToastUtils.showShort("帖子内容必须不少于15字");
                    }
                } else {
                    ToastUtils.showShort("标题必须在%d～%d字符之间",
                            VerifyUtil.POST_TITLE_MIN, VerifyUtil.POST_TITLE_MAX);
                }
            }
        });
        initAdapter();
        if (!TextUtils.isEmpty(postID)) {
            initData();
        }
    }

    private void initAdapter() {
        // Stops the user from typing more than POST_TITLE_MAX characters into the title.
        titleText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(VerifyUtil.POST_TITLE_MAX)});
        imageAdapter = new MultiImageAdapter(this);
        pictureList.setLayoutManager(new WrappedLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        pictureList.setAdapter(imageAdapter);
        // Attaches the emoji panel and the camera panel to their hint views and to both text
        // fields.
        EmojiPanelControl.with(this)
                .bindToEditText(titleText, contentText)
                .bindEmoji(findViewById(R.id.emoji_hint), emojiLayout)
                .bindCamera(findViewById(R.id.camera_hint), cameraLayout)
                .build();
    }

    /**
     * Runs only in edit mode. It fills the form from the server's copy of postID, and the second
     * argument is the failure text given to BaseObserver.
     */
    private void initData() {
        APIPost.getInstance().getPostById(postID, new BaseObserver<PostBean>(null, "获取帖子信息失败") {
            @Override
            public void onNext(PostBean postBean) {
                // A null result leaves the form empty. The title is trimmed before it is shown,
                // the content is shown unchanged, and the post's existing images go into the
                // adapter.
                if (postBean != null) {
                    RichTextUtils.setText(titleText, postBean.getTitle().trim());
                    RichTextUtils.setText(contentText, postBean.getContent());
                    imageAdapter.setPostEditImageData(postBean.getImages());
                    // A sectionID passed as an extra takes priority. The post's own section is
                    // used only when no sectionID was passed.
                    if (TextUtils.isEmpty(sectionID)) {
                        sectionID = postBean.getSectionId();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picture-selector result is handled. Cancelled picks and other request
        // codes leave the adapter unchanged.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            imageAdapter.setMediaData(selectList);
        }
    }

    private void sendOrUpdatePost(String title, String content) {
        // The same call serves both modes and receives postID as it stands, which is empty for a
        // new post, together with the picked file paths.
        APIPost.getInstance().sendOrUpdatePost(
                sectionID, postID, title, content, imageAdapter.getFilePaths(),
                new BaseObserver<ResponseBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // The loading dialog opens as soon as the request is subscribed, carrying
                        // the sending, success and error texts chosen in setUpViews.
                        setLoading(SendPostActivity.this,
                                sendingHint, successHint, errorHint);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Closing the dialog, setting the result and finishing all happen 1000 ms
                        // after completion. The dialog is null-checked first because it may not
                        // exist.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //延迟隐藏dialog
                                if (loadingDialog != null) {
                                    loadingDialog.close();
                                }
                                setResult(RESULT_OK, new Intent().putExtra("sendPostSuccess", true));
                                finish();
                            }
                        }, 1000);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back first hides an open emoji panel, then an open camera panel. It leaves the screen
        // only when neither panel is showing.
        if (emojiLayout.isShown()) {
            emojiLayout.setVisibility(View.GONE);
        } else if (cameraLayout.isShown()) {
            cameraLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

}
