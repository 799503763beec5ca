/*
 * Plays one recorded video file, taken from the record directory by the name in an intent extra,
 * on a TextureView. The controls are play/pause, seeking, frame capture, pinch zoom, drag pan and
 * a double-tap scale cycle. Playback waits for the view's surface texture: the first time, play()
 * resets, prepares and may start the MediaPlayer, and later times only attach the new Surface. A
 * Timer task copies the player position into the portrait and landscape seek bars; it and
 * onDestroy lock on the activity. Orientation changes resize the video container and swap the
 * bottom bars. Zoom and pan state is applied as a matrix on the TextureView.
 */
package com.zaldefen.bikewificam.ui.media.video;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldefen.bikewificam.BaseActivity;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.util.DateUtil;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.bikewificam.util.LogUtil;
import com.zaldefen.bikewificam.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放本地媒体文件的activity
 */
public class VideoPlayActivity extends BaseActivity implements IVideoPlayView, View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener {

    /**
     * Created in onCreate and set to null in onDestroy under the activity lock; the timer task
     * checks for null under the same lock.
     */
    private MediaPlayer mMediaPlayer;

    private ImageButton mIbtnBack;

    private ImageButton mIbtnPlay;

    private ImageButton mIbtnCapture;

    private SeekBar mSeekBar;

    private TextView mTvCurTime;

    protected TextView mTvTotalTime;

    private TextView mTvFileName;

    /**
     * True while the top and bottom bars are meant to be shown; flipped by a single tap and kept
     * across recreation.
     */
    protected boolean isShowCtrl = true;

    /**
     * The play state the user asked for, not the player's actual state: onPause pauses without
     * clearing it, so onResume and a new surface resume playback. Only the pause button and
     * playComplete clear it.
     */
    boolean isOnResumePlay = true;

    private FrameLayout mVideoLayout;

    private String fileName;

    /**
     * Playback offset in ms restored from saved state; play() seeks to it when it is nonzero.
     */
    private int position;

    private SoundPool mSoundPool;

    private int soundCamShot;

    /**
     * Seconds field of the clock at the last capture; -1 means the first capture never matches and
     * gets no suffix.
     */
    private long captureSecond = -1;

    private int fileCount = 0;//同一秒下截图的文件个数

    private String filePath;

    /**
     * Duration in ms taken in play(); it is saved so that both seek bars get their range back
     * before the player is prepared again.
     */
    private int max;

    /**
     * Set in onDestroy and read by the timer task on API levels below 17, where
     * Activity.isDestroyed() does not exist.
     */
    private boolean mDestroyed;

    protected View mViewBottom;

    /**
     * Non-null only while a schedule is running; startTimer uses this to avoid creating a second
     * Timer.
     */
    private Timer timer;

    /**
     * Created once and handed to the Timer; cancelTimer drops the Timer but keeps this reference.
     */
    private timerTask task;

    private SimpleDateFormat simpleDateFormat;

    /**
     * Wraps the current SurfaceTexture; it is replaced each time a texture becomes available and
     * released when the texture is destroyed.
     */
    private Surface surface;

    protected TextureView mSurfaceView;

    private ImageButton mIbtnPlay_land;

    private SeekBar mSeekBar_land;

    private TextView mTvCurTime_land;

    protected TextView mTvTotalTime_land;

    protected View mViewBottom_land;

    private ImageButton mIbtnCapture_land;

    /**
     * Width and height of the video area in pixels. They are the pivot for scaling (half of each)
     * and the base for the pan limits.
     */
    private int videoViewWidth;

    private int videoViewHeight;

    protected View mViewTop;

    /**
     * Fed every touch event from onTouch; it turns them into single-tap and double-tap callbacks.
     */
    protected GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        findView();
        createDetector();//创建手势操作

        // Up to 3 simultaneous streams; the id returned by load is played on each capture.
        mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        soundCamShot = mSoundPool.load(this, R.raw.cam_shot, 1);
        Intent intent = getIntent();
        fileName = intent.getStringExtra("EXTRA_SELECTED_NAME");
        // If the extra is missing, string concatenation makes the name part "null".
        filePath = FileUtils.getRecordDir() + File.separator + fileName;
        mTvFileName.setText(fileName);

        // The player gets no data here; play() sets the source once the texture surface exists.
        mMediaPlayer = new MediaPlayer();

        // Sizes the container for the current orientation before the first layout, so the surface
        // is created at that size.
        handleVideoViewParams(getResources().getConfiguration().orientation);

        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("progress");
        }
        setListensers();
        // The pattern gives a 15-character stamp, date and time to the second, used in capture
        // file names.
        simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    }

    /**
     * Portrait subtracts a fixed 1000 pixels from the display height. The limits are not clamped
     * here, unlike in checkMoveRange. Example: width 1080 at scale 2 gives xMax = (2160 - 1080) /
     * 2 = 540.
     */
    public void initVideoWidthHeight() {
        WindowManager wm = this.getWindowManager();

        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            videoViewWidth = wm.getDefaultDisplay().getWidth();
            videoViewHeight = wm.getDefaultDisplay().getHeight() - 1000;
        } else {
            videoViewWidth = wm.getDefaultDisplay().getWidth();
            videoViewHeight = wm.getDefaultDisplay().getHeight();
        }

        xMax = (videoViewWidth * currentScale - videoViewWidth) / 2;
        yMax = (videoViewHeight * currentScale - videoViewHeight) / 2;
    }

    /**
     * The portrait and landscape control sets are both looked up; only one bottom bar is visible
     * at a time.
     */
    private void findView() {
        mSurfaceView = (TextureView) findViewById(R.id.surface_view);
        mViewTop = findViewById(R.id.rl_top);
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mVideoLayout = (FrameLayout) findViewById(R.id.surface_layout);
        mTvFileName = (TextView) findViewById(R.id.tv_file_name);

        mViewBottom = findViewById(R.id.ll_bottom);
        mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
        mTvCurTime = (TextView) findViewById(R.id.tv_play_time);
        mTvTotalTime = (TextView) findViewById(R.id.tv_total_time);
        mIbtnPlay = (ImageButton) findViewById(R.id.ibtn_play_pause);
        mIbtnCapture = (ImageButton) findViewById(R.id.ibtn_capture);

        mViewBottom_land = findViewById(R.id.ll_bottom_land);
        mSeekBar_land = (SeekBar) findViewById(R.id.seek_bar_land);
        mTvCurTime_land = (TextView) findViewById(R.id.tv_play_time_land);
        mTvTotalTime_land = (TextView) findViewById(R.id.tv_total_time_land);
        mIbtnPlay_land = (ImageButton) findViewById(R.id.ibtn_play_pause_land);
        mIbtnCapture_land = (ImageButton) findViewById(R.id.ibtn_capture_land);

    }

    /**
     * Every listener is this activity; onClick and the seek callbacks do not tell the portrait and
     * landscape widgets apart, so both sets behave the same.
     */
    private void setListensers() {
        mSurfaceView.setKeepScreenOn(true);
        mSurfaceView.setSurfaceTextureListener(this);
        mSurfaceView.setOnTouchListener(this);
        mIbtnBack.setOnClickListener(this);
        mIbtnCapture.setOnClickListener(this);
        mIbtnPlay.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);

        mIbtnCapture_land.setOnClickListener(this);
        mIbtnPlay_land.setOnClickListener(this);
        mSeekBar_land.setOnSeekBarChangeListener(this);
    }

    /**
     * Called on the Timer thread: it reads the position there and posts the view updates to the UI
     * thread. Example: 65432 ms shows as 65 seconds, and both bars get progress 65432.
     */
    private void syncSeekBar() {
        final int time = mMediaPlayer.getCurrentPosition();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mTvCurTime.setText(DateUtil.getTime(time / 1000));
                mTvCurTime_land.setText(DateUtil.getTime(time / 1000));
                mSeekBar.setProgress(time);
                mSeekBar_land.setProgress(time);
            }
        });
    }

    public void createDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Cycles the scale through its preset steps.
                updateTextureViewSizeCenter();
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Bars that restoring state set to GONE are made visible again before they slide
                // back. The status bar is only toggled in portrait, because landscape always keeps
                // it hidden.
                if (!isShowCtrl) {
                    mViewTop.setVisibility(View.VISIBLE);
                    getBottomView().setVisibility(View.VISIBLE);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                        setStatusBarHide(false); // 设置顶部状态栏显示
                } else {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                        setStatusBarHide(true); // 设置顶部状态栏隐藏
                }

                // The ternaries read isShowCtrl before it flips. True slides the top bar up by its
                // height and the bottom bars down by theirs; false returns them to offset 0. Both
                // bottom bars animate whichever one is visible.
                ObjectAnimator animatorTop = ObjectAnimator.ofFloat(mViewTop, "translationY", isShowCtrl ? -mViewTop.getHeight() : 0);
                animatorTop.setDuration(200);
                animatorTop.start();
                // 底部bar上滑
                ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(mViewBottom, "translationY", isShowCtrl ? mViewBottom.getHeight() : 0);
                animatorBottom.setDuration(200);
                animatorBottom.start();

                ObjectAnimator animatorBottom_land = ObjectAnimator.ofFloat(mViewBottom_land, "translationY", isShowCtrl ? mViewBottom_land.getHeight() : 0);
                animatorBottom_land.setDuration(200);
                animatorBottom_land.start();
                // Flipped only after all three animators are built, so each of them used the old
                // state.
                isShowCtrl = !isShowCtrl;

                return super.onSingleTapConfirmed(e);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resizes for the new orientation and resets the zoom to 1. At scale 1, checkMoveRange
        // sets both limits to 0, so any pan offset snaps back to 0 and the video is centred.
        super.onConfigurationChanged(newConfig);
        handleVideoViewParams(newConfig.orientation);
        currentScale = 1;
        updateTextureView();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position comes from the seek bar, so it reflects the last timer sync or a drag in
        // progress rather than asking the player.
        position = mSeekBar.getProgress();
        outState.putInt("progress", position);
        outState.putBoolean("isOnResumePlay", isOnResumePlay);
        outState.putBoolean("isShowCtrl", isShowCtrl);
        outState.putInt("max", max);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs before onResume, so the bars show the saved range and position before play() sets
        // them from the prepared player.
        max = savedInstanceState.getInt("max");
        position = savedInstanceState.getInt("progress");
        mSeekBar.setMax(max);
        mSeekBar.setProgress(position);
        mSeekBar_land.setMax(max);
        mSeekBar_land.setProgress(position);
        isOnResumePlay = savedInstanceState.getBoolean("isOnResumePlay");
        isShowCtrl = savedInstanceState.getBoolean("isShowCtrl");
        mViewTop.setVisibility(isShowCtrl ? View.VISIBLE : View.GONE);
        getBottomView().setVisibility(!isShowCtrl ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void handleVideoViewParams(int orientation) {
        if (mVideoLayout != null) {
            Display display = getWindowManager().getDefaultDisplay();
            Point p = new Point();
            display.getSize(p);
            int width = p.x;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ViewGroup.LayoutParams params = mVideoLayout.getLayoutParams();
                params.height = width / 4 * 3;
                params.width = width;
                videoViewHeight = params.height;
                videoViewWidth = params.width;
                mVideoLayout.setLayoutParams(params);

                mViewBottom.setVisibility(isShowCtrl ? View.VISIBLE : View.GONE);
                mViewBottom_land.setVisibility(View.GONE);
                mViewTop.setVisibility(isShowCtrl ? View.VISIBLE : View.GONE);
                // After the line above, this hides the status bar exactly when the controls are
                // hidden.
                setStatusBarHide(!isShowCtrl ? true : mViewTop.getVisibility() != View.VISIBLE);

            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ViewGroup.LayoutParams params = mVideoLayout.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mVideoLayout.setLayoutParams(params);

                mViewBottom_land.setVisibility(isShowCtrl ? View.VISIBLE : View.GONE);
                mViewBottom.setVisibility(View.GONE);
                mViewTop.setVisibility(!isShowCtrl ? View.GONE : View.VISIBLE);
                setStatusBarHide(true);  // 隐藏状态栏
                // In landscape the container fills its parent, so the full display size becomes
                // the video area.
                videoViewHeight = p.y;
                videoViewWidth = p.x;
            }

            // These can be negative below scale 1; checkMoveRange clamps them before they are
            // used.
            xMax = (videoViewWidth * currentScale - videoViewWidth) / 2;
            yMax = (videoViewHeight * currentScale - videoViewHeight) / 2;

        }
    }

    public void play() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        LogUtil.e("zzkong", "play: 网络上的垃圾分类口径");
        // reset() first lets this run on a player in any state. prepare() is synchronous on the
        // calling thread, which is the UI thread when called from the surface callback.
        mMediaPlayer.reset();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setDataSource(filePath);
        mMediaPlayer.setSurface(surface);
        mMediaPlayer.prepare();

        // isOnResumePlay starts true, so a fresh open plays at once. Otherwise the timer is not
        // started here, and the play button starts it later.
        if (isOnResumePlay) {
            mMediaPlayer.start();
            startTimer();
            mIbtnPlay.setImageResource(R.drawable.slt_video_pause);
            mIbtnPlay_land.setImageResource(R.drawable.slt_video_pause);
        } else {
            mIbtnPlay_land.setImageResource(R.drawable.slt_video_play);
        }

        // The seek bar range is the duration in ms, so progress values can go straight to seekTo.
        int duration = mMediaPlayer.getDuration();
        max = duration;
        mTvTotalTime.setText(DateUtil.getTime(duration / 1000));
        mTvTotalTime_land.setText(DateUtil.getTime(duration / 1000));
        mSeekBar.setMax(duration);
        mSeekBar_land.setMax(duration);
        // A restored position is copied to the bars and labels at once instead of waiting for the
        // first timer tick.
        if (position != 0) {
            mMediaPlayer.seekTo(position);
            mSeekBar.setProgress(position);
            mSeekBar_land.setProgress(position);
            int time = mMediaPlayer.getCurrentPosition();
            mTvCurTime.setText(DateUtil.getTime(time / 1000));
            mTvCurTime_land.setText(DateUtil.getTime(time / 1000));
        }

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // A completion counts only within 150 ms of the end or at most 100 ms in. Example:
                // duration 60000 and position 59900 give abs 100, so playComplete runs. When
                // SystemUtil.isMIUI() is true, every completion counts.
                int currentPosition = mMediaPlayer.getCurrentPosition();
                int maxDuration = mMediaPlayer.getDuration();
                int abs = Math.abs(maxDuration - currentPosition);
                if (SystemUtil.isMIUI()) {
                    playComplete();
                } else if (abs < 150 || currentPosition <= 100) {
                    playComplete();
                }
            }
        });

        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {

            }
        });
    }

    /**
     * Rewinds and pauses, and clears isOnResumePlay so that the next tap plays from the start. The
     * timer keeps running and reports position 0.
     */
    private void playComplete() {
        Toast.makeText(this, R.string.play_over, Toast.LENGTH_SHORT).show();
        channelSeekBarProgress(0);
        mIbtnPlay.setImageResource(R.drawable.slt_video_play);
        mIbtnPlay_land.setImageResource(R.drawable.slt_video_play);
        mMediaPlayer.seekTo(0);
        mMediaPlayer.pause();
        isOnResumePlay = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtn_back) {
            finish();
        } else if (v.getId() == R.id.ibtn_play_pause || v.getId() == R.id.ibtn_play_pause_land) {
            // Pausing leaves the timer running; it keeps syncing the unchanged position.
            if (isOnResumePlay) {
                mMediaPlayer.pause();
                mIbtnPlay.setImageResource(R.drawable.slt_video_play);
                mIbtnPlay_land.setImageResource(R.drawable.slt_video_play);
                isOnResumePlay = false;
            } else {
                isOnResumePlay = true;
                // startTimer does nothing if a timer already exists, so repeated taps do not stack
                // schedules.
                startTimer();
                mMediaPlayer.start();
                mIbtnPlay.setImageResource(R.drawable.slt_video_pause);
                mIbtnPlay_land.setImageResource(R.drawable.slt_video_pause);
            }
        } else if (v.getId() == R.id.ibtn_capture || v.getId() == R.id.ibtn_capture_land) {
            // The shutter sound plays first. getBitmap copies the shown frame on the UI thread,
            // and each tap saves it on its own new thread.
            mSoundPool.play(soundCamShot, 1, 1, 0, 0, 1);
            Bitmap bitmap = mSurfaceView.getBitmap();
            new Thread(new CaptureRunnable(bitmap)).start();//保存图片并提示存储路径
        }
    }

    /**
     * Reads a frame from the file at the player's position; getFrameAtTime takes microseconds,
     * hence ms * 1000.
     */
    private Bitmap surfaceViewCapture() {
        Bitmap bitmap = null;
        if (mMediaPlayer != null) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(filePath);
            bitmap = mmr.getFrameAtTime(mMediaPlayer.getCurrentPosition() * 1000);

        }
        return bitmap;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Runs each time the view gets a texture, for example after coming back from the
        // background.
        LogUtil.e("zzkong", "onSurfaceTextureAvailable: 111111" );
        surface = new Surface(surfaceTexture);
        try {
            // isAvailable becomes true only after play() returns, so if play() throws, the next
            // texture tries play() again. Any exception is only printed, which leaves the view
            // blank.
            if (!isAvailable) {
                play();
                isAvailable = true;
            } else {
                // A texture that comes back reuses the already prepared player and only points it
                // at the new Surface.
                mMediaPlayer.setSurface(surface);
                if (isOnResumePlay) {
                    mMediaPlayer.start();
                    startTimer();
                    mIbtnPlay.setImageResource(R.drawable.slt_video_pause);
                    mIbtnPlay_land.setImageResource(R.drawable.slt_video_pause);
                } else {
                    mIbtnPlay.setImageResource(R.drawable.slt_video_play);
                    mIbtnPlay_land.setImageResource(R.drawable.slt_video_play);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The Surface made for this texture is freed, and true lets the view free the texture;
        // onSurfaceTextureAvailable makes both again.
        this.surface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Last touch point, in view coordinates, that drag distances are measured from.
     */
    float first_x;

    float first_y;

    /**
     * Finger spacing when the second pointer went down; pinch steps are measured against it.
     */
    float oldDist;

    /**
     * Pinching keeps this between 1 and 5; the double tap can also set 0.6 or 0.3.
     */
    public float currentScale = 1.0f;

    /**
     * Current pan offset in pixels, applied after scaling and kept within ±xMax and ±yMax.
     */
    float currentdX = 0;

    float currentdY = 0;

    /**
     * Half of how far the scaled video overflows the view on each axis; this is the allowed pan
     * distance.
     */
    float xMax, yMax;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //双击切换缩放比例
        gestureDetector.onTouchEvent(event);
        //单指滑动
        int pointerCount = event.getPointerCount(); //当前触点数量
        int action = event.getAction();
        float num_x, num_y;

        if (pointerCount == 1) {
            float ratioX;
            float ratioY;
            switch (action) {
                case MotionEvent.ACTION_DOWN:    //第一个手指按下事件
                    first_x = event.getX(0);
                    first_y = event.getY(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    num_x = event.getX() - first_x;
                    ratioX = (num_x / videoViewWidth) * 2;
                    num_y = event.getY() - first_y;
                    ratioY = (-num_y / videoViewHeight) * 2;
                    // The step is added and then taken back if it passes the limit. At scale 1 or
                    // below the limits are 0, so panning only works when zoomed in. Example: at
                    // scale 2 with width 1080, currentdX may reach ±540.
                    currentdX += num_x;
                    currentdY += num_y;
                    //超出范围则撤回本次移动
                    if (Math.abs(currentdX) > xMax) {
                        currentdX -= num_x;
                    }
                    if (Math.abs(currentdY) > yMax) {
                        currentdY -= num_y;
                    }
                    updateTextureView();
                    // Moving the origin to the current point makes each MOVE add only the distance
                    // since the previous event.
                    first_x = event.getX();
                    first_y = event.getY();
                    break;

            }
        }
        //两指缩放
        if (pointerCount == 2) {
            float newDist;
            // Masking with ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match
            // whichever finger caused them. The single-finger branch compares the raw action
            // instead.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:    //第一个手指按下事件
                    first_x = event.getX(0);
                    first_y = event.getY(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    newDist = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
                            + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
                    // Each move adds 10% of the relative spacing change: spacing 200 to 220 gives
                    // (1.1 - 1) * 0.1 = 0.01. oldDist stays fixed, so holding the fingers apart
                    // keeps adding steps. The clamp keeps the scale in [1, 5], so a pinch from 0.6
                    // jumps straight to 1.
                    float scale = (newDist / oldDist - 1) * 0.1f;
                    if (currentScale + scale >= 5) {
                        scale = 5 - currentScale;
                    } else if (currentScale + scale <= 1.0) {
                        scale = 1 - currentScale;
                    }
                    currentScale += scale;
                    updateTextureView();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:    //第二个手指按下的事件
                    oldDist = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
                            + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // 第二个手指抬起时以第一个点为起点，否则以第二个点为起点
                    if (MotionEvent.ACTION_POINTER_UP + (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) == action) {
                        first_x = event.getX(0);
                        first_y = event.getY(0);
                    } else {
                        first_x = event.getX(1);
                        first_y = event.getY(1);
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * True while a seek bar is being dragged; the timer skips syncing then, so it does not move
     * the thumb away from the finger.
     */
    boolean isTouch = false;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.e("change", "changetrue");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing at the start of a drag happens whatever the play state; onStopTrackingTouch
        // restarts only if isOnResumePlay is set.
        mMediaPlayer.pause();
        isTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int seek = seekBar.getProgress();
        // The progress value is already in ms because the bar's max is the duration.
        mMediaPlayer.seekTo(seek);
        isTouch = false;
        if (isOnResumePlay) {
            mMediaPlayer.start();
        }

    }

    /**
     * Runs off the UI thread: it resizes the bitmap, picks a unique name, writes the JPEG, then
     * posts a toast with the path or a failure message.
     */
    private class CaptureRunnable implements Runnable {

        Bitmap bitmap;
        String picPath;
        boolean isSuccess = false;

        public CaptureRunnable(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            if (bitmap != null) {
                // extractThumbnail scales and centre-crops to the configured capture size.
                int width = getResources().getInteger(R.integer.capture_width);
                int height = getResources().getInteger(R.integer.capture_height);
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
                int sec = Calendar.getInstance().get(Calendar.SECOND);
                // Captures within the same second get a running _N suffix to avoid overwriting.
                // Only the seconds field is compared, so a capture exactly one minute later also
                // counts as the same second. captureSecond, fileCount and the date format are
                // shared across capture threads, so one thread names its file at a time.
                synchronized (VideoPlayActivity.this) {
                    if (sec == captureSecond) {
                        ++fileCount;
                        picPath = FileUtils.getPicDir() + File.separator + simpleDateFormat.format(new Date(System.currentTimeMillis())) + "_" + fileCount + ".jpg";
                    } else {
                        fileCount = 0;
                        picPath = FileUtils.getPicDir() + File.separator + simpleDateFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
                    }
                    captureSecond = sec;
                }
                try {
                    File picFile = new File(picPath);
                    if (picFile.exists()) {
                        picFile.delete();
                    } else {
                        // The file is deleted if it exists, and the FileOutputStream below
                        // recreates it. The image is written as JPEG at quality 90, as its name
                        // says.
                        picFile.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(picFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                    isSuccess = true;
                    bitmap.recycle();
                    bitmap = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Posted on every run, so a null bitmap or a write failure still shows the failure
            // message.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShortToast(isSuccess ? getString(R.string.file_save_path) + picPath : getString(R.string.capture_failed));
                }
            });
        }

    }

    // 设置两个SeekBar的进度，期间不触发进度监听
    private void channelSeekBarProgress(int progress) {
        mSeekBar.setOnSeekBarChangeListener(null);
        mSeekBar.setProgress(progress);
        mSeekBar.setOnSeekBarChangeListener(VideoPlayActivity.this);
        mSeekBar_land.setOnSeekBarChangeListener(null);
        mSeekBar_land.setProgress(progress);
        mSeekBar_land.setOnSeekBarChangeListener(VideoPlayActivity.this);
    }

    /**
     * 定时同步播放进度
     */
    class timerTask extends TimerTask {

        @Override
        public void run() {
            synchronized (VideoPlayActivity.this) {
                if (mMediaPlayer != null && !isTouch) {
                    // isDestroyed() was added in API 17 (JELLY_BEAN_MR1); older levels use the
                    // mDestroyed flag.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && !mDestroyed) {
                        syncSeekBar();
                    } else if (!VideoPlayActivity.this.isDestroyed()) {
                        syncSeekBar();
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The duration > 0 check keeps start() from running before play() has prepared a file with
        // content. The timer is not restarted here because onPause does not cancel it.
        int duration = mMediaPlayer.getDuration();
        int time = mMediaPlayer.getCurrentPosition();
        if (isOnResumePlay && duration > 0) {
            mMediaPlayer.start();
            mIbtnPlay.setImageResource(R.drawable.slt_video_pause);
            mIbtnPlay_land.setImageResource(R.drawable.slt_video_pause);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.e("zzkong", "onPause:这里是onPause ");
        // isOnResumePlay is left set, so the intended play state survives the pause.
        if (isOnResumePlay) {
            mMediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancel the timer before releasing the player, and release under the lock a running
        // sync task holds, so no sync task reads a released MediaPlayer.
        super.onDestroy();
        mDestroyed = true;
        cancelTimer();
        synchronized (this) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Released last, after the player, once no capture sound can be requested.
        mSoundPool.release();
    }

    /**
     * The first sync runs after 500 ms, then every 100 ms at a fixed rate, on the Timer's own
     * thread.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            if (task == null) {
                task = new timerTask();
            }
            timer.scheduleAtFixedRate(task, 500, 100);
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Tells the first texture (which needs play()) apart from later ones (which only need
     * setSurface).
     */
    boolean isAvailable = false;

    /**
     * Exact float compares: only 1, 0.6f and 0.3f move the cycle along (1 to 0.6 to 0.3 to 1). A
     * pinched scale such as 1.01 matches none, so a double tap only reapplies it.
     */
    public void updateTextureViewSizeCenter() {
        if (currentScale == 1) {
            currentScale = 0.6f;
        } else if (currentScale == 0.6f) {
            currentScale = 0.3f;
        } else if (currentScale == 0.3f) {
            currentScale = 1;
        }
        updateTextureView();

    }

    /**
     * Offsets are clamped first, then the scale is applied around the view centre and the pan
     * offset added. Example: 0.6 on 1080x810 uses pivot (540, 405) and shows a centred 648x486
     * image; the limits are 0, so the offsets reset to 0.
     */
    public void updateTextureView() {
        Matrix matrix = new Matrix();
        checkMoveRange();
        matrix.postScale(currentScale, currentScale, videoViewWidth / 2, videoViewHeight / 2);
        matrix.postTranslate(currentdX, currentdY);
        mSurfaceView.setTransform(matrix);
        mSurfaceView.postInvalidate();
    }

    public void checkMoveRange() {
        // Negative overflow below scale 1 is clamped to 0. Example: width 1080 at scale 1.5 gives
        // (1620 - 1080) / 2 = 270, so a currentdX of 400 becomes 270.
        xMax = (videoViewWidth * currentScale - videoViewWidth) / 2;
        yMax = (videoViewHeight * currentScale - videoViewHeight) / 2;
        if (xMax < 0) {
            xMax = 0;
        }
        if (yMax < 0) {
            yMax = 0;
        }

        if (currentdX > xMax) {
            currentdX = xMax;
        } else if (currentdX < -xMax) {
            currentdX = -xMax;
        }
        if (currentdY > yMax) {
            currentdY = yMax;
        } else if (currentdY < -yMax) {
            currentdY = -yMax;
        }
    }

    public View getBottomView() {
        View bottom;
        // Any orientation other than portrait gets the landscape bar.
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            bottom = mViewBottom;
        } else {
            bottom = mViewBottom_land;
        }
        return bottom;
    }

    /**
     * The duration metadata is in ms and is turned into µs. The frame is taken at 31/160 of the
     * length: 160000 ms gives 160,000,000 µs, and the frame at 31,000,000 µs. A missing duration
     * makes parseLong throw NumberFormatException, which the IllegalArgumentException catch takes,
     * so the method returns null.
     */
    private Bitmap createVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long time = Long.parseLong(duration) * 1000;
            // 获取 videofile 在 31/160 处的一帧
            bitmap = retriever.getFrameAtTime(time * 31 / 160);
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }
}
