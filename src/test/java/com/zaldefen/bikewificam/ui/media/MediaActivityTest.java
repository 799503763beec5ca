/*
 * Tests the media list screen for pictures (type 100) and videos (type 101) over files made by
 * MediaFiles with chosen modification times. Each test opens the screen with open(), which waits
 * for the expected row count, then reads rows by child index, so the asserted order is the order
 * the screen sorts into. answer() replies to the confirmation dialog and gives the list 300 ms to
 * react. selectAll() returns the title bar's checkbox, which the tests keep apart from the row
 * checkboxes.
 */
package com.zaldefen.bikewificam.ui.media;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.bikewificam.PhoneTest;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.ui.media.pic.PicShowActivity;
import com.zaldefen.bikewificam.ui.media.video.VideoPlayActivityCM;
import com.zaldefen.bikewificam.util.SharedPreferencesUtil;
import com.zaldefen.stubs.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaActivityTest extends PhoneTest {
    /**
     * DAY is one day in milliseconds; T is a fixed base time, so T plus or minus a number of DAYs
     * gives files distinct, ordered modification times.
     */
    static final long DAY = 86_400_000L, T = 1_704_103_200_000L;

    private static ListView open(int type, int rows) {
        return MediaFiles.open(MediaActivity.class, new Intent().putExtra("EXTRA_MIDEA_TYPE", type), rows);
    }

    private static void answer(boolean yes) {
        Phone.answer(yes);
        Phone.run(300);
    }

    private static String row(ListView lv, int i, int id) {
        return ((TextView) lv.getChildAt(i).findViewById(id)).getText().toString();
    }

    private static boolean checked(ListView lv, int i) {
        CheckBox cb = lv.getChildAt(i).findViewById(R.id.cb_file_selected);
        // A hidden checkbox counts as unchecked, so rows outside edit mode never report as
        // selected.
        return cb.isShown() && cb.isChecked();
    }

    private static CheckBox selectAll() {
        // The select-all checkbox uses the same id as the row checkboxes, so it is looked up
        // inside title_bar to avoid finding a row's checkbox.
        return Phone.view("title_bar").findViewById(R.id.cb_file_selected);
    }

    @Test
    public void picturesNewestFirstWithThumbnailsOpenTheViewer() {
        // The files are created out of time order, so the expected order a, b, c shows the list
        // sorts newest first rather than in creation order.
        MediaFiles.picture("b.jpg", T + DAY);
        MediaFiles.picture("a.jpg", T + 2 * DAY);
        File oldest = MediaFiles.picture("c.jpg", T);
        ListView lv = open(100, 3);
        assertEquals("Pictures", Phone.text("tv_main_title"));
        assertEquals("a.jpg", row(lv, 0, R.id.tv_file_name));
        assertEquals("b.jpg", row(lv, 1, R.id.tv_file_name));
        assertEquals("c.jpg", row(lv, 2, R.id.tv_file_name));
        // The time column must equal the file's last-modified time formatted as yyyy-MM-dd
        // HH:mm:ss.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(oldest.lastModified())),
                row(lv, 2, R.id.tv_modify_time));
        // the thumbnail is the captured grey picture, not the fallback image
        ImageView iv = lv.getChildAt(0).findViewById(R.id.iv_media);
        assertTrue(Phone.runUntil(() -> iv.getDrawable() != null, 5000));
        // The drawable is drawn into a 4x4 bitmap to read one pixel; MediaFiles makes pictures
        // with grey shade 120, so red and blue within 5 of 121 show the real picture.
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Drawable d = iv.getDrawable();
        d.setBounds(0, 0, 4, 4);
        d.draw(new Canvas(b));
        int px = b.getPixel(2, 2);
        assertTrue(Integer.toHexString(px), Math.abs(Color.red(px) - 121) < 6 && Math.abs(Color.blue(px) - 121) < 6);

        // Row 1 is b.jpg, so the viewer opened from it must show b.jpg's name.
        MediaFiles.pick(1);
        assertTrue(Phone.current() instanceof PicShowActivity);
        assertTrue(Phone.runUntil(() -> Phone.text("tv_file_name").equals("b.jpg"), 5000));
    }

    @Test
    public void videosShowTheirRecordedTimeAndOpenThePlayer() {
        // A 0 ms recording still gets one frame; its time column shows the duration stored in
        // SharedPreferences under the file's path, here 00:07.
        File rec = MediaFiles.recording("20240101-100000.avi", 0);
        SharedPreferencesUtil.putString(rec.getPath(), "00:07");
        ListView lv = open(101, 1);
        assertEquals("Videos", Phone.text("tv_main_title"));
        assertEquals("00:07", row(lv, 0, R.id.tv_modify_time));
        MediaFiles.pick(0);
        assertTrue(Phone.current() instanceof VideoPlayActivityCM);
        assertEquals("20240101-100000.avi", Phone.text("tv_file_name"));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFilesUntilTheEmptyView() {
        File a = MediaFiles.picture("a.jpg", T + DAY), b = MediaFiles.picture("b.jpg", T);
        MediaFiles.picture("c.jpg", T - DAY);
        ListView lv = open(100, 3);
        // Entering edit mode turns the button into Cancel.
        Phone.tap("btn_right_edit");
        assertEquals("Cancel", Phone.text("btn_right_edit"));
        // Delete with nothing selected only shows a toast, and no confirmation dialog appears.
        Phone.tap("btn_delete");
        assertEquals("Please select the files to delete", ShadowToast.getTextOfLatestToast());
        assertNull(Phone.dialog());

        MediaFiles.pick(1);
        assertTrue(checked(lv, 1));
        Phone.tap("btn_delete");
        assertEquals("Delete the selected files?",
                ((TextView) Phone.dialog().findViewById(android.R.id.message)).getText().toString());
        // Answering no keeps b.jpg and all three rows.
        answer(false);
        assertTrue(b.exists());
        assertEquals(3, lv.getCount());

        Phone.tap("btn_delete");
        answer(true);
        // Answering yes removes only the checked file; c.jpg moves up to row 1 and a.jpg stays.
        assertTrue(Phone.runUntil(() -> !b.exists() && lv.getChildCount() == 2, 5000));
        assertTrue(a.exists());
        assertEquals("c.jpg", row(lv, 1, R.id.tv_file_name));

        // Select-all checks both remaining rows; deleting them empties the folder, shows the empty
        // view and leaves edit mode with the button back to Edit.
        Phone.tap(selectAll());
        assertTrue(checked(lv, 0) && checked(lv, 1));
        Phone.tap("btn_delete");
        answer(true);
        assertTrue(Phone.runUntil(() -> Phone.view("rl_file_empty").isShown(), 5000));
        assertFalse(a.exists());
        assertEquals(0, new File(a.getParent()).list().length);
        assertEquals("Edit", Phone.text("btn_right_edit"));
    }

    @Test
    public void selectAllFollowsTheItemsAndCancelClearsThem() {
        MediaFiles.picture("a.jpg", T + DAY);
        MediaFiles.picture("b.jpg", T);
        ListView lv = open(100, 2);
        Phone.tap("btn_right_edit");
        Phone.run(600);
        Phone.tap(selectAll());
        assertTrue(checked(lv, 0) && checked(lv, 1));
        // Unchecking one row clears select-all, and checking it again sets select-all back, so the
        // box follows whether every row is checked.
        MediaFiles.pick(0);
        assertFalse(checked(lv, 0) || selectAll().isChecked());
        MediaFiles.pick(0);
        assertTrue(selectAll().isChecked());

        // Leaving edit mode hides the row checkboxes, and entering it again starts with nothing
        // checked.
        Phone.tap("btn_right_edit");
        assertEquals("Edit", Phone.text("btn_right_edit"));
        assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.cb_file_selected).getVisibility());
        Phone.tap("btn_right_edit");
        assertFalse(checked(lv, 0) || checked(lv, 1));
        Phone.tap("btn_right_edit");
        Phone.view("btn_right_edit").performClick(); // edit, and cancel within 200 ms: delete ends hidden and off
        Phone.view("btn_right_edit").performClick();
        Phone.run(500);
        assertFalse(Phone.view("btn_delete").isEnabled());
        assertEquals(0f, Phone.view("btn_delete").getAlpha(), 0f);
        // Out of edit mode, a tap on a row opens the viewer instead of selecting it.
        MediaFiles.pick(0);
        assertTrue(Phone.current() instanceof PicShowActivity);
    }
}
