/*
 * Exercises LanConnection calls on the app's own LanDevice, on a searched device and on an
 * unreachable one, answered by Camera. The camera's SD card is a cache directory named through the
 * camera.sd property. connect registers a callback that collects results and events. await then
 * runs the main looper until a result for the wanted PlatCmd arrives and claims it, so a repeated
 * command waits for the next reply. The callback also flags any result that arrives off the main
 * thread or for another device. The last tests cover invalid channels, the ordering of the channel
 * queues and the conversion of native frames.
 */
package com.zaldefen.lan;

import static com.zaldefen.lan.result.BaseResult.ResultCode.INVALID_CHANNEL;
import static org.junit.Assert.*;

import android.os.Looper;

import com.zaldefen.bikewificam.MirrorApp;
import com.zaldefen.bikewificam.PhoneTest;
import com.zaldefen.lan.callback.OnAvFrameCallback;
import com.zaldefen.lan.callback.OnEventCallback;
import com.zaldefen.lan.contact.*;
import com.zaldefen.lan.entity.AvFrame;
import com.zaldefen.lan.entity.DeviceAttr;
import com.zaldefen.lan.entity.FileMonth;
import com.zaldefen.lan.entity.WifiInfo;
import com.zaldefen.lan.result.*;
import com.zaldefen.lan.result.BaseResult.PlatCmd;
import com.zaldefen.stubs.Camera;
import com.zaldefen.stubs.Phone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.*;

/** The LAN SDK's calls as the app makes them (LanDevice.getConnection()), answered by the camera stand-in. */
public class LanConnectionTest extends PhoneTest {
    /**
     * Results in arrival order; await removes each one it returns.
     */
    private final List<BaseResult> results = new ArrayList<>();
    /**
     * Each event is stored as "type/sub" followed directly by its data, for example
     * "502/105{\"Type\":1}".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Once set, this flag stays set and fails every later await.
     */
    private boolean offMain;
    private File sd;

    @Before
    public void cameraSd() {
        // Creates the directory and points camera.sd at it, so the files sdFile writes are the
        // ones the camera lists and serves.
        sd = new File(Phone.app().getCacheDir(), "camera-sd");
        sd.mkdirs();
        System.setProperty("camera.sd", sd.getPath());
    }

    @After
    public void defaultSd() {
        // Cleared so the property does not carry over into other tests.
        System.clearProperty("camera.sd");
    }

    private LanConnection connect(LanDevice device) {
        // Only obtains the connection and attaches the callback; opening the channel is left to
        // the commands the tests call.
        LanConnection c = device.getConnection();
        c.registerOnEventCallback(new OnEventCallback() {
            @Override
            public void onEventResult(LanDevice d, BaseResult r) {
                // The |= keeps an earlier violation even when later results are fine.
                offMain |= Looper.myLooper() != Looper.getMainLooper() || d != device;
                results.add(r);
            }

            @Override
            public void onEvent(LanDevice d, int type, int sub, String data) {
                events.add(type + "/" + sub + data);
            }
        });
        return c;
    }

    private LanConnection app() {
        // The same LanDevice the app holds in MirrorApp.
        return connect(((MirrorApp) Phone.app()).lanDevice);
    }

    private static LanDevice elsewhere() {
        // The tests expect this address and id to yield INVALID_CHANNEL for every command.
        LanDevice d = new LanDevice();
        d.szDeviceIP = "192.168.99.7";
        d.szDevID = "11";
        return d;
    }

    /** The first unclaimed result of cmd, awaited on the main looper; it must have come on the main thread. */
    @SuppressWarnings("unchecked")
    private <T extends BaseResult> T await(PlatCmd cmd) {
        BaseResult[] r = new BaseResult[1];
        assertTrue(cmd + " answered", Phone.runUntil(() -> {
            // The assignment inside the condition records the earliest matching result; since b is
            // never null the test reduces to the PlatCmd match.
            for (BaseResult b : results) if (b.getPlatCmd() == cmd && (r[0] = b) != null) return true;
            return false;
        }, 10000));
        assertFalse("result off the main thread or for another device", offMain);
        // Removing the claimed result lets two awaits for the same command, such as two ptz calls,
        // get separate replies.
        results.remove(r[0]);
        return (T) r[0];
    }

    private int code(PlatCmd cmd) {
        return await(cmd).getResponseCode();
    }

    private static JSONObject state(LanConnection c) throws Exception {
        // transmitSyn waits for the reply, whose info is the camera's state as JSON; the tests use
        // it to confirm that settings took effect.
        return new JSONObject(c.transmitSyn("state").getTransmitInfo());
    }

    @Test
    public void searchConnectRelease() {
        // Search filters by type: GT4068A finds nothing within 2 s, while GD845H finds the single
        // camera, with id "11".
        assertTrue(LanConnection.searchLanDevice(DevType.GT4068A, 2000).isEmpty());
        List<LanDevice> found = LanConnection.searchLanDevice(DevType.GD845H, 2000);
        assertEquals(1, found.size());
        LanDevice cam = found.get(0);
        assertEquals(Camera.address() + " 11", cam.szDeviceIP + " " + cam.szDevID);
        LanConnection c = connect(cam);
        c.connect();
        assertEquals(0, code(PlatCmd.connect));
        // 1 here and 0 after release show that the press reaches a held channel and that release
        // gives the channel up.
        assertEquals(1, Camera.pressRecordButton());
        // The button press arrives as event 502/105 with data {"Type":1}.
        assertTrue(Phone.runUntil(() -> events.contains("502/105{\"Type\":1}"), 5000));
        c.release();
        assertEquals(0, code(PlatCmd.release));
        assertEquals("no channel held after release", 0, Camera.pressRecordButton());
    }

    @Test
    public void streamsReachListenersUntilTheLastStops() {
        LanConnection c = app();
        // Synchronized lists, because frames are delivered while the test reads the lists here and
        // in audio.
        List<AvFrame> a = Collections.synchronizedList(new ArrayList<>()), b = Collections.synchronizedList(new ArrayList<>());
        OnAvFrameCallback ca = a::add, cb = b::add;
        c.startVideo(ca);
        c.startVideo(cb);
        assertEquals(0, code(PlatCmd.startVideo));
        assertTrue(Phone.runUntil(() -> b.size() > 5, 10000));
        AvFrame first = a.get(0);
        // The first frame delivered is a video key frame whose dataLen equals the length of its
        // array.
        assertTrue(first.nIFrame && first.nAVType == AvType.VIDEO && first.dataLen == first.data.length);
        c.startAudio();
        assertEquals(0, code(PlatCmd.startAudio));
        // audio counts only AUDIO frames at rate 8000.
        assertTrue(Phone.runUntil(() -> audio(a) > 3, 10000));
        c.stopAudio();
        assertEquals(0, code(PlatCmd.stopAudio));
        // Removing one listener stops its frames while b keeps receiving, and no stopVideo result
        // is sent because a listener remains.
        c.stopVideo(ca);
        int heard = audio(b), na = a.size(), nb = b.size();
        Phone.run(500);
        assertEquals("audio stopped", heard, audio(b));
        assertEquals("a removed listener gets no frame", na, a.size());
        assertTrue("the other listener keeps the stream", b.size() > nb + 3);
        assertFalse(results.stream().anyMatch(r -> r.getPlatCmd() == PlatCmd.stopVideo));
        // Only removing the last listener sends stopVideo; after its reply, b gets nothing more
        // during the next 300 ms.
        c.stopVideo(cb);
        assertEquals(0, code(PlatCmd.stopVideo));
        nb = b.size();
        Phone.run(300);
        assertEquals("the last listener stops the stream", nb, b.size());
    }

    /** Listeners that stop their own stream while a frame is delivered each get that frame. */
    @Test
    public void listenersStoppingDuringDeliveryEachGetTheFrame() {
        LanConnection c = app();
        List<AvFrame> got = Collections.synchronizedList(new ArrayList<>());
        OnAvFrameCallback[] two = new OnAvFrameCallback[2];
        // Each listener records one frame and then removes itself inside the delivery.
        boolean[] armed = {false}; // from the first frame both are listening to
        for (int i = 0; i < 2; i++) {
            int k = i;
            two[k] = f -> {
                if (!armed[0]) return;
                got.add(f);
                c.stopVideo(two[k]);
            };
            c.startVideo(two[k]);
        }
        // Arming under frameCallbackSet's lock, which delivery also holds, makes both listeners
        // start from the same frame.
        synchronized (c.frameCallbackSet) { // not while a frame is delivered
            armed[0] = true;
        }
        assertTrue(Phone.runUntil(() -> got.size() == 2, 10000));
        // Both listeners hold the very same AvFrame, so removing the first during delivery did not
        // skip the second.
        assertSame(got.get(0), got.get(1));
    }

    private static int audio(List<AvFrame> frames) {
        synchronized (frames) {
            // Locks the list as Collections.synchronizedList requires while a stream iterates over
            // it.
            return (int) frames.stream().filter(f -> f.nAVType == AvType.AUDIO && f.dwFrameRate == 8000).count();
        }
    }

    @Test
    public void videoQualityAndPtz() throws Exception {
        LanConnection c = app();
        c.setVideoQuality(2);
        c.ptz(PtzCmd.PTZ_FLIP);
        c.ptz(PtzCmd.PTZ_MIRROR);
        // Summing the codes awaits each reply in turn: setVideoQuality first, then both ptz
        // results.
        assertEquals(0, code(PlatCmd.setVideoQuality) + code(PlatCmd.ptz) + code(PlatCmd.ptz));
        JSONObject s = state(c);
        assertEquals(2, s.getInt("quality"));
        assertTrue(s.getBoolean("flip") && s.getBoolean("mirror"));
    }

    @Test
    public void wifiListAndSettings() throws Exception {
        LanConnection c = app();
        c.getDeviceWifiInfo();
        GetDeviceWifiInfoResult r = await(PlatCmd.getDeviceWifiInfo);
        // The first listing gives each network with its signal level and no password.
        assertEquals("HomeNet 3, Cafe-Guest 2, Neighbour-5G 1", wifi(r, false));
        c.setDeviceWifi("Cafe-Guest", "latte123", 2);
        assertEquals(0, code(PlatCmd.setDeviceWifi));
        c.getDeviceWifiInfo();
        // The password for Cafe-Guest appears in the listing once it has been set.
        assertTrue(wifi(await(PlatCmd.getDeviceWifiInfo), true).contains("Cafe-Guest/latte123"));
        // The synchronous variant reports success as a boolean and changes the saved network at
        // once.
        assertTrue(c.setDeviceWifiSyn("HomeNet", "home1234", 3));
        assertEquals("HomeNet", state(c).getString("wifiSsid"));
        c.setDeviceAp("Rider", "pass1234", 0);
        assertEquals(0, code(PlatCmd.setDeviceAp));
        // "short" has 5 characters; the camera refuses it with -1 and keeps "Rider".
        c.setDeviceAp("Rider2", "short", 0);
        assertEquals(-1, code(PlatCmd.setDeviceAp));
        assertEquals("Rider", Camera.apSsid());
    }

    private static String wifi(GetDeviceWifiInfoResult r, boolean psw) {
        assertEquals(0, r.getResponseCode());
        StringJoiner j = new StringJoiner(", ");
        for (WifiInfo w : r.getWifiInfoList()) j.add(w.getWifiSsid() + (psw ? "/" + w.getPassword() : " " + w.getSignalLevel()));
        return j.toString();
    }

    @Test
    public void temperatureAndSwitches() {
        LanConnection c = app();
        c.getTemp();
        GetTempResult t = await(PlatCmd.getTemp);
        // The camera's starting readings are 24.5 for temperature and 40 for humidity.
        assertEquals("24.5 40", t.getTemp().curTemp + " " + t.getTemp().curHum);
        c.setTempSwitch(1, 1, "35", "5");
        c.setMotionSwitch(SwitchStatus.ON, Level.LOW);
        c.setAudioSwitch(1, 0);
        c.setElectricitySwitch(1);
        assertEquals(0, code(PlatCmd.setTempSwitch) + code(PlatCmd.setMotionSwitch) + code(PlatCmd.setAudioSwitch)
                + code(PlatCmd.setElectricitySwitch));
        c.getTemp();
        t = await(PlatCmd.getTemp);
        // After the switches, tempType is 1 and the reading is 76.1, which equals 24.5 × 1.8 + 32.
        assertEquals("76.1 F1", t.getTemp().curTemp + " F" + t.getTemp().tempType);
        c.getDevAttr();
        DeviceAttr a = ((GetDevAttrResult) await(PlatCmd.getDevAttr)).getDeviceAttr();
        // The attributes reflect the calls above: alarm 1 with limits 35 and 5, motion 1 with
        // Level.LOW stored as 2, noise 1 with sensitivity 0, and low battery 1.
        assertArrayEquals(new int[] {1, 35, 5, 1, 2, 1, 0, 1}, new int[] {a.TemperatureAlarm, a.Upperlimit, a.Lowerlimit,
                a.motion, a.MotionSensitivity, a.noise, a.AudioSensitivity, a.lowbatery});
    }

    @Test
    public void factoryReset() throws Exception {
        LanConnection c = app();
        c.setVideoBrightness(90);
        c.setDeviceAp("Rider", "pass1234", 0);
        c.resetFactory();
        assertEquals(0, code(PlatCmd.setVideoBrightness) + code(PlatCmd.setDeviceAp) + code(PlatCmd.resetFactory));
        // The reset puts brightness back to 50 and the access point back to its default name.
        assertEquals(50, state(c).getInt("brightness"));
        assertEquals(Camera.DEFAULT_AP_SSID, Camera.apSsid());
    }

    @Test
    public void passthrough() throws Exception {
        LanConnection c = app();
        c.transmit("{\"get\":1}");
        TransmitResult r = await(PlatCmd.transmit);
        assertEquals(0, r.getResponseCode());
        // The camera echoes the passed string under "cmd", for both the asynchronous and the
        // synchronous call.
        assertEquals("{\"get\":1}", new JSONObject(r.getTransmitInfo()).getString("cmd"));
        TransmitResult s = c.transmitSyn("sync");
        assertEquals(0, s.getResponseCode());
        assertEquals("sync", new JSONObject(s.getTransmitInfo()).getString("cmd"));
    }

    @Test
    public void sdFilesListDownloadDelete() throws Exception {
        // 4 << 20 is 4,194,304 bytes; the .jpg only adds a third file to the listings.
        File clip = sdFile("clip.avi", 5000), big = sdFile("big.avi", 4 << 20);
        sdFile("pic.jpg", 10);
        LanConnection c = app();
        c.getFileListForMonth("202403");
        FileMonth m = ((GetFileListForMonthResult) await(PlatCmd.getFileListForMonth)).getListForMonth().get(0);
        // sdFile gives all three files the same modification day, so the month lists one day with
        // a count of 3.
        assertEquals("20240305 3", m.day + " " + m.count);
        c.getFileListForDay("20240305", 2);
        GetFileListForDayResult d = await(PlatCmd.getFileListForDay);
        // With type 2 the day list starts with the picture and its size of 10.
        assertEquals("pic.jpg 10", d.getListForDay().get(0).file + " " + d.getListForDay().get(0).size);
        File got = new File(sd.getParent(), "got.avi"), part = new File(sd.getParent(), "part.avi");
        c.startDownload("clip.avi", got.getPath());
        assertEquals(0, code(PlatCmd.startDownload));
        // The download is written asynchronously, so the file is polled until it reaches its full
        // 5000 bytes.
        assertTrue(Phone.runUntil(() -> got.length() == 5000, 10000));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(got.toPath()));
        c.startDownload("big.avi", part.getPath());
        c.stopDownload("big.avi", part.getPath());
        assertEquals(0, code(PlatCmd.startDownload) + code(PlatCmd.stopDownload));
        // Stopping the download right after starting it must leave no partial file.
        assertFalse("a stopped download leaves no part", part.exists());
        c.deleteFile("clip.avi");
        assertEquals(0, code(PlatCmd.deleteFile));
        assertFalse(clip.exists());
        assertTrue(big.exists());
    }

    private File sdFile(String name, int size) throws Exception {
        File f = new File(sd, name);
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            // setLength fixes the exact size, and the name written at the start makes each file's
            // bytes differ.
            out.setLength(size);
            out.write(name.getBytes());
        }
        // Calendar months are zero-based, so 2 is the month the listing queries ask for.
        assertTrue(f.setLastModified(new GregorianCalendar(2024, 2, 5, 12, 0).getTimeInMillis()));
        return f;
    }

    @Test
    public void brightness() {
        LanConnection c = app();
        c.getVideoBrightness();
        assertEquals(50, ((GetVideoBrightnessResult) await(PlatCmd.getVideoBrightness)).getBrightnessLevel());
        c.setVideoBrightness(80);
        assertEquals(0, code(PlatCmd.setVideoBrightness));
        c.setVideoBrightness(101);
        // 101 is out of range and refused with -1, so the level read next is still 80.
        assertEquals(-1, code(PlatCmd.setVideoBrightness));
        c.getVideoBrightness();
        GetVideoBrightnessResult r = await(PlatCmd.getVideoBrightness);
        assertEquals("0 80", r.getResponseCode() + " " + r.getBrightnessLevel());
    }

    @Test
    public void alarmRings() throws Exception {
        LanConnection c = app();
        c.setDefaultAlarmRing(3);
        c.ctrlCurAlarmRing(1);
        assertEquals(0, code(PlatCmd.setDefaultAlarmRing) + code(PlatCmd.ctrlCurAlarmRing));
        JSONObject s = state(c);
        // The camera stores the ring settings under the keys "alarmtone" and "PlayCradlesong".
        assertEquals("3 1", s.getInt("alarmtone") + " " + s.getInt("PlayCradlesong"));
    }

    @Test
    public void talkBack() throws Exception {
        LanConnection c = app();
        c.startSpeak();
        assertEquals(0, code(PlatCmd.startSpeak));
        byte[] voice = {1, 2, 3, 4};
        // Only the first 3 of the 4 bytes are sent; the file shows that exactly those bytes were
        // kept and that the data sent after stopSpeak was refused and not written.
        c.sendSpeakData(voice, 3);
        assertEquals(0, code(PlatCmd.sendSpeakData));
        c.stopSpeak();
        assertEquals(0, code(PlatCmd.stopSpeak));
        c.sendSpeakData(voice, 4);
        assertEquals("refused after stop", -1, code(PlatCmd.sendSpeakData));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(Camera.talkbackFile().toPath()));
    }

    @Test
    public void ledRecordShutdownRequests() throws Exception {
        LanConnection c = app();
        c.sysReqLed(0, 3);
        c.sysReqRecord(0, 1);
        c.sysReqRecord(0, 0);
        c.sysReqShutdown(0);
        assertEquals(0, code(PlatCmd.sysReqLed));
        // The first sysReqRecord reply carries the record type, 1, in place of 0; the second
        // returns 0.
        assertEquals("the camera answers the record type", 1, code(PlatCmd.sysReqRecord));
        assertEquals(0, code(PlatCmd.sysReqRecord) + code(PlatCmd.sysReqShutdown));
        assertEquals(3, state(c).getInt("led"));
    }

    // ---- the rules the calls rest on ----

    @Test
    public void failedChannelGivesInvalidChannel() {
        // Against the unreachable device every asynchronous command answers INVALID_CHANNEL, with
        // -1 brightness and a null attribute record, and both synchronous calls fail.
        LanConnection c = connect(elsewhere());
        c.connect();
        c.getVideoBrightness();
        c.getDevAttr();
        c.transmit("x");
        assertEquals(INVALID_CHANNEL, code(PlatCmd.connect));
        GetVideoBrightnessResult b = await(PlatCmd.getVideoBrightness);
        assertEquals(INVALID_CHANNEL + " -1", b.getResponseCode() + " " + b.getBrightnessLevel());
        GetDevAttrResult a = await(PlatCmd.getDevAttr);
        assertEquals(INVALID_CHANNEL, a.getResponseCode());
        assertNull(a.getDeviceAttr());
        TransmitResult t = await(PlatCmd.transmit);
        assertEquals(INVALID_CHANNEL, t.getResponseCode());
        assertNotEquals(0, c.transmitSyn("x").getResponseCode());
        assertFalse(c.setDeviceWifiSyn("HomeNet", "home1234", 3));
        c.sendSpeakData(new byte[1], 1);
        assertEquals(INVALID_CHANNEL, code(PlatCmd.sendSpeakData));
        LanConnection cam = app();
        // With Wi-Fi off even the app's device gets INVALID_CHANNEL, and the first command after
        // Wi-Fi returns opens the channel again.
        Phone.wifi(false);
        cam.getTemp();
        assertEquals(INVALID_CHANNEL, code(PlatCmd.getTemp));
        Phone.wifi(true);
        cam.getTemp();
        assertEquals("a failed channel is opened again", 0, code(PlatCmd.getTemp));
    }

    @Test
    public void channelQueuesKeepOrderAndReleasesJoinThem() {
        LanConnection c = app();
        List<PlatCmd> order = new ArrayList<>();
        // The commands queue up while the lock is held; release is not held back and replies at
        // once.
        synchronized (c.session) { // the session's lock holds both channel queues at their first command
            c.connect();
            c.releaseAmChannel();
            c.getTemp();
            c.releasePmChannel();
            c.release();
            assertEquals(0, code(PlatCmd.release));
            Phone.run(300);
            // An empty result list shows that connect, getTemp and both channel releases are still
            // waiting.
            assertTrue("only release runs apart: " + results, results.isEmpty());
        }
        // Collects the four queued results as they arrive after the lock is freed.
        assertTrue(Phone.runUntil(() -> {
            results.forEach(r -> order.add(r.getPlatCmd()));
            results.clear();
            return order.size() == 4;
        }, 10000));
        // Each queue keeps its own order: connect before releaseAmChannel, and getTemp before
        // releasePmChannel.
        assertTrue(order.toString(), order.indexOf(PlatCmd.connect) < order.indexOf(PlatCmd.releaseAmChannel));
        assertTrue(order.toString(), order.indexOf(PlatCmd.getTemp) < order.indexOf(PlatCmd.releasePmChannel));
        // Once the queues have drained, release has closed both channels, so the button press
        // reaches none.
        assertEquals("channels released in the end", 0, Camera.pressRecordButton());
    }

    @Test
    public void nativeFrameBecomesAvFrame() {
        LanConnection c = connect(elsewhere()); // no stream there: only the frames given here arrive
        List<AvFrame> got = new ArrayList<>();
        c.startVideo(got::add);
        assertEquals(INVALID_CHANNEL, code(PlatCmd.startVideo));
        byte[] data = {1, 2, 3, 4, 5};
        // Calls the session's native stream callback directly. By the asserts below, the first
        // call becomes a video key frame and the other two become audio frames that are not key
        // frames.
        c.session.StreamCallback(1, 1, 5, 15, 777, 3, 4, data, 3);
        c.session.StreamCallback(2, 2, 5, 8000, 778, 0, 0, data, 5);
        c.session.StreamCallback(0, 9, 5, 8000, 779, 0, 0, data, 5);
        // Changing the caller's array after delivery shows the frame keeps its own copy, of all 5
        // bytes even though dataLen is 3.
        data[0] = 42;
        AvFrame v = got.get(0);
        assertTrue(v.nIFrame);
        assertEquals(AvType.VIDEO, v.nAVType);
        assertArrayEquals("copied", new byte[] {1, 2, 3, 4, 5}, v.data);
        assertEquals("3 5 15 777 3 4", v.dataLen + " " + v.dwSize + " " + v.dwFrameRate + " " + v.dwTimeStamp + " "
                + v.gsVideoCap + " " + v.gsReserved);
        assertFalse(got.get(1).nIFrame || got.get(2).nIFrame);
        assertEquals(Arrays.asList(AvType.AUDIO, AvType.AUDIO), Arrays.asList(got.get(1).nAVType, got.get(2).nAVType));
    }
}
