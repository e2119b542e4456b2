/*
 * Runs the whole app under Robolectric with native drawing on a 360x640dp xxhdpi screen, against
 * the backend stub. launch builds the splash, waits for it to finish, and builds the main screen
 * from the intent it started. run lets real time pass in 50ms steps while idling the main looper,
 * so the app's background threads can answer. save draws a view tree into a bitmap and writes it
 * as a PNG.
 */
package com.syvinix.quanxiaworld;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.base.SplashActivity_;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the backend replacement on a free port, the app pointed at it by its setting,
 * then the launcher's part under Robolectric: the manifest's launcher activity started as the home
 * screen starts it, once for the first launch and once more for a later one, each run into the main
 * screen. Prints what the screens show and saves a picture of each under target/screens.
 * Run: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Port 0 lets the system choose a free port. The property is set before any activity
        // starts.
        BackendServer server = BackendServer.start(0);
        System.setProperty("quanxiaworld.server", server.url());
        System.out.println("backend: " + server.url());

        System.out.println("-- first launch");
        Activity main = launch("first");
        // The newest dialog after the first launch is taken as the guide. If no dialog showed,
        // getLatestDialog gives null and the test throws here.
        save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "guide");
        ShadowDialog.getLatestDialog().dismiss();

        System.out.println("-- later launch");
        // The first main screen is finished before the second launch, so the two do not run at
        // once.
        main.finish();
        main = launch("later");
        for (int tab = 0; tab < 4; tab++) {
            // The array maps tab 0..3 to the home, member, discover and my bar ids.
            View bar = main.findViewById(new int[]{R.id.bottom_bar_home, R.id.bottom_bar_member,
                    R.id.bottom_bar_discover, R.id.bottom_bar_my}[tab]);
            bar.performClick();
            // Two seconds let each tab's requests reach the backend and come back before the
            // picture is taken.
            run(Duration.ofSeconds(2));
            System.out.println("tab " + tab + ": " + ((TextView) bar).getText());
            save(main.getWindow().getDecorView(), "main-tab-" + tab);
        }
        server.stop();
    }

    /** Starts the launcher activity and follows what it starts until the main screen shows. */
    private static Activity launch(String name) throws IOException {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is read from the manifest through the package manager, and the first
        // match is used.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(home, 0).get(0).activityInfo.name;
        // SplashActivity_ is built with the home-screen intent aimed at that launcher class.
        Activity splash = Robolectric.buildActivity(SplashActivity_.class,
                home.setClassName(RuntimeEnvironment.getApplication(), launcher)).setup().get();
        // The splash is printed and pictured only if it is still showing after 1.5 seconds.
        run(Duration.ofMillis(1500));
        if (!splash.isFinishing()) {
            System.out.println("splash: " + ((TextView) splash.findViewById(R.id.splash_skip)).getText());
            save(splash.getWindow().getDecorView(), "splash-" + name);
        }
        // There is no upper bound: the loop waits as long as the splash takes to finish.
        while (!splash.isFinishing()) {
            run(Duration.ofMillis(200));
        }
        // The splash's started intent, with extras such as "first", becomes the main screen's
        // intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
        // Three seconds for the main screen's first requests and badges.
        run(Duration.ofSeconds(3));
        View toolbar = main.findViewById(R.id.search_toolbar);
        System.out.println("main screen, first=" + next.getBooleanExtra("first", false)
                + ", search hint: " + ((TextView) toolbar.findViewById(R.id.tool_search_text)).getText()
                + ", unread: " + badge(toolbar, R.id.tool_search_notice)
                + ", downloading: " + badge(toolbar, R.id.tool_search_download));
        save(main.getWindow().getDecorView(), "main-" + name);
        return main;
    }

    private static String badge(View toolbar, int id) {
        BGABadgeImageView view = toolbar.findViewById(id);
        // A shown badge gives its text; a hidden one reports "0".
        return view.isShowBadge() ? view.getBadgeViewHelper().getBadgeText() : "0";
    }

    /** Lets real time pass for the app's threads and the main looper. */
    private static void run(Duration duration) {
        long end = System.currentTimeMillis() + duration.toMillis();
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper's clock by 50ms and sleeps 50ms of real time, so both
            // clocks advance together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early instead of failing.
                return;
            }
        }
    }

    private static void save(View root, String name) throws IOException {
        // The view must be laid out, since a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens under the working directory if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
