/*
 * Checks the session lifecycle against the test server. A login stores the user's uid and a
 * login_state of 1 in the "user" preferences, and a user-only call then succeeds. A logout
 * confirmed in settings clears that state, after which the same call is refused. Two further tests
 * cover a wrong password, whose refusal text comes from the server, and the local hints for empty
 * fields.
 */
package com.syvinix.quanxiaworld;

import com.blankj.utilcode.util.SPUtils;
import com.syvinix.quanxiaworld.ui.discovery.SignInActivity_;
import com.syvinix.quanxiaworld.ui.my.LoginActivity_;
import com.syvinix.quanxiaworld.ui.my.SettingsActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Logging in starts a session that later calls use; logging out in the settings ends it. */
public class LoginTest extends AppTest {

    /**
     * Reads the "user" preferences file, where the uid and login_state are kept; it is fetched
     * afresh on each call.
     */
    private static SPUtils user() {
        return SPUtils.getInstance("user");
    }

    @Test
    public void loginStartsASessionForLaterCalls() {
        String phone = newUser();
        LoginActivity_ act = tryLogin(phone, "pass1234");
        waitFor("login", act::isFinishing);
        assertEquals("登录成功", toast());
        // The uid is awaited rather than read at once; it must equal the uid the server holds for
        // this phone.
        waitFor("uid saved", () -> server.uidOf(phone).equals(user().getString("uid")));
        assertEquals(1, user().getInt("login_state", 0));

        // The sign-in state is the user's own: the server answers it only within the session.
        SignInActivity_ signIn = open(SignInActivity_.class);
        waitFor("sign-in state", () -> "第0天".equals(text(signIn, R.id.signin_days)));
    }

    @Test
    public void logoutInSettingsEndsTheSession() {
        login(newUser());
        SettingsActivity_ settings = settings(myTab());
        click(settings.findViewById(R.id.logout));
        // Logout first asks for confirmation in a dialog; tv_sure is the button that confirms it.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        waitFor("logout", settings::isFinishing);
        assertEquals("退出登录成功", toast());
        // getString gives an empty string for a missing key, so this passes whether the uid was
        // removed or blanked.
        waitFor("local state cleared", () -> user().getString("uid").isEmpty());
        assertEquals(0, user().getInt("login_state", 0));

        // Without a session, the sign-in screen's load must be refused with the please-log-in
        // toast.
        open(SignInActivity_.class);
        waitFor("refusal", () -> "请先登录, 加载失败".equals(toast()));
    }

    /** The converter turns the server's error code into an APIException; its message reaches the toast. */
    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // The account exists, but the password is wrong, so the refusal text and the unchanged
        // login_state of 0 both show that no session was started.
        LoginActivity_ act = tryLogin("13800000003", "wrong1234");
        waitFor("refusal", () -> "账号或密码错误, 登录失败".equals(toast()));
        assertFalse(act.isFinishing());
        assertEquals(0, user().getInt("login_state", 0));
    }

    @Test
    public void emptyAccountOrPasswordIsShown() {
        LoginActivity_ act = open(LoginActivity_.class);
        // An empty account is reported first; once the account is typed, the empty password is
        // reported instead.
        click(act.findViewById(R.id.login_button));
        assertEquals(act.getString(R.string.account_error_hint), toast());
        type(act, R.id.login_account, "13800000003");
        click(act.findViewById(R.id.login_button));
        assertEquals(act.getString(R.string.password_error_hint), toast());
        assertFalse(act.isFinishing());
    }
}
