/*
 * Changes the account password from three input fields, with the submit action placed on the title
 * bar's hint button. The click handler checks the fields locally and calls the server only after
 * they pass, closing the screen when the response code is 0.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.ToastUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.service.APIUser;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_change_pwd)
public class ChangePwdActivity extends BaseActivity {

    @ViewById(R.id.old_password)
    EditText oldPwdView;

    @ViewById(R.id.new_password)
    EditText newPwdView;

    @ViewById(R.id.confirm_new_password)
    EditText confirmNewPwdView;

    @AfterViews
    public void setUpViews() {
        setTitleBarWithHint("修改密码", "确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPwdView.getText().toString();
                String password = newPwdView.getText().toString();
                String confirmPassword = confirmNewPwdView.getText().toString();
                // Checks run in order: a missing old password first, then a missing new or confirm
                // field, then a mismatch between the two, so each tap shows at most one toast.
                if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtils.showShort("请输入旧密码");
                } else if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword)) {
                    if (!password.equals(confirmPassword)) {
                        ToastUtils.showShort(R.string.password_confirm_error_hint);
                    } else {
                        APIUser.getInstance().changePassword(oldPassword, password,
                                new BaseObserver<ResponseBean>(null, "密码修改失败") {
                                    @Override
                                    public void onNext(ResponseBean responseItem) {
                                        // Only code 0 counts as success here; any other code
                                        // leaves the screen open and this method shows no toast.
                                        if (responseItem.getCode() == 0) {
                                            ToastUtils.showShort("密码修改成功");
                                            finish();
                                        }
                                    }
                                });
                    }
                } else {
                    ToastUtils.showShort("请输入新密码");
                }
            }
        });
    }
}
