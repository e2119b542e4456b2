/*
 * Drives the registration screen through a full sign-up with a code issued by the `server`
 * fixture, then logs in with the new phone. It also checks that a wrong code and an already
 * registered phone are refused, and that each bad form field gets its own message. Every test
 * opens the activity itself, types into fields by id, and reads results from toasts, view state
 * and the server's uid lookups.
 */
package com.syvinix.quanxiaworld;

import com.blankj.utilcode.util.SPUtils;
import com.syvinix.quanxiaworld.ui.my.LoginActivity_;
import com.syvinix.quanxiaworld.ui.my.RegisterActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Registering with an SMS code. */
public class RegisterTest extends AppTest {

    /**
     * Opens a fresh register screen and fills all four fields without requesting a code. An empty
     * code string leaves the code field blank.
     */
    private static RegisterActivity_ fill(String phone, String code, String nickname, String password) {
        RegisterActivity_ act = open(RegisterActivity_.class);
        type(act, R.id.register_account, phone);
        type(act, R.id.register_code, code);
        type(act, R.id.register_nickname, nickname);
        type(act, R.id.register_password, password);
        return act;
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        LoginActivity_ login = open(LoginActivity_.class);
        click(login.findViewById(R.id.to_register));
        RegisterActivity_ act = openNext(login, RegisterActivity_.class);
        // The nickname is "r" followed by the phone from its fifth character on, so it changes
        // whenever the phone does. For example, 13912345678 gives r2345678.
        String phone = freePhone(), nickname = "r" + phone.substring(4);
        type(act, R.id.register_account, phone);
        click(act.findViewById(R.id.send_verify_code));
        assertEquals("验证码发送成功", toast());
        // After a successful send, the button stops taking clicks and its label becomes a seconds
        // countdown. The wait only needs digits followed by "s".
        assertFalse(act.findViewById(R.id.send_verify_code).isClickable());
        waitFor("countdown", () -> text(act, R.id.send_verify_code).matches("\\d+s"));

        // smsCode reads the code issued for this phone, so a code must be requested before it is
        // read.
        type(act, R.id.register_code, smsCode(phone));
        type(act, R.id.register_nickname, nickname);
        type(act, R.id.register_password, "pass1234");
        click(act.findViewById(R.id.user_sex_female));
        click(act.findViewById(R.id.register_btn));
        waitFor("registered", act::isFinishing);
        assertEquals("注册成功", toast());
        // Looking up the new account by phone and by nickname must give the same uid, which shows
        // both were stored on one user.
        assertEquals(server.uidOf(phone), server.uidOf(nickname));

        login(phone);
        // Logging in must leave the same uid in the "user" preferences.
        assertEquals(server.uidOf(phone), SPUtils.getInstance("user").getString("uid"));
    }

    @Test
    public void wrongCodeAndUsedPhoneAreRefused() {
        RegisterActivity_ act = fill("13800000001", "", "newcomer", "pass1234");
        click(act.findViewById(R.id.send_verify_code));
        String code = smsCode("13800000001");
        // Picks a six-digit code that always differs from the real one: 000001 when the real code
        // is 000000, otherwise 000000.
        type(act, R.id.register_code, code.equals("000000") ? "000001" : "000000");
        click(act.findViewById(R.id.register_btn));
        assertEquals("验证码错误", toast());
        // A refused code ends the countdown, so another code can be requested at once.
        assertTrue("countdown stopped", act.findViewById(R.id.send_verify_code).isClickable());

        // The real code now passes the code check, but 13800000001 already has an account. The
        // server refuses, the screen stays open, and no user named newcomer is created.
        type(act, R.id.register_code, code);
        click(act.findViewById(R.id.register_btn));
        waitFor("refusal", () -> "该手机号已注册, 注册失败".equals(toast()));
        assertFalse(act.isFinishing());
        assertNull(server.uidOf("newcomer"));
    }

    @Test
    public void formMistakesAreShown() {
        // The seven-digit phone fails the phone check both when sending a code and when
        // registering.
        RegisterActivity_ act = fill("1380000", "123456", "newcomer", "pass1234");
        click(act.findViewById(R.id.send_verify_code));
        assertEquals(act.getString(R.string.phone_error_hint), toast());
        click(act.findViewById(R.id.register_btn));
        assertEquals(act.getString(R.string.phone_error_hint), toast());
        // Each row holds a code, a nickname, a password and the expected toast. The two-letter
        // nickname gets the nickname tip, not the empty-nickname hint.
        String[][] cases = {
                {"", "newcomer", "pass1234", act.getString(R.string.code_error_hint)},
                {"123456", "", "pass1234", act.getString(R.string.nickname_error_hint)},
                {"123456", "newcomer", "", act.getString(R.string.password_error_hint)},
                {"123456", "ab", "pass1234", act.getString(R.string.nick_name_tip)},
        };
        for (String[] c : cases) {
            // A valid phone is typed on every pass, so only the one bad field of the row can
            // produce the message.
            type(act, R.id.register_account, "13900000000");
            type(act, R.id.register_code, c[0]);
            type(act, R.id.register_nickname, c[1]);
            type(act, R.id.register_password, c[2]);
            click(act.findViewById(R.id.register_btn));
            assertEquals(c[3], toast());
        }
    }
}
