/*
 * Drives the personal info screen with native graphics on, so drawn pixels can be read back and
 * compared with the colour written into a picture. photo writes a one-colour 16x16 PNG, and shown
 * draws a view into a bitmap and samples one pixel. infoScreen reaches the screen through the My
 * tab's button. edit opens the editor for one row, confirms it, and passes the editor's result
 * back only when the editor closes. The edit test puts every field back to its starting value at
 * the end, so each account keeps its details across runs.
 */
package com.syvinix.quanxiaworld;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.syvinix.quanxiaworld.ui.base.MainActivity_;
import com.syvinix.quanxiaworld.ui.my.EditInfoActivity_;
import com.syvinix.quanxiaworld.ui.my.PersonalInfoActivity_;
import com.syvinix.quanxiaworld.ui.my.PersonalPageActivity_;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The personal info screen (avatar, nickname, signature, introduction, gender) and the cover. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalInfoTest extends AppTest {

    /**
     * Opaque ARGB values, because ARGB_8888 pixels read by shown carry a full alpha byte that
     * these values must match.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    /** Makes a one-colour PNG the only picture. */
    private static void photo(int colour) throws Exception {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // Fills all 256 pixels of the 16x16 image; i % 16 is the column and i / 16 the row, so i =
        // 17 lands at (1, 1).
        for (int i = 0; i < 256; i++) {
            // TYPE_INT_RGB stores no alpha, so the alpha byte is masked off before writing.
            image.setRGB(i % 16, i / 16, colour & 0xFFFFFF);
        }
        ImageIO.write(image, "png", picture("photo.png"));
    }

    /** The colour the view shows at (x, y). */
    private static int shown(View view, int x, int y) {
        // The bitmap takes the view's current laid-out size; Bitmap.createBitmap throws if either
        // size is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view as it is now, so a later image load shows up when a waitFor poll calls
        // this again.
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static int centre(View view) {
        // Samples the middle pixel, for example (50, 50) for a 100x100 view.
        return shown(view, view.getWidth() / 2, view.getHeight() / 2);
    }

    /** The info screen as reached from the My tab, filled from the server's answer. */
    private static PersonalInfoActivity_ infoScreen() {
        MainActivity_ main = myTab();
        click(main.findViewById(R.id.update_info_button));
        return openNext(main, PersonalInfoActivity_.class);
    }

    /** Opens the editor from the given row and confirms the text; the editor stays open when refused. */
    private static EditInfoActivity_ edit(PersonalInfoActivity_ info, int row, String value) {
        click(info.findViewById(row));
        // The editor is started for a result; the request is kept so returnResult can deliver the
        // editor's answer to this same screen.
        ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
        EditInfoActivity_ editor = open(EditInfoActivity_.class, request.intent);
        type(editor, R.id.edit_input, value);
        // Clears earlier toasts, so a non-null toast() in the wait below can only come from this
        // save.
        ShadowToast.reset();
        click(editor.findViewById(R.id.title_bar_hint));
        // Accepted input closes the editor and refused input shows a toast, so the wait ends on
        // either outcome.
        waitFor("saved", () -> editor.isFinishing() || toast() != null);
        // Only a closed editor has a result to hand back; a refused edit leaves the info screen
        // unchanged.
        if (editor.isFinishing()) {
            returnResult(info, request, editor);
        }
        // Returned so callers can check isFinishing to tell a refusal from a save.
        return editor;
    }

    @Test
    public void avatarFromAlbumAndCameraIsUploadedAndShown() throws Exception {
        login("13800000003");
        PersonalInfoActivity_ info = infoScreen();
        photo(RED);
        click(info.findViewById(R.id.change_head_image_area));
        tapMenu("从相册选择");
        pick(info);
        waitFor("upload", () -> "更新成功".equals(toast()));
        // The avatar is checked on the My tab, a different screen from the one that uploaded it.
        MainActivity_ main = myTab();
        waitFor("red avatar", () -> centre(main.findViewById(R.id.my_head)) == RED);

        // Rewrites the same picture in a new colour, so blue can only come from the camera upload
        // and not from the album one.
        photo(BLUE);
        click(info.findViewById(R.id.change_head_image_area));
        tapMenu("拍照");
        pick(info);
        waitFor("blue avatar", () -> centre(main.findViewById(R.id.my_head)) == BLUE);
    }

    @Test
    public void coverFromMyTabIsUploadedAndShownOnPersonalPage() throws Exception {
        login("13800000004");
        MainActivity_ main = myTab();
        View cover = main.findViewById(R.id.after_login_area);
        photo(BLUE);
        click(main.findViewById(R.id.change_cover));
        tapMenu("拍照");
        pick(main);
        waitFor("upload", () -> "更新成功".equals(toast()));
        // The cover is sampled at (1, 1), a corner pixel, not at the centre.
        waitFor("cover", () -> shown(cover, 1, 1) == BLUE);
        click(main.findViewById(R.id.go_personal_page));
        PersonalPageActivity_ page = openNext(main, PersonalPageActivity_.class);
        // The personal page loads its cover itself, so blue here shows the upload was stored and
        // not only drawn on the My tab.
        waitFor("cover from the server", () -> shown(page.findViewById(R.id.cover_background), 1, 1) == BLUE);
    }

    @Test
    public void editedInfoIsSavedAndGenderKept() {
        login("13800000003");
        PersonalInfoActivity_ info = infoScreen();
        assertEquals("男", text(info, R.id.current_gender));
        click(info.findViewById(R.id.gender_area));
        tapMenu("女");
        waitFor("gender", () -> "女".equals(text(info, R.id.current_gender)));

        // Parallel arrays: rows[i] opens the editor for the field that shown[i] displays.
        int[] rows = {R.id.nick_name_area, R.id.signature_area, R.id.introduction_area};
        int[] shown = {R.id.current_nick_name, R.id.current_signature, R.id.current_introduction};
        // Holds the starting values so the loop at the end can restore them.
        String[] before = new String[3];
        String[] after = {"fisher2", "mending nets at dawn", "a member who posts a lot"};
        for (int i = 0; i < 3; i++) {
            before[i] = text(info, shown[i]);
            edit(info, rows[i], after[i]);
            assertEquals(after[i], text(info, shown[i]));
        }
        // A fresh screen fills from a new server answer, so these checks prove the edits were
        // saved.
        PersonalInfoActivity_ again = infoScreen();
        for (int i = 0; i < 3; i++) {
            assertEquals(after[i], text(again, shown[i]));
        }
        assertEquals("女", text(again, R.id.current_gender));

        // Restores the original texts and gender so the next run starts from the same values.
        for (int i = 0; i < 3; i++) {
            edit(again, rows[i], before[i]);
        }
        click(again.findViewById(R.id.gender_area));
        tapMenu("男");
        waitFor("gender back", () -> "男".equals(text(again, R.id.current_gender)));
    }

    @Test
    public void emptyPictureAndEmptyShortOrTakenTextsAreRefused() throws Exception {
        login("13800000004");
        PersonalInfoActivity_ info = infoScreen();
        // A zero-byte file serves as the only picture, to test the upload refusal.
        picture("empty.png").createNewFile();
        click(info.findViewById(R.id.change_head_image_area));
        tapMenu("从相册选择");
        pick(info);
        waitFor("refused", () -> "没有收到图片, 头像上传失败".equals(toast()));

        // An empty nickname is refused with the input_tip string, and the editor stays open.
        assertFalse(edit(info, R.id.nick_name_area, "").isFinishing());
        assertEquals(info.getString(R.string.input_tip), toast());
        // A two-character nickname and a three-character signature are both refused with the same
        // invalid-input toast.
        assertFalse(edit(info, R.id.nick_name_area, "ab").isFinishing());
        assertEquals("输入不合法", toast());
        assertFalse(edit(info, R.id.signature_area, "hey").isFinishing());
        assertEquals("输入不合法", toast());
        // "islander" is already used by another account, so the server refuses it.
        assertFalse(edit(info, R.id.nick_name_area, "islander").isFinishing());
        assertEquals("该昵称已被使用, 更新失败", toast());
        // None of the refused edits changed the nickname shown.
        assertEquals("coconut", text(info, R.id.current_nick_name));
    }
}
