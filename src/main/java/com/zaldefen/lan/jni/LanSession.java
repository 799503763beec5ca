/*
 * Holds one device's address, port, id and credentials and gives access to its native API through
 * JNI. Two native channels, PM and AM, are created lazily by checkPmChannel and checkAmChannel,
 * which cache the returned ids so later requests reuse them. The release methods destroy a channel
 * and reset its id so the next check creates a new one. Most native operations take one of these
 * channel ids, and native code fills any result object or list passed in. Frame and event data
 * arriving through StreamCallback and MsgCallback is turned into calls on the abstract
 * streamCallback and eventCallback that a subclass implements.
 */
package com.zaldefen.lan.jni;

import android.util.Log;

import com.zaldefen.lan.LanDevice;
import com.zaldefen.lan.contact.AvType;
import com.zaldefen.lan.entity.AvFrame;
import com.zaldefen.lan.entity.DataCarrier;
import com.zaldefen.lan.entity.DeviceAttr;
import com.zaldefen.lan.entity.DownloadInfo;
import com.zaldefen.lan.entity.FileDay;
import com.zaldefen.lan.entity.FileMonth;
import com.zaldefen.lan.entity.ImageColor;
import com.zaldefen.lan.entity.Temp;
import com.zaldefen.lan.entity.VideoResolutionInfo;
import com.zaldefen.lan.entity.WifiInfo;

import java.util.List;

public abstract class LanSession {

    /**
     * Native session handle, with 0 meaning none; releaseSession calls NativeRelease only when it
     * is nonzero and then resets it.
     */
    private long session = 0;

    protected String addr;

    protected int port;

    protected String deviceId;

    protected String userName;

    protected String password;

    /**
     * Only stores the connection parameters; no native channel is opened until a check method
     * runs.
     */
    public LanSession(String addr, int port, String deviceId, String userName, String password) {
        super();
        this.addr = addr;
        this.port = port;
        this.deviceId = deviceId;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Cached PM channel id; any negative value means not open, so checkPmChannel will try to
     * create one.
     */
    protected int pmChannel = -1;

    /**
     * Cached AM channel id, negative when not open; checkAmChannel and releaseAmChannel read and
     * reset it.
     */
    protected int avChannel = -1;

    /**
     * Create calls return the new channel id; callers treat a negative result as failure.
     */
    protected native int NativePMCreateChannel(String ip, int port, String userId, String userName, String password);

    protected native int NativePMDestroyChannel(int pmChannel);

    protected native int NativeAMCreateChannel(String ip, int port, String userId, String userName, String password);

    protected native int NativeAMDestroyChannel(int amChannel);

    public native int NativeRelease();

    /**
     * Returns the cached id when it is nonnegative, otherwise creates a channel and stores
     * whatever comes back. A negative failure code is cached too, so the next call tries again.
     * synchronized so two threads cannot create two channels for one session at once.
     */
    public synchronized int checkPmChannel() {
        // The password is never written to the log; a fixed mask is printed in its place.
        Log.e("checkPmChannel", "checkPmChannel::" + addr + "||" + port + "||" + deviceId + "||" + userName + "||"
                + "***" + "||" + this);
        return pmChannel >= 0 ? pmChannel : (pmChannel = NativePMCreateChannel(addr, port, deviceId, userName,
                password));
    }

    /**
     * Same lazy create-and-cache scheme as checkPmChannel, applied to the AM channel.
     */
    public synchronized int checkAmChannel() {
        Log.e("checkAmChannel", "checkAmChannel::" + addr + "||" + port + "||" + deviceId + "||" + userName + "||"
                + "***" + "||" + this);
        return avChannel >= 0 ? avChannel : (avChannel = NativeAMCreateChannel(addr, port, deviceId, userName,
                password));
    }

    /**
     * Destroys the channel only if it is open and resets the id to -1, so a second call does
     * nothing and the next checkPmChannel reopens it.
     */
    public void releasePmChannel() {
        if (pmChannel >= 0) {
            NativePMDestroyChannel(pmChannel);
            pmChannel = -1;
        }
    }

    public void releaseAmChannel() {
        if (avChannel >= 0) {
            NativeAMDestroyChannel(avChannel);
            avChannel = -1;
        }
    }

    public void releaseSession() {
        if (session != 0) {
            NativeRelease();
            session = 0;
        }
    }

    /**
     * Receives exactly the message id, type and text that MsgCallback was given.
     */
    public abstract void eventCallback(int iMsgID, int iMsgType, String evt);

    /**
     * 加载实时码流
     */
    public abstract void streamCallback(AvFrame avFrame);

    /***
     * 视频解码时 数据回调
     * 
     */
    public void StreamCallback(int nIFrame, int nAVType, int dwSize, int dwFrameRate, int dwTimeStamp,
            int gs_video_cap, int gs_reserved, byte[] data, int data_len) {
        // Repackages the raw callback values into one AvFrame and passes it to streamCallback.
        AvFrame avFrame = new AvFrame();

        Log.d("back", nIFrame + "_" + nAVType);
        // Only 1 sets the nIFrame flag, and only nAVType 1 maps to VIDEO; every other type value
        // becomes AUDIO.
        avFrame.nIFrame = (nIFrame == 1);
        avFrame.nAVType = (nAVType == 1 ? AvType.VIDEO : AvType.AUDIO);
        // The whole incoming array is copied, so the frame keeps its own bytes whatever later
        // happens to the array passed in; dataLen stores data_len separately.
        avFrame.data = new byte[data.length];
        System.arraycopy(data, 0, avFrame.data, 0, avFrame.data.length);

        avFrame.dataLen = data_len;
        avFrame.dwSize = dwSize;
        avFrame.dwFrameRate = dwFrameRate;
        avFrame.dwTimeStamp = dwTimeStamp;
        avFrame.gsVideoCap = gs_video_cap;
        avFrame.gsReserved = gs_reserved;
        // Local receive time in milliseconds, kept beside the device-supplied dwTimeStamp.
        avFrame.lanTimeStamp = System.currentTimeMillis();
        streamCallback(avFrame);
    }

    /***
     * 事件数据回调
     */
    public void MsgCallback(int iMsgID, int iMsgType, String evt) {
        eventCallback(iMsgID, iMsgType, evt);
    }

    /**
     * Static natives act on the library as a whole rather than on one session or channel.
     */
    public native static int NativeInit(boolean loadLog);

    public native static int NativeSetDebugEnable(boolean enable);

    public native static int NativeUninit();

    /**
     * Each call below takes a channel id from checkPmChannel or checkAmChannel; most response
     * classes treat a return of 0 as success and read any passed-in object or list only then.
     */
    public native int NativeAMOpenVideoStream(int channelId);

    public native int NativeAMCloseVideoStream(int channelId);

    public native int NativeAMOpenAudioStream(int channelId);

    public native int NativeAMCloseAudioStream(int channelId);

    public native int NativeAMSwitchHdBd(int channelId, int type);

    public native int NativeStartSpeak(int channelId);

    public native int NativeStopSpeak(int channelId);

    public native int NativeSendSpeakData(int channelId, byte[] data, int dataLen);

    public native int NativeStartDownloadVideo(int channelId, DownloadInfo downloadInfo);

    public native int NativeStopDownloadVideo(int channelId, DownloadInfo downloadInfo);

    public native int NativeSetMotionSwitch(int channelId, int type, int status);

    public native int NativeTransmit(int channelId, String comand, DataCarrier out);

    public native int NativeSetPTZ(int channelId, int ptz);

    public native int NativeGetImageColor(int channelId, ImageColor color);

    public native int NativeSetImageColor(int channelId, ImageColor colorInfo);

    public native int NativeGetWifiList(int channelId, List<WifiInfo> wifiList);

    /**
     * Returns the brightness itself rather than a status; GetVideoBrightnessResponse treats
     * negative values as errors.
     */
    public native int NativeGetVideoBrightness(int channelId);

    public native int NativeSetVideoBrightness(int channelId, int value);

    public native int NativeSetWifiInfo(int channelId, WifiInfo wifiInfo, int type);

    public native int NativeSetNoiseLevel(int channelId, int level);

    public native int NativeGetNoiseLevel(int channelId);

    public native int NativeSetWorkEnvironment(int channelId, int value);

    public native int NativeGetWorkEnvironment(int channelId);

    public native int NativeSysReqLed(int channelId, int ledStatus);

    public native int NativeSysReqRecord(int channelId, int type);

    public native int NativeSysReqShutdown(int channelId);

    public native int NativeCtrlCurAlarmRing(int channelId, int alarmTone);

    public native int NativeResetFactory(int channelId);

    public native int NativeSetDefaultAlarmRing(int channelId, int alarmTone);

    public native int NativeSetElectricitySwitch(int channelId, int status);

    public native int NativeSetAudioSwitch(int channelId, int status, int level);

    public native int NativeSetTempSwitch(int channelId, int type, int status, String curHum, String curTemp);

    /**
     * Unlike its neighbours, this returns a String rather than a status code.
     */
    public native String NativeQueryDayLog(int channelId, String day);

    public native int NativeSetRtspSwitchStatus(int channelId, int switchStatus);

    public native int NativeGetRtspSwitchStatus(int channelId);

    public native int NativeGetDevAttr(int channelId, DeviceAttr devAttr);

    public native int NativeGetTemp(int channelId, Temp temp);

    public native int NativeGetVideoListForMonth(int channelId, String dayTime, List<FileMonth> list);

    public native int NativeGetVideoListForDay(int channelId, String dayTime, int fileType, List<FileDay> list);

    public native int NativeDeleteFile(int channelId, String fileName);

    public native int NativeGetVideoResolutionInfo(int channelId, VideoResolutionInfo main, VideoResolutionInfo sub);

    public native int NativeSetVideoResolutionInfo(int channelId, VideoResolutionInfo main, VideoResolutionInfo sub);

    /**
     * LanGetDeviceBySearch fills a caller-supplied LanDevice for a given index instead of
     * returning one.
     */
    public native static int NativeLanSearchDevice(String msg, int len);

    public native static void LanGetDeviceBySearch(int index, LanDevice device);
}
