/*
 * Tests the picture viewer opened at a chosen file name. It covers paging, the top bar toggled by
 * taps, zoom by double tap, rebuilding the pages when the file list is read again, and closing.
 * Pages run newest first, so of a, b and c, made at falling times, b.jpg is page 1 and c.jpg is
 * page 2.
 */
package com.zaldefen.bikewificam.ui.media.pic;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zaldefen.bikewificam.PhoneTest;
import com.zaldefen.bikewificam.presenter.PicShowPresenter;
import com.zaldefen.bikewificam.ui.media.MediaFiles;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.bikewificam.views.MyPhotoView;
import com.zaldefen.stubs.Phone;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class PicShowActivityTest extends PhoneTest {
    static final long T = 1_704_103_200_000L;

    /**
     * The page on screen is the child whose left edge equals the pager's scroll position; the test
     * fails if no child lines up.
     */
    private static MyPhotoView shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return (MyPhotoView) pager.getChildAt(i);
        }
        throw new AssertionError("no page on screen");
    }

    @Test
    public void opensAtTheChosenPictureSwipesZoomsTogglesTheBarAndCloses() {
        MediaFiles.picture("c.jpg", T);
        MediaFiles.picture("b.jpg", T + 1000);
        MediaFiles.picture("a.jpg", T + 2000);
        Phone.start(new Intent(Phone.app(), PicShowActivity.class).putExtra("EXTRA_SELECTED_NAME", "b.jpg"));
        ViewPager pager = (ViewPager) Phone.view("id_viewpager");
        // Waits for the chosen page to be current and for all three pages to be built.
        assertTrue(Phone.runUntil(() -> pager.getCurrentItem() == 1 && pager.getChildCount() == 3, 5000));
        assertEquals("b.jpg", Phone.text("tv_file_name"));
        Phone.page(2, null);
        Phone.run(500);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("c.jpg", Phone.text("tv_file_name"));
        Phone.page(0, null);
        Phone.run(500);
        assertEquals("a.jpg", Phone.text("tv_file_name"));

        MyPhotoView photo = shown(pager);
        assertTrue(Phone.runUntil(() -> photo.getDrawable() != null, 5000));
        View top = Phone.view("rl_top");
        // A tap moves rl_top up by its own height, hiding it, and a second tap brings it back to
        // 0.
        Phone.tap(pager);
        Phone.run(300);
        assertEquals(-top.getHeight(), top.getTranslationY(), 0.5f);
        Phone.tap(pager);
        Phone.run(300);
        assertEquals(0, top.getTranslationY(), 0.5f);

        // Two touches 80 ms apart act as a double tap, which must zoom past 1.5.
        Phone.touch(photo, 30);
        Phone.run(80);
        Phone.touch(photo, 30);
        Phone.run(500);
        assertTrue(photo.getScale() > 1.5f);

        // a.jpg deleted and the list read again: the page shown is made anew for b.jpg
        new File(FileUtils.getPicDir(), "a.jpg").delete();
        // The presenter, reached by reflection, reads the list again with b.jpg selected; the page
        // count falling to 2 shows the deletion was picked up.
        ReflectionHelpers.<PicShowPresenter>getField(Phone.current(), "mShowPresenter").getPicMediaInfoList("b.jpg");
        assertTrue(Phone.runUntil(() -> pager.getAdapter().getCount() == 2, 5000));
        Phone.run(300);
        assertEquals("b.jpg", Phone.text("tv_file_name"));
        assertNotSame(photo, shown(pager));

        // The back button finishes the viewer, leaving no current activity.
        Phone.tap("ibtn_back");
        assertNull(Phone.current());
    }
}
