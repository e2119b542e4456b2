/*
 * Checks editing and deleting the user's own posts and replies, reached from the My tab. Each test
 * first creates its item through APIPost, so it has a known title or content to find. It then acts
 * on the item through a long press and the popup menu, and reopens the list to show the change was
 * kept. indexOf finds a row by a text taken from the list's items, so the tests do not depend on
 * row order.
 */
package com.syvinix.quanxiaworld;

import android.app.Activity;

import com.syvinix.quanxiaworld.bean.PostBean;
import com.syvinix.quanxiaworld.bean.ReplyBean;
import com.syvinix.quanxiaworld.service.APIPost;
import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.community.PostDetailActivity_;
import com.syvinix.quanxiaworld.ui.community.SendPostActivity_;
import com.syvinix.quanxiaworld.ui.my.PostListActivity_;
import com.syvinix.quanxiaworld.ui.my.ReplyListActivity_;

import java.util.List;
import java.util.function.Function;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My posts (edit, delete) and my replies (open the post, delete), reached from the My tab. */
public class MyPostsTest extends AppTest {

    /** The position of the item with this text in the list, or -1. */
    private static <T> int indexOf(Activity list, int listId, Function<T, String> text, String wanted) {
        // rows gives the list's items typed as T; equals is called on wanted, so an item whose
        // text is null never matches.
        List<T> items = rows(list, listId);
        for (int i = 0; i < items.size(); i++) {
            if (wanted.equals(text.apply(items.get(i)))) return i;
        }
        return -1;
    }

    /**
     * The long press opens the row's menu; idle lets the menu show before tapMenu picks an entry.
     */
    private static void longPress(Activity activity, int listId, int position) {
        row(activity.findViewById(listId), position).performLongClick();
        idle();
    }

    /**
     * Each call opens a new list from the My tab and waits for at least one post, so it needs a
     * user who already has posts.
     */
    private static PostListActivity_ myPosts() {
        MainActivity_ main = myTab();
        click(main.findViewById(R.id.my_post_area));
        PostListActivity_ list = openNext(main, PostListActivity_.class);
        waitFor("posts", () -> !rows(list, R.id.my_posts_list).isEmpty());
        return list;
    }

    @Test
    public void myPostIsEditedThenDeleted() {
        login("seabreeze");
        // The post is created through the API before the screen opens, so the list has a known
        // title to look for.
        request(o -> APIPost.getInstance().sendOrUpdatePost("104", null, "Harbour lights",
                "The harbour lights were lit early tonight.", null, o));
        PostListActivity_ list = myPosts();
        int row = indexOf(list, R.id.my_posts_list, PostBean::getTitle, "Harbour lights");
        assertTrue(row >= 0);

        longPress(list, R.id.my_posts_list, row);
        tapMenu("编辑");
        SendPostActivity_ editor = openNext(list, SendPostActivity_.class);
        waitFor("post loaded", () -> "Harbour lights".equals(text(editor, R.id.send_post_title)));
        type(editor, R.id.send_post_title, "Harbour lights on");
        // title_bar_hint acts as the save button; the editor closing means the update was
        // accepted.
        click(editor.findViewById(R.id.title_bar_hint));
        waitFor("post saved", editor::isFinishing);

        PostListActivity_ edited = myPosts();
        row = indexOf(edited, R.id.my_posts_list, PostBean::getTitle, "Harbour lights on");
        assertTrue(row >= 0);
        // This is the count before deleting: the open list must shrink by one at once, and a
        // freshly opened list must agree.
        int count = rows(edited, R.id.my_posts_list).size();
        longPress(edited, R.id.my_posts_list, row);
        tapMenu("删除");
        waitFor("deleted", () -> "删除成功".equals(toast()));
        assertEquals(count - 1, rows(edited, R.id.my_posts_list).size());
        PostListActivity_ after = myPosts();
        assertEquals(-1, indexOf(after, R.id.my_posts_list, PostBean::getTitle, "Harbour lights on"));
        assertEquals(count - 1, rows(after, R.id.my_posts_list).size());
    }

    @Test
    public void myReplyOpensItsPostAndIsDeleted() {
        login("fisherman");
        String content = "The lighthouse notes helped me a lot.";
        // The reply is sent to post 1023 through the API, and tapping its row must later open that
        // post's detail.
        request(o -> APIPost.getInstance().sendReply("104", "1023", null, content, null, o));
        MainActivity_ main = myTab();
        click(main.findViewById(R.id.my_reply_area));
        ReplyListActivity_ list = openNext(main, ReplyListActivity_.class);
        // The new reply need not be the first row, so the wait looks it up by content rather than
        // waiting for any row.
        waitFor("replies", () -> indexOf(list, R.id.my_replys_list, ReplyBean::getReplyContent, content) >= 0);
        int row = indexOf(list, R.id.my_replys_list, ReplyBean::getReplyContent, content);

        click(row(list.findViewById(R.id.my_replys_list), row));
        assertEquals("1023", started(list, PostDetailActivity_.class).getStringExtra("postId"));

        longPress(list, R.id.my_replys_list, row);
        tapMenu("删除");
        waitFor("deleted", () -> "删除成功".equals(toast()));
        assertEquals(-1, indexOf(list, R.id.my_replys_list, ReplyBean::getReplyContent, content));
        // The list is opened again from the tab to show the deletion was kept, not only removed
        // from the open adapter.
        click(main.findViewById(R.id.my_reply_area));
        ReplyListActivity_ after = openNext(main, ReplyListActivity_.class);
        waitFor("replies", () -> !rows(after, R.id.my_replys_list).isEmpty());
        assertEquals(-1, indexOf(after, R.id.my_replys_list, ReplyBean::getReplyContent, content));
    }
}
