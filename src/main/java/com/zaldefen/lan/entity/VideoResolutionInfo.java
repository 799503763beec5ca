package com.zaldefen.lan.entity;

/**
 * Parameter of LanSession.NativeGetVideoResolutionInfo and NativeSetVideoResolutionInfo. Nothing
 * calls them, so it has no members.
 */
public class VideoResolutionInfo {
}
