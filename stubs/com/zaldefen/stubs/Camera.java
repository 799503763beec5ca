/*
 * Stand-in for the camera itself: one simulated GD845H Wi-Fi rear-view camera in this process,
 * reached through ShadowLanSession (the stand-in for the camera SDK's native library). No network
 * is used; a channel opens only to the camera's own address.
 *
 * Settings (system properties, read at each use):
 *   camera.address  the camera's address, default 192.168.99.1 (the address MirrorApp names);
 *   camera.sd       the camera's SD card, a folder, default target/camera-sd;
 *   camera.search   how long a device search waits for answers, ms, default 0.
 * Talk-back audio the camera receives is appended to <camera.sd>-talkback.pcm.
 * SD lists: a month is asked as "yyyyMM", a day as "yyyyMMdd" (only digits are read), and a
 * month's list gives its days as "yyyyMMdd"; a file's day is its last-modified day; day-list file
 * types: 0 all, 1 videos, 2 pictures.
 * The camera's own events, for the phone start and tests: pressPhotoButton(), pressRecordButton(),
 * shutdown(), hose(boolean); reachable(boolean) for a phone on or off the camera's Wi-Fi; and
 * reset() between tests.
 */
package com.zaldefen.stubs;

import com.zaldefen.lan.LanDevice;
import com.zaldefen.lan.entity.DeviceAttr;
import com.zaldefen.lan.jni.LanSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Camera {
    public static final String TYPE = "GD845H", ID = "11", DEFAULT_ADDRESS = "192.168.99.1";
    public static final String DEFAULT_AP_SSID = "BikeCam_0011", DEFAULT_AP_PASSWORD = "12345678";
    public static final int PORT = 8000, WIDTH = 320, HEIGHT = 240, FPS = 15, SAMPLE_RATE = 8000;

    /** The camera's settings and attributes; a factory reset puts in a fresh one. */
    static final class Settings {
        final DeviceAttr attr = new DeviceAttr();
        String wifiSsid = "", wifiPsw = "";
        boolean flip, mirror;
        int quality = 1, brightness = 50, led;

        Settings() {
            attr.devName = "Bike Wi-Fi Cam";
            attr.devId = ID;
            attr.devType = TYPE;
            attr.wifiMac = "02:0d:84:5a:00:11";
            attr.lineMac = "00:00:00:00:00:00";
            attr.fw = "1.0.3";
            attr.hw = "1.0";
            attr.recordDuration = "3";
            attr.MotionSensitivity = attr.AudioSensitivity = 1;
            attr.Upperlimit = 40;
            attr.apSsid = DEFAULT_AP_SSID;
            attr.apPsw = DEFAULT_AP_PASSWORD;
        }
    }

    static Settings settings = new Settings();
    static boolean hoseAttached = true, speaking, reachable = true;
    /** The sensor's readings (Celsius, percent) and the networks the camera's Wi-Fi sees (level). */
    static final double TEMPERATURE = 24.5, HUMIDITY = 40;
    static final String[][] NEARBY = {{"HomeNet", "3"}, {"Cafe-Guest", "2"}, {"Neighbour-5G", "1"}};

    private static final Map<Integer, LanSession> channels = new HashMap<>();
    /** Running streams by channel * 2 (+1 for audio), and downloads by name and save path. */
    private static final Map<Object, Job> jobs = new HashMap<>();
    private static int nextHandle, found;

    public static String address() {
        return System.getProperty("camera.address", DEFAULT_ADDRESS);
    }

    public static File sdFolder() {
        return new File(System.getProperty("camera.sd", "target/camera-sd"));
    }

    public static File talkbackFile() {
        return new File(sdFolder().getPath() + "-talkback.pcm");
    }

    /** The name of the camera's access point now (the network the phone joins). */
    public static synchronized String apSsid() {
        return settings.attr.apSsid;
    }

    /** Whether the phone is on the camera's Wi-Fi: off it, searches find nothing, channels don't open and no frame arrives. */
    public static synchronized void reachable(boolean on) {
        reachable = on;
    }

    // ---- the camera's own events, sent to every session that holds a channel; each returns how many ----

    public static int pressPhotoButton() {
        return raise(502, 105, "{\"Type\":0}");
    }

    public static int pressRecordButton() {
        return raise(502, 105, "{\"Type\":1}");
    }

    public static int shutdown() {
        return raise(502, 106, "");
    }

    /** The hose taken off (false) or put back on (true). */
    public static int hose(boolean attached) {
        synchronized (Camera.class) {
            hoseAttached = attached;
        }
        return raise(502, 104, attached ? "{\"Type\":5}" : "{\"Type\":4}");
    }

    private static int raise(int id, int type, String json) {
        Set<LanSession> open = Collections.newSetFromMap(new IdentityHashMap<>());
        synchronized (Camera.class) {
            open.addAll(channels.values());
        }
        open.forEach(s -> s.MsgCallback(id, type, json));
        return open.size();
    }

    /** State back to defaults, streams and downloads stopped, sessions forgotten. */
    public static void reset() {
        init(false);
        synchronized (Camera.class) {
            settings = new Settings();
            hoseAttached = true;
            reachable = true;
            nextHandle = 0;
            found = 0;
        }
    }

    // ---- SDK life, channels, search ----

    /** Init does nothing the camera needs; uninit stops everything and forgets the channels. */
    static int init(boolean on) {
        List<Job> stop = new ArrayList<>();
        synchronized (Camera.class) {
            if (!on) {
                stop.addAll(jobs.values());
                jobs.clear();
                channels.clear();
                speaking = false;
            }
        }
        return halt(stop);
    }

    static synchronized int open(LanSession session, String ip) {
        if (!reachable || !address().equals(ip)) {
            return -1;
        }
        channels.put(nextHandle, session);
        return nextHandle++;
    }

    /** Frees the channel and stops its streams. */
    static int close(int ch) {
        List<Job> stop = new ArrayList<>();
        synchronized (Camera.class) {
            if (channels.remove(ch) == null) {
                return -1;
            }
            stop.add(jobs.remove(ch * 2));
            stop.add(jobs.remove(ch * 2 + 1));
        }
        return halt(stop);
    }

    private static int halt(List<Job> stop) {
        stop.stream().filter(j -> j != null).forEach(Job::halt);
        return 0;
    }

    /** The settings when ch is an open channel, else null. Call with the Camera lock held. */
    static Settings at(int ch) {
        return channels.containsKey(ch) ? settings : null;
    }

    static int search(String type) {
        try {
            Thread.sleep(Long.getLong("camera.search", 0));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (Camera.class) {
            return found = reachable && (type == null || TYPE.equalsIgnoreCase(type)) ? 1 : 0;
        }
    }

    static synchronized void found(int index, LanDevice device) {
        if (index >= 0 && index < found) {
            device.szDeviceIP = address();
            device.szDevID = ID;
            device.nDevicePort = PORT;
            device.szUserName = "admin";
            device.szPassword = "";
        }
    }

    // ---- streams and downloads ----

    /** A daemon thread that runs until halted. */
    abstract static class Job extends Thread {
        volatile boolean running = true;

        Job(String name) {
            super(name);
            setDaemon(true);
        }

        /** Waits until the given time; false once halted. */
        synchronized boolean waitUntil(long when) {
            for (long now; running && (now = System.currentTimeMillis()) < when; ) {
                try {
                    wait(when - now);
                } catch (InterruptedException e) {
                    running = false;
                }
            }
            return running;
        }

        void halt() {
            synchronized (this) {
                running = false;
                notifyAll();
            }
            try {
                if (this != Thread.currentThread()) {
                    join(2000);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Opens (once) or closes the channel's video or audio stream. */
    static int stream(int ch, boolean video, boolean open) {
        List<Job> stop = new ArrayList<>();
        synchronized (Camera.class) {
            LanSession session = channels.get(ch);
            int key = ch * 2 + (video ? 0 : 1);
            if (session == null) {
                return -1;
            } else if (!open) {
                stop.add(jobs.remove(key));
            } else if (!jobs.containsKey(key)) {
                Job job = new Job(video ? "camera-video" : "camera-audio") {
                    @Override
                    public void run() {
                        send(this, session, video);
                    }
                };
                jobs.put(key, job);
                job.start();
            }
        }
        return halt(stop);
    }

    /** Video: 15 pictures a second, a key frame each second from the first. Audio: 25 PCM frames a second. */
    private static void send(Job job, LanSession session, boolean video) {
        long start = System.currentTimeMillis(), period = video ? 1000 / FPS : 40;
        for (int n = 0; job.waitUntil(start + n * period); n++) {
            synchronized (Camera.class) {
                if (!reachable) {
                    continue;
                }
            }
            byte[] data = video ? picture(n) : sound(n);
            try {
                session.StreamCallback(!video || n % FPS == 0 ? 1 : 0, video ? 1 : 2, data.length,
                        video ? FPS : SAMPLE_RATE, (int) (System.currentTimeMillis() - start), 0, 0, data, data.length);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frame n of the camera's picture: a grey gradient (dark at the top), a bar moving right 4
     * pixels a frame, and a bright red-tinted block in the top-left corner; flip turns the picture
     * upside down (block to the bottom), mirror left to right (block to the right); brightness
     * 0..100 scales it by 0.5..1.5 (50 leaves it as is).
     */
    static byte[] picture(int n) {
        boolean flip, mirror;
        int bright, w = WIDTH, h = HEIGHT, bar = n * 4 % w;
        synchronized (Camera.class) {
            flip = settings.flip;
            mirror = settings.mirror;
            bright = settings.brightness;
        }
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sx = mirror ? w - 1 - x : x, sy = flip ? h - 1 - y : y;
                boolean marker = sx >= 8 && sx < 56 && sy >= 8 && sy < 56;
                int v = marker ? 235 : sx >= bar && sx < bar + 16 ? 170 : 40 + sy / 4;
                yuv[y * w + x] = (byte) Math.max(16, Math.min(235, v * (50 + bright) / 100));
                if (x % 2 == 0 && y % 2 == 0) {
                    int c = w * h + (y / 2) * (w / 2) + x / 2;
                    yuv[c] = (byte) (marker ? 90 : 128);
                    yuv[c + w * h / 4] = (byte) (marker ? 240 : 128);
                }
            }
        }
        return CameraFrame.encode(w, h, yuv);
    }

    /** Frame n of the camera's microphone: 40 ms of a 440 Hz tone, 16-bit little-endian mono. */
    static byte[] sound(int n) {
        int samples = SAMPLE_RATE / 25;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short s = (short) (6000 * Math.sin(2 * Math.PI * 440 * ((long) n * samples + i) / SAMPLE_RATE));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /** The SD file of that plain name, or null for a name with a path in it. */
    static File sdFile(String name) {
        boolean plain = name != null && !name.isEmpty() && !name.matches(".*[/\\\\].*|\\.\\.?");
        return plain ? new File(sdFolder(), name) : null;
    }

    /** The SD card's files of the given type (0 all, 1 videos, 2 pictures), sorted by name. */
    static List<File> sdFiles(int type) {
        File[] all = sdFolder().listFiles(File::isFile);
        List<File> files = new ArrayList<>();
        for (File f : all == null ? new File[0] : all) {
            String n = f.getName().toLowerCase();
            boolean video = n.matches(".*\\.(avi|mp4|mov|h264|264)"), picture = n.matches(".*\\.(jpe?g|png|bmp)");
            if (type == 0 || type == 1 && video || type == 2 && picture) {
                files.add(f);
            }
        }
        files.sort(null);
        return files;
    }

    static String day(File f) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(f.lastModified()));
    }

    /** Copies an SD file at about 1.5 MB/s, as over the camera's Wi-Fi (once at a time); a halt drops the part. */
    static synchronized int download(String name, String savePath) {
        File src = sdFile(name), to = savePath == null || savePath.isEmpty() ? null : new File(savePath);
        if (src == null || !src.isFile() || to == null) {
            return -1;
        }
        File dst = to.isDirectory() ? new File(to, src.getName()) : to;
        String key = name + "\n" + savePath;
        if (jobs.containsKey(key) && jobs.get(key).isAlive()) {
            return 0;
        }
        Job job = new Job("camera-download") {
            @Override
            public void run() {
                boolean done = false;
                dst.getAbsoluteFile().getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                    byte[] buf = new byte[32 * 1024];
                    for (int r; waitUntil(System.currentTimeMillis() + 20) && (r = in.read(buf)) > 0; ) {
                        out.write(buf, 0, r);
                    }
                    done = running;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!done) {
                    dst.delete();
                }
            }
        };
        jobs.put(key, job);
        job.start();
        return 0;
    }

    /** Stops the download of that name and save path (finished or under way). */
    static int stopDownload(String name, String savePath) {
        Job job;
        synchronized (Camera.class) {
            job = jobs.remove(name + "\n" + savePath);
        }
        return job == null ? -1 : halt(List.of(job));
    }

    /** Keeps talk-back audio the camera receives (while speaking) in talkbackFile(). */
    static synchronized int talk(byte[] data, int len) {
        if (!speaking || data == null || len < 0 || len > data.length) {
            return -1;
        }
        talkbackFile().getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(talkbackFile(), true)) {
            out.write(data, 0, len);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
