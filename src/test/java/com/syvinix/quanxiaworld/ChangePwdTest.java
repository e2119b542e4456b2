/*
 * Drives the change-password screen through the UI for a freshly registered user and judges each
 * attempt by the toast it leaves and by whether the screen finishes. Both tests submit through
 * confirm, which fills the old, new and confirmation fields and then taps the title bar hint that
 * serves as the submit control. The first test reaches the screen the way a user would, from the
 * personal info page, and then proves the change by logging in twice. The second test reuses one
 * open screen, so each assertion reads only the toast of the latest tap.
 */
package com.syvinix.quanxiaworld;

import com.syvinix.quanxiaworld.ui.my.ChangePwdActivity_;
import com.syvinix.quanxiaworld.ui.my.LoginActivity_;
import com.syvinix.quanxiaworld.ui.my.PersonalInfoActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Changing the password; then the new one works and the old one fails. */
public class ChangePwdTest extends AppTest {

    /**
     * All three fields are set before the tap, so validation sees the whole form; passing an empty
     * string leaves that field blank.
     */
    private static void confirm(ChangePwdActivity_ act, String old, String pwd, String again) {
        type(act, R.id.old_password, old);
        type(act, R.id.new_password, pwd);
        type(act, R.id.confirm_new_password, again);
        click(act.findViewById(R.id.title_bar_hint));
    }

    @Test
    public void newPasswordWorksAndOldFails() {
        String phone = newUser();
        login(phone);
        PersonalInfoActivity_ info = open(PersonalInfoActivity_.class);
        click(info.findViewById(R.id.password_area));
        ChangePwdActivity_ act = openNext(info, ChangePwdActivity_.class);
        // The old password matches the one the new account was created with, since the change
        // succeeds.
        confirm(act, "pass1234", "change5678", "change5678");
        waitFor("changed", act::isFinishing);
        assertEquals("密码修改成功", toast());

        // The old password must now be refused: the login screen stays open while the refusal
        // toast shows, whereas the new password finishes it.
        LoginActivity_ old = tryLogin(phone, "pass1234");
        waitFor("old password refused", () -> "账号或密码错误, 登录失败".equals(toast()));
        assertFalse(old.isFinishing());
        waitFor("new password works", tryLogin(phone, "change5678")::isFinishing);
        assertEquals("登录成功", toast());
    }

    @Test
    public void mistakesAndWrongOldPasswordAreShown() {
        login(newUser());
        ChangePwdActivity_ act = open(ChangePwdActivity_.class);
        // The order checks the missing old password, then a blank confirmation, then a
        // confirmation that differs by one digit, and last a wrong old password that only the
        // server can reject, after which the screen stays open.
        confirm(act, "", "change5678", "change5678");
        assertEquals("请输入旧密码", toast());
        confirm(act, "pass1234", "change5678", "");
        assertEquals("请输入新密码", toast());
        confirm(act, "pass1234", "change5678", "change5679");
        assertEquals(act.getString(R.string.password_confirm_error_hint), toast());
        confirm(act, "wrong1234", "change5678", "change5678");
        waitFor("refusal", () -> "原密码错误, 密码修改失败".equals(toast()));
        assertFalse(act.isFinishing());
    }
}
