/*
 * Bridges Java and the native player libraries, which the static initializer loads when the class
 * is first used. Per-instance native methods take a port handle, and init and unInit switch the
 * global native state once each. The native layer calls the private static nativeDecCallBack and
 * nativeRecCallBack with an int port, and these look up the owning instance in avCodecMap and
 * dispatch to the abstract hooks a subclass implements. Encoding results go to a single static
 * listener shared by all instances. Each listener field is guarded by its own read-write lock:
 * setters take the write lock and delivery takes the read lock.
 */
package com.obravia.avplayer.jni;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obravia.avplayer.contact.DecType;
import com.obravia.avplayer.contact.RecEventType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class AvPlayerCodec {

    /**
     * Bound to the main looper, so tasks given to postMainThread run on the Android UI thread.
     */
    static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Static, so one encode listener and its lock serve all instances.
     */
    protected static OnEncCallBack mEncCallBack;
    protected OnDecCallBack mDecCallBack;
    protected OnRecCallBack mRecCallBack;
    protected static ReentrantReadWriteLock encLock = new ReentrantReadWriteLock();
    protected ReentrantReadWriteLock decLock = new ReentrantReadWriteLock();
    protected ReentrantReadWriteLock recLock = new ReentrantReadWriteLock();

    /**
     * -1 means no native port is held, and subclass methods test for a value above -1 before each
     * native call.
     */
    protected long port = -1;
    /**
     * A concurrent map lets native callback threads read entries while instances add or remove
     * themselves on other threads.
     */
    protected static Map<Long,AvPlayerCodec> avCodecMap = new ConcurrentHashMap<>();

    static {
        // Both libraries load when the class is initialized, and if either is missing an
        // UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary ("AVPlayer");
        System.loadLibrary ("avplayercodec");
    }

    /**
     * Makes repeated init or unInit calls no-ops until the state flips.
     */
    private static boolean isInit = false;

    public static boolean init() {
        if (!isInit) {
            // The logging flag is fixed at false, so nativeInit always receives 0 as its first
            // argument.
            boolean isLog = false;
            String path = "";
            int isL = isLog ? 1 : 0;
            if(TextUtils.isEmpty(path)) {
                path = "";
            }
            nativeInit(isL,path);
            isInit = true;
        }
        return true;
    }

    public static boolean unInit() {
        if (isInit) {
            nativeUnInit();
            isInit = false;
        }
        return true;
    }

    private static void nativeDecCallBack(final int port, final int decType, final byte[] data, final int dataSize,
            final int width, final int height, final int rate, final int ch, final int flag, final int frameNo,
            final String aiInfo) {

        // The int port is widened to long because map keys are Long, and a lookup with an Integer
        // key would never match.
        Long portKey = (long)port;
        AvPlayerCodec codec = avCodecMap.get(portKey);
        // The buffer is copied into a new array before the lookup, so the copy is made even when
        // no instance is registered for the port.
        byte[] tempData = new byte[data.length];
        System.arraycopy(data,0,tempData,0,data.length);
        if (codec != null) {
            // DecType.getType returns null for unknown codes, and that null is passed on
            // unchanged.
            codec.decCallBack(DecType.getType(decType), tempData, dataSize, width, height, rate, ch,
                    flag,frameNo,aiInfo);
        }
    }

    private static void nativeRecCallBack(int port ,int eventType,int data ,int flag) {
        Log.d("RecCallBack","port="+port+",eventType="+eventType+",data="+data+",flag="+flag);
        Long portKey = (long)port;
        AvPlayerCodec codec = avCodecMap.get(portKey);
        if (codec != null) {

            // An unknown event code reaches recCallBack as a null RecEventType.
            codec.recCallBack(RecEventType.getType(eventType),data,flag);

        }
    }

    protected abstract void decCallBack(final DecType decType, final byte[] data, final int dataSize, final int width,
            final int height, final int rate, final int ch, final int flag, final int framNO, final String svrAIInfo);

    protected  abstract void recCallBack(final RecEventType eventType, final int data, final int flag);

    private static void nativeEncCallBack(final byte[] data, final int dataSize, final int flag) {
        // Runs on the native calling thread, and the read lock makes setOnEncCallBack and
        // removeOnEncCallBack wait until delivery ends.
        encLock.readLock().lock();
        try {
            if (mEncCallBack != null) {
                mEncCallBack.encCallBack(data, dataSize, flag);
            }
        } finally {
            encLock.readLock().unlock();
        }
    }

    public void setOnDecCallBack(OnDecCallBack cb) {
        // The write lock waits for any delivery holding the read lock, so once this returns no
        // running delivery still uses the old listener.
        decLock.writeLock().lock();
        try {
            this.mDecCallBack = cb;
        } finally {
            decLock.writeLock().unlock();
        }
    }

    public void setOnRecCallBack(OnRecCallBack cb) {
        // The same locking applies here, and delivery holds the read lock on the main thread
        // inside the task posted by the subclass.
        recLock.writeLock().lock();
        try {
            this.mRecCallBack = cb;
        } finally {
            recLock.writeLock().unlock();
        }
    }

    public static void setOnEncCallBack(OnEncCallBack cb) {
        encLock.writeLock().lock();
        try {
            mEncCallBack = cb;
        } finally {
            encLock.writeLock().unlock();
        }
    }

    public static void removeOnEncCallBack() {
        encLock.writeLock().lock();
        try {
            mEncCallBack = null;
        } finally {
            encLock.writeLock().unlock();
        }
    }

    /**
     * All instances share the one static handler, so posted tasks run in the order they were
     * posted.
     */
    protected static void postMainThread(Runnable task) {
        handler.post (task);
    }

    // native
    protected native long nativeGetPort();

    protected native long nativeFreePort(long port);

    protected native long nativeSetVolume(long port, boolean vol, int decType);

    protected native long nativeSetDecType(long port, int decType);

    protected native long nativeSetBuffSize(long port, int type, int maxTime, int cmaxSize);

    protected native long nativePlay(long port, int gosBmp);

    protected native long nativePutFrame(long port, byte[] frameBuff, int dataLen, int isDec);

    protected native long nativeStop(long port);

    protected native long nativeCapture(long port, String pFilePath);

    protected native long nativeSetFileName(long port, int gosBmp, String name, int type);

    protected native long nativeSetRecTime(long port, long time);

    protected native long nativeStartRecord(long port, String pFilePath, int type);

    protected native long nativeSetRecParam(long port, int type, int cWidth, int cHeight, int flag);

    protected native long nativeGetRecTime(long port);

    protected native long nativeStopRecord(long port);

    protected native long nativeOpenRecFile(long port, String filePath, int decNum);

    protected native long nativeCloseRecFile(long port);

    protected native long nativeRecPause(long port, int isPause);

    protected native long nativeRecSetSpeed(long port, int cSpeed);

    protected native long nativeRecGetSpeed(long port);

    protected native long nativeRecSeek(long port, int timeSec, String capPath);

    protected native long nativeSetH264FileRecParam(long port, int isRec, String path, int total, int len);
    protected native long nativeStartDecH264File(long port, String pathDir, int loop, int record);
    protected native long nativeAddDecH264File(long port, String pathName);
    protected native long nativeStopDecH264File(long port);



    /**
     * Reachable only through init, which passes the logging flag and path.
     */
    private static native long nativeInit( int area, String path);
    private static native long nativeUnInit();

    // 编码

    public static native int nativeEncodeAACStart(int sampleRate, int channels, int bitRate);

    public static native int nativeAACPutBuffer(byte[] dataBuffer, int len);

    public static native int nativeEncodeAACStop();

    public static native int nativeEncodePCMtoG711A(int DEC_AK_NUMOFFRAME, int DEC_AK_PALYBACFREQ,
            byte[] mB16KpcmBuffer, int mB16KpcmLen, byte[] mB8KG711aBuffer);

    // 处理数据

    public static native void nativePcmGain(byte[] B16KpcmBuffer, double dGain);

    public static native void nativeYUV420PtoRGB565(int w, int h, byte[] y, short[] rgb565);

    /**
     * Called synchronously on the native callback thread, and data is a copy of the native buffer.
     */
    public interface OnDecCallBack {
        void decCallBack(final DecType decType, final byte[] data, final int dataSize, final int width,
                final int height, final int rate, final int ch, final int flag, final int framNO,
                final String svrAIInfo);
    }

    public interface OnEncCallBack {
        void encCallBack(final byte[] data, final int dataSize, final int flag);
    }

    /**
     * data and flag arrive as ints from recCallBack and are widened to long, and the subclass
     * delivers this on the main thread.
     */
    public interface OnRecCallBack {
        void recCallBack(final RecEventType eventType, final long data, final long flag);
    }
}
