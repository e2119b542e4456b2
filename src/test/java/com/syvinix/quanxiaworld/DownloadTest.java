/*
 * Drives downloads through the UI against the stub server, using server.slowDownloads to hold a
 * download mid-way long enough to pause, resume or delete it, and setting the speed back to 0
 * afterwards. Each test clears the download records of the resources it uses both before it starts
 * and in finally, so state left by one test cannot change what another sees. sample gives the
 * bytes the stub serves, so a finished file must match it exactly. startedFile turns the next
 * intent started anywhere in the app into the file it points at, and control reads the button of
 * the row with a given name.
 */
package com.syvinix.quanxiaworld;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.service.APIDownload;
import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.member.ResDetailActivity_;
import com.syvinix.quanxiaworld.ui.my.ResManagerActivity_;
import com.syvinix.quanxiaworld.ui.my.SettingsActivity_;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads from the detail screen and the lists, the manager, the folder setting. */
public class DownloadTest extends AppTest {

    private static byte[] sample() throws Exception {
        return Files.readAllBytes(new File(DownloadTest.class.getResource("/stubserver/files/sample.zip").toURI()).toPath());
    }

    /** The file an app-started intent (open or share) points at. */
    private static File startedFile(String action) {
        // The application's shadow is read rather than an activity's, so an intent started from
        // any activity is found; each call consumes one intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        // A share intent carries the file as EXTRA_STREAM, while a view intent carries it as its
        // data; in both cases the URI's path is taken as the file path.
        Uri uri = Intent.ACTION_SEND.equals(action) ? (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM) : intent.getData();
        return new File(uri.getPath());
    }

    /** The control button's text in the row of this resource. */
    private static String control(RecyclerView list, String name) {
        // The row is found by the name's position in names(list), so names and rows must be listed
        // in the same order.
        return text(row(list, names(list).indexOf(name)), R.id.control);
    }

    @Test
    public void detailButtonDownloadsPausesContinuesAndOpensTheFile() throws Exception {
        forgetDownloads("2002");
        // On the scale of the 3000 below, 400 delivers a KB every 0.4 s, so the 4.09 KB file takes
        // about 1.6 s, long enough to see progress and to pause.
        server.slowDownloads(400);
        try {
            ResDetailActivity_ detail = openDetail("Online tool 02");
            TextView button = detail.findViewById(R.id.download_button);
            assertEquals("下载 (4.09KB)", button.getText().toString());
            click(button);
            // While running, the label shows a pause word and a percentage, and after pausing a
            // continue word and a percentage; any percentage is accepted because timing varies.
            waitFor("progress", () -> button.getText().toString().matches("暂停\\d+%"));
            click(button);
            waitFor("paused", () -> button.getText().toString().matches("继续\\d+%"));
            // Full speed is restored before resuming, so the remainder completes within the wait.
            server.slowDownloads(0);
            click(button);
            waitFor("finished", () -> button.getText().toString().equals("打开"));
            click(button);
            File file = startedFile(Intent.ACTION_VIEW);
            assertArrayEquals(sample(), Files.readAllBytes(file.toPath()));
            // a file removed behind the app's back is not opened
            assertTrue(file.delete());
            click(button);
            assertEquals("文件不存在", toast());
        } finally {
            server.slowDownloads(0);
            forgetDownloads("2002");
        }
    }

    @Test
    public void managerPausesStartsAndRemovesAllAndOperatesRows() throws Exception {
        forgetDownloads("2003", "2004", "2005");
        server.slowDownloads(400);
        try {
            MainActivity_ main = open(MainActivity_.class);
            RecyclerView online = homePage(main, "在线资源");
            waitFor("online list", () -> names(online).size() == 15);
            // Rows 2 to 4 of the online list are the three tools named in three below.
            for (int i = 2; i <= 4; i++) {
                click(row(online, i).findViewById(R.id.download_button));
            }
            click(main.findViewById(R.id.tool_search_download));
            ResManagerActivity_ manager = openNext(main, ResManagerActivity_.class);
            RecyclerView downloading = manager.findViewById(R.id.downloading_list);
            RecyclerView downloaded = manager.findViewById(R.id.downloaded_list);
            List<String> three = Arrays.asList("Online tool 03", "Online tool 04", "Online tool 05");
            waitFor("downloading rows", () -> names(downloading).containsAll(three));
            click(manager.findViewById(R.id.pause_all));
            for (String name : three) {
                // Each name is waited on in turn, so all three must reach the continue label.
                waitFor("paused", () -> control(downloading, name).equals("继续"));
            }
            View row = row(downloading, names(downloading).indexOf("Online tool 05"));
            // Deleting a running row removes it at once; the assertion on the next line needs no
            // wait.
            click(row.findViewById(R.id.delete));
            assertFalse(names(downloading).contains("Online tool 05"));
            server.slowDownloads(0);
            click(manager.findViewById(R.id.start_all));
            // Only tools 03 and 04 are expected to finish, because 05 was deleted while paused.
            waitFor("finished", () -> names(downloaded).containsAll(three.subList(0, 2)));
            assertFalse(names(downloading).contains("Online tool 03"));
            assertFalse(names(downloaded).contains("Online tool 05"));

            // finished rows: share and delete with the file; download again
            row = row(downloaded, names(downloaded).indexOf("Online tool 03"));
            // A tap on a finished row expands its operation area, which holds the share, delete
            // and re-download buttons.
            click(row);
            assertEquals(View.VISIBLE, row.findViewById(R.id.operation_area).getVisibility());
            click(row.findViewById(R.id.share));
            File file = startedFile(Intent.ACTION_SEND);
            assertArrayEquals(sample(), Files.readAllBytes(file.toPath()));
            // Deleting here removes both the row and the file on disk.
            click(row.findViewById(R.id.delete_file));
            assertFalse(names(downloaded).contains("Online tool 03"));
            assertFalse(file.exists());
            // The download is slowed so that the re-downloaded row can be seen in the downloading
            // list before it finishes.
            server.slowDownloads(400);
            click(row(downloaded, names(downloaded).indexOf("Online tool 04")).findViewById(R.id.re_download));
            assertFalse(names(downloaded).contains("Online tool 04"));
            waitFor("downloading again", () -> names(downloading).contains("Online tool 04"));
            server.slowDownloads(0);
            waitFor("downloaded again", () -> names(downloaded).contains("Online tool 04"));
            idle();
            // After the second finish the downloaded list must hold the tool exactly once, not one
            // row per download.
            assertEquals(1, Collections.frequency(names(downloaded), "Online tool 04"));

            click(manager.findViewById(R.id.remove_all));
            assertTrue(names(downloaded).isEmpty());
            // Tab 2 is the upload page, which shows its empty text because nothing was uploaded.
            click(((ViewGroup) manager.findViewById(R.id.res_manage_tab)).getChildAt(2));
            View upload = ((ViewPager) manager.findViewById(R.id.res_manage_page)).getChildAt(2);
            assertEquals("暂无上传的资源", findType(upload, TextView.class).getText().toString());

            // a manager opened anew knows none of them
            click(main.findViewById(R.id.tool_search_download));
            ResManagerActivity_ again = openNext(main, ResManagerActivity_.class);
            idle();
            // The new screen builds its lists from stored records, so removals must have been
            // persisted and not just dropped from the old screen's lists.
            assertFalse(names(again.findViewById(R.id.downloaded_list)).contains("Online tool 04"));
            assertFalse(names(again.findViewById(R.id.downloading_list)).contains("Online tool 05"));
        } finally {
            server.slowDownloads(0);
            forgetDownloads("2003", "2004", "2005");
        }
    }

    @Test
    public void managerRowsReusedOnScrollShowTheirOwnDownload() {
        forgetDownloads();
        server.slowDownloads(3000); // a KB every 3 s: none of them ends during the test
        try {
            MainActivity_ main = open(MainActivity_.class);
            RecyclerView online = homePage(main, "在线资源");
            waitFor("online list", () -> names(online).size() == 15);
            // Positions 5 to 12 give eight downloads, more than run at once, so several of them
            // wait.
            for (int i = 5; i < 13; i++) {
                click(row(online, i).findViewById(R.id.download_button));
            }
            click(main.findViewById(R.id.tool_search_download));
            ResManagerActivity_ manager = openNext(main, ResManagerActivity_.class);
            RecyclerView downloading = manager.findViewById(R.id.downloading_list);
            waitFor("downloading rows", () -> names(downloading).size() == 8);
            View first = row(downloading, 0);
            waitFor("first one running", () -> text(first, R.id.control).equals("暂停"));

            // scrolled a row at a time to the end, the first row's view shows one that waits (three run at once)
            for (int i = 1; i < 8; i++) row(downloading, i);
            // The view that showed position 0 is now bound to position 3 or later, which is one of
            // the waiting downloads.
            assertTrue(downloading.getChildAdapterPosition(first) >= 3);
            // Waiting 3.5 s spans one 3 s tick, so progress from the running downloads is posted;
            // if that progress reached this recycled view, its label would no longer be the
            // waiting one asserted below.
            long end = System.currentTimeMillis() + 3500;
            waitFor("a progress tick of the running ones", () -> System.currentTimeMillis() > end);
            assertEquals("取消", text(first, R.id.control));
        } finally {
            server.slowDownloads(0);
            forgetDownloads();
        }
    }

    @Test
    public void folderChosenInSettingsTakesTheNextDownloadAndAFailedOneIsRetried() throws Exception {
        forgetDownloads("2018");
        File folder = new File(Environment.getExternalStorageDirectory(), "picked");
        File blocker = new File(folder, "Column pick 1");
        // mkdirs creates both the picked folder and the blocking directory inside it, and the
        // assertion stops the test if the setup did not happen.
        assertTrue(blocker.mkdirs());
        try {
            MainActivity_ main = myTab();
            SettingsActivity_ settings = settings(main);
            click(settings.findViewById(R.id.path_browse));
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            ListView folders = findType(picker.getWindow().getDecorView(), ListView.class);
            // The picker entry is located by its label, so its position in the list does not
            // matter.
            shadowOf(folders).performItemClick(indexOf(folders, "picked"));
            click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
            // Confirming the dialog writes the chosen folder into the path field.
            assertEquals(folder.getPath(), text(settings, R.id.path_edit_text));

            // a folder named like the file stands in its way: the download fails until it is gone
            ResDetailActivity_ detail = openDetail(main, "Column pick 1");
            TextView button = detail.findViewById(R.id.download_button);
            click(button);
            // Only the prefix is matched, since the retry label may carry more text after it.
            waitFor("failed", () -> button.getText().toString().startsWith("重试"));
            assertTrue(blocker.delete());
            click(button);
            waitFor("finished", () -> button.getText().toString().equals("打开"));
            click(button);
            File file = startedFile(Intent.ACTION_VIEW);
            // The finished file sits in the chosen folder, showing that the setting took effect
            // for this download.
            assertEquals(folder, file.getParentFile());
            assertArrayEquals(sample(), Files.readAllBytes(file.toPath()));
        } finally {
            forgetDownloads("2018");
            // The download path lives on a shared instance and is reset so that later tests
            // download to the default folder.
            APIDownload.getInstance().setDownloadPath(AppConfig.DEFAULT_DOWNLOAD_FOLDER);
        }
    }

    @Test
    public void memberResourceIsRefusedToOthers() {
        login("13800000003");
        ResDetailActivity_ detail = openDetail("Member pack 1");
        TextView button = detail.findViewById(R.id.download_button);
        // For this account the tap only shows a refusal toast; the unchanged button label shows
        // that no download began.
        click(button);
        assertEquals("您还没有权限下载会员资源", toast());
        assertEquals("下载 (4.09KB)", button.getText().toString());
    }
}
