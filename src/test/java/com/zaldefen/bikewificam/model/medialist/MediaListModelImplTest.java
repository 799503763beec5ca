/*
 * Checks MediaListModelImpl against files made in the picture and record directories: which names
 * each list takes, their order, the recorded time attached to a video, and deleting. list() asks
 * the model for one list and waits up to 5 s for its callback, because the model answers through
 * that callback rather than by return value.
 */
package com.zaldefen.bikewificam.model.medialist;

import static org.junit.Assert.*;

import com.zaldefen.bikewificam.PhoneTest;
import com.zaldefen.bikewificam.domain.MediaInfo;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.bikewificam.util.SharedPreferencesUtil;
import com.zaldefen.stubs.Phone;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MediaListModelImplTest extends PhoneTest {
    private final MediaListModelImpl model = new MediaListModelImpl();

    /**
     * Creates an empty file with the given modification time; the assert fails if the file already
     * exists or the time cannot be set.
     */
    private static File file(String dir, String name, long modified) throws IOException {
        File f = new File(dir, name);
        assertTrue(f.createNewFile() && f.setLastModified(modified));
        return f;
    }

    private static List<String> names(List<MediaInfo> infos) {
        List<String> l = new ArrayList<>();
        // A video with a recorded time shows as name=time; an empty time still gives "name=", so
        // only null drops the suffix.
        for (MediaInfo i : infos) l.add(i.fileName + (i.recTime != null ? "=" + i.recTime : ""));
        return l;
    }

    private List<MediaInfo> list(boolean videos) {
        AtomicReference<List<MediaInfo>> got = new AtomicReference<>();
        if (videos) model.getVideoDataList(got::set);
        else model.getPicDataList(got::set);
        assertTrue(Phone.runUntil(() -> got.get() != null, 5000));
        return got.get();
    }

    /**
     * Names containing .jpg are kept whatever follows, such as c.jpg.tmp, and ordered by
     * modification time, newest first; d.png and e.avi are left out.
     */
    @Test
    public void picturesByNameContainingJpgNewestFirst() throws IOException {
        String pics = FileUtils.getPicDir();
        file(pics, "b.jpg", 2_000_000_000_000L);
        file(pics, "c.jpg.tmp", 3_000_000_000_000L);
        file(pics, "a.jpg", 1_000_000_000_000L);
        file(pics, "d.png", 4_000_000_000_000L);
        file(pics, "e.avi", 4_000_000_000_000L);
        assertEquals(Arrays.asList("c.jpg.tmp", "b.jpg", "a.jpg"), names(list(false)));
    }

    @Test
    public void videosByNameContainingAviWithTheirRecordedTime() throws IOException {
        String recs = FileUtils.getRecordDir();
        File a = file(recs, "a.avi", 1_000_000_000_000L);
        file(recs, "b.avi.part", 1_000_000_000_000L);
        file(recs, "c.jpg", 1_000_000_000_000L);
        SharedPreferencesUtil.putString(a.getPath(), "00:42");
        SharedPreferencesUtil.putString("b.avi.part", "00:13"); // not the full path
        List<String> l = names(list(true));
        // All three files share one modification time, which leaves their order open, so the names
        // are sorted before comparing.
        l.sort(null);
        assertEquals(Arrays.asList("a.avi=00:42", "b.avi.part="), l);
    }

    @Test
    public void deleteRemovesPicturesAndVideosThenReports() throws IOException {
        File pic = file(FileUtils.getPicDir(), "x.jpg", 1000), rec = file(FileUtils.getRecordDir(), "x.avi", 1000);
        List<MediaInfo> chosen = list(false);
        chosen.addAll(list(true));
        boolean[] done = {false};
        // The callback notes whether both files are already gone when it runs, so the report must
        // come after the deletion.
        model.deleteFiles(chosen, () -> done[0] = !pic.exists() && !rec.exists());
        assertTrue(Phone.runUntil(() -> done[0], 5000));
    }
}
