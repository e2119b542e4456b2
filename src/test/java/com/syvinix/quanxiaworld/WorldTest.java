/*
 * Opens the world map from the main screen and taps points on it, checking what each area starts.
 * Two areas open the forum screen with a ForumBean, one a web page and one the wallet, while
 * another starts nothing and shows a tip dialog. tap() sends a down and an up at one point and
 * returns the next activity the world screen started, or null. The map must be drawn once before
 * any tap, because drawing builds its areas.
 */
package com.syvinix.quanxiaworld;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syvinix.quanxiaworld.bean.ForumBean;
import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.community.SectorActivity_;
import com.syvinix.quanxiaworld.ui.community.WorldActivity_;
import com.syvinix.quanxiaworld.ui.home.WebViewActivity_;
import com.syvinix.quanxiaworld.ui.my.MyWalletActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The world map, opened from the main screen's world button; its areas open forums, a web page, the wallet or a tip. */
public class WorldTest extends AppTest {

    /**
     * Both fields are set by the test before tap() is first used, and tap() reads both.
     */
    private WorldActivity_ world;
    private View map;

    /** Taps the map at (x, y) of its 1920 px wide picture. */
    private Intent tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap with no movement.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        return nextStarted(world); // the main screen's update check may ask for a permission meanwhile
    }

    @Test
    public void areasOpenForumsWebPageWalletAndTips() {
        MainActivity_ main = open(MainActivity_.class);
        click(main.findViewById(R.id.fl_project));
        world = openNext(main, WorldActivity_.class);
        map = world.findViewById(R.id.map);
        // the map is drawn once shown: that builds its areas
        map.draw(new Canvas(Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888)));

        // 萌新村 (area 28) opens once the forums have loaded
        Intent[] started = new Intent[1];
        // The forums load after the map opens, so the tap is repeated until it starts something.
        // The one-element array lets the lambda keep the intent the last tap returned.
        waitFor("forums", () -> (started[0] = tap(306, 616)) != null);
        assertEquals(SectorActivity_.class.getName(), started[0].getComponent().getClassName());
        assertEquals("萌新村", ((ForumBean) started[0].getSerializableExtra("forumBean")).getName());
        Intent kings = tap(278, 299);
        assertEquals("王者峡谷", ((ForumBean) kings.getSerializableExtra("forumBean")).getName());
        // The forum's id travels in the ForumBean extra along with its name.
        assertEquals("102", ((ForumBean) kings.getSerializableExtra("forumBean")).getId());

        Intent theatre = tap(716, 758);
        assertEquals(WebViewActivity_.class.getName(), theatre.getComponent().getClassName());
        assertEquals("http://www.example.com/theatre", theatre.getStringExtra("url"));

        assertEquals(MyWalletActivity_.class.getName(), tap(855, 687).getComponent().getClassName());

        // This area starts nothing, so the test reads the tip from the latest dialog instead.
        assertNull(tap(615, 58));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("一座摇摇欲坠的山，长的很像一颗葫芦，还是赶紧远离为好", text(tip.getWindow().getDecorView(), R.id.tips));
    }
}
