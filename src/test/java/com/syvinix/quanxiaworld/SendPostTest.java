/*
 * Follows a post from the compose screen into its forum's list and onto its detail page, then
 * through an edit and a delete by its author. It also checks an edit of a labelled post and the
 * compose screen's own input checks. Screens started for a result are opened by hand from the
 * recorded intent. returnResult hands the finished editor's result back to the screen that started
 * it, which then shows the change. putPicture and pickPicture supply the image. SMILE is the text
 * the emoji inserts, here placed before the typed content.
 */
package com.syvinix.quanxiaworld;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvinix.quanxiaworld.bean.PostBean;
import com.syvinix.quanxiaworld.ui.community.PostDetailActivity_;
import com.syvinix.quanxiaworld.ui.community.SectorActivity_;
import com.syvinix.quanxiaworld.ui.community.SendPostActivity_;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new post with a picture and an emoji, found in its forum, then edited from its page (and deleted by its author); a labelled post edited. */
public class SendPostTest extends AppTest {

    @Test
    public void newPostFoundInItsForumThenEditedAndDeleted() throws Exception {
        // A picture has to be available before the picker is used.
        putPicture();
        login("coconut");
        SectorActivity_ forum = openForum("104");
        View posts = forum.findViewById(R.id.post_list);
        // Waits for forum 104's header (moderator seabreeze) so the send button acts on a loaded
        // forum.
        waitFor("forum", () -> text(posts, R.id.moderator_name).contains("seabreeze"));
        click(forum.findViewById(R.id.title_bar_send_post));
        // The compose screen is started for a result, so its intent is taken from the forum's
        // shadow and the activity is opened from it.
        IntentForResult compose = shadowOf(forum).getNextStartedActivityForResult();
        SendPostActivity_ send = open(SendPostActivity_.class, compose.intent);
        type(send, R.id.send_post_title, "Pier at night");
        type(send, R.id.send_post_content, " on the water tonight, come and see.");
        addEmoji(send, R.id.send_post_content, R.id.emoji_hint, R.id.emotion_area);
        assertEquals(SMILE + " on the water tonight, come and see.", text(send, R.id.send_post_content));
        // back closes the emoji panel, then the picture panel, before leaving
        send.onBackPressed();
        assertEquals(View.GONE, send.findViewById(R.id.emotion_area).getVisibility());
        click(send.findViewById(R.id.camera_hint));
        pickPicture(send);
        assertEquals(2, rows(send.findViewById(R.id.picture_list)).size()); // the picture and the add slot
        send.onBackPressed();
        assertEquals(View.GONE, send.findViewById(R.id.cameraLayout).getVisibility());
        // The two backs only closed the panels, so the screen is still open.
        assertFalse(send.isFinishing());

        click(send.findViewById(R.id.title_bar_hint));
        waitFor("sent", send::isFinishing);
        // Passes the composer's result back to the forum, after which its list shows the new post
        // first.
        returnResult(forum, compose, send);
        waitFor("listed", () -> ((PostBean) rows(posts).get(0)).getTitle().equals("Pier at night"));
        PostBean mine = (PostBean) rows(posts).get(0);
        assertEquals(SMILE + " on the water tonight, come and see.", mine.getContent());
        // The one picked picture is stored as one image; the add slot is not counted.
        assertEquals(1, mine.getImages().size());

        // its author edits it from its page
        shadowOf(forum).clearNextStartedActivities();
        // The new post is rows(posts).get(0) but layout position 1, since the header takes
        // position 0.
        click(((RecyclerView) posts).getLayoutManager().findViewByPosition(1));
        PostDetailActivity_ post = openNext(forum, PostDetailActivity_.class);
        waitFor("post", () -> text(post.findViewById(R.id.post_reply_list), R.id.post_title).equals("Pier at night"));
        more(post);
        // The post's author sees edit and delete before share and cancel.
        assertEquals(Arrays.asList("编辑", "删除", "分享", "取消"), menuItems());
        tapMenu("编辑");
        IntentForResult edit = shadowOf(post).getNextStartedActivityForResult();
        SendPostActivity_ editor = open(SendPostActivity_.class, edit.intent);
        waitFor("loaded", () -> text(editor, R.id.send_post_title).equals("Pier at night"));
        // The editor reloads the stored picture plus the add slot.
        assertEquals(2, rows(editor.findViewById(R.id.picture_list)).size());
        type(editor, R.id.send_post_title, "Pier at night again");
        click(editor.findViewById(R.id.title_bar_hint));
        waitFor("updated", editor::isFinishing);
        returnResult(post, edit, editor);
        waitFor("shown", () -> text(post.findViewById(R.id.post_reply_list), R.id.post_title).equals("Pier at night again"));
        // The detail page shows only the one image.
        assertEquals(1, rows(post.findViewById(R.id.post_images)).size());

        more(post);
        tapMenu("删除");
        // Delete asks for confirmation; once confirmed, the page closes with a success toast.
        tapMenu("确认");
        waitFor("deleted", post::isFinishing);
        assertEquals("删除成功", toast());
        // Reopening the deleted post by its id fails with the not-found toast.
        open(PostDetailActivity_.class, PostDetailActivity_.intent(RuntimeEnvironment.getApplication()).postId(mine.getPostId()).get());
        waitFor("gone", () -> "帖子不存在, 获取失败".equals(toast()));
    }

    @Test
    public void labelledPostKeepsItsTitleWhenOnlyTheContentIsEdited() {
        login("seabreeze");
        PostDetailActivity_ post = open(PostDetailActivity_.class,
                PostDetailActivity_.intent(RuntimeEnvironment.getApplication()).postId("1014").get());
        // endsWith leaves room for anything shown before the title in post 1014's title view.
        waitFor("post", () -> text(post.findViewById(R.id.post_reply_list), R.id.post_title).endsWith("Newcomer question 13"));
        more(post);
        tapMenu("编辑");
        IntentForResult edit = shadowOf(post).getNextStartedActivityForResult();
        SendPostActivity_ editor = open(SendPostActivity_.class, edit.intent);
        waitFor("loaded", () -> text(editor, R.id.send_post_content).startsWith("This is question number 13"));
        type(editor, R.id.send_post_content, "Question 13 again: where is the harbour master?");
        click(editor.findViewById(R.id.title_bar_hint));
        waitFor("updated", editor::isFinishing);
        returnResult(post, edit, editor);
        waitFor("shown", () -> text(post.findViewById(R.id.post_reply_list), R.id.post_content).startsWith("Question 13 again"));
        // After a content-only edit the title is unchanged, compared after trimming.
        assertEquals("Newcomer question 13", text(post.findViewById(R.id.post_reply_list), R.id.post_title).trim());
    }

    @Test
    public void shortTitleShortContentAndLeavingAsks() {
        // Opened directly with sectionID 104 and without logging in, so only the screen's own
        // checks are exercised.
        SendPostActivity_ send = open(SendPostActivity_.class,
                SendPostActivity_.intent(RuntimeEnvironment.getApplication()).sectionID("104").get());
        type(send, R.id.send_post_title, "Hi");
        type(send, R.id.send_post_content, "Long enough content for a post.");
        click(send.findViewById(R.id.title_bar_hint));
        // "Hi" has two characters, below the 5 to 20 title range.
        assertEquals("标题必须在5～20字符之间", toast());
        type(send, R.id.send_post_title, "A fine title");
        // "Too short" has 9 characters, below the 15-character minimum for content.
        type(send, R.id.send_post_content, "Too short");
        click(send.findViewById(R.id.title_bar_hint));
        assertEquals("帖子内容必须不少于15字", toast());

        // Back with text entered asks for confirmation instead of leaving.
        click(send.findViewById(R.id.title_bar_back));
        assertFalse(send.isFinishing());
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("确认退出编辑吗", text(confirm, R.id.tv_title));
        // Confirming in the dialog closes the screen.
        click(confirm.findViewById(R.id.tv_sure));
        assertTrue(send.isFinishing());
    }
}
