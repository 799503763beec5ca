/*
 * Plays a recorded video file from the record directory through GosMediaPlayer. Its decode
 * callback pushes YUV420 frames into VideoPlayView, and its record callback reports the play time
 * and the end of the file. onResume opens the file and starts it, using the returned length as the
 * range of both seek bars, while onPause, the back button and onDestroy stop and close it.
 * Portrait and landscape each have their own bottom bar, seek bar, time labels and buttons, and
 * every playback update writes both sets, so either is current after a rotation. The flags
 * isOnResumePlay, isComplete and isShowCtrl carry play state, end-of-file state and control
 * visibility between the click, seek and tap handlers.
 */
package com.zaldefen.bikewificam.ui.media.video;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obravia.avplayer.GosMediaPlayer;
import com.obravia.avplayer.contact.BufferCacheType;
import com.obravia.avplayer.contact.DecType;
import com.obravia.avplayer.contact.RecEventType;
import com.obravia.avplayer.jni.AvPlayerCodec;
import com.zaldefen.bikewificam.BaseActivity;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.util.DateUtil;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.bikewificam.util.LogUtil;
import com.zaldefen.bikewificam.views.video.VideoPlayView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

public class VideoPlayActivityCM extends BaseActivity implements IVideoPlayView, AvPlayerCodec.OnRecCallBack, AvPlayerCodec.OnDecCallBack, VideoPlayView.OnSingleTapListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ImageButton mIbtnBack;
    private TextView mTvFileName;
    protected View mViewTop;
    private FrameLayout mVideoLayout;
    protected View mViewBottom;
    protected View mViewBottom_land;
    private ImageButton mIbtnPlay;
    private ImageButton mIbtnPlay_land;
    private ImageButton mIbtnCapture;
    private ImageButton mIbtnCapture_land;
    private SeekBar mSeekBar;
    private SeekBar mSeekBar_land;
    private TextView mTvCurTime;
    private TextView mTvCurTime_land;
    protected TextView mTvTotalTime;
    protected TextView mTvTotalTime_land;
    private VideoPlayView mSurfaceView;
    private GosMediaPlayer mMediaPlayer;
    /**
     * true while the controls are shown; handleVideoViewParams and onSingleTap read it.
     */
    protected boolean isShowCtrl = true;

    private SoundPool mSoundPool;
    private int soundCamShot;
    private String fileName;
    private String filePath;
    /**
     * The length returned by openPlayRec in onResume; it is the maximum of both seek bars and the
     * total-time labels.
     */
    private int max;
    private SimpleDateFormat simpleDateFormat;
    /**
     * The last play position reported by recCallBack.
     */
    private long time;
    private String picPath;//拍照的路径
    private int position;
    private Timer timer;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_play);
        // The player is created before the views and listeners, so callbacks have a target as soon
        // as the file is opened in onResume.
        initMediaPlayer();
        findview();
        setListener();
        // Runs after findview; without mVideoLayout set, handleVideoViewParams would skip sizing
        // entirely.
        handleVideoViewParams(getResources().getConfiguration().orientation);
        fileName = getIntent().getStringExtra("EXTRA_SELECTED_NAME");
        // Open, seek and reopen calls all use this full path.
        filePath = FileUtils.getRecordDir() +File.separator + fileName;
        mTvFileName.setText(fileName);
        // Up to three sounds can play at once. load returns the id that play needs later.
        mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        soundCamShot = mSoundPool.load(this, R.raw.cam_shot, 1);
        // Capture names follow this pattern: eight date digits, a dash, then six time digits.
        simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    }
    private void findview() {
        mSurfaceView = (VideoPlayView) findViewById(R.id.surface_view);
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
    private void setListener() {
        mSurfaceView.setOnSingleTapListener(this);
        mSurfaceView.setKeepScreenOn(true);
        mIbtnBack.setOnClickListener(this);
        mIbtnCapture.setOnClickListener(this);
        mIbtnPlay.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        mIbtnCapture_land.setOnClickListener(this);
        mIbtnPlay_land.setOnClickListener(this);
        mSeekBar_land.setOnSeekBarChangeListener(this);

    }

    private void initMediaPlayer() {
        mMediaPlayer = new GosMediaPlayer();
        mMediaPlayer.getPort();
        mMediaPlayer.setDecodeType(DecType.YUV420);
        mMediaPlayer.setBufferSize(BufferCacheType.StreamCache, 25, 60 * 1024);


        // Both player callbacks are routed to this activity.
        mMediaPlayer.setOnRecCallBack(this);
        mMediaPlayer.setOnDecCallBack(this);
    }

    @Override
    public void decCallBack(DecType type, byte[] data, int dataSize, int width, int height, int rate, int ch, int flag, int frameNo, String aiInfo) {
        LogUtil.e("decCallBack___","decCallBack :" + type + "," + dataSize + ",w=" + width + ",h" + height);
        if (type==DecType.YUV420){
            mSurfaceView.pushVideoFrame(data, width, height);
        }
    }

    @Override
    public void recCallBack(RecEventType type, long data, long arg) {
        Log.e("reccallback___","type="+type+",data="+data);
        if (type == RecEventType.AVRetPlayRecTime) {
            time = data;
            mTvCurTime.setText(DateUtil.getTime(time));
            mTvCurTime_land.setText(DateUtil.getTime(time));
            // setProgress also fires onProgressChanged with fromUser false, which writes the same
            // labels again.
            mSeekBar.setProgress((int) time);
            mSeekBar_land.setProgress((int) time);
        } else if (type == RecEventType.AVRetPlayRecFinish) {
            playComplete();
        }
    }

    private void playComplete() {
        // Marks the end, so the next play press or seek drag reopens the file first.
        isComplete = true;
        mIbtnPlay.setImageResource(R.drawable.slt_video_play);
        mIbtnPlay_land.setImageResource(R.drawable.slt_video_play);
        mSeekBar.setProgress(0);
        mSeekBar_land.setProgress(0);
        mTvCurTime.setText(DateUtil.getTime(0));
        mTvCurTime_land.setText(DateUtil.getTime(0));
        // Treated as paused, so the next play press takes the isComplete branch.
        isOnResumePlay = false;
        // Closes and reopens the file, seeks to 0 and starts it, then stops and closes again. The
        // file is left closed at the start with isComplete true.
        mMediaPlayer.stop();
        mMediaPlayer.closePlayRec();
        mMediaPlayer.openPlayRec(filePath, 110);
        mMediaPlayer.seekPlayRec(0, filePath);
        mMediaPlayer.start(100);
        mMediaPlayer.stop();
        mMediaPlayer.closePlayRec();
    }

    @Override
    protected void handleVideoViewParams(int orientation) {
        if (mVideoLayout != null) {
            Display display = getWindowManager().getDefaultDisplay();
            Point p = new Point();
            display.getSize(p);
            int width = p.x;
            // Portrait uses the full width and a 4:3 height, computed with integer division first.
            // For example, width 1080 gives 1080/4*3 = 810, and width 1081 also gives 810.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ViewGroup.LayoutParams params = mVideoLayout.getLayoutParams();
                params.height = width / 4 * 3;
                params.width = width;
                videoViewHeight = params.height;
                videoViewWidth = params.width;
                mVideoLayout.setLayoutParams(params);
                // Only the portrait bar follows isShowCtrl; the landscape bar and the top bar are
                // hidden, and so is the status bar.
                mViewBottom.setVisibility(isShowCtrl?View.VISIBLE:View.GONE);

                mViewBottom_land.setVisibility(View.GONE);
                mViewTop.setVisibility(View.GONE);
                setStatusBarHide(true);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                ViewGroup.LayoutParams params = mVideoLayout.getLayoutParams();

                // MATCH_PARENT, so the video fills the screen in landscape.
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mVideoLayout.setLayoutParams(params);


                mViewBottom_land.setVisibility(isShowCtrl ? View.VISIBLE : View.GONE);
                mViewBottom.setVisibility(View.GONE);
                mViewTop.setVisibility(isShowCtrl ? View.VISIBLE : View.GONE);
                setStatusBarHide(true);
                // Landscape records the full display size, which bounds the pan range below.
                videoViewHeight = p.y;
                videoViewWidth = p.x;

            }
            //按当前缩放比例计算允许的最大偏移量
            xMax = (videoViewWidth * currentScale - videoViewWidth) / 2;
            // For example, width 1080 at scale 1.5 gives (1620 - 1080) / 2 = 270 on each side; at
            // scale 1.0 both limits are 0.
            yMax = (videoViewHeight * currentScale - videoViewHeight) / 2;
        }
    }

    /**
     * Set only in handleVideoViewParams, from the layout size or the display size.
     */
    private int videoViewHeight;
    private int videoViewWidth;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and also after onPause and the back button already stopped
        // the player, so it sees stop and close again then.
        mMediaPlayer.stop();
        mMediaPlayer.closePlayRec();
        // Releases the port obtained by getPort in initMediaPlayer.
        mMediaPlayer.releasePort();
        mSoundPool.release();

    }

    /**
     * true while playing; set to false on a pause press, at the start of a seek drag and at
     * completion.
     */
    boolean isOnResumePlay = true;

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing plays while the screen is away; onResume opens the file again.
        mMediaPlayer.stop();
        mMediaPlayer.closePlayRec();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the file on every resume, playing from the start; the returned total length
        // sets both seek bar ranges and total-time labels.
        max = (int) mMediaPlayer.openPlayRec(filePath, 102);
        mMediaPlayer.start(100);
        // The file was just reopened, so any earlier end state no longer applies.
        isComplete = false;
        isOnResumePlay = true;
        mIbtnPlay.setImageResource(R.drawable.slt_video_pause);
        mIbtnPlay_land.setImageResource(R.drawable.slt_video_pause);
        mSeekBar.setMax(max);
        mSeekBar_land.setMax(max);
        mTvTotalTime.setText(DateUtil.getTime(max));
        mTvTotalTime_land.setText(DateUtil.getTime(max));
    }

    @Override
    public void onSingleTap() {

        // Bars may be GONE from handleVideoViewParams, so they are made visible before sliding in.
        // The status bar is toggled only in portrait.
        if(!isShowCtrl){
            mViewTop.setVisibility(View.VISIBLE);
            getBottomView().setVisibility(View.VISIBLE);
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                setStatusBarHide(false);
            }
        }else{
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                setStatusBarHide(true);
            }
        }

        // Hiding slides the top bar up by its height and both bottom bars down by theirs; showing
        // returns all three to 0. Both bottom bars are animated whatever the orientation.
        ObjectAnimator animatorTop = ObjectAnimator.ofFloat(mViewTop, "translationY", isShowCtrl ? -mViewTop.getHeight() : 0);
        animatorTop.setDuration(200);
        animatorTop.start();

        ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(mViewBottom, "translationY", isShowCtrl ? mViewBottom.getHeight() : 0);
        animatorBottom.setDuration(200);
        animatorBottom.start();

        ObjectAnimator animatorBottom_land = ObjectAnimator.ofFloat(mViewBottom_land, "translationY", isShowCtrl ? mViewBottom_land.getHeight() : 0);
        animatorBottom_land.setDuration(200);
        animatorBottom_land.start();
        // Flipped after the animations start, so the next tap reverses them.
        isShowCtrl = !isShowCtrl;
    }
    public View getBottomView(){
        // Any orientation other than portrait gives the landscape bar.
        return Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation ? mViewBottom : mViewBottom_land;
    }

    /**
     * The seconds field of the last capture time; -1 never matches, so the first capture gets no
     * suffix.
     */
    private long captureSecond = -1L;
    private int fileCount = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                // Tears the player down before finishing; onPause and onDestroy then stop and
                // close it again.
                mMediaPlayer.stop();
                mMediaPlayer.closePlayRec();
                mMediaPlayer.releasePort();

                finish();
                break;
            case R.id.ibtn_play_pause:
            case R.id.ibtn_play_pause_land:
                // Playing: pause it and show the play icon.
                if (isOnResumePlay){
                    mMediaPlayer.pausePlayRec(true);
                    mIbtnPlay.setImageResource(R.drawable.slt_video_play);
                    mIbtnPlay_land.setImageResource(R.drawable.slt_video_play);
                    isOnResumePlay = false;
                }
                else {
                    // After the end, playComplete left the file closed, so it is reopened and
                    // restarted from the beginning.
                    if (isComplete) {
                        mMediaPlayer.openPlayRec(filePath, 110);
                        mMediaPlayer.start(100);
                        isComplete = false;
                        isOnResumePlay = true;
                    }
                    else {
                        // In this branch isOnResumePlay is false, so playback resumes through
                        // pausePlayRec(false).
                        if (isOnResumePlay) {
                            mMediaPlayer.pausePlayRec(true);
                            isOnResumePlay = false;
                        }else {
                            mMediaPlayer.pausePlayRec(false);
                            isOnResumePlay = true;
                        }
                    }

                    // Both paths end in playback, so the pause icon is shown.
                    mIbtnPlay.setImageResource(R.drawable.slt_video_pause);
                    mIbtnPlay_land.setImageResource(R.drawable.slt_video_pause);
                }

                break;
            case R.id.ibtn_capture:
            case R.id.ibtn_capture_land:
                // Shutter sound at full left and right volume, priority 0, no loop and normal
                // rate.
                mSoundPool.play(soundCamShot, 1, 1, 0, 0, 1);
                // Several captures within the same second get numbered names: the first is
                // name.jpg, then name_1.jpg, then name_2.jpg. A new second resets the count.
                int sec = Calendar.getInstance().get(Calendar.SECOND);
                if (sec==captureSecond){
                    fileCount++;
                    picPath = FileUtils.getPicDir() +File.separator+simpleDateFormat.format(new Date(System.currentTimeMillis())) + "_" + fileCount + ".jpg";
                }else {
                    fileCount = 0;
                    picPath = FileUtils.getPicDir() +File.separator+simpleDateFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
                }
                captureSecond = sec;
                // The player writes the current frame to picPath, and the toast shows that path.
                mMediaPlayer.capture(picPath);
                showShortToast(getString(R.string.file_save_path)+picPath);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for both user drags and programmatic progress, so the labels follow either.
        mTvCurTime.setText(DateUtil.getTime(progress));
        mTvCurTime_land.setText(DateUtil.getTime(progress));
    }

    private boolean isTouch;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTouch = true;
        // If playback had ended, the file is reopened and started so that the seek has an open
        // file, then paused for the duration of the drag.
        if (isComplete) {
            mMediaPlayer.openPlayRec(filePath, 101);
            mMediaPlayer.start(100);
            isComplete = false;
        }
        mMediaPlayer.pausePlayRec(true);
        mIbtnPlay.setImageResource(R.drawable.slt_video_play);
        mIbtnPlay_land.setImageResource(R.drawable.slt_video_play);
        isOnResumePlay = false;
    }

    private boolean isComplete;

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTouch = false;
        int seek = seekBar.getProgress();
        // The bar's range came from openPlayRec's return value, so its progress goes to
        // seekPlayRec in the same units before playback resumes.
        mMediaPlayer.seekPlayRec(seek, filePath);
        mMediaPlayer.pausePlayRec(false);

        mIbtnPlay.setImageResource(R.drawable.slt_video_pause);
        mIbtnPlay_land.setImageResource(R.drawable.slt_video_pause);
        isOnResumePlay = true;
    }
    protected GestureDetector gestureDetector;



    /**
     * 1.0 means no zoom; handleVideoViewParams derives xMax and yMax from it.
     */
    public float currentScale = 1.0f;

    //保存  x轴、y轴已发生的偏移量
    float currentdX = 0;
    float currentdY = 0;

    //保存上一次操作的手势距离
    float oldDist;

    float first_x, first_y;//点下去时的位置
    /**
     * The largest pan offset each way at currentScale, set in handleVideoViewParams.
     */
    float xMax, yMax;


}
