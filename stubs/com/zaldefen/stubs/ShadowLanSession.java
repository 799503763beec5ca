/*
 * Stand-in for the camera SDK's native library (libLanSDK) and the camera itself: a Robolectric
 * shadow of LanSession's native calls. (Skeleton: filled in by the camera stand-in.)
 */
package com.zaldefen.stubs;

import com.zaldefen.lan.jni.LanSession;

import org.robolectric.annotation.Implements;

@Implements(LanSession.class)
public class ShadowLanSession {
}
