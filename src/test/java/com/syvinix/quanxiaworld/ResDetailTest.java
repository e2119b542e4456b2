/*
 * Exercises the resource detail screen: its header fields, labels and related list, the comments
 * tab with paging and reply quotes, and sending a comment and a reply through the compose screen.
 * It also covers what a logged-out user sees and what appears when no resource is given.
 * openComments switches to the second tab and waits for the first page. comments maps the list's
 * rows to their texts so order can be asserted. Tests that post something log in first, then
 * reload the list by dragging its refresh layout.
 */
package com.syvinix.quanxiaworld;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syvinix.quanxiaworld.bean.CommentBean;
import com.syvinix.quanxiaworld.service.APIResource;
import com.syvinix.quanxiaworld.ui.member.ResDetailActivity_;
import com.syvinix.quanxiaworld.ui.member.SendCommentActivity_;
import com.syvinix.quanxiaworld.ui.my.LoginActivity_;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The resource detail screen, its comments, and sending a comment or a reply. */
public class ResDetailTest extends AppTest {

    /** Taps the comments tab and waits for the first page. */
    private static RecyclerView openComments(ResDetailActivity_ detail) {
        // The comments tab is the tablayout's second child. The list stays empty until its first
        // page arrives, so callers read it only after the wait.
        click(((ViewGroup) detail.findViewById(R.id.tablayout)).getChildAt(1));
        RecyclerView list = detail.findViewById(R.id.res_comment_list);
        waitFor("comments", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The comment texts of the list, newest first. */
    private static List<String> comments(RecyclerView list) {
        return texts(list, CommentBean::getComment);
    }

    @Test
    public void detailShowsTheResourceRelatedOnesAndItsComments() {
        ResDetailActivity_ detail = openDetail("Online tool 01");
        View root = detail.getWindow().getDecorView();
        assertEquals("Online tool 01", text(root, R.id.name));
        // The size appears twice: on its own and inside the download button's label.
        assertEquals("4.09KB", text(root, R.id.res_size));
        assertEquals("下载 (4.09KB)", text(root, R.id.download_button));
        assertEquals("islander", text(root, R.id.author_name));
        assertTrue(text(root, R.id.res_descriptions).startsWith("Online tool 01: what it does"));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.res_label)).getAdapter().getItemCount());
        RecyclerView related = detail.findViewById(R.id.recommend_res_list);
        // The related resources load separately, so the test waits for five rows before comparing
        // names.
        waitFor("related", () -> names(related).size() == 5);
        assertEquals(Arrays.asList("Online tool 02", "Online tool 03", "Online tool 04", "Online tool 05", "Online tool 06"),
                names(related));

        RecyclerView list = openComments(detail);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.comment_button).getVisibility());
        // On the comments tab, the comment button takes the download button's place.
        assertEquals(View.GONE, detail.findViewById(R.id.download_button).getVisibility());
        // the oldest three, last: a reply quotes the comment it answers
        int n = comments(list).size();
        // The list is newest first, so the seeded comments 1 to 3 are its last three rows, in
        // reverse order.
        assertEquals(Arrays.asList("Works well for me, thanks 3.", "Works well for me, thanks 2.", "Works well for me, thanks 1."),
                comments(list).subList(n - 3, n));
        // Row n-3 holds comment 3. It is seabreeze's reply, and it quotes fisherman's comment 1
        // with that comment's text.
        View reply = row(list, n - 3);
        assertEquals("seabreeze", text(reply, R.id.res_comment2_nickname));
        assertEquals("fisherman", text(reply, R.id.re_comment_nickname));
        assertEquals("Works well for me, thanks 1.", text(reply, R.id.re_comment_content));
    }

    @Test
    public void commentsComeAPageAtATime() {
        login("13800000003");
        // Adds 16 comments to resource 2002, one more than a page of 15.
        for (int i = 1; i <= 16; i++) {
            String comment = "Page comment " + i;
            request(o -> APIResource.getInstance().addComment("2002", comment, null, o));
        }
        RecyclerView list = openComments(openDetail("Online tool 02"));
        // A page holds 15 comments, newest first. Page one therefore runs from comment 16 down to
        // comment 2, and comment 1 becomes index 15 once page two is added.
        assertEquals(15, comments(list).size());
        assertEquals("Page comment 16", comments(list).get(0));
        // Scrolling far past the end is what asks the list for its next page.
        list.scrollBy(0, 100000);
        waitFor("second page", () -> comments(list).size() > 15);
        assertEquals("Page comment 1", comments(list).get(15));
    }

    @Test
    public void sendsACommentAndAReplyButNotATooShortOneOrAReplyToOneself() {
        login("13800000004");
        ResDetailActivity_ detail = openDetail("Online tool 01");
        RecyclerView list = openComments(detail);
        click(detail.findViewById(R.id.comment_button));
        SendCommentActivity_ send = openNext(detail, SendCommentActivity_.class);
        View form = send.getWindow().getDecorView();
        assertEquals("评论", text(form, R.id.hint));
        assertEquals("Online tool 01", text(form, R.id.hint_title));
        // "ok" has two characters, so it fails the 5 to 300 character rule and the screen stays
        // open.
        type(send, R.id.comment, "ok");
        // The title bar's hint view is the send action.
        click(send.findViewById(R.id.title_bar_hint));
        assertEquals("内容长度须在5～300字之间", toast());
        type(send, R.id.comment, "Handy tool, thank you.");
        click(send.findViewById(R.id.title_bar_hint));
        waitFor("comment sent", send::isFinishing);

        View refresh = detail.findViewById(R.id.res_comment_refresh);
        // Dragging the refresh layout down by 400 reloads the list from page one, where the new
        // comment comes first.
        drag(refresh, 400);
        waitFor("new comment", () -> comments(list).get(0).equals("Handy tool, thank you."));
        // Tapping your own comment is refused with a toast instead of opening a reply.
        click(row(list, 0));
        assertEquals("不能评论自己哦", toast());

        // Tapping another user's comment opens the compose screen in reply mode, showing that
        // comment's author and text.
        click(row(list, comments(list).indexOf("Works well for me, thanks 1.")));
        SendCommentActivity_ reply = openNext(detail, SendCommentActivity_.class);
        form = reply.getWindow().getDecorView();
        assertEquals("回复", text(form, R.id.hint));
        assertEquals("fisherman", text(form, R.id.hint_title));
        assertEquals("Works well for me, thanks 1.", text(form, R.id.hint_content));
        type(reply, R.id.comment, "Glad it works for you.");
        click(reply.findViewById(R.id.title_bar_hint));
        waitFor("reply sent", reply::isFinishing);

        // Brings the first row into view before the next pull to refresh.
        row(list, 0);
        drag(refresh, 400);
        waitFor("reply", () -> comments(list).get(0).equals("Glad it works for you."));
        View row = row(list, 0);
        // The reply is listed under the logged-in user's nickname and quotes the comment it
        // answers.
        assertEquals("coconut", text(row, R.id.res_comment2_nickname));
        assertEquals("Works well for me, thanks 1.", text(row, R.id.re_comment_content));
    }

    @Test
    public void loggedOutUserIsSentToLoginForTheAuthorOrAComment() {
        ResDetailActivity_ detail = openDetail("Online tool 03");
        // For a logged-out user, the author tap shows the user-not-found toast and also starts the
        // login screen.
        click(detail.findViewById(R.id.author_name));
        assertEquals("没找到这个用户哦", toast());
        started(detail, LoginActivity_.class);
        click(((ViewGroup) detail.findViewById(R.id.tablayout)).getChildAt(1));
        // The comment button on the comments tab likewise sends a logged-out user to login.
        click(detail.findViewById(R.id.comment_button));
        started(detail, LoginActivity_.class);
    }

    @Test
    public void screenOpenedWithoutAResourceShowsNone() {
        login("13800000003");
        // Opened with no intent extras, the screen has no resource, so the name stays empty.
        ResDetailActivity_ detail = open(ResDetailActivity_.class);
        assertEquals("", text(detail, R.id.name));
        // The comment page asks for the comments of no resource, which fails; its toast comes first.
        waitFor("the comment page's failed load", () -> "网络请求出错,加载失败".equals(toast()));
        // With no author loaded, tapping the author name gives the not-found toast even when
        // logged in.
        click(detail.findViewById(R.id.author_name));
        assertEquals("没找到这个用户哦", toast());
    }
}
