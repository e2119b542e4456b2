/*
 * Drives the password-recovery screen end to end against the test server. One test registers a
 * user, reaches recovery from the login screen, requests an SMS code, sets a new password, and
 * then logs in with it on that same login screen. The other test steps through each local
 * validation hint and then the server's two refusals. fill writes all four fields at once, so
 * every step starts from a fully known form.
 */
package com.syvinix.quanxiaworld;

import com.syvinix.quanxiaworld.ui.my.FindPwdActivity_;
import com.syvinix.quanxiaworld.ui.my.LoginActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A new password set with an SMS code, then used to log in. */
public class FindPwdTest extends AppTest {

    /**
     * Overwrites all four fields and returns the same activity, so one expression can fill the
     * form and reach its button, as the refusal test does.
     */
    private static FindPwdActivity_ fill(FindPwdActivity_ act, String phone, String code, String pwd, String confirm) {
        type(act, R.id.account, phone);
        type(act, R.id.new_code, code);
        type(act, R.id.new_password, pwd);
        type(act, R.id.confirm_new_password, confirm);
        return act;
    }

    @Test
    public void newPasswordWithSmsCodeThenLogIn() {
        String phone = newUser();
        LoginActivity_ login = open(LoginActivity_.class);
        click(login.findViewById(R.id.find_password));
        // The login activity that started recovery stays open underneath and is reused below once
        // recovery finishes.
        FindPwdActivity_ act = openNext(login, FindPwdActivity_.class);
        type(act, R.id.account, phone);
        click(act.findViewById(R.id.send_verify_code));
        assertEquals("验证码发送成功", toast());
        // The code is read back for this phone only after the send succeeded; the same password in
        // both fields passes the confirmation check.
        fill(act, phone, smsCode(phone), "found5678", "found5678");
        click(act.findViewById(R.id.find_password));
        waitFor("reset", act::isFinishing);
        assertEquals("密码重置成功", toast());

        // This is the original login activity, so a successful login here shows the new password
        // replaced the old one.
        type(login, R.id.login_account, phone);
        type(login, R.id.login_password, "found5678");
        click(login.findViewById(R.id.login_button));
        waitFor("login with the new password", login::isFinishing);
        assertEquals("登录成功", toast());
    }

    @Test
    public void mistakesAndRefusalsAreShown() {
        FindPwdActivity_ act = open(FindPwdActivity_.class);
        // The seven-digit phone fails the phone check both for sending a code and for the reset,
        // even though the other fields are valid.
        fill(act, "1380000", "123456", "found5678", "found5678");
        click(act.findViewById(R.id.send_verify_code));
        assertEquals(act.getString(R.string.phone_error_hint), toast());
        click(act.findViewById(R.id.find_password));
        assertEquals(act.getString(R.string.phone_error_hint), toast());
        // Each later fill corrects the field that failed before and breaks one further field, so
        // the hints appear in the order code, password, then confirmation mismatch.
        click(fill(act, "13800000003", "", "found5678", "found5678").findViewById(R.id.find_password));
        assertEquals(act.getString(R.string.code_error_hint), toast());
        click(fill(act, "13800000003", "123456", "found5678", "").findViewById(R.id.find_password));
        assertEquals(act.getString(R.string.password_error_hint), toast());
        click(fill(act, "13800000003", "123456", "found5678", "found5679").findViewById(R.id.find_password));
        assertEquals(act.getString(R.string.password_confirm_error_hint), toast());

        String phone = freePhone();
        type(act, R.id.account, phone);
        click(act.findViewById(R.id.send_verify_code));
        String code = smsCode(phone);
        // Picks a code sure to differ from the real one: if the sent code is 000000, 000001 is
        // used instead.
        click(fill(act, phone, code.equals("000000") ? "000001" : "000000", "found5678", "found5678")
                .findViewById(R.id.find_password));
        assertEquals("验证码错误", toast());
        click(fill(act, phone, code, "found5678", "found5678").findViewById(R.id.find_password));
        // The phone has no account, so even the correct code ends in the server's refusal and the
        // screen stays open.
        waitFor("unknown phone", () -> "该手机号未注册, 密码重置失败".equals(toast()));
        assertFalse(act.isFinishing());
    }
}
