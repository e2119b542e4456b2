package com.syvinix.quanxiaworld;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.syvinix.quanxiaworld.bean.PostBean;
import com.syvinix.quanxiaworld.ui.community.PostDetailActivity_;
import com.syvinix.quanxiaworld.ui.community.SectorActivity_;
import com.syvinix.quanxiaworld.ui.community.SendPostActivity_;
import com.syvinix.quanxiaworld.widget.emojiView.EmojiLayout;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: a new post with a picture and an emoji, found in its forum, then edited from its page (and deleted by its author). */
public class SendPostTest extends AppTest {

    static final String SMILE = new String(Character.toChars(0x1F600));

    /** Puts a small PNG into the device's pictures folder, where the picker finds it. */
    static void putPicture() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (InputStream in = SendPostTest.class.getResourceAsStream("/stubserver/img/picture.png")) {
            Files.copy(in, new File(dir, "harbour.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Taps the add slot of the picture panel; the picker's answer comes back to the screen. */
    static void pickPicture(Activity screen) {
        RecyclerView pictures = screen.findViewById(R.id.picture_list);
        click(pictures.getChildAt(pictures.getChildCount() - 1));
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** Taps into the field, opens the emoji panel and taps its first emoji. */
    static void addEmoji(Activity screen, int field, int button, int panel) {
        screen.findViewById(field).requestFocus();
        click(screen.findViewById(button));
        GridView grid = (GridView) ((EmojiLayout) screen.findViewById(panel)).getChildAt(0);
        grid.performItemClick(null, 0, 0);
        idle();
    }

    /** Hands what the finished screen returns to the screen that started it. */
    static void returnResult(Activity from, IntentForResult started, Activity finished) {
        shadowOf(from).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    @Test
    public void newPostFoundInItsForumThenEditedAndDeleted() throws Exception {
        putPicture();
        login("coconut");
        SectorActivity_ forum = SectorTest.openForum("104");
        View posts = forum.findViewById(R.id.post_list);
        waitFor("forum", () -> text(posts, R.id.moderator_name).contains("seabreeze"));
        click(forum.findViewById(R.id.title_bar_send_post));
        IntentForResult compose = shadowOf(forum).getNextStartedActivityForResult();
        SendPostActivity_ send = open(SendPostActivity_.class, compose.intent);
        type(send, R.id.send_post_title, "Pier at night");
        type(send, R.id.send_post_content, " on the water tonight, come and see.");
        addEmoji(send, R.id.send_post_content, R.id.emoji_hint, R.id.emotion_area);
        assertEquals(SMILE + " on the water tonight, come and see.", text(send.getWindow().getDecorView(), R.id.send_post_content));
        // back closes the emoji panel, then the picture panel, before leaving
        send.onBackPressed();
        assertEquals(View.GONE, send.findViewById(R.id.emotion_area).getVisibility());
        click(send.findViewById(R.id.camera_hint));
        pickPicture(send);
        assertEquals(2, SectorTest.rows(send.findViewById(R.id.picture_list)).size()); // the picture and the add slot
        send.onBackPressed();
        assertEquals(View.GONE, send.findViewById(R.id.cameraLayout).getVisibility());
        assertFalse(send.isFinishing());

        click(send.findViewById(R.id.title_bar_hint));
        waitFor("sent", send::isFinishing);
        returnResult(forum, compose, send);
        waitFor("listed", () -> ((PostBean) SectorTest.rows(posts).get(0)).getTitle().equals("Pier at night"));
        PostBean mine = (PostBean) SectorTest.rows(posts).get(0);
        assertEquals(SMILE + " on the water tonight, come and see.", mine.getContent());
        assertEquals(1, mine.getImages().size());

        // its author edits it from its page
        shadowOf(forum).clearNextStartedActivities();
        click(((RecyclerView) posts).getLayoutManager().findViewByPosition(1));
        PostDetailActivity_ post = openNext(forum, PostDetailActivity_.class);
        waitFor("post", () -> text(post.findViewById(R.id.post_reply_list), R.id.post_title).equals("Pier at night"));
        PostDetailTest.more(post);
        assertEquals(Arrays.asList("编辑", "删除", "分享", "取消"), PostDetailTest.menuItems());
        PostDetailTest.menu("编辑");
        IntentForResult edit = shadowOf(post).getNextStartedActivityForResult();
        SendPostActivity_ editor = open(SendPostActivity_.class, edit.intent);
        waitFor("loaded", () -> text(editor.getWindow().getDecorView(), R.id.send_post_title).equals("Pier at night"));
        assertEquals(2, SectorTest.rows(editor.findViewById(R.id.picture_list)).size());
        type(editor, R.id.send_post_title, "Pier at night again");
        click(editor.findViewById(R.id.title_bar_hint));
        waitFor("updated", editor::isFinishing);
        returnResult(post, edit, editor);
        waitFor("shown", () -> text(post.findViewById(R.id.post_reply_list), R.id.post_title).equals("Pier at night again"));
        assertEquals(1, SectorTest.rows(post.findViewById(R.id.post_images)).size());

        PostDetailTest.more(post);
        PostDetailTest.menu("删除");
        PostDetailTest.menu("确认");
        waitFor("deleted", post::isFinishing);
        assertEquals("删除成功", toast());
        open(PostDetailActivity_.class, PostDetailActivity_.intent(RuntimeEnvironment.getApplication()).postId(mine.getPostId()).get());
        waitFor("gone", () -> "帖子不存在, 获取失败".equals(toast()));
    }

    @Test
    public void shortTitleShortContentAndLeavingAsks() {
        SendPostActivity_ send = open(SendPostActivity_.class,
                SendPostActivity_.intent(RuntimeEnvironment.getApplication()).sectionID("104").get());
        type(send, R.id.send_post_title, "Hi");
        type(send, R.id.send_post_content, "Long enough content for a post.");
        click(send.findViewById(R.id.title_bar_hint));
        assertEquals("标题必须在5～20字符之间", toast());
        type(send, R.id.send_post_title, "A fine title");
        type(send, R.id.send_post_content, "Too short");
        click(send.findViewById(R.id.title_bar_hint));
        assertEquals("帖子内容必须不少于15字", toast());

        click(send.findViewById(R.id.title_bar_back));
        assertFalse(send.isFinishing());
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("确认退出编辑吗", text(confirm, R.id.tv_title));
        click(confirm.findViewById(R.id.tv_sure));
        assertTrue(send.isFinishing());
    }
}
