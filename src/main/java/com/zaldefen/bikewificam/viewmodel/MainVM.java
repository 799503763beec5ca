/*
 * Drives the live camera screen: it finds a camera on the local network, streams its frames into a
 * player that decodes them, and shows the decoded images on a video view, alongside photo,
 * recording, flip and navigation actions. The constructor runs init, which loads sounds, registers
 * the battery receiver, initializes the native layers, starts the player and polls for a device
 * every second. Once a device is found, startVideo starts DecodeThread and the stream. onAvFrame
 * queues video frames, the thread drains them and hands each one with a header to the player, and
 * decCallBack pushes the decoded YUV images to the view. takeVideo and recCallBack share the
 * recording state through recoreTime, and release must be called to stop all of it.
 */
package com.zaldefen.bikewificam.viewmodel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.obravia.avplayer.GosMediaPlayer;
import com.obravia.avplayer.audio.GosAudioTrack;
import com.obravia.avplayer.contact.BufferCacheType;
import com.obravia.avplayer.contact.DecType;
import com.obravia.avplayer.contact.RecEventType;
import com.obravia.avplayer.jni.AvPlayerCodec;
import com.zaldefen.bikewificam.BaseActivity;
import com.zaldefen.bikewificam.BaseViewModel;
import com.zaldefen.bikewificam.MirrorApp;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.presenter.MediaPresenter;
import com.zaldefen.bikewificam.rxjava.RxSchedulers;
import com.zaldefen.bikewificam.ui.media.MediaActivity;
import com.zaldefen.bikewificam.ui.setting.SettingActivity;
import com.zaldefen.bikewificam.util.DateUtil;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.bikewificam.util.LogUtil;
import com.zaldefen.bikewificam.util.RecoderVideoFrameHeader;
import com.zaldefen.bikewificam.views.video.AvFrameLinkedList;
import com.zaldefen.bikewificam.views.video.VideoView;
import com.zaldefen.lan.LanConnection;
import com.zaldefen.lan.LanDevice;
import com.zaldefen.lan.callback.OnAvFrameCallback;
import com.zaldefen.lan.callback.OnEventCallback;
import com.zaldefen.lan.contact.AvType;
import com.zaldefen.lan.contact.PtzCmd;
import com.zaldefen.lan.entity.AvFrame;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainVM extends BaseViewModel implements Runnable, OnEventCallback, OnAvFrameCallback, AvPlayerCodec.OnDecCallBack, AvPlayerCodec.OnRecCallBack {
    private LanDevice lanDevice;
    protected final String EXTRA_MIDEA_TYPE = "EXTRA_MIDEA_TYPE";

    /**
     * Filled by onAvFrame from the stream callback and drained by DecodeThread; startVideo clears
     * it so a new stream never starts with old frames.
     */
    private AvFrameLinkedList<AvFrame> avFrameLinkedList = new AvFrameLinkedList<>(100);
    private GosAudioTrack audioTrack;
    private GosMediaPlayer mediaPlayer;
    /**
     * Set in startVideo and cleared in release; it keeps DecodeThread looping and lets audio
     * frames create the audio track.
     */
    private boolean isVideoStart;
    public ObservableBoolean searchOver = new ObservableBoolean(false);
    public ObservableBoolean isLock = new ObservableBoolean(true);
    public ObservableBoolean connected = new ObservableBoolean(false);
    public ObservableBoolean isRecording = new ObservableBoolean(false);

    public ObservableField<String> recordTime = new ObservableField<>("00:00");
    public ObservableField<String> eletricity = new ObservableField<>();
    private boolean isRecord;//当前是否在录像
    /**
     * Holds the time last reported to recCallBack; takeVideo treats zero as an empty recording.
     */
    private long recoreTime;//录制的时间长度

    private SoundPool mSoundPool;//播放声音

    private int soundRecord;//开始录像的声音
    private int soundCamShot;//拍照的声音

    /**
     * Set when recording starts and reused on stop, either to delete the file or to announce it.
     */
    private String recordPath;
    private VideoView mVideoView;
    private SimpleDateFormat simpleDateFormat;
    private BatteryReceiver mReceiver;

    public MainVM(Activity activity, VideoView videoView) {
        super(activity);
        mVideoView = videoView;
        init();
    }

    public void init() {
        mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        soundCamShot = mSoundPool.load(mActivity, R.raw.cam_shot, 1);
        soundRecord = mSoundPool.load(mActivity, R.raw.record, 1);
        // Names photos and recordings down to the second, so two captures in the same second get
        // the same path.
        simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        mReceiver = new BatteryReceiver();
        //注册它
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Unregistered in release, so release must run exactly once per registration.
        mActivity.registerReceiver(mReceiver, filter);
        // The native layers are set up before the player is built and before the search begins.
        GosMediaPlayer.init();
        LanSession.NativeInit(true);
        initPlayer();
        searchDevice();
    }

    public void initPlayer() {
        mediaPlayer = new GosMediaPlayer();
        mediaPlayer.getPort();
        mediaPlayer.setDecodeType(DecType.YUV420);
        mediaPlayer.setBufferSize(BufferCacheType.StreamCache, 10, 100 * 1024);
        mediaPlayer.setOnDecCallBack(this);
        mediaPlayer.setOnRecCallBack(this);
        mediaPlayer.start(100);
    }

    public void lockClick() {
        // The warning only appears when the screen is being unlocked; the lock state then flips
        // either way.
        if (isLock.get()) {
            showToast("Please do not use media playback while cycling");
        }
        isLock.set(!isLock.get());
    }

    public void takePhoto() {
        // Without storage permission nothing is captured. Otherwise the image is written to a
        // timestamped path, and the scanner broadcast lets the gallery see the file.
        if (BaseActivity.verifyStoragePermissions(mActivity)) {
            String path = FileUtils.getPicDir() + File.separator + simpleDateFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
            mediaPlayer.capture(path);
            mSoundPool.play(soundCamShot, 1.0f, 1.0f, 0, 0, 1);
            showToast(getString(R.string.file_save_path) + path);
            File file = new File(path);
            Uri localUri = Uri.fromFile(file);
            Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
            mActivity.sendBroadcast(localIntent);
        }
    }

    public void goAlbum() {
        Intent intent = new Intent(mActivity, MediaActivity.class);
        intent.putExtra(EXTRA_MIDEA_TYPE, MediaPresenter.TYPE_PIC);
        mActivity.startActivity(intent);
    }

    public void takeVideo() {
        if (BaseActivity.verifyStoragePermissions(mActivity)) {
            // Toggles: a call while recording stops it, otherwise a new recording starts.
            if (isRecord) {
                mediaPlayer.stopRecord();
                isRecord = false;
                // Zero means recCallBack never reported progress, so the file is removed and no
                // sound or toast is given.
                if (recoreTime == 0) {
                    File file = new File(recordPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (recoreTime > 0) {
                    mSoundPool.play(soundRecord, 1.0f, 1.0f, 0, 0, 1);
                    showToast(getString(R.string.file_save_path) + recordPath);
                    File file = new File(recordPath);
                    Uri localUri = Uri.fromFile(file);
                    Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                    mActivity.sendBroadcast(localIntent);
                }
                recordTime.set("00:00");
                isRecording.set(false);
            } else {
                isRecord = true;
                // Reset so that a stop before any progress callback counts as empty.
                recoreTime = 0;
                recordPath = FileUtils.getRecordDir() + File.separator + simpleDateFormat.format(new Date(System.currentTimeMillis())) + ".mp4";
                mediaPlayer.startRecord(recordPath, 1);
                mSoundPool.play(soundRecord, 1.0f, 1.0f, 0, 0, 1);
                isRecording.set(true);
            }
        }

    }

    public void goVideo() {
        Intent intent = new Intent(mActivity, MediaActivity.class);
        intent.putExtra(EXTRA_MIDEA_TYPE, MediaPresenter.TYPE_VIDEO);
        mActivity.startActivity(intent);
    }

    public void mirror() {
        if (lanDevice != null) {
            // Sends a flip command over the device connection; it does nothing until a device has
            // been found.
            lanDevice.getConnection().ptz(PtzCmd.PTZ_FLIP);
        }
    }

    public void goSetting() {
        readyGo(SettingActivity.class);
    }

    @Override
    public void run() {
    }

    private void searchDevice() {

        // The interval fires at once and then every second, and each tick starts a separate search
        // through the schedulers supplied by RxSchedulers.
        compositeDisposable.add(Observable.interval(0, 1, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                Observable.create(new ObservableOnSubscribe<List<LanDevice>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<LanDevice>> e) throws Exception {
                        // Searches with a fixed filter argument and a 2000 timeout, blocking the
                        // search's thread for that time. A null or empty result emits nothing, so
                        // the next tick simply tries again.
                        List<LanDevice> lists = LanConnection.searchLanDevice("GD845H", 2000);
                        LogUtil.e("zzkong", "subscribe:获取设备 " + (lists == null ? 0 : lists.size()));
                        if (lists != null && lists.size() > 0) {
                            e.onNext(lists);
                            // Disposing the shared composite stops the interval, so no further
                            // searches start. RxJava disposes anything later added to a disposed
                            // composite at once, so the dispose in release is then a no-op.
                            compositeDisposable.dispose();
                        }
                    }
                }).compose(RxSchedulers.schedulersTransformer).subscribe(new Consumer<List<LanDevice>>() {
                    @Override
                    public void accept(List<LanDevice> lanDevices) throws Exception {
                        // Searches overlap (one starts each second and may take two), so one
                        // that ends after the camera was found starts nothing.
                        if (MainVM.this.lanDevice != null) {
                            return;
                        }
                        // Only the first device is used. It is also stored on the application
                        // object, where other screens can read it.
                        for (LanDevice lanDevice : lanDevices) {
                            MainVM.this.lanDevice = lanDevice;
                            MirrorApp.getInstance().lanDevice = lanDevice;
                            LogUtil.e("zzkong", "accept: 获取到了设备");
                            // Starts the decode thread and the stream before the bindings are
                            // flipped to connected.
                            startVideo();
                            connected.set(true);
                            searchOver.set(true);
                            break;
                        }
                    }
                });
            }
        }));

    }


    @Override
    public void onEventResult(LanDevice lanDevice, BaseResult baseResult) {

    }


    @Override
    public void onEvent(LanDevice lanDevice, int nEventId, int nEventParam, String nEventData) {

    }

    private class DecodeThread extends Thread {
        private int lastTimestamp;

        @Override
        public void run() {
            // The loop runs only while isVideoStart is true; release sets it back to false.
            while (isVideoStart) {
                LogUtil.e("zzkong", "run: 111111111111111111 decode");

                // poll returns null on an empty queue; the 100 sleep keeps the loop from spinning
                // until frames arrive.
                AvFrame frame = avFrameLinkedList.poll();
                if (frame == null) {
                    SystemClock.sleep(100);
                    continue;
                }
                if (!frame.nIFrame) {
                    // Paces non-key frames by the frame interval, capped at 100. At 25 fps the
                    // wait is 1000/25 = 40; at 5 fps it is 200, capped to 100. Above 1000 fps
                    // integer division gives 0 and there is no wait. Key frames pass without
                    // delay.
                    long escapeTime = 1000 / frame.dwFrameRate;
                    if (escapeTime > 0) {
                        if (escapeTime > 100) {
                            escapeTime = 100;
                        }
                        SystemClock.sleep(escapeTime);
                    }
                }
                lastTimestamp = frame.dwTimeStamp;
                // The constant 14 goes into the header as the fps/sample-rate field; lastTimestamp
                // is only stored.
                putFrame(14, frame.data, frame.dataLen, true, frame.nIFrame);
            }
        }
    }

    private void decode() {
        CompositeDisposable mCompositeDisposable = new CompositeDisposable();
        mCompositeDisposable.add(Observable.interval(0, 1, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                Observable.create(new ObservableOnSubscribe<AvFrame>() {
                    @Override
                    public void subscribe(ObservableEmitter<AvFrame> e) throws Exception {
                        LogUtil.e("zzkong", "run: 111111111111111111 decode");
                        AvFrame frame = avFrameLinkedList.poll();
                        if (frame == null) {
                            SystemClock.sleep(100);
                            return;
                        }
                        if (!frame.nIFrame) {
                            long escapeTime = 1000 / frame.dwFrameRate;
                            if (escapeTime > 0) {
                                if (escapeTime > 100) {
                                    escapeTime = 100;
                                }
                                SystemClock.sleep(escapeTime);
                            }
                        }
                        putFrame(10, frame.data, frame.dataLen, true, frame.nIFrame);
                        e.onNext(frame);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<AvFrame>() {
                    @Override
                    public void accept(AvFrame avFrame) throws Exception {

                    }
                });

            }
        }));
    }

    /**
     * Builds one buffer of header plus payload. A header of length h and a dataLen of 5000 give an
     * array of h + 5000 bytes. The lock on this keeps calls from different threads from
     * interleaving on the player.
     */
    private void putFrame(int fps_sampleRate, byte[] data, int dataLen, boolean isVideo, boolean isKeyFrame) {
        synchronized (this) {
            LogUtil.e("zzkong", "run: 22222222222222222222 putFrame");
            byte[] vheader = RecoderVideoFrameHeader.parse(fps_sampleRate, dataLen, isVideo, isKeyFrame, 0);
            byte[] result = new byte[vheader.length + dataLen];
            System.arraycopy(vheader, 0, result, 0, vheader.length);
            System.arraycopy(data, 0, result, vheader.length, data.length);
            mediaPlayer.putFrame(result, result.length, 1);
        }
    }

    /**
     * When the screen is destroyed: ends the search, the decode thread, the stream and the player,
     * and frees the battery receiver and the sounds.
     */
    public void release() {
        compositeDisposable.dispose();
        // DecodeThread sees this at its next loop check and exits; it is not joined, so one last
        // frame may still reach the stopped player.
        isVideoStart = false;
        mActivity.unregisterReceiver(mReceiver);
        mSoundPool.release();
        mediaPlayer.stop();
        mediaPlayer.releasePort();
        if (lanDevice != null) {
            lanDevice.getConnection().unregisterOnEventCallback(this);
            lanDevice.getConnection().stopVideo(this);
        }
    }

    private void startVideo() {
        // Called only after the search has stored a device; without one no thread or stream is
        // started.
        if (lanDevice == null) {
            return;
        }
        avFrameLinkedList.clear();
        // Set before the thread starts; otherwise its while check could see false and the thread
        // would exit at once.
        isVideoStart = true;
        DecodeThread decodeThread = new DecodeThread();
        decodeThread.start();
        Log.e("id>>","id>>>"+lanDevice.szDevID);
        LanConnection lanConnection = lanDevice.getConnection();
        lanConnection.registerOnEventCallback(this);
        // This object becomes both the event and the frame callback, and release unregisters it
        // from both.
        lanConnection.startVideo(this);
    }

    @Override
    public void decCallBack(DecType decType, byte[] bytes, int dataSize, int width, int height, int rate, int ch, int flag, int frameNo, String aiInfo) {
        // Only YUV420 output reaches the view, matching the decode type set in initPlayer, and the
        // decoder's width and height are passed with each frame.
        if (DecType.AUDIO == decType) {
            if (audioTrack != null) {

            }
        } else if (DecType.YUV420 == decType) {
            LogUtil.e("zzkong", "run: 33333333333333333 putFrame");
            mVideoView.pushVideoFrame(bytes, width, height);
        }
    }

    @Override
    public void recCallBack(RecEventType recEventType, long nowRecTimeMis, long allRecTimeMis) {
        // The player reports progress here during recording; both the stop logic and the on-screen
        // timer depend on it.
        recoreTime = nowRecTimeMis;
        recordTime.set(DateUtil.getTime(nowRecTimeMis));
    }

    @Override
    public void onAvFrame(AvFrame avFrame) {
        // Audio frames are never queued; they only create the audio track, from the sample rate of
        // the first audio frame that arrives while video is running. Video frames are queued even
        // after release.
        if (avFrame.nAVType == AvType.AUDIO && isVideoStart) {
            int sampleRate = avFrame.dwFrameRate;
            initAudioTrack(sampleRate);
        } else if (avFrame.nAVType == AvType.VIDEO) {
            avFrameLinkedList.add(avFrame);
        }
    }

    private void initAudioTrack(int sampleRate) {
        // Created once; sample rates in later audio frames are ignored.
        if (audioTrack == null) {
            audioTrack = new GosAudioTrack(sampleRate, 0, 0);
            audioTrack.play();
        }
    }

    private class BatteryReceiver extends BroadcastReceiver {
        //当电量变化时系统会发出一条带有BATTERY_CHANGED_ACTION的Intent
        //我们通过Intent可以获取手机当前电量值，以及手机电量最大值
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getExtras().getInt("level");
            int scale = intent.getExtras().getInt("scale");
            // Integer percentage: level 45 with scale 50 gives 45 * 100 / 50 = 90, shown as "90%".
            int result = level * 100 / scale;
            eletricity.set(result + "%");
        }
    }

}
