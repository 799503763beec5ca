package com.zaldefen.lan;

import android.os.Handler;
import android.os.Looper;

import com.zaldefen.lan.callback.OnAvFrameCallback;
import com.zaldefen.lan.callback.OnEventCallback;
import com.zaldefen.lan.entity.AvFrame;
import com.zaldefen.lan.manager.ThreadManager;
import com.zaldefen.lan.response.BaseResponse;
import com.zaldefen.lan.result.BaseResult;

import java.util.HashSet;

/**
 * 连接类
 * 
 *
 */
public abstract class Connection {

	protected Handler handler = new Handler(Looper.getMainLooper());

	protected HashSet<OnAvFrameCallback> frameCallbackSet = new HashSet<>();
	
	protected HashSet<OnEventCallback> eventCallbackSet = new HashSet<>();

	/**
	 * Each proxy is a single-thread pool, so commands submitted to the same channel run one at a
	 * time in submission order.
	 */
	protected ThreadManager.ThreadPoolProxy AM_SingalPoolProxy = ThreadManager.getSinglePool("AM_CHANNEL_THREAD");

	protected ThreadManager.ThreadPoolProxy PM_SingalPoolProxy = ThreadManager.getSinglePool("PM_CHANNEL_THREAD");

	public abstract LanDevice getLanDevice();

	public void registerOnEventCallback(OnEventCallback eventCallback) {

		synchronized (eventCallbackSet) {
			eventCallbackSet.add(eventCallback);
		}
	}

	public void unregisterOnEventCallback(OnEventCallback evetCallback) {

		synchronized (eventCallbackSet) {
			eventCallbackSet.remove(evetCallback);
		}
	}

	/**
	 * Routes a command by its channel type. AM_CHANNEL goes to the AM queue, PM_CHANNEL to the PM
	 * queue, and NO_CHANNEL is routed by command. Any other type is dropped silently, so the
	 * command never runs and no result is posted.
	 */
	protected void submit(BaseResponse response) {

		switch (response.getChannelType()) {

		case BaseResponse.AM_CHANNEL:
			AM_SingalPoolProxy.execute(response);
			break;
		case BaseResponse.PM_CHANNEL:
			PM_SingalPoolProxy.execute(response);
			break;
		case BaseResponse.NO_CHANNEL:
			// Channel releases join the queue of the channel they close, so they run only after
			// commands already queued on that channel.
			if (response.getPlatCmd() == BaseResult.PlatCmd.releaseAmChannel) {
				AM_SingalPoolProxy.execute(response);
			} else if (response.getPlatCmd() == BaseResult.PlatCmd.releasePmChannel) {
				PM_SingalPoolProxy.execute(response);
			} else
				// Other channel-less commands each get a new thread, so they are neither ordered
				// nor limited in number.
				new Thread(response).start();
			break;
		default:
			break;
		}

	}

	/**
	 * The set holds each callback at most once, so adding it again has no effect.
	 */
	protected void addStreamCallback(OnAvFrameCallback callback) {

		synchronized (frameCallbackSet) {
			if (!frameCallbackSet.contains(callback)) {

				frameCallbackSet.add(callback);
			}

		}
	}

	/**
	 * Returns true when no stream callback is left, even if this callback was never registered.
	 * Callers use this to decide whether to stop the stream.
	 */
	protected boolean removeStreamCallback(OnAvFrameCallback callback) {

		boolean result = false;
		synchronized (frameCallbackSet) {
			frameCallbackSet.remove(callback);

			if (frameCallbackSet.size() == 0) {
				// 注销回调
				result = true;
			} else {
				result = false;
			}

		}
		return result;
	}

	/**
	 * Each callback is posted to the main looper, so listeners run on the UI thread after this
	 * method returns. The device is fetched when each post runs, not when it is queued.
	 */
	protected void postResult(final BaseResult result) {

		synchronized (eventCallbackSet) {
			for (final OnEventCallback callback : eventCallbackSet) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						callback.onEventResult(getLanDevice(), result);
					}
				});
			}
		}
	}

	protected void eventCallback(final int eventType, final int eventSubType, final String data) {

		synchronized (eventCallbackSet) {
			for (final OnEventCallback callback : eventCallbackSet) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						callback.onEvent(getLanDevice(), eventType, eventSubType, data);
					}
				});
			}
		}
	}

	/**
	 * Frames are delivered on the caller's thread while the set's lock is held. A slow callback
	 * delays later frames. A callback that adds or removes stream callbacks from another thread
	 * blocks until delivery ends; on this thread it changes the set, not the copy being delivered
	 * to.
	 */
	protected void streamCallback(final AvFrame avFrame) {

		synchronized (frameCallbackSet) {
			for (final OnAvFrameCallback callback : new HashSet<>(frameCallbackSet)) {
				callback.onAvFrame(avFrame);
			}
		}
	}
}
