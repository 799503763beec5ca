/*
 * Part of the stand-in for the player's native libraries (see ShadowAvPlayerCodec): the file format
 * of its recordings. Not AVI or MP4 whatever the file is named: no H.264 here, the pictures are the
 * camera stand-in's I420 frames as they were decoded.
 *
 * File: the magic "ZRV1", then one record per frame until the end, each written by DataOutputStream
 * (big-endian): kind (byte 'V' video or 'A' audio), pts (int, milliseconds since the recording
 * started), width, height (ints, 0 for audio), rate (int: frames per second for video, sample rate
 * for audio), length (int), then length bytes (video: I420; audio: 16-bit little-endian mono PCM).
 * A record cut short at the end of the file (a recording that was not closed) is ignored.
 */
package com.zaldefen.stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

final class AvRecording {
    static final int MAGIC = ('Z' << 24) | ('R' << 16) | ('V' << 8) | '1';
    private static final int RECORD_HEADER = 21;

    private AvRecording() {
    }

    /** One decoded frame: I420 picture (video) or PCM (audio). */
    static final class Frame {
        final boolean video;
        final int width, height, rate;
        final byte[] data;

        Frame(boolean video, int width, int height, int rate, byte[] data) {
            this.video = video;
            this.width = width;
            this.height = height;
            this.rate = rate;
            this.data = data;
        }
    }

    static final class Writer implements Closeable {
        private final DataOutputStream out;

        Writer(File file) throws IOException {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file), 1 << 16));
            out.writeInt(MAGIC);
        }

        void write(Frame f, int pts) throws IOException {
            out.writeByte(f.video ? 'V' : 'A');
            out.writeInt(pts);
            out.writeInt(f.width);
            out.writeInt(f.height);
            out.writeInt(f.rate);
            out.writeInt(f.data.length);
            out.write(f.data);
        }

        @Override
        public void close() throws IOException {
            out.close();
        }
    }

    /** The frames of a recording file ({offset, pts, video 1/0} each), read on demand. */
    static final class Index implements Closeable {
        private final RandomAccessFile file;
        private final List<long[]> entries = new ArrayList<>();

        /** The recording at path, or null when it is missing or not in this format. */
        static Index open(String path) {
            try {
                return path == null ? null : new Index(path);
            } catch (IOException e) {
                return null;
            }
        }

        private Index(String path) throws IOException {
            long length = new File(path).length();
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
                if (length < 4 || in.readInt() != MAGIC) {
                    throw new IOException("not a recording: " + path);
                }
                for (long pos = 4; pos + RECORD_HEADER <= length; ) {
                    boolean isVideo = in.readByte() == 'V';
                    int time = in.readInt();
                    in.skipNBytes(12);
                    int len = in.readInt();
                    if (len < 0 || pos + RECORD_HEADER + len > length) {
                        break; // cut short: keep the frames before
                    }
                    in.skipNBytes(len);
                    entries.add(new long[] {pos, time, isVideo ? 1 : 0});
                    pos += RECORD_HEADER + len;
                }
            }
            file = new RandomAccessFile(path, "r");
        }

        int size() {
            return entries.size();
        }

        int pts(int i) {
            return (int) entries.get(i)[1];
        }

        /** Length in whole seconds, rounded down as the recorder and the player count them. */
        long seconds() {
            return entries.isEmpty() ? 0 : pts(entries.size() - 1) / 1000;
        }

        /** The first frame at or after ms (size() when none). */
        int indexAt(long ms) {
            int i = 0;
            while (i < size() && pts(i) < ms) {
                i++;
            }
            return i;
        }

        /** The picture shown at ms: the last video frame at or before it, else the first one; -1 if none. */
        int videoAt(long ms) {
            int found = -1;
            for (int i = 0; i < size() && (found < 0 || pts(i) <= ms); i++) {
                found = entries.get(i)[2] == 1 ? i : found;
            }
            return found;
        }

        synchronized Frame read(int i) throws IOException {
            file.seek(entries.get(i)[0]);
            boolean isVideo = file.readByte() == 'V';
            file.readInt();
            int w = file.readInt(), h = file.readInt(), rate = file.readInt();
            byte[] data = new byte[file.readInt()];
            file.readFully(data);
            return new Frame(isVideo, w, h, rate, data);
        }

        @Override
        public void close() {
            try {
                file.close();
            } catch (IOException ignored) {
                // read-only
            }
        }
    }
}
