package com.zaldefen.lan.entity;

/**
 * Parameter of LanSession.NativeGetImageColor and NativeSetImageColor. Nothing calls them, so it
 * has no members.
 */
public class ImageColor {
}
