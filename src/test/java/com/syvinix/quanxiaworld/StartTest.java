/*
 * Drives the launcher activity as the home screen would start it. launcherIntent() asks the
 * package manager which activity the manifest declares for the launcher, so the tests open that
 * one. On a first launch, with the saved flag removed, the splash finishes at once. The main
 * screen then shows a guide and asks for storage permission before its update check. On later
 * launches a countdown runs before the main screen opens and a tap can skip it, while a splash
 * destroyed mid-countdown starts nothing.
 */
package com.syvinix.quanxiaworld;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SPUtils;
import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.base.SplashActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher, on the first launch and on later ones. */
public class StartTest extends AppTest {

    /** The intent the home screen's launcher sends, resolved through the manifest. */
    static Intent launcherIntent() {
        // setPackage limits the query to this app, so get(0) is this app's launcher entry. It
        // throws if the manifest declares none.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String activity = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo.name;
        // The resolved class is set on the same intent, so the splash still gets the MAIN action
        // and LAUNCHER category.
        return intent.setClassName(RuntimeEnvironment.getApplication(), activity);
    }

    @Test
    public void firstLaunchShowsTheGuideThenAsksForStorageAndOffersTheUpdate() {
        // With the key removed, getBoolean("first", true) falls back to true and this launch
        // counts as the first. The wait below then sees the flag saved as false.
        SPUtils.getInstance().remove("first");
        SplashActivity_ splash = open(SplashActivity_.class, launcherIntent());
        // On a first launch the splash finishes straight away instead of counting down.
        assertTrue(splash.isFinishing());
        MainActivity_ main = openNext(splash, MainActivity_.class);
        waitFor("first launch saved", () -> !SPUtils.getInstance().getBoolean("first", true));

        // the guide closes on a swipe to the left on its last page
        Dialog guide = ShadowDialog.getLatestDialog();
        // The guide's pager is the first child of the dialog's content frame.
        ViewPager pages = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        // Page 2 is taken as the last page. The down at x 300 and the up at x 10, 50 ms later,
        // make a 290 px swipe to the left, which on this page closes the guide.
        pages.setCurrentItem(2);
        long now = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 100, 0));
        idle();
        assertFalse(guide.isShowing());

        // then the update check asks for the storage permission first
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(main).getNextStartedActivity().getAction());
        // The permission request is started as an activity with that action, so it is the next
        // started intent, and the permission asked for is storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric shows no system dialog. The grant is therefore set on the application and
        // the result delivered to the activity by hand, with the request code it used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The update offer is looked for on the application's shadow, not the main screen's.
        waitFor("update check", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertUpdateOffered();
    }

    @Test
    public void laterLaunchCountsDownFromThreeAndCanBeSkipped() {
        SplashActivity_ splash = open(SplashActivity_.class, launcherIntent());
        assertFalse(splash.isFinishing());
        // A later launch keeps the splash open and its skip label counts down from three, so
        // seeing 2 shows the countdown is running.
        waitFor("countdown", () -> text(splash, R.id.splash_skip).contains("2"));
        click(splash.findViewById(R.id.splash_skip));
        // Skip finishes the splash at once rather than waiting out the countdown.
        assertTrue(splash.isFinishing());
        openNext(splash, MainActivity_.class);

        // left alone, the countdown opens the main screen by itself
        SplashActivity_ waiting = open(SplashActivity_.class, launcherIntent());
        waitFor("the end of the countdown", waiting::isFinishing);
        openNext(waiting, MainActivity_.class);
    }

    @Test
    public void splashLeftDuringTheCountdownOpensNothing() {
        ActivityController<SplashActivity_> controller = Robolectric.buildActivity(SplashActivity_.class, launcherIntent());
        SplashActivity_ splash = controller.setup().get();
        // The splash goes through pause, stop and destroy before its countdown can end.
        controller.pause().stop().destroy();
        // The 4500 ms wait runs past a three-second countdown, so any opening the countdown would
        // do has had time to happen before nothing started is asserted.
        long end = System.currentTimeMillis() + 4500;
        waitFor("past the countdown", () -> System.currentTimeMillis() > end);
        assertNull(nextStarted(splash));
    }
}
