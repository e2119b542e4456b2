/*
 * Gives every test class one shared backend stub and the steps a user takes, written against the
 * app's real screens. open builds activities and records their controllers, so closeActivities can
 * tear them down after each test. waitFor turns the paused main looper in 20ms steps with real
 * sleeps, so answers from RxJava's io threads and the stub get handled. resetState clears the
 * preference stores and cookies before each test. The server's data, the phone counter, downloads
 * and notices persist, which is what freePhone, forgetDownloads and clearNotices deal with.
 */
package com.syvinix.quanxiaworld;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.badgeview.BGABadgeable;

import com.allenliu.versionchecklib.v2.builder.VersionDialogActivity;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelectorActivity;
import com.syvinix.quanxiaworld.bean.ReplyBean;
import com.syvinix.quanxiaworld.bean.ResourceBean;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.model.NoticeDB;
import com.syvinix.quanxiaworld.service.APIDownload;
import com.syvinix.quanxiaworld.service.APIUser;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.service.HttpFactory;
import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.community.PostDetailActivity_;
import com.syvinix.quanxiaworld.ui.community.SectorActivity_;
import com.syvinix.quanxiaworld.ui.home.ResourceFrag_;
import com.syvinix.quanxiaworld.ui.member.ResDetailActivity_;
import com.syvinix.quanxiaworld.ui.my.LoginActivity_;
import com.syvinix.quanxiaworld.ui.my.SettingsActivity_;
import com.syvinix.quanxiaworld.widget.CustomMenu;
import com.syvinix.quanxiaworld.widget.emojiView.EmojiLayout;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one backend replacement per test run, pointed at by the app's setting,
 * and the waits that the app's threads (RxJava's io scheduler, the paused main looper) need.
 * Also holds the helpers that several test classes share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so it outlives each test class in one JVM; startServer starts it once, and nothing
     * here stops it.
     */
    protected static BackendServer server;

    /** The activities that {@link #open} built in this test, closed after it. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * A counter seeded from the clock, so repeated runs try different numbers; freePhone still
     * skips any the server knows.
     */
    private static int nextPhone = (int) (System.nanoTime() % 9000000);

    /** An emoji that the emoji panel's first key types. */
    protected static final String SMILE = new String(Character.toChars(0x1F600));

    @BeforeClass
    public static void startServer() {
        // Only the first class to run starts a server. Later classes reuse it, with the users and
        // data earlier tests made.
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("quanxiaworld.server", server.url());
        }
    }

    /** Each test starts logged out, past the first launch, with no cookies. */
    @Before
    public void resetState() {
        // Clears each preference store the app uses, so login state, daily data and cache do not
        // carry over.
        for (String name : new String[]{"", "user", "daily", "cache"}) {
            SPUtils.getInstance(name).clear();
        }
        // Set after the clear, so the first-launch path is skipped.
        SPUtils.getInstance().put("first", false);
        // Clears the cookie jar, so no login cookie from an earlier test is sent.
        HttpFactory.getInstance().clearCookie();
    }

    /**
     * Takes the activities of this test to their end (pause, stop, destroy as far as each has got),
     * so that their EventBus subscribers and timers do not act in later tests.
     */
    @After
    public void closeActivities() {
        // Reverse order closes the newest activity first, the way a back stack unwinds.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).close();
            } catch (RuntimeException e) {
                // torn down already
            }
        }
        // Emptied afterwards, so the next test closes only its own activities.
        opened.clear();
    }

    protected static void idle() {
        // Runs only what is already due on the main looper. The clock does not move, so delayed
        // tasks and answers still on other threads are not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds, while other threads
     * (RxJava's io scheduler, the backend) answer.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Fifteen seconds of real time, after which the test fails, naming what it waited for.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Moving the looper clock 20ms lets posted delays and timers run. Checking right after
            // means a condition already true returns after one step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being ignored.
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Recorded before setup, so closeActivities reaches it even if setup throws.
        opened.add(controller);
        // setup takes the activity through create, start and resume and makes it visible; idle
        // then runs what those posted.
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    /** The intent started last, past the runtime-permission requests (they have no component); null if none. */
    protected static Intent nextStarted(Activity from) {
        Intent intent;
        do {
            // Each call takes one recorded start off Robolectric's list. Intents without a
            // component are consumed and skipped, so they cannot be read again.
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The intent started last, checked to be for the given screen. */
    protected static Intent started(Activity from, Class<?> type) {
        Intent intent = nextStarted(from);
        assertNotNull("nothing started instead of " + type.getSimpleName(), intent);
        // Compares the exact class name, so the generated subclass must be the one started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the activity that the given one started last, as Android would. */
    protected static <T extends Activity> T openNext(Activity from, Class<T> type) {
        return open(type, started(from, type));
    }

    /** Hands what the finished screen returns to the screen that started it. */
    protected static void returnResult(Activity from, IntentForResult started, Activity finished) {
        // The result code and data are whatever the finished activity set. They reach the caller
        // through the intent it originally started.
        shadowOf(from).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** A finger put on the middle of the view, moved down by dy pixels (up when negative), and lifted. */
    protected static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // The middle of the view in its own coordinates; events go straight to the view, not
        // through its parent.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten equal steps 10ms apart: dy 300 moves to y+30, y+60 and so on to y+300. With dy 0
        // only the down and up are sent, a tap.
        for (int i = 1; i <= 10 && dy != 0; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // The up comes 120ms after the down, 20ms after the last move, at the final position.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    /**
     * Sets the text directly; no key events or input method are involved.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the view with that id on the activity's screen. */
    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The first view under root that shows this text, or null. */
    protected static View findText(View root, String text) {
        // Depth-first, with children in index order, and the whole text must be equal, not just
        // contain it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the view under root that shows this text. */
    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue("no " + text, view != null);
        click(view);
    }

    /** The first view of this class under root, or null. */
    protected static <T extends View> T findType(View root, Class<T> type) {
        // isInstance also matches subclasses of the given class.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = findType(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the row with this label in the newest popup menu or dialog on screen. */
    protected static void tapMenu(String label) {
        try {
            // mViews is WindowManagerGlobal's private list of every window's root view in the
            // order added, so it is read by reflection.
            Field field = WindowManagerGlobal.class.getDeclaredField("mViews");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<View> windows = (List<View>) field.get(WindowManagerGlobal.getInstance());
            // Newest window first, so a popup or dialog on top wins over the activity beneath it.
            for (int i = windows.size() - 1; i >= 0; i--) {
                View row = findText(windows.get(i), label);
                if (row != null) {
                    click(row);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        fail("no menu row " + label);
    }

    /** The items of the open popup menu. */
    protected static List<String> menuItems() {
        List<String> items = new ArrayList<>();
        // Only the popup window shown last counts, and only its direct TextView children are
        // listed.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof TextView) items.add(((TextView) menu.getChildAt(i)).getText().toString());
        }
        return items;
    }

    /** The text of the view's badge, "" when it shows none. */
    protected static String badge(Activity activity, int id) {
        BGABadgeable view = (BGABadgeable) activity.findViewById(id);
        return view.isShowBadge() ? view.getBadgeViewHelper().getBadgeText() : "";
    }

    /** The text of the latest toast (utilcode shows it in its own view), or null. */
    protected static String toast() {
        idle();
        Toast toast = ShadowToast.getLatestToast();
        // A toast without its own view is read through the shadow's stored text. One with a view
        // is read from the android.R.id.message TextView inside it.
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    // ---- lists

    /** The items of a list's adapter. */
    @SuppressWarnings("unchecked")
    protected static <T> List<T> rows(View list) {
        // Only works when the view is a RecyclerView with a BaseQuickAdapter; anything else throws
        // ClassCastException.
        return ((BaseQuickAdapter<T, ?>) ((RecyclerView) list).getAdapter()).getData();
    }

    protected static <T> List<T> rows(Activity activity, int listId) {
        return rows(activity.findViewById(listId));
    }

    /** One text of each item of a list. */
    protected static <T> List<String> texts(View list, Function<T, String> text) {
        List<String> texts = new ArrayList<>();
        // The explicit type argument makes rows yield T items for text.apply.
        for (T item : AppTest.<T>rows(list)) texts.add(text.apply(item));
        return texts;
    }

    /** The names of the resources a list holds. */
    protected static List<String> names(View list) {
        return texts(list, ResourceBean::getName);
    }

    /** Scrolls the list to the row at this adapter position and returns its view. */
    protected static View row(RecyclerView list, int position) {
        // Scrolling first makes the row get laid out; findViewByPosition gives null for a row that
        // is not attached.
        list.scrollToPosition(position);
        idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The position of the row showing this text in a list view. */
    protected static int indexOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the item's String.valueOf, so an item counts only if its toString equals the
            // text.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) return i;
        }
        throw new AssertionError("no row " + text);
    }

    // ---- screens as a user reaches them

    /** Opens the login screen, types the account and password and taps the login button. */
    protected static LoginActivity_ tryLogin(String account, String password) {
        LoginActivity_ activity = open(LoginActivity_.class);
        type(activity, R.id.login_account, account);
        type(activity, R.id.login_password, password);
        click(activity.findViewById(R.id.login_button));
        // Returns without waiting, so callers can check a failed login's message.
        return activity;
    }

    /** Logs in through the login screen, as a user does. */
    protected static void login(String account) {
        LoginActivity_ activity = tryLogin(account, "pass1234");
        // The login screen finishing is the sign the server accepted the account.
        waitFor("login", activity::isFinishing);
        // the login's background work saves the state, then the uid
        waitFor("login state", () -> SPUtils.getInstance("user").getInt("login_state", 0) == 1
                && server.uidOf(account).equals(SPUtils.getInstance("user").getString("uid")));
    }

    /** The main screen on its My tab, its user info loaded when logged in. */
    protected static MainActivity_ myTab() {
        MainActivity_ main = open(MainActivity_.class);
        // Drains every recorded start, so later started checks see only what the test's own clicks
        // start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the storage permission request of the update check is not part of these tests
        }
        click(main.findViewById(R.id.bottom_bar_my));
        // Only when logged in: the after-login area is visible, and the post menu's hint appearing
        // shows the user info arrived.
        if (main.findViewById(R.id.after_login_area).getVisibility() == View.VISIBLE) {
            CustomMenu posts = main.findViewById(R.id.menu_my_post);
            waitFor("user info", () -> posts.findViewById(R.id.menu_hint).getVisibility() == View.VISIBLE);
        }
        return main;
    }

    /** The settings screen, opened from the My tab's menu. */
    protected static SettingsActivity_ settings(MainActivity_ main) {
        click(main.findViewById(R.id.menu_setting));
        // The click only records the start; openNext checks it is the settings screen and builds
        // it.
        return openNext(main, SettingsActivity_.class);
    }

    /**
     * Clicks the view, checks that the list it starts is of the user and holds as many items as the
     * count view says.
     */
    protected static Intent opensList(Activity from, String uid, int viewId, int countId, Class<? extends Activity> type,
                                      int listId) {
        click(from.findViewById(viewId));
        Intent intent = started(from, type);
        // The list screen must have been given the same uid the caller expects.
        assertEquals(uid, intent.getStringExtra("uid"));
        Activity list = open(type, intent);
        // The count shown on the starting screen is the expected number of rows. A count that is
        // not a number throws NumberFormatException.
        int expected = Integer.parseInt(text(from, countId));
        waitFor(type.getSimpleName() + " of " + expected, () -> rows(list, listId).size() == expected);
        return intent;
    }

    /** The list of one resource page of the home tab. */
    protected static RecyclerView homePage(MainActivity_ main, String type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Pages are told apart by their "type" argument. A page whose view does not exist yet
            // is skipped, so it must have been created.
            if (f instanceof ResourceFrag_ && type.equals(f.getArguments().getString("type")) && f.getView() != null) {
                return f.getView().findViewById(R.id.resources_list);
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** Opens the detail screen of a weekly pick from the home tab, as a user does. */
    protected static ResDetailActivity_ openDetail(String name) {
        return openDetail(open(MainActivity_.class), name);
    }

    protected static ResDetailActivity_ openDetail(MainActivity_ main, String name) {
        RecyclerView picks = main.findViewById(R.id.picked_app_recycer);
        // Waits until the picks have loaded before looking for the name.
        waitFor("picks", () -> picks.getAdapter().getItemCount() > 0);
        // The pick is found by name among the loaded items, then scrolled into view and clicked.
        click(row(picks, names(picks).indexOf(name)));
        return openNext(main, ResDetailActivity_.class);
    }

    /** The forum as the post page's forum name opens it: by its id. */
    protected static SectorActivity_ openForum(String id) {
        // Builds the forum's intent with only the section id, the same way the post page opens it.
        return open(SectorActivity_.class, SectorActivity_.intent(RuntimeEnvironment.getApplication()).sectionID(id).get());
    }

    /** The post as a row of a post list opens it. */
    protected static PostDetailActivity_ openPost(String id) {
        PostDetailActivity_ post = open(PostDetailActivity_.class,
                PostDetailActivity_.intent(RuntimeEnvironment.getApplication()).postId(id).get());
        // A non-empty reply count on the list's first row shows the post has loaded.
        waitFor("post " + id, () -> !text(post.findViewById(R.id.post_reply_list), R.id.reply_num).isEmpty());
        return post;
    }

    protected static List<String> replyIds(PostDetailActivity_ post) {
        return texts(post.findViewById(R.id.post_reply_list), ReplyBean::getReplyId);
    }

    /** The row of the i-th reply shown, scrolled into view. */
    protected static View replyRow(PostDetailActivity_ post, int i) {
        return row(post.findViewById(R.id.post_reply_list), i + 1); // after the post's own row
    }

    /** Opens the title bar's menu of the post. */
    protected static void more(PostDetailActivity_ post) {
        click(post.findViewById(R.id.title_bar_more));
    }

    /** The update dialog that the update check opens when the server has a newer version. */
    protected static void assertUpdateOffered() {
        // The application's shadow records starts from any context, so the dialog activity is
        // found without knowing who started it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VersionDialogActivity.class.getName(), started.getComponent().getClassName());
        open(VersionDialogActivity.class, started);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", text(dialog.getWindow().getDecorView(), R.id.version_title));
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.version_sub_title).contains("1.1.0"));
    }

    // ---- posts and replies: emoji and pictures

    /** Taps into the field, opens the emoji panel and taps its first emoji. */
    protected static void addEmoji(Activity screen, int field, int button, int panel) {
        // Focus first, so the emoji goes into that field.
        screen.findViewById(field).requestFocus();
        click(screen.findViewById(button));
        // The grid is the panel's first child, and its item 0 is the first emoji key.
        GridView grid = (GridView) ((EmojiLayout) screen.findViewById(panel)).getChildAt(0);
        // performItemClick with a null view and position 0 runs the grid's item listener as a tap
        // would.
        grid.performItemClick(null, 0, 0);
        idle();
    }

    /** A file of that name, to be the only one in the device's pictures folder, where the picker takes pictures from. */
    protected static File picture(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Every file already there is deleted, so the file returned ends up the only picture.
        for (File old : dir.listFiles()) {
            old.delete();
        }
        return new File(dir, name);
    }

    /** Makes a small PNG the only picture. */
    protected static void putPicture() throws Exception {
        try (InputStream in = AppTest.class.getResourceAsStream("/stubserver/img/picture.png")) {
            // Files.copy without a replace option fails if the target exists, which emptying the
            // folder rules out.
            Files.copy(in, picture("harbour.png").toPath());
        }
    }

    /** Lets the picture picker that the activity started answer it. */
    protected static void pick(Activity from) {
        IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no picker started", request);
        // The picker activity is built from the request and set up, and whatever result it set is
        // handed straight back; no taps happen inside it.
        returnResult(from, request, Robolectric.buildActivity(PictureSelectorActivity.class, request.intent).setup().get());
    }

    /** Taps the add slot of the picture panel; the picker's answer comes back to the screen. */
    protected static void pickPicture(Activity screen) {
        RecyclerView pictures = screen.findViewById(R.id.picture_list);
        // The add slot is the last child of the picture list.
        click(pictures.getChildAt(pictures.getChildCount() - 1));
        pick(screen);
    }

    // ---- state that outlives a test's Application

    /** A phone number nobody has registered. */
    protected static String freePhone() {
        String phone;
        do {
            // The counter wraps below 10000000 and %07d pads it: a counter of 42 gives
            // 13900000042.
            phone = String.format("1390%07d", nextPhone++ % 10000000);
        } while (server.uidOf(phone) != null);
        // Loops past every number the server already has, so the phone returned is unregistered.
        return phone;
    }

    /** Registers a new user (password pass1234) through the app's API class; returns the phone. */
    protected static String newUser() {
        String phone = freePhone();
        // The nickname is "u" plus the phone after its first three digits: 13900000042 gives
        // u00000042.
        APIUser.getInstance().register(phone, "pass1234", "u" + phone.substring(3), 2,
                new BaseObserver<ResponseBean>() {});
        // The empty observer reports nothing, so success is seen on the server side.
        waitFor("registered", () -> server.uidOf(phone) != null);
        return phone;
    }

    /** The last SMS code the SMS stand-in "sent" to the phone. */
    protected static String smsCode(String phone) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        for (int i = logs.size() - 1; i >= 0; i--) {
            String msg = logs.get(i).msg;
            // The code is the last space-separated word of the newest SMSSDK log line that names
            // the phone.
            if (msg.contains(phone)) return msg.substring(msg.lastIndexOf(' ') + 1);
        }
        throw new AssertionError("no SMS code for " + phone);
    }

    /** The session user's own request through the app's API class, made before the screens are used; waits for its end. */
    protected static void request(Consumer<BaseObserver<ResponseBean>> request) {
        boolean[] done = {false};
        // Only onComplete sets done; if that never comes, waitFor times out.
        request.accept(new BaseObserver<ResponseBean>(null, "failed") {
            @Override
            public void onComplete() {
                done[0] = true;
            }
        });
        waitFor("request", () -> done[0]);
    }

    /** Drops the download records (and files) of these resources, or all of them when none is named. */
    protected static void forgetDownloads(String... ids) {
        if (ids.length == 0) {
            RxDownload downloads = RxDownload.getInstance(RuntimeEnvironment.getApplication());
            // blockingFirst waits on this thread for the first list of records.
            for (DownloadRecord record : downloads.getTotalDownloadRecords().blockingFirst()) {
                // Each delete is started without waiting for it to finish.
                downloads.deleteServiceDownload(record.getUrl(), true).subscribe();
            }
        }
        for (String id : ids) {
            // A ResourceBean with only its id set is built from JSON and handed to deleteDownload.
            APIDownload.getInstance().deleteDownload(new Gson().fromJson("{\"id\":\"" + id + "\"}", ResourceBean.class), true);
        }
    }

    /** Deletes the notices of both tabs of NoticeDB. */
    protected static void clearNotices() {
        AtomicInteger done = new AtomicInteger();
        // Tabs 0 and 1; the wait ends once both deletes have completed.
        for (int tab = 0; tab < 2; tab++) {
            NoticeDB.getInstance().deleteAllNotice(tab, new BaseObserver<Integer>() {
                @Override
                public void onComplete() {
                    done.incrementAndGet();
                }
            });
        }
        waitFor("notices cleared", () -> done.get() == 2);
    }
}
