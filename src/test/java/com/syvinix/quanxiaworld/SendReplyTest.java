/*
 * Drives the post screen and the reply screen it starts. send() takes the reply screen the post
 * screen started for a result, fills it in, submits it from the title bar and passes its result
 * back to the post screen. The first test sends a reply with an emoji and a picture, then a reply
 * to an existing reply. It checks both rows on a reloaded post, then deletes them again from the
 * bottom up. The second test checks the length rule and a reply the server refuses while logged
 * out.
 */
package com.syvinix.quanxiaworld;

import android.view.View;

import com.syvinix.quanxiaworld.bean.ReplyBean;
import com.syvinix.quanxiaworld.ui.community.PostDetailActivity_;
import com.syvinix.quanxiaworld.ui.community.SendReplyActivity_;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A reply with a picture and an emoji, and a reply to a reply, then listed under the post. */
public class SendReplyTest extends AppTest {

    /** Writes and sends a reply on the reply screen the post started, and hands its result back. */
    private static SendReplyActivity_ send(PostDetailActivity_ post, String content, boolean extras) {
        // A tap on the post screen must already have started the reply screen. The same started
        // record later goes to returnResult, so the post screen gets its result for the request it
        // made.
        IntentForResult started = shadowOf(post).getNextStartedActivityForResult();
        SendReplyActivity_ reply = open(SendReplyActivity_.class, started.intent);
        type(reply, R.id.reply_input, content);
        if (extras) {
            addEmoji(reply, R.id.reply_input, R.id.reply_emoji_hint, R.id.reply_emotion_area);
            click(reply.findViewById(R.id.reply_camera_hint));
            pickPicture(reply);
        }
        click(reply.findViewById(R.id.title_bar_hint));
        // A failed send leaves the reply screen open, as the last test shows. Waiting for it to
        // finish is what shows the send went through before its result is handed back.
        waitFor("reply sent", reply::isFinishing);
        returnResult(post, started, reply);
        return reply;
    }

    @Test
    public void replyAndReplyToAReplyListedUnderThePost() throws Exception {
        putPicture();
        login("coconut");
        PostDetailActivity_ post = openPost("1019");
        click(post.findViewById(R.id.reply));
        // The leading space is kept. Once the emoji is added, the stored content is SMILE followed
        // by this text, as checked further down.
        SendReplyActivity_ first = send(post, " Great list, thanks!", true);
        assertEquals("评论", text(first, R.id.hint));
        assertEquals("fisherman", text(first, R.id.hint_nickname));

        // a reply to islander's reply
        PostDetailActivity_ again = openPost("1019");
        // Row 0 is the earlier reply that the second send quotes, as the hint nickname check below
        // shows. It can only be tapped once both replies are listed.
        waitFor("replies", () -> replyIds(again).size() == 2);
        click(replyRow(again, 0));
        tapMenu("回复");
        SendReplyActivity_ second = send(again, "Agreed with you.", false);
        assertEquals("回复", text(second, R.id.hint));
        assertEquals("islander", text(second, R.id.hint_nickname));

        PostDetailActivity_ listed = openPost("1019");
        waitFor("listed", () -> replyIds(listed).size() == 3);
        // Index 0 is the earlier reply, 1 the reply with picture and emoji sent first, and 2 the
        // reply to a reply sent second.
        List<Object> replies = rows(listed.findViewById(R.id.post_reply_list));
        ReplyBean mine = (ReplyBean) replies.get(1);
        assertEquals(SMILE + " Great list, thanks!", mine.getReplyContent());
        assertEquals(1, mine.getReplyImages().size());
        View quoting = replyRow(listed, 2);
        assertEquals("Agreed with you.", text(quoting, R.id.post_reply_content));
        assertEquals("islander", text(quoting, R.id.re_reply_nickname));
        assertEquals(View.VISIBLE, quoting.findViewById(R.id.re_reply_area).getVisibility());

        // the replier deletes both again
        for (int i = 2; i >= 1; i--) {
            // The loop goes from index 2 down to 1, so removing the last row first leaves row 1
            // where it was. After each delete the list should hold i rows, ending with only the
            // earlier reply.
            click(replyRow(listed, i));
            assertEquals(Arrays.asList("删除", "复制全文", "取消"), menuItems());
            tapMenu("删除");
            tapMenu("确认");
            // left copies i because the lambda needs an effectively final value.
            int left = i;
            waitFor("deleted", () -> replyIds(listed).size() == left);
        }
        // A fresh post screen shows the deletions reached the server, not just the local list.
        PostDetailActivity_ reopened = openPost("1019");
        waitFor("deleted on the server", () -> replyIds(reopened).size() == 1);
    }

    @Test
    public void shortReplyAndReplyWhenLoggedOut() {
        PostDetailActivity_ post = openPost("1019");
        click(post.findViewById(R.id.reply));
        SendReplyActivity_ reply = openNext(post, SendReplyActivity_.class);
        type(reply, R.id.reply_input, "Hey");
        // Three characters are under the 5 to 500 range named in the toast, so the screen refuses
        // the send with a toast.
        click(reply.findViewById(R.id.title_bar_hint));
        assertEquals("内容长度须在5～500字之间", toast());

        // the server turns a logged-out reply away
        type(reply, R.id.reply_input, "Hello from nobody");
        click(reply.findViewById(R.id.title_bar_hint));
        // This refusal appears in the latest dialog rather than in a toast, so the test searches
        // that dialog's views for the failure text.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor("failed", () -> findText(dialog, "评论失败") != null);
        assertFalse(reply.isFinishing());
    }
}
