package com.zaldefen.bikewificam.views.gl;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;

import com.zaldefen.bikewificam.PhoneTest;
import com.zaldefen.stubs.Phone;

import org.junit.Test;

/** Both renderers (the app's and the player library's) fed a frame as three plane arrays. */
public class GlRendererTest extends PhoneTest {

    /** Counts the renders asked of it (Robolectric runs no GL thread). */
    static class Surface extends GLSurfaceView {
        int renders;

        Surface() {
            super(Phone.app());
        }

        @Override
        public void requestRender() {
            // Each request is counted here because no GL thread renders.
            renders++;
        }
    }

    @Test
    public void planesWithRowPaddingAreTakenAndARenderIsAsked() {
        // a 4x2 frame whose rows are 8 (Y) and 4 (U, V) bytes apart
        byte[] y = new byte[16], u = new byte[4], v = new byte[4];
        Surface app = new Surface(), player = new Surface();
        GlRenderer a = new GlRenderer(app);
        // The Y rows are 8 bytes apart and the chroma rows 4, for a 4x2 picture. The 16 Y bytes
        // are 8 x 2.
        a.update(y, u, v, 8, 4, 4, 2);
        a.release();
        com.obravia.avplayer.surface.GlRenderer p = new com.obravia.avplayer.surface.GlRenderer(player);
        p.update(y, u, v, 8, 4, 4, 2);
        p.release();
        // Each update asks for exactly one render, and release asks for none.
        assertEquals(1, app.renders);
        assertEquals(1, player.renders);
    }
}
