package com.zaldefen.bikewificam.domain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.*;

/** The media lists' order: newest first, equal times kept in place, far-apart times not truncated. */
public class MediaInfoTest {

    @Test
    public void newestFirst() {
        List<MediaInfo> list = new ArrayList<>();
        String order = "";
        // 3,000,000,000 is beyond int range, so comparing times through an int difference would
        // put it in the wrong place. Collections.sort is stable, which keeps the two 1000s in
        // their order, f0 then f3.
        for (long t : new long[] {1000, 0, 3_000_000_000L, 1000}) {
            MediaInfo m = new MediaInfo();
            m.fileName = "f" + list.size();
            m.lastModifyTime = t;
            list.add(m);
        }
        Collections.sort(list);
        for (MediaInfo m : list) order += m.fileName;
        assertEquals("f2f0f3f1", order);
    }
}
