/*
 * Runs the live rear view from a LAN camera: run searches for a device, startVideo opens its
 * stream, and each frame reaching onAvFrame gets a header and goes into GosMediaPlayer. The player
 * calls decCallBack, which sends YUV images to the view and audio to the track, and recCallBack,
 * which reports the recording time. Device events arriving in onEvent and onEventResult trigger
 * capture, recording, shutdown handling and a stream restart. lanDevice, isVideoStart, isConnect
 * and isRecord are shared by these callbacks, the search thread and a timer.
 */
package com.zaldefen.bikewificam.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obravia.avplayer.GosMediaPlayer;
import com.obravia.avplayer.audio.GosAudioTrack;
import com.obravia.avplayer.contact.BufferCacheType;
import com.obravia.avplayer.contact.DecType;
import com.obravia.avplayer.contact.RecEventType;
import com.obravia.avplayer.jni.AvPlayerCodec;
import com.zaldefen.bikewificam.MirrorApp;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.ui.IRearView;
import com.zaldefen.bikewificam.util.DateUtil;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.bikewificam.util.LogUtil;
import com.zaldefen.bikewificam.util.Packet;
import com.zaldefen.bikewificam.util.RecoderVideoFrameHeader;
import com.zaldefen.lan.LanConnection;
import com.zaldefen.lan.LanDevice;
import com.zaldefen.lan.callback.OnAvFrameCallback;
import com.zaldefen.lan.callback.OnEventCallback;
import com.zaldefen.lan.contact.AvType;
import com.zaldefen.lan.contact.DevType;
import com.zaldefen.lan.contact.PtzCmd;
import com.zaldefen.lan.entity.AvFrame;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RearViewPresenter implements Runnable, OnEventCallback,
		OnAvFrameCallback, AvPlayerCodec.OnDecCallBack, AvPlayerCodec.OnRecCallBack{
	/**
	 * True between the start and the stop of a recording; record toggles on it.
	 */
	public boolean isRecord ;
	private String picPath;

	private String recordPath;
	/**
	 * Calendar second of the last capture; it starts at -1 so the first capture never matches and
	 * gets no counter suffix.
	 */
	private long captureSecond = -1;
	private int fileCount = 0;
	/** 媒体播放器 */
	private GosMediaPlayer mediaPlayer;

	private int recordType;

	/**
	 * Recording length last reported by recCallBack; reset to 0 on each start, and a value of 0 at
	 * stop means the file is deleted.
	 */
	private long recoreTime;

	/** 是否停止搜索 */
	protected boolean isStopSearch = true;

	/** 是否正在播放 */
	protected boolean isVideoStart ;

	/**
	 * Set true by decCallBack for each decoded image and cleared every second by the startVideo
	 * timer, so it reads true only while images keep arriving.
	 */
	boolean isConnect;

	protected IRearView iRearView;
	protected LanDevice lanDevice;
	private Thread searchThread;
	protected Handler handler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			// 100 shows the device as found and 101 as not found; these are sent from the search
			// loop, startVideo and onAvFrame.
			if (msg.what==100){
				iRearView.showLanDeviceSearchedView();
			}else if (msg.what==101){
				iRearView.showLanDeviceUnSearchedView();
			}
		}
	};

	private SimpleDateFormat simpleDateFormat;

	
	private GosAudioTrack audioTrack;
	int stamp = 0;
	long millis = 0;
	private Thread decodeThread;
	int frameCount = 0;

	/**
	 * Time of the previous decCallBack, used only to log the gap between decoded frames.
	 */
	long time = System.currentTimeMillis();

	public RearViewPresenter(IRearView iRearView) {
		this.iRearView = iRearView;
		iRearView.showLanDeviceUnSearchedView();
		initPlayer();
		// File names for captures and recordings: four-digit year, month and day, a dash, then
		// hour, minute and second.
		simpleDateFormat =new SimpleDateFormat("yyyyMMdd-HHmmss");
	}

	@Override
	public void recCallBack(RecEventType type, long data, long flag) {
		Log.e("reccallback", "type="+type+",data="+data);
		recoreTime = data;
		// The callback comes from the player, so the view update is posted to the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (iRearView!=null) {
					iRearView.updateRecordTime(DateUtil.getTime(data));
				}
			}
		});
		// When the formatted recording time reaches 15:00, the file is closed and a new one is
		// started, which splits a long recording into separate files.
		if (DateUtil.getTime(data).equals("15:00")) {
			releaseRecord();
			record();
		}
	}

	@Override
	public void onEventResult(LanDevice lanDevice, BaseResult baseResult) {
		int code = baseResult.getResponseCode();
		
			if (baseResult.getPlatCmd() == BaseResult.PlatCmd.setDeviceAp) {
				if (code == 0) {
					if (iRearView!=null) {
						iRearView.modifySuccess();
					}
				} else {
					if (iRearView!=null) {
						iRearView.modifyFailed();
					}
				}
				
			} else if (baseResult.getPlatCmd() == BaseResult.PlatCmd.sysReqRecord) {
				if (code==0) {//拍照
					capture();
				} else if (code == 1) {//开始/停止录像
					record();
				}
			} else if (baseResult.getPlatCmd() == BaseResult.PlatCmd.sysReqShutdown) {
				if (code==0) {
					if (isRecord) {
						stopRecord();
						if (iRearView != null) {
							// A recoreTime of 0 or less is passed to the view as false.
							iRearView.showRecordView(isRecord, recoreTime <= 0 ? false : true, recordPath);
						}
					}
				}
			} else if (baseResult.getPlatCmd() == BaseResult.PlatCmd.startVideo) {
				// A failed start is retried with a full stop and start, which also builds a new
				// timer.
				if (code != 0) {
					stopVideo();
					startVideo();
				}
			}
		
		
	}

	@Override
	public void onEvent(final LanDevice lanDevice, int category, int subCode,
			String json) {
		// Only category 502 is handled: subcode 104 carries a Type field, 105 a Type passed on to
		// sysReqRecord, and 106 leads to a shutdown request.
		if (category==502&&104 == subCode) {
			try {
				JSONObject jsonObject=new JSONObject(json);
				int type=jsonObject.getInt("Type");
				if (type==4){
					// Type 4 stops recording through the player alone, so the file and the LED
					// stay as they are.
					mediaPlayer.stopRecord();
					isRecord =false;
					if (iRearView!=null) {
						iRearView.hasHose(false);
					}
				} else if(type==5){
					if (iRearView!=null) {
						iRearView.hasHose(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (category== 502 && 105 == subCode) {
			boolean isPause = iRearView.getIsPause();
			// Requests are ignored unless images arrived within the last second and the view is
			// not paused; only Type 0 and 1 are forwarded.
			if (isConnect && !isPause) {
				try {
					JSONObject  jsonObject=new JSONObject(json);
					int type=jsonObject.getInt("Type");
					if (type==0) {
						recordType = type;
						sysReqRecord(0);
					} else if (type==1) {
						recordType = type;
						sysReqRecord(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (category == 502 && 106 == subCode) {
			sysReqShutdown();
		}

	}


	public void initPlayer() {
		mediaPlayer = new GosMediaPlayer();
		mediaPlayer.getPort();
		mediaPlayer.setDecodeType(DecType.YUV420);
		mediaPlayer.setBufferSize(BufferCacheType.StreamCache,25,60*1024);
		// Both callbacks point to this object, so decoded frames arrive in decCallBack and
		// recording progress in recCallBack.
		mediaPlayer.setOnDecCallBack(this);
		mediaPlayer.setOnRecCallBack(this);
		mediaPlayer.start(100);
	}

	
	/**
	 * Shows an error through the view and returns false for an empty SSID or one longer than 16
	 * characters; an SSID of exactly 16 characters passes.
	 */
	private boolean checkWifiSSID(String wifiSSID) {
		boolean isCheckSucess=false;
		if (TextUtils.isEmpty(wifiSSID)) {
			iRearView.checkDateErrorInfo(MirrorApp.getInstance().getString(R.string.wifi_ssid_is_empty));
		}else if (wifiSSID.length()>16) {
			iRearView.checkDateErrorInfo(MirrorApp.getInstance().getString(R.string.wifi_ssid_is_too_long));
		}else {
			isCheckSucess=true;
		}
		
		return isCheckSucess;
	}
	
	public boolean setSSID2Device(String wifiSSID, String password) {
		boolean isCheckSucess=false;
		if (checkWifiSSID(wifiSSID)) {
    		isCheckSucess=true;
		// 1表示立即生效
    		int flag=1;
			LanConnection connection = lanDevice.getConnection();
			// flag 1 makes the change take effect immediately, with the password the caller gives.
			connection.setDeviceAp(wifiSSID, password, flag);
		}
		return isCheckSucess;
	}
	
	public void modifySSID(String sSID, String password) {
		// Sends flag 0 instead of the 1 that setSSID2Device uses, and skips the SSID length check;
		// lanDevice must be set before calling.
		int flag = 0;
		LanConnection connection = lanDevice.getConnection();
		connection.setDeviceAp(sSID, password, flag);
	}

	Timer mTimer;
	public void startVideo() {
		// A fresh timer each start with a device; it clears isConnect every second so decCallBack
		// must keep setting it for the link to count as live.
		lanDevice=MirrorApp.getInstance().lanDevice;
		// Without a stored device nothing starts and isVideoStart keeps its value.
		if (lanDevice != null) {
			mTimer=new Timer();
			isVideoStart = true;
			LanConnection connection= lanDevice.getConnection();
			connection.registerOnEventCallback(this);
			// Registers this object for both events and frames, so onEvent, onEventResult and
			// onAvFrame start arriving here.
			connection.startVideo(this);
			connection.setVideoQuality(1);
			// Shows the device as not found until the first non-empty frame makes onAvFrame send
			// 100.
			handler.sendEmptyMessage(101);
			// The timer is cancelled in pauseVideo and stopVideo.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					isConnect = false;
				}
			}, 1000, 1000);
		}
	}


	public void pauseVideo() {
				// Unlike stopVideo, this keeps the channels open and keeps lanDevice, so mirror,
				// LED and record requests still reach the device.
				if (lanDevice != null) {
					LanConnection connection = lanDevice.getConnection();
					connection.unregisterOnEventCallback(this);
					connection.stopVideo(this);
					isVideoStart = false;
					mTimer.cancel();
				}

	}


	public void stopVideo() {

		isVideoStart = false;
		// Cleared so that the first frame after a restart does not report the link as restored.
		isTimeout = false;
		if (lanDevice != null) {
			LanConnection connection = lanDevice.getConnection();
			Log.e("connnnnnnn", "stopVideo con="+connection);
			connection.stopVideo(this);
			connection.unregisterOnEventCallback(this);
			connection.releaseAmChannel();
			connection.releasePmChannel();
			// After this, every method that checks lanDevice does nothing and the sysReq methods
			// return false, until startVideo reads the device again.
			lanDevice = null;
			mTimer.cancel();
		}

	}
	
	/**
	 * 处理Wifi SSID变化方法
	 */
	public void handleSSIDChanged(String newSSID) {
		Log.e("ssid", "ssid="+newSSID);
		// The stream and the recording end before startVideo fetches the device from MirrorApp
		// again.
		stopVideo();
		releaseRecord();
		startVideo();//重启播放过程
	}


	/**
	 * 停止搜索设备
	 */
	private void stopSearchLanDevices() {
		// Only raises the flag; the loop in run ends after its current search call returns.
		if (searchThread != null) {
			isStopSearch = true;
		}
	}
	
	public void release()
	{
		stopSearchLanDevices();
		// The player is stopped and its port released last, once the stream no longer feeds it.
		stopVideo();
		releaseAudioTrack();
		mediaPlayer.stop();
		mediaPlayer.releasePort();
	}
	
	public static void init() {
		GosMediaPlayer.init();
		LanSession.NativeInit(true);
	}
	
	public static void unInit() {
		GosMediaPlayer.unInit();
		LanSession.NativeUninit();
	}


	@Override
	public void run() {
		// The thread that runs the search, so that stopSearchLanDevices can end it.
		searchThread = Thread.currentThread();
		// isStopSearch starts true, so the loop runs only if it was set false before this thread
		// starts.
		while (!isStopSearch) {
			List<LanDevice> list = LanConnection.searchLanDevice(DevType.ALL,
					2000);

			if (list != null && list.size() > 0) {

					// Takes only the first device found, stores it in MirrorApp where startVideo
					// reads it, shows it as found and ends the search.
					for (LanDevice device : list) {
						lanDevice = device;
						MirrorApp.getInstance().lanDevice = device;
						Log.e("dip", "dip>>>>" + device.szDeviceIP);
						handler.sendEmptyMessage(100);
						isStopSearch=true;
						break;
					}
			}
		}
		
	}



	public boolean isTimeout;
	/**
	 * Posted again 3 seconds after each frame, so it runs only after 3 seconds without a frame; it
	 * then marks a timeout and, while video is started, shows the link as lost.
	 */
	Runnable timeoutRun = new Runnable() {
		@Override
		public void run() {
			if (isVideoStart) {
				iRearView.changeConnectState(false);
			}
			isTimeout = true;
		}
	};

	@Override
	public void onAvFrame(final AvFrame avFrame) {
		if (avFrame.dataLen != 0) {
			handler.sendEmptyMessage(100);
		}
		handler.removeCallbacks(timeoutRun);
		if (isTimeout) {
			iRearView.changeConnectState(true);
			isTimeout = false;
		}

		// Audio plays only while video is started; video frames are still queued after pauseVideo.
		if (avFrame.nAVType == AvType.AUDIO&&isVideoStart) {
			// The frame rate field serves as the audio sample rate.
			initAudioTrack(avFrame.dwFrameRate);
			putFrame(avFrame.dwFrameRate, avFrame.data,
					avFrame.dataLen,
					false, avFrame.nIFrame,
					avFrame.dwTimeStamp
			);
		} else if (avFrame.nAVType == AvType.VIDEO) {
			putFrame(avFrame.dwFrameRate, avFrame.data,
					avFrame.dataLen,
					true,
					avFrame.nIFrame,
					avFrame.dwTimeStamp
			);
			Log.e("avframe>>>",  "rate="+avFrame.dwFrameRate+", data="+avFrame.data+ ", dataLength="+avFrame.dataLen+", frame="+ avFrame.nIFrame+",time="+avFrame.dwTimeStamp);
		}
		handler.postDelayed(timeoutRun, 3000);
	}



	private void initAudioTrack(int sampleRate) {

		// The track is built on the first audio frame, and later calls keep that first sample rate
		// until releaseAudioTrack clears it.
		if (audioTrack == null){
			audioTrack = new GosAudioTrack(sampleRate,0,0);
			audioTrack.play();
		}


	}

	/**
	 * 设置亮度
	 * */
	public void setVideoBrightness(int process) {
		lanDevice.getConnection().setVideoBrightness(process);
		
	}


	/**
	 * A second call does nothing, because the track has been set to null.
	 */
	public void releaseAudioTrack() {
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}

	}




	/**
	 * Synchronized, so concurrent calls build and queue one frame at a time.
	 */
	private synchronized void putFrame(int fps_smapleRate, byte[] data, int dataLen,
									   boolean isVideo,  boolean isKeyFrame, int timeStamp) {
		if (data == null) {
			return;
		}
		// Clamps the length to the array: a dataLen of 5000 with a 4096-byte array copies 4096
		// bytes, and a negative dataLen copies none.
		int frameLen = Math.max(0, Math.min(dataLen, data.length));
		byte[] bytes = RecoderVideoFrameHeader.parse(fps_smapleRate,frameLen,isVideo,isKeyFrame,timeStamp);
		// Layout: the header from RecoderVideoFrameHeader, followed by the payload bytes.
		byte[] parseData = new byte[bytes.length + frameLen];
		System.arraycopy(bytes, 0, parseData, 0, bytes.length);
		System.arraycopy(data, 0, parseData, bytes.length, frameLen);
		mediaPlayer.putFrame(parseData, parseData.length, 1);
	}


	/**
	 * Builds a 28-byte little-endian header: the key-frame flag (1 or 2) at offset 0, 1 for video
	 * or 2 for audio at 4, dataLen at 8, the rate at 12, and 32000 at 16 for audio only; the
	 * remaining bytes stay zero.
	 */
	public byte[] parses(int fps_smapleRate, int dataLen, boolean isVideo, boolean isKeyFrame) {
		int audioLen=32000;
		byte[] header = new byte[28];
		System.arraycopy(Packet.intToByteArray_Little(isKeyFrame?1:2), 0, header, 0, 4);
		System.arraycopy(Packet.intToByteArray_Little(isVideo?1:2), 0, header, 4, 4);
		System.arraycopy(Packet.intToByteArray_Little(dataLen), 0, header, 8, 4);
		System.arraycopy(Packet.intToByteArray_Little(fps_smapleRate), 0, header, 12, 4);
		if (!isVideo){
			System.arraycopy(Packet.intToByteArray_Little(audioLen), 0, header, 16, 4);
		}

		return header;
	}


	public boolean getConnect() {
		return isConnect;
	}

	@Override
	public void decCallBack(DecType type, byte[] data, int size, int width,

			int height, int rate, int ch, int reserved, int nframeno,
			String pInfo) {
		LogUtil.e("decCallBack" ,"decCallBack :" + type + "," + size + ",w=" + width + ",h"
				+ height);
		// Audio is dropped until onAvFrame has built the track.
		if (DecType.AUDIO == type) {
			if (audioTrack != null) {
				audioTrack.write(data,  data.length);
			}
		} else if (DecType.YUV420 == type) {
			if (iRearView != null) {
				// Only YUV images with a view attached count as a live link for the timer check.
				isConnect = true;
				iRearView.pushVideoData(data, width, height);
			}
		}
		LogUtil.d("decCallBack", "time="+(System.currentTimeMillis()-time));
		time = System.currentTimeMillis();
	}

	public void capture() {
		sysReqLed(4);
		int second = Calendar.getInstance().get(Calendar.SECOND);
		// Captures within the same calendar second get a counter suffix: the first is <stamp>.jpg,
		// the next <stamp>_1.jpg, then <stamp>_2.jpg.
		if (second == captureSecond) {
			fileCount ++;
			picPath = FileUtils.getPicDir() + File.separator + simpleDateFormat.format(new Date(System.currentTimeMillis())) + "_" + fileCount + ".jpg";
		}else {
			fileCount = 0;
			picPath = FileUtils.getPicDir() + File.separator + simpleDateFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
		}
		captureSecond = second;
		mediaPlayer.capture(picPath);
		iRearView.showCaptureFinishView(picPath);
	}

	private void stopRecord() {
		mediaPlayer.stopRecord();
		isRecord =false;
		// A recording that never got a time report from recCallBack is deleted instead of being
		// kept as an empty file.
		if (recoreTime == 0) {
			File file = new File(recordPath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public void releaseRecord() {
		// Does nothing unless a recording is running; LED request 1 follows the stop.
		if (isRecord) {
			stopRecord();
			sysReqLed(1);
			if (iRearView!= null) {
				iRearView.showRecordView(isRecord, true, recordPath);
			}
		}
	}

	public void record() {
		if (isRecord) {
			stopRecord();
			if (iRearView!= null) {
				iRearView.showRecordView(isRecord, true, recordPath);
			}
			sysReqLed(1);
		}else {
			// Starting sends LED request 3 and names the file after the current time, with the
			// .avi extension.
			sysReqLed(3);
			isRecord=true;
			// Reset so that stopRecord can tell whether recCallBack reported any time for this
			// file.
			recoreTime = 0;
			recordPath = FileUtils.getRecordDir() + File.separator + simpleDateFormat.format(new Date()) + ".avi";
			// The file lands in FileUtils.getRecordDir, the same folder that MediaListModelImpl
			// scans for .avi files.
			mediaPlayer.startRecord(recordPath, 101);
			if (iRearView!= null) {
				iRearView.showRecordView(isRecord, true, recordPath);
			}
		}



	}

	public void mirror() {
		// Without a device, this does nothing.
		if (lanDevice != null) {
			lanDevice.getConnection().ptz(PtzCmd.PTZ_MIRROR);
		}
	}

	/**
	 * 上下翻转
	 */
	public void takeReverse() {
		if (lanDevice != null) {
			lanDevice.getConnection().ptz(PtzCmd.PTZ_FLIP);
		}
	}


	/**
	 * Each sysReq call passes 0 as its first argument and returns false when no device is stored.
	 */
	public boolean sysReqLed(int type) {
		if (lanDevice != null) {
			return lanDevice.getConnection().sysReqLed(0, type);
		}
		return false;
	}


	public boolean sysReqRecord(int type) {
		if (lanDevice != null) {
			return lanDevice.getConnection().sysReqRecord(0, type);
		}
		return false;
	}

	public boolean sysReqShutdown() {
		if (lanDevice != null) {
			return lanDevice.getConnection().sysReqShutdown(0);
		}
		return false;
	}

	private class DecodeThread extends Thread{

		private int lastTimestamp;

		@Override
		public void run() {
			while (isVideoStart) {
			}
		}
	}

}
