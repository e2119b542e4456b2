/*
 * Exercises the settings screen reached from the my tab and what it leads to. That covers clearing
 * the cache, sending feedback, the share intent, the business link, and the about screen with its
 * website link and update check. It also covers the user agreement opened from the login screen,
 * whether log out is shown, and refusing empty feedback. Each test opens its own settings screen
 * with settings(myTab()). Screens opened from it are taken with openNext, and web links are read
 * back from the intent the screen started.
 */
package com.syvinix.quanxiaworld;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.allenliu.versionchecklib.v2.builder.VersionDialogActivity;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.ui.home.WebViewActivity_;
import com.syvinix.quanxiaworld.ui.my.AboutActivity_;
import com.syvinix.quanxiaworld.ui.my.AgreementActivity_;
import com.syvinix.quanxiaworld.ui.my.FeedbackActivity_;
import com.syvinix.quanxiaworld.ui.my.LoginActivity_;
import com.syvinix.quanxiaworld.ui.my.SettingsActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen and the screens it opens. The download folder (DownloadTest), the
 * switches' push settings (PushTest) and the session side of log out (LoginTest) are tested there.
 */
public class SettingsTest extends AppTest {

    @Test
    public void cacheIsClearedAndFeedbackSent() {
        SettingsActivity_ settings = settings(myTab());
        click(settings.findViewById(R.id.remove_cache));
        // The success toast can come after the click returns. The test waits for it and only then
        // checks that the size text was replaced by the success hint.
        waitFor("cache cleared", () -> settings.getString(R.string.remove_cache_success).equals(toast()));
        assertEquals(settings.getString(R.string.remove_cache_success_hint), text(settings, R.id.cache_size));

        click(settings.findViewById(R.id.feedback));
        FeedbackActivity_ feedback = openNext(settings, FeedbackActivity_.class);
        type(feedback, R.id.feedback_input, "Please add a dark theme.");
        click(feedback.findViewById(R.id.title_bar_hint));
        waitFor("feedback sent", feedback::isFinishing);
        assertEquals("提交成功，感谢反馈", toast());
    }

    @Test
    public void shareBusinessAboutAndAgreementOpen() {
        SettingsActivity_ settings = settings(myTab());
        click(settings.findViewById(R.id.share));
        Intent share = shadowOf(settings).getNextStartedActivity();
        // When the share is wrapped in a chooser, the text sits on the inner intent under
        // EXTRA_INTENT. When it is sent directly, inner is null and the outer intent carries the
        // text, so both forms pass.
        Intent inner = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppConfig.URL_BASE + "/latest", (inner != null ? inner : share).getStringExtra(Intent.EXTRA_TEXT));
        click(settings.findViewById(R.id.business));
        // The link is started only later, so the test waits. peekNextStartedActivity only looks,
        // leaving the intent in place for started() to check.
        waitFor("business link", () -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent business = started(settings, WebViewActivity_.class);
        assertEquals("http://www.example.com/business", business.getStringExtra("url"));

        click(settings.findViewById(R.id.about));
        AboutActivity_ about = openNext(settings, AboutActivity_.class);
        assertEquals("1.0", text(about, R.id.app_version));
        // The version text is there at once, but the update hint is waited for because it appears
        // only after the version check answers.
        waitFor("update hint", () -> "发现新版本".equals(text(about, R.id.update_hint)));
        click(about.findViewById(R.id.official_website));
        waitFor("website", () -> shadowOf(about).peekNextStartedActivity() != null);
        assertEquals("http://www.example.com", started(about, WebViewActivity_.class).getStringExtra("url"));
        click(about.findViewById(R.id.check_updates));
        waitFor("update", () -> shadowOf(about).peekNextStartedActivity() != null);
        started(about, VersionDialogActivity.class);

        // The agreement is reached from the login screen, not from settings, and its page is
        // loaded from the app's assets.
        LoginActivity_ login = open(LoginActivity_.class);
        click(login.findViewById(R.id.to_user_agreement));
        AgreementActivity_ agreement = openNext(login, AgreementActivity_.class);
        assertEquals("用户协议", text(agreement, R.id.title_bar_title));
        assertEquals("file:///android_asset/about.html",
                shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void logoutIsOfferedOnlyWhenLoggedIn() {
        SettingsActivity_ loggedOut = settings(myTab());
        // For the logged-out screen the hidden state is waited for. For the logged-in case below,
        // the visible state is checked straight after opening.
        waitFor("no logout", () -> loggedOut.findViewById(R.id.logout).getVisibility() == View.GONE);
        login("seabreeze");
        assertEquals(View.VISIBLE, settings(myTab()).findViewById(R.id.logout).getVisibility());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        SettingsActivity_ settings = settings(myTab());
        click(settings.findViewById(R.id.feedback));
        FeedbackActivity_ feedback = openNext(settings, FeedbackActivity_.class);
        // Nothing has been typed, so submitting shows the input tip and the feedback screen stays
        // open.
        click(feedback.findViewById(R.id.title_bar_hint));
        assertEquals(feedback.getString(R.string.input_tip), toast());
        assertFalse(feedback.isFinishing());
    }
}
