/*
 * Stand-in for the camera SDK's native library (libLanSDK): a Robolectric shadow of the LanSession
 * native calls that the Java code makes, each answered by the one simulated camera in Camera (this
 * process, no network) from the camera's state. 0 is success; -1 answers a call on a channel the
 * camera does not hold, or a request it refuses. Video frames are CameraFrame pictures (nAVType 1,
 * dwFrameRate 15); audio frames are 16-bit little-endian mono PCM (nAVType 2, dwFrameRate 8000).
 */
package com.zaldefen.stubs;

import com.zaldefen.lan.LanDevice;
import com.zaldefen.lan.entity.DataCarrier;
import com.zaldefen.lan.entity.DeviceAttr;
import com.zaldefen.lan.entity.DownloadInfo;
import com.zaldefen.lan.entity.FileDay;
import com.zaldefen.lan.entity.FileMonth;
import com.zaldefen.lan.entity.Temp;
import com.zaldefen.lan.entity.WifiInfo;
import com.zaldefen.lan.jni.LanSession;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.function.Consumer;

@Implements(LanSession.class)
public class ShadowLanSession {
    @RealObject
    private LanSession session;

    /** Applies the change when ch is an open channel and the request is valid: 0, else -1. */
    private static int change(int ch, boolean valid, Consumer<Camera.Settings> change) {
        synchronized (Camera.class) {
            Camera.Settings c = Camera.at(ch);
            if (c == null || !valid) {
                return -1;
            }
            change.accept(c);
            return 0;
        }
    }

    private static int check(int ch) {
        return change(ch, true, c -> { });
    }

    // ---- SDK life, channels, search, streams ----

    @Implementation protected static int NativeInit(boolean loadLog) { return Camera.init(true); }
    @Implementation protected static int NativeUninit() { return Camera.init(false); }

    @Implementation
    protected int NativePMCreateChannel(String ip, int port, String userId, String userName, String password) {
        return Camera.open(session, ip);
    }

    @Implementation
    protected int NativeAMCreateChannel(String ip, int port, String userId, String userName, String password) {
        return Camera.open(session, ip);
    }

    @Implementation protected int NativePMDestroyChannel(int ch) { return Camera.close(ch); }
    @Implementation protected int NativeAMDestroyChannel(int ch) { return Camera.close(ch); }

    /** Answers at once: 1 when the type is null (any) or the camera's own, else 0. */
    @Implementation protected static int NativeLanSearchDevice(String type, int timeout) { return Camera.search(type); }
    @Implementation protected static void LanGetDeviceBySearch(int i, LanDevice device) { Camera.found(i, device); }

    @Implementation protected int NativeAMOpenVideoStream(int ch) { return Camera.stream(ch, true, true); }
    @Implementation protected int NativeAMCloseVideoStream(int ch) { return Camera.stream(ch, true, false); }
    @Implementation protected int NativeAMOpenAudioStream(int ch) { return Camera.stream(ch, false, true); }
    @Implementation protected int NativeAMCloseAudioStream(int ch) { return Camera.stream(ch, false, false); }

    // ---- commands that change the camera ----

    @Implementation protected int NativeAMSwitchHdBd(int ch, int q) { return change(ch, q >= 0, c -> c.quality = q); }

    /** 1 toggles mirror (left to right), 2 toggles flip (upside down). */
    @Implementation
    protected int NativeSetPTZ(int ch, int ptz) {
        return change(ch, ptz == 1 || ptz == 2, c -> {
            c.mirror ^= ptz == 1;
            c.flip ^= ptz == 2;
        });
    }

    /** Brightness 0..100; read back as the answer itself. */
    @Implementation
    protected int NativeSetVideoBrightness(int ch, int v) {
        return change(ch, v >= 0 && v <= 100, c -> c.brightness = v);
    }

    @Implementation
    protected int NativeGetVideoBrightness(int ch) { return check(ch) == 0 ? Camera.settings.brightness : -1; }

    @Implementation protected int NativeSysReqLed(int ch, int status) { return change(ch, true, c -> c.led = status); }

    /** Answers with the type itself (0 take a photo, 1 start or stop recording). */
    @Implementation protected int NativeSysReqRecord(int ch, int type) { return check(ch) == 0 ? type : -1; }
    @Implementation protected int NativeSysReqShutdown(int ch) { return check(ch); }

    @Implementation
    protected int NativeSetMotionSwitch(int ch, int status, int level) {
        return change(ch, true, c -> {
            c.attr.motion = status;
            c.attr.MotionSensitivity = level;
        });
    }

    @Implementation
    protected int NativeSetAudioSwitch(int ch, int status, int level) {
        return change(ch, true, c -> {
            c.attr.noise = status;
            c.attr.AudioSensitivity = level;
        });
    }

    /** SetTempSwitchResponse passes (status, type, upper limit, lower limit); a null limit is kept. */
    @Implementation
    protected int NativeSetTempSwitch(int ch, int status, int type, String upper, String lower) {
        Double max = number(upper), min = number(lower);
        return change(ch, (upper == null || max != null) && (lower == null || min != null), c -> {
            c.attr.TemperatureAlarm = status;
            c.attr.tempType = type;
            c.attr.Upperlimit = max == null ? c.attr.Upperlimit : max.intValue();
            c.attr.Lowerlimit = min == null ? c.attr.Lowerlimit : min.intValue();
        });
    }

    private static Double number(String s) {
        return s != null && s.trim().matches("-?\\d+(\\.\\d*)?") ? Double.valueOf(s.trim()) : null;
    }

    @Implementation
    protected int NativeSetElectricitySwitch(int ch, int on) { return change(ch, true, c -> c.attr.lowbatery = on); }

    @Implementation
    protected int NativeSetDefaultAlarmRing(int ch, int tone) { return change(ch, true, c -> c.attr.alarmtone = tone); }

    /** Rings (or stops) the alarm now. */
    @Implementation
    protected int NativeCtrlCurAlarmRing(int ch, int ring) {
        return change(ch, true, c -> c.attr.PlayCradlesong = ring);
    }

    @Implementation
    protected int NativeResetFactory(int ch) { return change(ch, true, c -> Camera.settings = new Camera.Settings()); }

    /** Type 10: the camera's access point (name 1..32, WPA2 password 8..63); 11: the network it joins. */
    @Implementation
    protected int NativeSetWifiInfo(int ch, WifiInfo wifi, int type) {
        String ssid = wifi.getWifiSsid(), psw = wifi.getPassword() == null ? "" : wifi.getPassword();
        boolean named = ssid != null && !ssid.isEmpty() && ssid.length() <= 32, ap = type == 10;
        return change(ch, named && (ap ? psw.length() >= 8 && psw.length() <= 63 : type == 11), c -> {
            if (ap) {
                c.attr.apSsid = ssid;
                c.attr.apPsw = psw;
            } else {
                c.wifiSsid = ssid;
                c.wifiPsw = psw;
            }
        });
    }

    // ---- answers read from the camera ----

    /** The networks the camera sees; the one it joined carries its password. */
    @Implementation
    protected int NativeGetWifiList(int ch, List<WifiInfo> list) {
        return change(ch, true, c -> {
            boolean seen = false;
            for (String[] net : Camera.NEARBY) {
                seen |= net[0].equals(c.wifiSsid);
                list.add(wifi(net[0], net[0].equals(c.wifiSsid) ? c.wifiPsw : "", Integer.parseInt(net[1])));
            }
            if (!seen && !c.wifiSsid.isEmpty()) {
                list.add(wifi(c.wifiSsid, c.wifiPsw, 0));
            }
        });
    }

    private static WifiInfo wifi(String ssid, String psw, int level) {
        WifiInfo w = new WifiInfo();
        w.setWifiSsid(ssid);
        w.setPassword(psw);
        w.setSignalLevel(level);
        return w;
    }

    /** Every field of the camera's attributes. */
    @Implementation
    protected int NativeGetDevAttr(int ch, DeviceAttr out) {
        return change(ch, true, c -> {
            for (Field f : DeviceAttr.class.getFields()) {
                ReflectionHelpers.setField(out, f.getName(), ReflectionHelpers.getField(c.attr, f.getName()));
            }
        });
    }

    /** The sensor's reading, in Fahrenheit when the temperature type is 1. */
    @Implementation
    protected int NativeGetTemp(int ch, Temp temp) {
        return change(ch, true, c -> {
            double t = Camera.TEMPERATURE;
            temp.curTemp = String.format(Locale.US, "%.1f", c.attr.tempType == 1 ? t * 9 / 5 + 32 : t);
            temp.curHum = String.format(Locale.US, "%.0f", Camera.HUMIDITY);
            temp.curtime = (int) (System.currentTimeMillis() / 1000);
            temp.tempType = c.attr.tempType;
        });
    }

    /** Answers any passthrough command with the camera's state as JSON, the command echoed as "cmd". */
    @Implementation
    protected int NativeTransmit(int ch, String command, DataCarrier out) {
        return change(ch, command != null, c -> {
            JSONObject json = new JSONObject();
            try {
                for (Field f : DeviceAttr.class.getFields()) {
                    json.put(f.getName(), f.get(c.attr));
                }
                json.put("cmd", command).put("flip", c.flip).put("mirror", c.mirror).put("quality", c.quality)
                        .put("brightness", c.brightness).put("led", c.led).put("wifiSsid", c.wifiSsid)
                        .put("hose", Camera.hoseAttached);
            } catch (JSONException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            out.strData = json.toString();
        });
    }

    // ---- the SD card and talk-back ----

    @Implementation
    protected int NativeGetVideoListForMonth(int ch, String month, List<FileMonth> list) {
        String m = month == null ? "" : month.replaceAll("\\D", "");
        return change(ch, m.length() >= 6, c -> {
            TreeMap<String, Integer> days = new TreeMap<>();
            for (File f : Camera.sdFiles(0)) {
                if (Camera.day(f).startsWith(m.substring(0, 6))) {
                    days.merge(Camera.day(f), 1, Integer::sum);
                }
            }
            days.forEach((day, count) -> {
                FileMonth fm = new FileMonth();
                fm.day = day;
                fm.count = count;
                list.add(fm);
            });
        });
    }

    @Implementation
    protected int NativeGetVideoListForDay(int ch, String day, int fileType, List<FileDay> list) {
        String d = day == null ? "" : day.replaceAll("\\D", "");
        return change(ch, d.length() >= 8 && fileType >= 0 && fileType <= 2, c -> {
            for (File f : Camera.sdFiles(fileType)) {
                if (Camera.day(f).equals(d.substring(0, 8))) {
                    FileDay fd = new FileDay();
                    fd.file = f.getName();
                    fd.size = (int) Math.min(Integer.MAX_VALUE, f.length());
                    list.add(fd);
                }
            }
        });
    }

    @Implementation
    protected int NativeDeleteFile(int ch, String name) {
        File f = Camera.sdFile(name);
        return change(ch, f != null && f.isFile(), c -> f.delete());
    }

    /** Copies the SD file to the save path (a folder, or the file to write). */
    @Implementation
    protected int NativeStartDownloadVideo(int ch, DownloadInfo info) {
        return check(ch) != 0 || info == null ? -1 : Camera.download(name(info), path(info));
    }

    @Implementation
    protected int NativeStopDownloadVideo(int ch, DownloadInfo info) {
        return check(ch) != 0 || info == null ? -1 : Camera.stopDownload(name(info), path(info));
    }

    /** DownloadInfo has setters only. */
    private static String name(DownloadInfo info) { return ReflectionHelpers.getField(info, "filename"); }

    private static String path(DownloadInfo info) { return ReflectionHelpers.getField(info, "savepath"); }

    @Implementation protected int NativeStartSpeak(int ch) { return change(ch, true, c -> Camera.speaking = true); }
    @Implementation protected int NativeStopSpeak(int ch) { return change(ch, true, c -> Camera.speaking = false); }

    /** Kept by the camera (see Camera.talkbackFile) while talk-back is on. */
    @Implementation
    protected int NativeSendSpeakData(int ch, byte[] data, int len) {
        return check(ch) != 0 ? -1 : Camera.talk(data, len);
    }
}
