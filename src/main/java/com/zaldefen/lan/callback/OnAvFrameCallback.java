package com.zaldefen.lan.callback;

import com.zaldefen.lan.entity.AvFrame;

/**
 * Receives the frames of a started video stream.
 */
public interface OnAvFrameCallback {

	/**
	 * Called on the SDK's delivery thread, not the main thread; a slow callback delays the next
	 * frames.
	 */
	void onAvFrame(AvFrame avFrame);
}
