/*
 * Wraps one native player port and forwards each playback, recording, file-playback and H.264 file
 * call to the native method for that port. getPort must be called first: it stores the handle and
 * registers this object in the shared avCodecMap, so static native callbacks can find it, and
 * releasePort undoes both. Each forwarding method acts only while port is above -1 and otherwise
 * does nothing, returning -1 for long results and, except for addDevH264, true for boolean ones.
 * Decoded data reaches the listener on the native calling thread under the decode read lock, while
 * record events are posted to the Android main thread.
 */
package com.obravia.avplayer;

import com.obravia.avplayer.contact.BufferCacheType;
import com.obravia.avplayer.contact.DecType;
import com.obravia.avplayer.contact.RecEventType;
import com.obravia.avplayer.jni.AvPlayerCodec;
import com.obravia.avplayer.util.LogUtil;

public class GosMediaPlayer extends AvPlayerCodec {



    // 获取PORT
    public void getPort() {
        // The native result is stored without a check, and the map entry keyed by it is how
        // nativeDecCallBack and nativeRecCallBack route events back to this instance.
        port = nativeGetPort();
        avCodecMap.put(port, this);
    }

    // 释放PORT
    public boolean releasePort() {
        // Setting port back to -1 makes a second releasePort a no-op and turns every later
        // forwarding call into a no-op until getPort runs again.
        if (port > -1) {
            nativeFreePort(port);
            avCodecMap.remove(port);
            port = -1;
        }

        return true;
    }

    // 播放操作
    public boolean setVolume(boolean vol, int decType) {
        if (port > -1) {
            // vol and decType are passed through unchanged, and any native result is dropped.
            nativeSetVolume(port, vol, decType);
        }
        return true;
    }

    public boolean setDecodeType(DecType decType) {
        if (port > -1) {
            // A null DecType is skipped, because getValue would otherwise be called on null.
            if (decType != null) {
                nativeSetDecType(port, decType.getValue());
            }
        }
        return true;
    }

    public boolean setBufferSize(BufferCacheType type, int maxTime, int cmaxSize) {
        if (port > -1) {
            if (type != null) {
                // A null type is skipped in the same way, while maxTime and cmaxSize go to the
                // native layer as given.
                nativeSetBuffSize(port, type.getValue(), maxTime, cmaxSize);
            }
        }
        return true;
    }

    public long putFrame(byte[] frameBuff, int dataLen, int isDec) {
        if (port > -1) {
            // Returns the native result as is, or -1 when no port is held.
            return nativePutFrame(port, frameBuff, dataLen, isDec);
        }
        return -1;
    }

    public boolean start(int gosBmp) {
        if (port > -1) {
            // gosBmp is passed straight to nativePlay, and true is returned even if no native call
            // was made.
            nativePlay(port, gosBmp);
        }
        return true;
    }

    public boolean stop() {
        if (port > -1) {
            nativeStop(port);
        }
        return true;
    }

    public boolean capture(String pFilePath) {
        if (port > -1) {
            nativeCapture(port, pFilePath);
        }
        return true;
    }

    public boolean setFilePath(int gosBmp, String name, int type) {
        if (port > -1) {
            nativeSetFileName(port, gosBmp, name, type);
        }
        return true;
    }

    public boolean setRecTime(long time) {
        if (port > -1) {
            nativeSetRecTime(port, time);
        }
        return true;
    }

    public long getRecTime() {

        if (port > -1) {
            return nativeGetRecTime(port);
        }
        return -1;
    }

    public boolean startRecord(String pFilePath, int type) {
        if (port > -1) {
            nativeStartRecord(port, pFilePath, type);
        }
        return true;
    }

    public boolean setRecordParam(int type, int cWidth, int cHeight) {
        if (port > -1) {
            // The fifth native argument is fixed at 1, so callers cannot choose it.
            nativeSetRecParam(port, type, cWidth, cHeight, 1);
        }
        return true;
    }

    public boolean stopRecord() {
        if (port > -1) {
            nativeStopRecord(port);
        }
        return true;
    }

    public long openPlayRec(String filePath, int decNum) {
        if (port > -1) {
            return nativeOpenRecFile(port, filePath, decNum);
        }
        return -1;
    }

    public boolean closePlayRec() {
        if (port > -1) {
            nativeCloseRecFile(port);
        }
        return true;
    }

    public boolean pausePlayRec(boolean isPause) {
        if (port > -1) {
            // The boolean becomes 1 for pause and 0 for resume, because the native method takes an
            // int.
            nativeRecPause(port, isPause ? 1 : 0);
        }
        return true;
    }
    public boolean setPlayRecSpeed(int cSpeed) {
        if (port > -1) {
            nativeRecSetSpeed(port, cSpeed);
        }
        return true;
    }

    public long getPlayRecSpeed() {
        if (port > -1) {
            return nativeRecGetSpeed(port);
        }
        return -1;
    }

    public boolean seekPlayRec(int timeSec, String capPath) {
        if (port > -1) {
            nativeRecSeek(port, timeSec, capPath);
        }
        return true;
    }

    public boolean setH264FileRecParam(boolean isRec, String path, int total, int len) {
        if (port > -1) {
            // isRec is turned into 1 or 0, while path, total and len go through unchanged.
            nativeSetH264FileRecParam(port, isRec ? 1 : 0, path, total, len);
        }
        return true;
    }

    public boolean startDecH264(String path, boolean loop, int record) {
        if (port > -1) {
            // loop is turned into 1 or 0, and record is passed as the caller's int.
            nativeStartDecH264File(port, path, loop?1:0, record);
        }
        return true;
    }

    public boolean addDevH264(String path) {
        if (port > -1) {
            // A negative native result maps to false and anything else to true, and with no port
            // held this returns false rather than true.
            return nativeAddDecH264File(port, path) < 0 ? false : true;
        }
        return false;
    }

    public boolean stopDecH264() {
        if (port > -1) {
            nativeStopDecH264File(port);
        }
        return true;
    }

    @Override
    public void decCallBack(final DecType decType, final byte[] data, final int dataSize, final int width,
            final int height, final int rate, final int ch, final int flag, final int framNO, final String svrAIInfo) {

        // Every decoded buffer is logged, and data appears in the log as an array reference rather
        // than its contents.
        LogUtil.D("rec","decCallBack port="+port + " type="+decType +";data="+data
                +";dataSize="+dataSize+";width="+width+";height="+height+";rate="+rate
        +";ch="+ch+";flag="+flag+";frameNo="+framNO);
        // Holding the read lock during delivery makes setOnDecCallBack, which takes the write
        // lock, wait until the current listener call has returned.
        decLock.readLock().lock();
        try {
            if (mDecCallBack != null) {
                mDecCallBack.decCallBack(decType, data, dataSize, width, height, rate, ch, flag, framNO, svrAIInfo);
            }
        } finally {
            decLock.readLock().unlock();
        }
    }



    @Override
    public void recCallBack(final RecEventType eventType, final int data, final int flag) {
        LogUtil.D("rec","recCallBack port="+port + ";type="+eventType+";data="+data+";flag="+flag);
        // The first check avoids posting when no listener is set, and the check is repeated under
        // the lock on the main thread because the listener may be replaced or cleared before the
        // task runs.
        if (mRecCallBack != null) {
            postMainThread(new Runnable() {
                @Override
                public void run() {
                    recLock.readLock().lock();
                    try {
                        if (mRecCallBack != null) {
                            mRecCallBack.recCallBack(eventType, data, flag);
                        }
                    } finally {
                        recLock.readLock().unlock();
                    }
                }
            });

        }
    }
}
