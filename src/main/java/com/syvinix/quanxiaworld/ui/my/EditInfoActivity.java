/*
 * Edits one field of the user's profile, chosen by the type extra: 0 for nickname, 1 for
 * signature, and any other value for introduction. initData sets up the label, length limit,
 * starting text and tip for that field. On confirm, the other fields keep the values passed in as
 * extras, only the edited field is validated, and all four fields including the unchanged gender
 * are sent through APIUser. When the update completes, the three text fields go back to the caller
 * as the activity result and the screen closes.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.service.APIUser;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.util.VerifyUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_edit_info)
public class EditInfoActivity extends BaseActivity {

    @ViewById(R.id.edit_input)
    EditText editInputView;

    @ViewById(R.id.edit_hint)
    TextView editHintView;

    @ViewById(R.id.edit_tip)
    TextView editTipView;

    @Extra
    String nickName;

    @Extra
    String introduction;

    @Extra
    String gender;

    @Extra
    String signature;

    /**
     * Selects the field being edited. Any value other than 0 or 1 is treated as the introduction.
     */
    @Extra
    int type;

    @AfterViews
    public void setUpViews() {
        setTitleBarWithHint("编辑个人信息", "确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editInputView.getText().toString();
                if (TextUtils.isEmpty(text))
                    ToastUtils.showShort(R.string.input_tip);
                else {
                    // Each of these three values takes the typed text only when it matches the
                    // edited field, so a nickname edit (type 0) sends the new nickname together
                    // with the original signature and introduction.
                    final String newNickname;
                    if (type == 0) newNickname = text;
                    else newNickname = nickName;
                    final String newSignature;
                    if (type == 1) newSignature = text;
                    else newSignature = signature;
                    final String newIntroduction;
                    if (type == 2) newIntroduction = text;
                    else newIntroduction = introduction;
                    // Only the edited field is checked against its VerifyUtil rule. The unchanged
                    // values pass through as they came in.
                    if ((type == 0 && !VerifyUtil.isNicknameFormat(newNickname)) || (type == 1 && !VerifyUtil.isSignatureFormat(newSignature)) ||
                            (type == 2 && !VerifyUtil.isIntroductionFormat(newIntroduction)))
                        ToastUtils.showShort("输入不合法");
                    else {
                        APIUser.getInstance().updateUserInfo(newNickname, newSignature, gender, newIntroduction,
                                new BaseObserver<ResponseBean>("更新成功", "更新失败") {
                                    @Override
                                    public void onComplete() {
                                        super.onComplete();
                                        // Gender is not put into the result because this screen
                                        // never changes it.
                                        setResult(RESULT_OK, new Intent().putExtra("nickName", newNickname)
                                                .putExtra("signature", newSignature).putExtra("introduction", newIntroduction));
                                        finish();
                                    }
                                });
                    }
                }
            }
        });
        initData();
    }

    private void initData() {
        if (type == 0) {
            editHintView.setText("昵称:");
            // The LengthFilter stops typing past VerifyUtil's maximum for this field, so overlong
            // input is cut off at entry rather than rejected at confirm.
            editInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(VerifyUtil.NICK_NAME_MAX)});
            editInputView.setText(nickName);
            // Puts the cursor at the end of the prefilled text.
            editInputView.setSelection(nickName.length());
            editTipView.setText(R.string.nick_name_tip);
        } else if (type == 1) {
            editHintView.setText("个性签名:");
            editInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(VerifyUtil.SIGNATURE_MAX)});
            editInputView.setText(signature);
            editInputView.setSelection(signature.length());
            editTipView.setText(R.string.signature_tip);
        } else {
            editHintView.setText("个人公告:");
            editInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(VerifyUtil.INTRODUCTION_MAX)});
            editInputView.setText(introduction);
            editInputView.setSelection(introduction.length());
            editTipView.setText(R.string.introduction_tip);
        }
    }
}
