/*
 * Opens posts and reads the post screen back through small helpers. header climbs from the post
 * body to its row, labels reads the label list only while it is shown, page reads the "n/m" page
 * hint, and thumbCount reads the number next to the thumb. The tests cover paging and the
 * author-only tab for a guest, then thumbs, copying, replying and reporting for a reader. They
 * also cover the moderator's toggles, and refusals on a post closed to replies or one that does
 * not exist. Moderator checks need loginWithMyTab first, because the manager check reads the
 * forums that the My tab stores under "sections".
 */
package com.syvinix.quanxiaworld;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.syvinix.quanxiaworld.bean.LabelBean;
import com.syvinix.quanxiaworld.bean.PostBean;
import com.syvinix.quanxiaworld.ui.community.PostDetailActivity_;
import com.syvinix.quanxiaworld.ui.community.SendReplyActivity_;
import com.syvinix.quanxiaworld.util.VerifyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A post with its images and replies, and what its readers, its author and moderators do with it. */
public class PostDetailTest extends AppTest {

    /** The post's own row above the replies. */
    static View header(PostDetailActivity_ post) {
        // The header row is the parent of the post body view, so this depends on how the layout
        // nests them.
        return (View) post.findViewById(R.id.origin_post).getParent();
    }

    static List<String> labels(PostDetailActivity_ post) {
        RecyclerView list = post.findViewById(R.id.post_label);
        // A hidden label list counts as no labels, so a post without labels compares equal to an
        // empty list.
        return list.getVisibility() == View.VISIBLE ? texts(list, LabelBean::getName) : new ArrayList<>();
    }

    static String clipboard() {
        ClipboardManager manager = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // With nothing copied, getPrimaryClip gives null and this throws, so call it only after a
        // copy.
        return manager.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Logs in and lets the main screen's "my" tab learn the user's forums, as after a user's login. */
    static void loginWithMyTab(String account) {
        login(account);
        myTab();
        // An empty "sections" string means the My tab has not stored the user's forums yet.
        waitFor("my forums", () -> !SPUtils.getInstance("user").getString("sections", "").isEmpty());
    }

    @Test
    public void imagesRepliesPagingAndAuthorTab() {
        PostDetailActivity_ post = openPost("1001");
        View header = header(post);
        assertEquals("Welcome to the village", text(header, R.id.post_title).trim());
        assertEquals("islander", text(header, R.id.post_sender_nickname));
        assertEquals(2, rows(header.findViewById(R.id.post_images)).size());
        assertEquals(Arrays.asList("顶", "精", "认"), labels(post));
        // Page 1 holds 15 replies, and page 2 holds the other two (5016 and 5017), which makes
        // "1/2".
        waitFor("replies", () -> replyIds(post).size() == 15);
        assertEquals("1/2", page(post));

        click(post.findViewById(R.id.page_down));
        waitFor("page 2", () -> "2/2".equals(page(post)));
        assertEquals(Arrays.asList("5016", "5017"), replyIds(post));
        assertEquals(View.GONE, header.getVisibility()); // the post shows on page 1 only
        click(post.findViewById(R.id.page_up));
        waitFor("page 1", () -> "1/2".equals(page(post)));
        assertEquals(View.VISIBLE, header.getVisibility());

        // the page hint picks a page
        click(post.findViewById(R.id.page_tag));
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picker value 1 stands for page 2 here, as the wait below confirms.
        findType(picker.getWindow().getDecorView(), NumberPicker.class).setValue(1);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("picked page 2", () -> "2/2".equals(page(post)));
        assertEquals(Arrays.asList("5016", "5017"), replyIds(post));

        click(post.findViewById(R.id.page_up)); // the tabs are on page 1, with the post
        waitFor("page 1", () -> header.getVisibility() == View.VISIBLE);
        // Switches to showing only the original poster's replies.
        clickText(header.findViewById(R.id.reply_type_tab), "只看楼主");
        waitFor("author's replies", () -> replyIds(post).size() == 4);
        // The author wrote every fourth reply, and four fit on one page, hence "1/1".
        assertEquals(Arrays.asList("5003", "5007", "5011", "5015"), replyIds(post));
        assertEquals("1/1", page(post));
        // the author's reply shows its picture
        assertEquals(1, rows(replyRow(post, 0).findViewById(R.id.reply_images)).size());
    }

    @Test
    public void thumbCopyReplyAndReport() {
        login("coconut");
        PostDetailActivity_ post = openPost("1001");
        assertEquals("2", thumbCount(post));
        click(post.findViewById(R.id.thumb));
        // The count rises at once on screen; the reopened post below proves the server stored it.
        assertEquals("3", thumbCount(post));
        waitFor("thumb saved", () -> "3".equals(thumbCount(openPost("1001"))));
        // a second tap, on the post opened again, cancels the thumb
        click(openPost("1001").findViewById(R.id.thumb));
        waitFor("thumb cancelled", () -> "2".equals(thumbCount(openPost("1001"))));

        // Tapping the post body opens its menu, where the full text can be copied.
        click(header(post).findViewById(R.id.origin_post));
        tapMenu("复制全文");
        assertEquals("Read the rules first and introduce yourself in a reply below.", clipboard());
        waitFor("replies", () -> replyIds(post).size() == 15);
        click(replyRow(post, 0));
        assertEquals(Arrays.asList("回复", "举报", "复制全文", "取消"), menuItems());
        tapMenu("复制全文");
        assertEquals("Hello everyone, reply number 1.", clipboard());

        click(post.findViewById(R.id.reply));
        Intent reply = started(post, SendReplyActivity_.class);
        // The reply screen receives the whole post as the serializable "postBean" extra.
        assertEquals("1001", ((PostBean) reply.getSerializableExtra("postBean")).getPostId());

        more(post);
        // a reader gets no moderator's or author's items
        assertEquals(Arrays.asList("举报", "分享", "取消"), menuItems());
        tapMenu("举报");
        tapMenu("广告");
        waitFor("reported", () -> "举报成功，处理中".equals(toast()));
    }

    /**
     * FLAGS_OFF[i] and FLAGS_ON[i] switch the same flag in opposite directions. Each list is the
     * first six menu items in that state. The hot item is reversed, because post 1005 starts out
     * hot.
     */
    private static final List<String> FLAGS_OFF = Arrays.asList("禁止评论", "置顶", "加精", "取消热门", "加推荐", "加认证");
    private static final List<String> FLAGS_ON = Arrays.asList("取消禁止评论", "取消置顶", "取消加精", "加热门", "取消推荐", "取消认证");

    /** Taps each of the moderator's toggles in the post's menu. */
    private static void toggleAll(PostDetailActivity_ post, List<String> items) {
        // The menu is opened again for every item, one toggle per opening.
        for (String item : items) {
            more(post);
            tapMenu(item);
        }
    }

    @Test
    public void moderatorTogglesShowInThePostAfterwards() {
        loginWithMyTab("islander");
        // islander moderates 101 and 102: whole ids only
        assertTrue(VerifyUtil.isManagerOfSection("102"));
        assertFalse(VerifyUtil.isManagerOfSection("10"));
        PostDetailActivity_ post = openPost("1005");
        assertEquals(Arrays.asList("热"), labels(post));
        more(post);
        List<String> items = new ArrayList<>(FLAGS_OFF);
        // After the six toggles, this manager's menu also offers edit, delete, share and cancel.
        items.addAll(Arrays.asList("编辑", "删除", "分享", "取消"));
        assertEquals(items, menuItems());
        tapMenu("取消");
        toggleAll(post, FLAGS_OFF);
        // Waits for a success toast before checking what changed.
        waitFor("done", () -> "操作成功".equals(toast()));
        // replies forbidden: this screen knows at once
        waitFor("forbidden here", () -> {
            more(post);
            boolean flipped = menuItems().contains("取消禁止评论");
            tapMenu("取消");
            return flipped;
        });

        // each toggle reloads the post from the server: its labels and the next menu follow
        waitFor("flags saved", () -> labels(post).equals(Arrays.asList("顶", "精", "荐", "认")));
        more(post);
        assertEquals(FLAGS_ON, menuItems().subList(0, 6));
        tapMenu("取消");

        toggleAll(post, FLAGS_ON);
        waitFor("flags cleared", () -> labels(post).equals(Arrays.asList("热")));
        // A freshly opened post shows the original menu, so the clearing was saved on the server.
        PostDetailActivity_ cleared = openPost("1005");
        more(cleared);
        assertEquals(FLAGS_OFF, menuItems().subList(0, 6));
    }

    @Test
    public void forbiddenRepliesAndMissingPost() {
        login("fisherman");
        PostDetailActivity_ post = openPost("1009");
        click(post.findViewById(R.id.reply));
        // The refusal shows at once, with no wait, because the loaded post already carries the
        // closed flag.
        assertEquals("该帖子被禁止回复", toast());

        // Opens a post id that does not exist through the generated intent builder.
        PostDetailActivity_ missing = open(PostDetailActivity_.class, PostDetailActivity_.intent(RuntimeEnvironment.getApplication()).postId("9999").get());
        waitFor("error", () -> "帖子不存在, 获取失败".equals(toast()));
        // a post that did not load offers nothing to act on
        more(missing);
        // The more button opens no popup on a post that never loaded.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        for (int id : new int[]{R.id.reply, R.id.page_down, R.id.thumb, R.id.post_sender_head}) {
            click(missing.findViewById(id));
        }
        // None of these taps starts another screen.
        assertNull(nextStarted(missing));
    }

    static String page(PostDetailActivity_ post) {
        return text(post, R.id.page_tag);
    }

    static String thumbCount(PostDetailActivity_ post) {
        // The thumb view's second child is its count text, so this depends on that child order.
        return ((TextView) ((ViewGroup) post.findViewById(R.id.thumb)).getChildAt(1)).getText().toString();
    }
}
