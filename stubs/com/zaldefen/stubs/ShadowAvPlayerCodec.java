/*
 * Stand-in for the player's native libraries (libAVPlayer, libavplayercodec): a Robolectric shadow
 * of AvPlayerCodec's native calls. (Skeleton: filled in by the player stand-in.)
 */
package com.zaldefen.stubs;

import com.obravia.avplayer.jni.AvPlayerCodec;

import org.robolectric.annotation.Implements;

@Implements(AvPlayerCodec.class)
public class ShadowAvPlayerCodec {
}
