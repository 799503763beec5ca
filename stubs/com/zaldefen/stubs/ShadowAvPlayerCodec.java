/*
 * Stand-in for the player's native libraries (libAVPlayer, libavplayercodec), which are not part of
 * this project: a Robolectric shadow of AvPlayerCodec's native calls, answered per port.
 *
 * It decodes no H.264: the frames put to it are the camera stand-in's own format (CameraFrame:
 * "CAMV", width, height, I420; audio is 16-bit little-endian mono PCM), handed back as YUV420 or
 * AUDIO through AvPlayerCodec's private static nativeDecCallBack, as the native library does.
 * Captures are real JPEGs (I420 -> ARGB -> Bitmap.compress). Recordings are in the stand-in's own
 * file format (AvRecording) and play back in real time; record and playback events come through
 * nativeRecCallBack. Live frames are parsed on the caller's thread (so a capture right after a put
 * sees that frame) and handed to the app on a per-port daemon decode thread, a bounded queue that
 * drops the oldest frame when full, so the camera's stream thread never waits on the app.
 * Playback runs on a per-port daemon thread. The static reset() stops everything and forgets all
 * ports.
 * The natives the app never calls (AAC/G.711 encoding, PCM gain, YUV to RGB565) are not answered.
 */
package com.zaldefen.stubs;

import android.graphics.Bitmap;

import com.obravia.avplayer.contact.DecType;
import com.obravia.avplayer.contact.RecEventType;
import com.obravia.avplayer.jni.AvPlayerCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.ToLongFunction;

@Implements(AvPlayerCodec.class)
public class ShadowAvPlayerCodec {
    // the 32-byte header (RecoderVideoFrameHeader) before each frame put to the player
    private static final int FRAME_HEADER = 32;

    private static final Map<Long, Port> PORTS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_PORT = new AtomicLong(1);

    /**
     * Stops every thread and recording and forgets all ports. Tests call it between runs (Robolectric
     * runs no @Resetter of a shadow named in robolectric.properties).
     */
    public static void reset() {
        nativeUnInit();
        PORTS.clear();
    }

    @Implementation
    protected static long nativeInit(int area, String path) {
        return 0;
    }

    /** Stops every port's thread, file and recording; the ports stay. */
    @Implementation
    protected static long nativeUnInit() {
        for (Port p : PORTS.values()) {
            p.halt();
        }
        return 0;
    }

    /** Runs call on the port under its lock; -1 when there is no such port. */
    private static long on(long port, ToLongFunction<Port> call) {
        Port p = PORTS.get(port);
        if (p == null) {
            return -1;
        }
        synchronized (p) {
            return call.applyAsLong(p);
        }
    }

    @Implementation
    protected long nativeGetPort() {
        long id = NEXT_PORT.getAndIncrement();
        PORTS.put(id, new Port(id));
        return id;
    }

    @Implementation
    protected long nativeFreePort(long port) {
        Port p = PORTS.remove(port);
        return p == null ? -1 : p.halt();
    }

    @Implementation
    protected long nativeSetVolume(long port, boolean vol, int decType) {
        return on(port, p -> { p.volume = vol; p.volumeDecType = decType; return 0; });
    }

    @Implementation
    protected long nativeSetDecType(long port, int decType) {
        return on(port, p -> p.decType = decType);
    }

    @Implementation
    protected long nativeSetBuffSize(long port, int type, int maxTime, int cmaxSize) {
        return on(port, p -> { p.bufferType = type; p.bufferFrames = Math.max(2, maxTime); p.bufferBytes = cmaxSize; return 0; });
    }

    @Implementation
    protected long nativeSetFileName(long port, int gosBmp, String name, int type) {
        return on(port, p -> { p.fileName = name; p.fileBmp = gosBmp; p.fileType = type; return 0; });
    }

    @Implementation
    protected long nativeSetRecParam(long port, int type, int cWidth, int cHeight, int flag) {
        return on(port, p -> { p.recParam = new int[] {type, cWidth, cHeight, flag}; return 0; });
    }

    @Implementation
    protected long nativeSetH264FileRecParam(long port, int isRec, String path, int total, int len) {
        return on(port, p -> { p.h264RecPath = isRec != 0 ? path : null; p.h264Total = total; p.h264Len = len; return 0; });
    }

    /** A limit in seconds for the recordings (0: none); reaching it stops one with AVRecTimeEnd. */
    @Implementation
    protected long nativeSetRecTime(long port, long time) {
        return on(port, p -> p.recLimit = time);
    }

    /** The whole seconds recorded by the running (or the last) recording. */
    @Implementation
    protected long nativeGetRecTime(long port) {
        return on(port, p -> p.recSeconds);
    }

    /** Plays the open file(s) if any, else decodes the live frames put from now on. */
    @Implementation
    protected long nativePlay(long port, int gosBmp) {
        return on(port, Port::play);
    }

    @Implementation
    protected long nativeStop(long port) {
        return on(port, Port::stopWorker);
    }

    @Implementation
    protected long nativePutFrame(long port, byte[] frameBuff, int dataLen, int isDec) {
        return on(port, p -> p.putFrame(frameBuff, dataLen));
    }

    @Implementation
    protected long nativeCapture(long port, String pFilePath) {
        Port p = PORTS.get(port);
        AvRecording.Frame f = p == null ? null : p.shown;
        return f == null || pFilePath == null ? -1 : writeJpeg(f, new File(pFilePath));
    }

    @Implementation
    protected long nativeStartRecord(long port, String pFilePath, int type) {
        return on(port, p -> p.startRecord(pFilePath, type));
    }

    @Implementation
    protected long nativeStopRecord(long port) {
        return on(port, Port::stopRecord);
    }

    /** Opens a recording for playback and returns its length in whole seconds (-1 if unreadable). */
    @Implementation
    protected long nativeOpenRecFile(long port, String filePath, int decNum) {
        return on(port, p -> p.open(new String[] {filePath}, false));
    }

    @Implementation
    protected long nativeCloseRecFile(long port) {
        return on(port, Port::closeFiles);
    }

    @Implementation
    protected long nativeRecPause(long port, int isPause) {
        return on(port, p -> p.pause(isPause != 0));
    }

    /** Speed is a multiplier: 1 (the default) plays in real time, 2 twice as fast; below 1 counts as 1. */
    @Implementation
    protected long nativeRecSetSpeed(long port, int cSpeed) {
        return on(port, p -> p.setSpeed(cSpeed));
    }

    @Implementation
    protected long nativeRecGetSpeed(long port) {
        return on(port, p -> p.speed);
    }

    /** Moves playback to timeSec and shows the picture there; capPath is not written (the app passes the recording itself). */
    @Implementation
    protected long nativeRecSeek(long port, int timeSec, String capPath) {
        Port p = PORTS.get(port); // not under the port's lock: seek shows the frame on this thread
        return p == null ? -1 : p.seek(timeSec);
    }

    /**
     * Plays pathDir (one recording, or every recording in a folder, by name) like a recorded file,
     * looping if asked; the record flag and nativeSetH264FileRecParam are kept, no copy is written.
     */
    @Implementation
    protected long nativeStartDecH264File(long port, String pathDir, int loop, int record) {
        String[] paths = {pathDir};
        File[] files = pathDir == null ? null : new File(pathDir).listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files);
            paths = Arrays.stream(files).map(File::getPath).toArray(String[]::new);
        }
        String[] playList = paths;
        return on(port, p -> p.startH264(playList, loop != 0));
    }

    @Implementation
    protected long nativeAddDecH264File(long port, String pathName) {
        return on(port, p -> p.addFile(pathName));
    }

    @Implementation
    protected long nativeStopDecH264File(long port) {
        return on(port, Port::closeFiles);
    }

    private static void decCallBack(long port, AvRecording.Frame f, int frameNo) {
        try {
            ReflectionHelpers.callStaticMethod(AvPlayerCodec.class, "nativeDecCallBack",
                    ClassParameter.from(int.class, (int) port),
                    ClassParameter.from(int.class, (f.video ? DecType.YUV420 : DecType.AUDIO).getValue()),
                    ClassParameter.from(byte[].class, f.data),
                    ClassParameter.from(int.class, f.data.length),
                    ClassParameter.from(int.class, f.width),
                    ClassParameter.from(int.class, f.height),
                    ClassParameter.from(int.class, f.rate),
                    ClassParameter.from(int.class, f.video ? 0 : 1),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, frameNo),
                    ClassParameter.from(String.class, ""));
        } catch (RuntimeException e) {
            e.printStackTrace(); // an app callback failed; the player goes on like the native one
        }
    }

    private static void recCallBack(long port, RecEventType event, long data) {
        ReflectionHelpers.callStaticMethod(AvPlayerCodec.class, "nativeRecCallBack",
                ClassParameter.from(int.class, (int) port),
                ClassParameter.from(int.class, event.getValue()),
                ClassParameter.from(int.class, (int) data),
                ClassParameter.from(int.class, 0));
    }

    /** Writes an I420 frame as JPEG, with the BT.601 video-range colours the app's GL shader uses. */
    private static long writeJpeg(AvRecording.Frame f, File out) {
        int w = f.width, h = f.height;
        byte[] yuv = f.data;
        int[] argb = new int[w * h];
        int uOff = w * h, vOff = uOff + (w / 2) * (h / 2);
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = (j / 2) * (w / 2) + i / 2;
                float y = 1.164f * ((yuv[j * w + i] & 0xff) - 16);
                float u = (yuv[uOff + c] & 0xff) - 128, v = (yuv[vOff + c] & 0xff) - 128;
                argb[j * w + i] = 0xff000000 | clamp(y + 1.596f * v) << 16
                        | clamp(y - 0.392f * u - 0.813f * v) << 8 | clamp(y + 2.017f * u);
            }
        }
        File dir = out.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        try (OutputStream os = new FileOutputStream(out)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            bitmap.recycle();
        }
    }

    private static int clamp(float c) {
        return c < 0 ? 0 : c > 255 ? 255 : (int) c;
    }

    /** One port's state. Its worker thread (live decoder or file player) runs while its generation is current. */
    private static final class Port {
        final long id;
        // kept as set (bufferFrames also bounds the live decode queue)
        int decType, volumeDecType, bufferType, bufferFrames = 25, bufferBytes, fileBmp, fileType, recType, h264Total, h264Len;
        int[] recParam = new int[4];
        boolean volume = true;
        String fileName, h264RecPath;
        volatile int gen;
        Thread worker;
        boolean live;
        final ArrayDeque<AvRecording.Frame> liveQueue = new ArrayDeque<>();
        volatile AvRecording.Frame shown;
        int frameNo;
        AvRecording.Writer rec;
        long recStart, recSeconds, recLimit;
        final List<AvRecording.Index> files = new ArrayList<>();
        boolean loop, paused;
        int fileIdx, entryIdx, speed = 1;
        long baseNanos, basePts;

        Port(long id) {
            this.id = id;
        }

        synchronized long halt() {
            stopWorker();
            closeFiles();
            return stopRecord();
        }

        synchronized long play() {
            if (files.isEmpty()) {
                return startWorker(true);
            }
            if (fileIdx >= files.size()) {
                fileIdx = 0;
                entryIdx = 0;
            }
            rebase();
            return startWorker(false);
        }

        private long startWorker(boolean liveMode) {
            if (worker == null || live != liveMode) {
                stopWorker();
                live = liveMode;
                int g = ++gen;
                worker = new Thread(() -> {
                    if (liveMode) {
                        liveLoop(g);
                    } else {
                        playLoop(g);
                    }
                }, "AvPlayer-port" + id + (liveMode ? "-decode" : "-play"));
                worker.setDaemon(true);
                worker.start();
            }
            return 0;
        }

        synchronized long stopWorker() {
            gen++;
            worker = null;
            liveQueue.clear();
            notifyAll();
            return 0;
        }

        /** Parses one buffer (32-byte header, payload length at 28-31 LE, then the camera payload). */
        synchronized long putFrame(byte[] buf, int len) {
            int end = buf == null ? 0 : Math.min(len, buf.length);
            int size = end < FRAME_HEADER ? 0 : Math.min(le(buf, 28), end - FRAME_HEADER);
            if (size <= 0) {
                return -1;
            }
            AvRecording.Frame f;
            if (CameraFrame.isVideo(buf, FRAME_HEADER, size)) {
                int w = CameraFrame.width(buf, FRAME_HEADER), h = CameraFrame.height(buf, FRAME_HEADER);
                if (w <= 0 || h <= 0 || CameraFrame.HEADER + w * h * 3 / 2 > size) {
                    return -1;
                }
                f = new AvRecording.Frame(true, w, h, le(buf, 12), CameraFrame.yuv(buf, FRAME_HEADER));
            } else {
                f = new AvRecording.Frame(false, 0, 0, le(buf, 12), Arrays.copyOfRange(buf, FRAME_HEADER, FRAME_HEADER + size));
            }
            if (rec != null) {
                record(f);
            }
            if (worker != null && live) {
                if (f.video) {
                    shown = f;
                }
                if (liveQueue.size() >= bufferFrames) {
                    liveQueue.pollFirst(); // a full buffer drops its oldest frame
                }
                liveQueue.addLast(f);
                notifyAll();
            }
            return 0;
        }

        private static int le(byte[] b, int off) {
            return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
        }

        private void liveLoop(int g) {
            while (true) {
                AvRecording.Frame f;
                synchronized (this) {
                    while (g == gen && liveQueue.isEmpty()) {
                        waitQuietly(500);
                    }
                    if (g != gen) {
                        return;
                    }
                    f = liveQueue.pollFirst();
                }
                deliver(f, g);
            }
        }

        private void deliver(AvRecording.Frame f, int g) {
            if (g == gen) {
                decCallBack(id, f, frameNo++);
            }
        }

        private void waitQuietly(long ms) {
            try {
                wait(ms);
            } catch (InterruptedException e) {
                gen++; // an interrupted worker ends
            }
        }

        synchronized long startRecord(String path, int type) {
            stopRecord();
            try {
                rec = new AvRecording.Writer(new File(path));
            } catch (IOException | NullPointerException e) {
                recCallBack(id, RecEventType.AVRecOpenErr, 0);
                return -1;
            }
            recType = type;
            recStart = System.nanoTime();
            recSeconds = 0;
            return 0;
        }

        /** Writes a frame stamped with the time since the recording started; reports each new whole second. */
        private void record(AvRecording.Frame f) {
            int pts = (int) ((System.nanoTime() - recStart) / 1_000_000L);
            try {
                rec.write(f, pts);
            } catch (IOException e) {
                stopRecord();
                return;
            }
            if (pts / 1000 > recSeconds) {
                recSeconds = pts / 1000;
                recCallBack(id, RecEventType.AVRecRetTime, recSeconds);
                if (recLimit > 0 && recSeconds >= recLimit) {
                    stopRecord();
                    recCallBack(id, RecEventType.AVRecTimeEnd, recSeconds);
                }
            }
        }

        synchronized long stopRecord() {
            if (rec != null) {
                try {
                    rec.close();
                } catch (IOException ignored) {
                    // the file keeps what was written
                }
                rec = null;
            }
            return 0;
        }

        /** Opens recordings for playback; returns the first one's length in whole seconds, -1 if none opens. */
        synchronized long open(String[] paths, boolean loop) {
            closeFiles();
            for (String path : paths) {
                AvRecording.Index index = AvRecording.Index.open(path);
                if (index != null) {
                    files.add(index);
                }
            }
            this.loop = loop;
            return files.isEmpty() ? -1 : files.get(0).seconds();
        }

        synchronized long closeFiles() {
            if (worker != null && !live) {
                stopWorker();
            }
            files.forEach(AvRecording.Index::close);
            files.clear();
            fileIdx = 0;
            entryIdx = 0;
            paused = false;
            return 0;
        }

        synchronized long startH264(String[] paths, boolean loop) {
            return open(paths, loop) < 0 ? -1 : play();
        }

        synchronized long addFile(String path) {
            AvRecording.Index index = AvRecording.Index.open(path);
            if (index == null) {
                return -1;
            }
            files.add(index);
            if (worker == null) {
                fileIdx = files.size() - 1;
                entryIdx = 0;
                return play();
            }
            return 0;
        }

        synchronized long pause(boolean pause) {
            if (paused && !pause) {
                rebase();
            }
            paused = pause;
            notifyAll();
            return 0;
        }

        synchronized long setSpeed(int s) {
            rebase();
            speed = Math.max(1, s);
            notifyAll();
            return 0;
        }

        /** Makes the next frame to play due now. */
        private void rebase() {
            baseNanos = System.nanoTime();
            AvRecording.Index index = fileIdx < files.size() ? files.get(fileIdx) : null;
            basePts = index != null && entryIdx < index.size() ? index.pts(entryIdx) : 0;
        }

        /** Moves to sec in the current file and hands the picture there to the app on this thread. */
        long seek(int sec) {
            AvRecording.Frame f = null;
            int g;
            synchronized (this) {
                if (files.isEmpty()) {
                    return -1;
                }
                fileIdx = Math.min(fileIdx, files.size() - 1);
                AvRecording.Index index = files.get(fileIdx);
                entryIdx = index.indexAt(sec * 1000L);
                rebase();
                int v = index.videoAt(sec * 1000L);
                try {
                    f = v < 0 ? null : index.read(v);
                } catch (IOException ignored) {
                    // nothing to show
                }
                shown = f != null ? f : shown;
                g = gen;
                notifyAll();
            }
            if (f != null) {
                deliver(f, g);
            }
            return 0;
        }

        /** Plays the open files in real time from the current position, then reports the end. */
        private void playLoop(int g) {
            long lastSec = -1;
            while (true) {
                AvRecording.Frame f = null;
                long sec;
                synchronized (this) {
                    AvRecording.Index index = fileIdx < files.size() ? files.get(fileIdx) : null;
                    long waitMs = 200;
                    if (g != gen) {
                        return;
                    } else if (index == null && loop && !files.isEmpty()) {
                        fileIdx = 0;
                        rebase();
                        continue;
                    } else if (index == null) {
                        fileIdx = 0;
                        entryIdx = 0;
                        gen++;
                        worker = null;
                        recCallBack(id, RecEventType.AVRetPlayRecFinish, Math.max(0, lastSec));
                        return;
                    } else if (entryIdx >= index.size()) {
                        fileIdx++;
                        entryIdx = 0;
                        rebase();
                        continue;
                    } else if (!paused) {
                        long due = baseNanos + (index.pts(entryIdx) - basePts) * 1_000_000L / speed;
                        waitMs = (due - System.nanoTime()) / 1_000_000L;
                    }
                    if (waitMs > 0) {
                        waitQuietly(Math.min(waitMs, 200));
                        continue;
                    }
                    sec = index.pts(entryIdx) / 1000;
                    try {
                        f = index.read(entryIdx);
                    } catch (IOException ignored) {
                        // a frame that cannot be read is skipped
                    }
                    entryIdx++;
                    shown = f != null && f.video ? f : shown;
                }
                if (f != null) {
                    deliver(f, g);
                }
                synchronized (this) {
                    if (g == gen && sec != lastSec) {
                        lastSec = sec;
                        recCallBack(id, RecEventType.AVRetPlayRecTime, sec);
                    }
                }
            }
        }
    }
}
