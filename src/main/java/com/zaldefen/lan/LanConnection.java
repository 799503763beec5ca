/*
 * Wraps one native LAN session as an asynchronous command interface for a device. The constructor
 * connects the session's event and stream callbacks to the base class, so device events reach
 * registered event callbacks on the main thread, and frames reach stream callbacks on whatever
 * thread the session reports them from. Most command methods wrap their request in a response
 * object whose result handler calls postResult, and pass it to submit. submit queues it on the AM
 * or PM single-thread pool, or on a new thread, and the method returns true straight away. The
 * methods ending in Syn, searchLanDevice and sendSpeakData instead do their work on the caller's
 * thread. Subclasses supply getLanDevice, which is attached to every event and result callback.
 */
package com.zaldefen.lan;

import com.zaldefen.lan.callback.OnAvFrameCallback;
import com.zaldefen.lan.contact.Level;
import com.zaldefen.lan.contact.PtzCmd;
import com.zaldefen.lan.contact.SwitchStatus;
import com.zaldefen.lan.entity.AvFrame;
import com.zaldefen.lan.entity.DataCarrier;
import com.zaldefen.lan.entity.DownloadInfo;
import com.zaldefen.lan.entity.WifiInfo;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.response.BaseResponse;
import com.zaldefen.lan.response.ConnectResponse;
import com.zaldefen.lan.response.CtrlCurAlarmRingResponse;
import com.zaldefen.lan.response.DeleteFileResponse;
import com.zaldefen.lan.response.GetDevAttrResponse;
import com.zaldefen.lan.response.GetDeviceWifiInfoResponse;
import com.zaldefen.lan.response.GetFileListForDayResponse;
import com.zaldefen.lan.response.GetFileListForMonthResponse;
import com.zaldefen.lan.response.GetTempResponse;
import com.zaldefen.lan.response.GetVideoBrightnessResponse;
import com.zaldefen.lan.response.PtzCtrlResponse;
import com.zaldefen.lan.response.ReleaseAmChannelResponse;
import com.zaldefen.lan.response.ReleasePmChannelResponse;
import com.zaldefen.lan.response.ReleaseResponse;
import com.zaldefen.lan.response.ResetFactoryResponse;
import com.zaldefen.lan.response.SendSpeakDataResponse;
import com.zaldefen.lan.response.SetAudioSwitchResponse;
import com.zaldefen.lan.response.SetDefaultAlarmRingResponse;
import com.zaldefen.lan.response.SetDeviceWifiInfoResponse;
import com.zaldefen.lan.response.SetElectricitySwitchResponse;
import com.zaldefen.lan.response.SetMotionSwitchResponse;
import com.zaldefen.lan.response.SetTempSwitchResponse;
import com.zaldefen.lan.response.SetVideoBrightnessResponse;
import com.zaldefen.lan.response.SetVideoQualityResponse;
import com.zaldefen.lan.response.StartAudioResponse;
import com.zaldefen.lan.response.StartDownLoadResponse;
import com.zaldefen.lan.response.StartSpeakResponse;
import com.zaldefen.lan.response.StartVideoResponse;
import com.zaldefen.lan.response.StopAudioResponse;
import com.zaldefen.lan.response.StopDownloadResponse;
import com.zaldefen.lan.response.StopSpeakResponse;
import com.zaldefen.lan.response.StopVideoResponse;
import com.zaldefen.lan.response.SysReqLedResponse;
import com.zaldefen.lan.response.SysReqRecordResponse;
import com.zaldefen.lan.response.SysReqShutdownResponse;
import com.zaldefen.lan.response.TransmitResponse;
import com.zaldefen.lan.result.BaseResult;
import com.zaldefen.lan.result.GetDevAttrResult;
import com.zaldefen.lan.result.GetDeviceWifiInfoResult;
import com.zaldefen.lan.result.GetFileListForDayResult;
import com.zaldefen.lan.result.GetFileListForMonthResult;
import com.zaldefen.lan.result.GetTempResult;
import com.zaldefen.lan.result.GetVideoBrightnessResult;
import com.zaldefen.lan.result.TransmitResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 局域网连接
 * 
 * 
 */
public abstract class LanConnection extends Connection {

	/**
	 * Every response built in this class receives this session, so all queued commands act on the
	 * same native session.
	 */
	public LanSession session;

	private String deviceId;

	/**
	 * Only the session is built here; no request is queued until a method such as connect is
	 * called.
	 */
	public LanConnection(String addr, int port, String devid, String username, String password) {

		this.deviceId = devid;

		// An anonymous subclass catches the session's native callbacks and hands them to this
		// connection's listener sets.
		this.session = new LanSession(addr, port, devid, username, password) {

			@Override
			public void eventCallback(int eventType, int eventSubType, String data) {

				// The LanConnection.this qualifier is required, because an unqualified call inside
				// the anonymous session would resolve to this override itself and recurse forever.
				LanConnection.this.eventCallback(eventType, eventSubType, data);
				
			}

			@Override
			public void streamCallback(AvFrame avFrame) {

				// Frames are passed on synchronously with no thread hop, so a slow frame callback
				// holds up whichever thread the session reports frames from.
				LanConnection.this.streamCallback(avFrame);
			}
		};
	}

	/**
	 * The true return only means the request was handed off; success or failure arrives later as a
	 * BaseResult through the registered event callbacks. Every submit-based method below follows
	 * the same contract.
	 */
	public boolean connect() {

		BaseResponse<BaseResult> resp = new ConnectResponse(session) {
			@Override
			public void onResponseResult(BaseResult result) {

				// postResult posts one Runnable per registered event callback to the main looper,
				// so with no callbacks registered the result is simply dropped.
				postResult(result);
			}
		};
		// submit picks the thread from the response's channel type; a response with an
		// unrecognised type never runs and posts nothing.
		submit(resp);
		return true;
	}

	/**
	 * 将对连接进行释放异步操作
	 * 
	 * @return
	 */
	public boolean release() {

		// The asynchronous counterpart of releaseSyn; its result is posted like any other
		// command's.
		BaseResponse<BaseResult> resp = new ReleaseResponse(session) {

			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	/**
	 * Blocks the caller and releases in this order: PM channel, AM channel, then the session. It
	 * skips the AM and PM queues, so it can run while queued commands are still in progress, and
	 * it posts no result.
	 */
	public boolean releaseSyn() {
		session.releasePmChannel();
		session.releaseAmChannel();
		session.releaseSession();
		return true;
	}

	public boolean releasePmChannel() {

		// If this response reports NO_CHANNEL, submit still sends it to the PM pool because its
		// command is releasePmChannel, so it runs after PM work that is already queued.
		BaseResponse<BaseResult> resp = new ReleasePmChannelResponse(session) {

			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean releaseAmChannel() {

		// Same as the PM release, except that the releaseAmChannel command sends it to the AM
		// pool.
		BaseResponse<BaseResult> resp = new ReleaseAmChannelResponse(session) {

			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	/**
	 * 同步操作搜索局域网
	 * 
	 * @return
	 */
	public static List<LanDevice> searchLanDevice(String devType, int timeout) {

		List<LanDevice> list = new ArrayList<LanDevice>();
		// Blocks until the native search returns how many devices it found; a count of zero or
		// less yields an empty list.
		int count = LanSession.NativeLanSearchDevice(devType, timeout);
		for (int i = 0; i < count; i++) {
			LanDevice device = new LanDevice();
			// Each device is read back by its index in the last search, from 0 to count minus 1,
			// into a freshly created LanDevice.
			LanSession.LanGetDeviceBySearch(i, device);
			list.add(device);
		}
		return list;
	}

	public boolean startVideo(OnAvFrameCallback callback) {

		// Adding the same callback twice has no effect, but a start request is submitted on every
		// call, even if video is already streaming to other callbacks.
		addStreamCallback(callback);

		BaseResponse<BaseResult> resp = new StartVideoResponse(session) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean stopVideo(OnAvFrameCallback callback) {

		// removeStreamCallback returns true only when the set becomes empty, so the device is told
		// to stop only when the last viewer leaves. For example, with callbacks A and B,
		// stopVideo(A) leaves {B} and sends nothing, and stopVideo(B) then sends the stop.
		if (removeStreamCallback(callback)) {
			BaseResponse<BaseResult> resp = new StopVideoResponse(session) {
				@Override
				public void onResponseResult(BaseResult result) {

					postResult(result);
				}
			};
			submit(resp);
		}
		return true;
	}

	public boolean stopVideo() {

		// Drops every frame callback at once, and the stop request is submitted whether or not any
		// callbacks were registered.
		frameCallbackSet.clear();

		BaseResponse<BaseResult> resp = new StopVideoResponse(session) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean setVideoQuality(final int videoQuailty) {

		// The quality value is forwarded unchanged; valid values are decided by the response and
		// the device.
		BaseResponse<BaseResult> resp = new SetVideoQualityResponse(session, videoQuailty) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean startAudio() {
		BaseResponse<BaseResult> resp = new StartAudioResponse(session) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean stopAudio() {
		BaseResponse<BaseResult> resp = new StopAudioResponse(session) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;

	}

	public boolean ptz(PtzCmd cmd) {

		// cmd.value() runs on the caller's thread, so a null cmd throws NullPointerException
		// before anything is queued.
		BaseResponse<BaseResult> resp = new PtzCtrlResponse(session, cmd.value()) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean getDeviceWifiInfo() {

		BaseResponse<GetDeviceWifiInfoResult> resp = new GetDeviceWifiInfoResponse(session) {
			@Override
			public void onResponseResult(GetDeviceWifiInfoResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean setDeviceWifi(String ssid, String psw, int level) {

		// Shares its response type with setDeviceAp. The only difference is the trailing argument:
		// TYPE_WIFI_SETTING here, TYPE_AP_SETTING there.
		BaseResponse<BaseResult> resp = new SetDeviceWifiInfoResponse(session, ssid, psw, level,
				SetDeviceWifiInfoResponse.TYPE_WIFI_SETTING) {

					@Override
					public void onResponseResult(BaseResult result) {

						postResult(result);
					}
				};
		submit(resp);
		return true;
	}

	/**
	 * 同步设置设备的WiFi
	 * 
	 * @param ssid
	 * @param psw
	 * @param level
	 * @return
	 */
	public boolean setDeviceWifiSyn(String ssid, String psw, int level) {

		boolean result = false;
		// A negative channel means no PM channel is available, so the method returns false without
		// sending any request.
		int channel = session.checkPmChannel();
		if (channel >= 0) {
			WifiInfo info = new WifiInfo();
			info.setWifiSsid(ssid);
			info.setPassword(psw);
			info.setSignalLevel(level);
			// Passes the same TYPE_WIFI_SETTING as setDeviceWifi, so the synchronous and asynchronous
			// calls send the same request.
			if (session.NativeSetWifiInfo(channel, info, SetDeviceWifiInfoResponse.TYPE_WIFI_SETTING) == 0) {
				// The native call signals success by returning 0; any other code gives false, and
				// that code is not passed on.
				result = true;
			}
		}
		return result;
	}

	public boolean setDeviceAp(String ssid, String psw, int level) {

		// Same request as setDeviceWifi except that the trailing argument is TYPE_AP_SETTING.
		BaseResponse<BaseResult> resp = new SetDeviceWifiInfoResponse(session, ssid, psw, level,
				SetDeviceWifiInfoResponse.TYPE_AP_SETTING) {

					@Override
					public void onResponseResult(BaseResult result) {

						postResult(result);
					}
				};
		submit(resp);
		return true;
	}

	public boolean getTemp() {

		BaseResponse<GetTempResult> resp = new GetTempResponse(session) {

			@Override
			public void onResponseResult(GetTempResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	/**
	 * Both enums are converted to their int values here on the caller's thread before the response
	 * is queued.
	 */
	public boolean setMotionSwitch(SwitchStatus switchStatus, Level level) {

		BaseResponse<BaseResult> resp = new SetMotionSwitchResponse(session, switchStatus.value(),
				level.value()) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean resetFactory() {

		BaseResponse<BaseResult> resp = new ResetFactoryResponse(session) {

			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean transmit(String info) {

		BaseResponse<TransmitResult> resp = new TransmitResponse(session, info) {
			@Override
			public void onResponseResult(TransmitResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	/**
	 * 同步处理透传指令
	 * 
	 * @param info
	 * @return
	 */
	public TransmitResult transmitSyn(String info) {

		DataCarrier data = new DataCarrier();
		// Runs on the caller's thread. The native call fills data.strData, and its return code is
		// passed into the TransmitResult unchanged along with that text.
		int code = session.NativeTransmit(session.checkPmChannel(), info, data);
		return new TransmitResult(code, data.strData);
	}

	public boolean startDownload(String fileName, String savePath) {

		// The file name and save path are carried in a DownloadInfo; stopDownload builds the same
		// pair of fields for its request.
		DownloadInfo info = new DownloadInfo();
		info.setFilename(fileName);
		info.setSavepath(savePath);
		BaseResponse<BaseResult> resp = new StartDownLoadResponse(session, info) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean stopDownload(String fileName, String savePath) {

		DownloadInfo info = new DownloadInfo();
		info.setFilename(fileName);
		info.setSavepath(savePath);
		BaseResponse<BaseResult> resp = new StopDownloadResponse(session, info) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean getFileListForDay(String time, int fileType) {

		// The time string and file type are forwarded unchanged; any format rules belong to the
		// response and the device.
		BaseResponse<GetFileListForDayResult> resp = new GetFileListForDayResponse(session, time,
				fileType) {
			@Override
			public void onResponseResult(GetFileListForDayResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean getFileListForMonth(String time) {

		BaseResponse<GetFileListForMonthResult> resp = new GetFileListForMonthResponse(session,
				time) {
			@Override
			public void onResponseResult(GetFileListForMonthResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean setAudioSwitch(int status, int level) {

		BaseResponse<BaseResult> resp = new SetAudioSwitchResponse(session, status, level) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean setTempSwitch(int status, int type, String maxVal, String minVal) {

		BaseResponse<BaseResult> resp = new SetTempSwitchResponse(session, status, type, maxVal,
				minVal) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean setElectricitySwitch(int onOff) {

		BaseResponse<BaseResult> resp = new SetElectricitySwitchResponse(session, onOff) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean getDevAttr() {

		BaseResponse<GetDevAttrResult> resp = new GetDevAttrResponse(session) {
			@Override
			public void onResponseResult(GetDevAttrResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	/**
	 * 设置默认报警声
	 * 
	 * @param ringNum
	 *            报警声索引
	 * @return
	 */
	public boolean setDefaultAlarmRing(int ringNum) {

		// The ring index is forwarded as given; the result is posted like the other commands'
		// results.
		BaseResponse<BaseResult> resp = new SetDefaultAlarmRingResponse(session, ringNum) {

			public void onResponseResult(BaseResult result) {

				postResult(result);
			};
		};
		submit(resp);
		return true;
	}

	/**
	 * 设置获取当前报警声
	 * 
	 * @param type
	 * @return
	 */
	public boolean ctrlCurAlarmRing(int type) {

		BaseResponse<BaseResult> resp = new CtrlCurAlarmRingResponse(session, type) {

			public void onResponseResult(BaseResult result) {

				postResult(result);
			};
		};
		submit(resp);
		return true;
	}

	/**
	 * 开始对讲功能
	 * 
	 * @return
	 */
	public boolean startSpeak() {

		// Starts talkback; audio is then sent piece by piece through sendSpeakData, and stopSpeak
		// ends the session.
		BaseResponse<BaseResult> resp = new StartSpeakResponse(session) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	/**
	 * 停止对讲功能
	 * 
	 * @return
	 */
	public boolean stopSpeak() {

		BaseResponse<BaseResult> resp = new StopSpeakResponse(session) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	/**
	 * 对讲发送声音数据
	 * 
	 * @return
	 */
	public boolean sendSpeakData(final byte[] data, final int len) {

		BaseResponse<BaseResult> resp = new SendSpeakDataResponse(session, data, len) {

			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};

		// Runs the response straight on the caller's thread instead of submitting it, so the
		// caller blocks while each audio chunk is sent. This work is not ordered with requests
		// waiting on the AM or PM pools, and its result is still posted to the main thread.
		resp.run();
		return true;
	}

	/**
	 * 删除设备上的文件
	 * 
	 * @param fileName
	 * @return
	 */
	public boolean deleteFile(String fileName) {

		// The file name is forwarded as given, and the outcome is reported only through
		// postResult.
		BaseResponse<BaseResult> resp = new DeleteFileResponse(session, fileName) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	/**
	 * 获取视频亮度模式
	 * 
	 * @return
	 */
	public boolean getVideoBrightness() {

		BaseResponse<GetVideoBrightnessResult> resp = new GetVideoBrightnessResponse(session) {
			@Override
			public void onResponseResult(GetVideoBrightnessResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	/**
	 * 设置视频亮度模式
	 * 
	 * @param type
	 * @return
	 */
	public boolean setVideoBrightness(int type) {

		BaseResponse<BaseResult> resp = new SetVideoBrightnessResponse(session, type) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean sysReqLed(int channel, int level) {

		// Only the level reaches the response; the result is posted like the other commands'
		// results.
		BaseResponse<BaseResult> resp = new SysReqLedResponse(session, level) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean sysReqRecord(int channel, int type) {

		BaseResponse<BaseResult> resp = new SysReqRecordResponse(session, type) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

	public boolean sysReqShutdown(int channel) {

		// The shutdown request is queued like the other commands, and its result, if any, arrives
		// through postResult.
		BaseResponse<BaseResult> resp = new SysReqShutdownResponse(session) {
			@Override
			public void onResponseResult(BaseResult result) {

				postResult(result);
			}
		};
		submit(resp);
		return true;
	}

}
