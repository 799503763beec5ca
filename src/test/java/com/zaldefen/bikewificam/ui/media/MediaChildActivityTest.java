/*
 * Tests the child media list screen, where txt_edit's label follows the selection and a bottom bar
 * holds delete and cancel. Files come from MediaFiles and the screen is opened through
 * MediaFiles.open. An Intent without the type extra lists pictures, while type 101 lists
 * recordings.
 */
package com.zaldefen.bikewificam.ui.media;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.bikewificam.PhoneTest;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.ui.media.pic.PicShowActivityCM;
import com.zaldefen.bikewificam.ui.media.video.VideoPlayActivityCM;
import com.zaldefen.stubs.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MediaChildActivityTest extends PhoneTest {
    static final long T = 1_704_103_200_000L;

    private static ListView open(Intent intent, int rows) {
        return MediaFiles.open(MediaChildActivity.class, intent, rows);
    }

    /**
     * Counts the checked rows on screen, but each hidden checkbox subtracts 100, so a result of 0
     * also proves that every checkbox is visible.
     */
    private static int checked(ListView lv) {
        int n = 0;
        for (int i = 0; i < lv.getChildCount(); i++) {
            CheckBox cb = lv.getChildAt(i).findViewById(R.id.cb_file_selected);
            n += cb.isShown() ? (cb.isChecked() ? 1 : 0) : -100;
        }
        return n;
    }

    @Test
    public void picturesOpenTheViewerAndBackCloses() {
        // b.jpg is newer, so it comes first and row 1 is a.jpg.
        MediaFiles.picture("a.jpg", T - 1000);
        MediaFiles.picture("b.jpg", T);
        ListView lv = open(new Intent(), 2);
        assertEquals("b.jpg", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_file_name)).getText().toString());
        MediaFiles.pick(1);
        assertTrue(Phone.current() instanceof PicShowActivityCM);
        assertEquals("a.jpg", Phone.text("tv_file_name"));
        Phone.back();
        assertTrue(Phone.current() instanceof MediaChildActivity);
        // back_img finishes the list screen, leaving no current activity.
        Phone.tap("back_img");
        assertNull(Phone.current());
    }

    @Test
    public void editButtonSelectsAllThenDeletesAfterAsking() {
        File a = MediaFiles.picture("a.jpg", T), b = MediaFiles.picture("b.jpg", T - 1000);
        ListView lv = open(new Intent(), 2);
        // The bottom bar is hidden until edit mode is entered.
        assertFalse(Phone.view("bottom_layout").isShown());
        Phone.tap("txt_edit");
        assertEquals("Select all", Phone.text("txt_edit"));
        assertTrue(Phone.view("bottom_layout").isShown());
        assertEquals(0, checked(lv));
        Phone.tap("delete_layout");
        // With nothing selected, delete_layout only shows a toast.
        assertEquals("Please select the files to delete", ShadowToast.getTextOfLatestToast());

        // The next tap on txt_edit checks both rows and changes the label to Delete; the tap after
        // that asks first, and answering no keeps both files and the label.
        Phone.tap("txt_edit");
        assertEquals("Delete", Phone.text("txt_edit"));
        assertEquals(2, checked(lv));
        Phone.tap("txt_edit");
        Phone.answer(false);
        Phone.run(300);
        assertEquals("Delete", Phone.text("txt_edit"));
        assertTrue(a.exists() && b.exists());

        Phone.tap("txt_edit");
        Phone.answer(true);
        Phone.run(300);
        // After answering yes, both files are gone, the list is empty and empty_tv shows.
        assertTrue(Phone.runUntil(() -> Phone.view("empty_tv").isShown(), 5000));
        assertFalse(a.exists() || b.exists());
        assertEquals(0, lv.getCount());
    }

    @Test
    public void longPressSelectsAndCancelEnds() {
        MediaFiles.recording("a.avi", 0);
        MediaFiles.recording("b.avi", 0); // videos keep the folder's order: find b's row
        ListView lv = open(new Intent().putExtra("EXTRA_MIDEA_TYPE", 101), 2);
        // row is b.avi's index and 1 - row is a.avi's, in this two-row list.
        int row = ((TextView) lv.getChildAt(0).findViewById(R.id.tv_file_name)).getText().equals("b.avi") ? 0 : 1;
        // A long press on a.avi shows the bottom bar with the label Edit.
        Phone.pick(1 - row, null, true);
        Phone.run(300);
        assertTrue(Phone.view("bottom_layout").isShown());
        assertEquals("Edit", Phone.text("txt_edit"));
        // Tapping a.avi checks it and shows Delete, tapping it again unchecks it and shows Select
        // all, and then b.avi alone is checked.
        MediaFiles.pick(1 - row);
        assertEquals("Delete", Phone.text("txt_edit"));
        MediaFiles.pick(1 - row);
        assertEquals("Select all", Phone.text("txt_edit"));
        MediaFiles.pick(row);
        assertEquals(1, checked(lv));

        // Cancel ends selection: the bar hides, the checkboxes go GONE, and the next tap on b.avi
        // opens the player instead of selecting it.
        Phone.tap("cancel_layout");
        assertFalse(Phone.view("bottom_layout").isShown());
        assertEquals(View.GONE, lv.getChildAt(row).findViewById(R.id.cb_file_selected).getVisibility());
        MediaFiles.pick(row);
        assertTrue(Phone.current() instanceof VideoPlayActivityCM);
        assertEquals("b.avi", Phone.text("tv_file_name"));
    }
}
