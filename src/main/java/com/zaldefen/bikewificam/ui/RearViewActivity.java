/*
 * Shows the live camera feed, drives capture, recording and mirroring through RearViewPresenterCM,
 * and keeps the on-screen controls in step with the connection state. Frames reach the screen
 * through pushVideoData, which passes them to the VideoView. Clicks are routed by view id in
 * onClick, either to the presenter or to the settings and media screens. The presenter and the
 * Wi-Fi callbacks report back through the IRearView methods, which toggle the cover, the buttons
 * and the recording timer. The isCtrlShow flag is shared by switchViewCtrl and
 * handleVideoViewParams, so that the portrait layout always brings hidden controls back.
 */
package com.zaldefen.bikewificam.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldefen.bikewificam.BaseActivity;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.presenter.MediaPresenter;
import com.zaldefen.bikewificam.presenter.RearViewPresenter;
import com.zaldefen.bikewificam.presenter.RearViewPresenterCM;
import com.zaldefen.bikewificam.ui.media.MediaActivity;
import com.zaldefen.bikewificam.ui.setting.SettingActivity;
import com.zaldefen.bikewificam.util.SharedPreferencesUtil;
import com.zaldefen.bikewificam.util.SystemUtil;
import com.zaldefen.bikewificam.views.CommonTitleBar;
import com.zaldefen.bikewificam.views.video.VideoView;

import java.io.File;

/**
 * @description：后视镜界面
 */


public class RearViewActivity extends BaseActivity implements IRearView, View.OnClickListener,View.OnTouchListener,
        VideoView.OnSingleTapListener {

    protected VideoView mVideoView;
    protected FrameLayout mFlVideoViewContent;
    protected View mMirror, mIbtnCapture;
    private View mIbtnRecordChe, mIbtnCaptureChe;
    protected View rl_capture, rl_capture_che, rl_mirror_che, rl_record_che, rl_record,option;
    protected ImageButton mIbtnRecord, mOnLineImg;
    public TextView mTxtConnect;
    protected ImageButton mIbtnOption;
    protected View mViewCtrl;
    protected View mCoverView;
    protected CommonTitleBar title_bar;
    /**
     * Created in onCreate only after the static RearViewPresenter.init() has run; it receives all
     * capture, record and mirror requests.
     */
    protected RearViewPresenterCM mRearViewPresenter;

    // 录像提示
    private View mRecordTag;
    /**
     * Shows the running record time while recording; its text is also stored as the saved clip's
     * value when recording stops.
     */
    public TextView mTvRecordTimeTag;
    //无线连接不上
    protected View mViewWifiUnConn;
    //控制界面显示隐藏标志位
    private boolean isCtrlShow = true;

    // 录像和拍照的声音
    private SoundPool mSoundPool;
    /**
     * Sound ids returned by SoundPool.load, passed to play() when a photo is taken or recording
     * starts or stops.
     */
    private int soundCamShot;
    private int soundRecord;

    protected GestureDetector gestureDetector;//双击图片的时候会调用;
    /**
     * Zoom factor for the double-tap cycle; it only ever holds the literals 1.0, 1.3 or 1.6, so
     * the exact == comparisons below match.
     */
    private double multiple = 1.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rear);

        mVideoView = (VideoView) findViewById(R.id.video_view);
        mViewCtrl = findViewById(R.id.control);
        mViewWifiUnConn = findViewById(R.id.iv_wifi_un_connected);
        mTvRecordTimeTag = (TextView) findViewById(R.id.tv_record_tag_time);
        mTxtConnect = (TextView) findViewById(R.id.txt_no_connection);
        mFlVideoViewContent = (FrameLayout) findViewById(R.id.fl_video_view_content);
        title_bar = (CommonTitleBar) findViewById(R.id.title_bar);
        title_bar.showLeftBackBtn(View.GONE);
        // Called here, before most views are looked up; it only touches title_bar and
        // mFlVideoViewContent, and skips switchViewCtrl because isCtrlShow is still true.
        handleVideoViewParams(getResources().getConfiguration().orientation);
        mCoverView = findViewById(R.id.cover_view);
        mIbtnOption = (ImageButton) findViewById(R.id.buttonOption);
        mIbtnCapture = findViewById(R.id.ibtn_capture);
        mIbtnRecord = (ImageButton) findViewById(R.id.ibtn_record);
        mOnLineImg= (ImageButton) findViewById(R.id.ibtn_online_che);

        mIbtnCaptureChe = findViewById(R.id.ibtn_capture_che);
        mIbtnRecordChe = findViewById(R.id.ibtn_record_che);

        mRecordTag = findViewById(R.id.tv_record_tag);
        mMirror = findViewById(R.id.ibtn_mirror_che);

        rl_capture = findViewById(R.id.rl_capture);
        rl_capture_che = findViewById(R.id.rl_capture_che);
        rl_record = findViewById(R.id.rl_record);
        rl_record_che = findViewById(R.id.rl_record_che);
        rl_mirror_che = findViewById(R.id.rl_mirror_che);
        option = findViewById(R.id.option);

        //	加载声音
        mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        soundCamShot = mSoundPool.load(this, R.raw.cam_shot, 1);
        soundRecord = mSoundPool.load(this, R.raw.record, 1);

        RearViewPresenter.init();
        mRearViewPresenter = new RearViewPresenterCM(this);
        //	添加点击事件

        mVideoView.setOnSingleTapListener(this);

        mIbtnOption.setOnClickListener(this);
        mIbtnCapture.setOnClickListener(this);
        mIbtnCaptureChe.setOnClickListener(this);
        mIbtnRecord.setOnClickListener(this);
        mIbtnRecordChe.setOnClickListener(this);
        mMirror.setOnClickListener(this);
        findViewById(R.id.ibtn_reversal_old).setOnClickListener(this);
        mVideoView.setOnTouchListener(this);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                int videoWidth = 0;
                int videoHeight = 0;

                //获取屏幕尺寸
                Display display = getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    videoWidth = point.x;
                    // Integer division comes first, so a 1080 px wide screen gives 1080/4*3 = 810
                    // px. Any remainder from the division by 4 is dropped.
                    videoHeight = videoWidth / 4 * 3;
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    videoWidth = point.x;
                    videoHeight = point.y;
                }
                //每次双击依次放大到1.3倍、1.6倍，再恢复到1.0
                if (multiple == 1.0) {
                    multiple = 1.3;
                    mVideoView.setScaledSize(videoWidth, videoHeight, multiple);
                } else if (multiple == 1.3) {
                    multiple = 1.6;
                    mVideoView.setScaledSize(videoWidth, videoHeight, multiple);
                } else if (multiple == 1.6) {
                    multiple = 1.0;
                    mVideoView.setScaledSize(videoWidth, videoHeight, multiple);
                }
                // Resets any scroll offset so the rescaled picture starts from the top-left
                // corner.
                mVideoView.scrollTo(0, 0);

                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }
        });
    }


    @Override
    protected void handleVideoViewParams(int orientation) {
        // Returns early when the views it needs are not yet assigned, so the method can run before
        // onCreate has bound them.
        if (null == title_bar || null == mFlVideoViewContent) {
            return;
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setStatusBarHide(false);
            title_bar.setVisibility(View.VISIBLE);
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int playerWidth = point.x;
            // 竖屏时视频区域按 4:3 显示
            ViewGroup.LayoutParams params = mFlVideoViewContent.getLayoutParams();
            params.width = playerWidth;
            // Same 4:3 rule as the double-tap zoom. For example, a width of 720 gives a height of
            // 540.
            params.height = playerWidth / 4 * 3;
            mFlVideoViewContent.setLayoutParams(params);
            // Controls hidden by a landscape single tap are faded back in here, because
            // onSingleTap only toggles them in landscape.
            if (!isCtrlShow) {
                switchViewCtrl();
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            title_bar.setVisibility(View.GONE);
            setStatusBarHide(true);
            ViewGroup.LayoutParams params = mFlVideoViewContent.getLayoutParams();
            // Landscape fills the whole window with the video. The title bar and status bar are
            // hidden so nothing overlaps it.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mFlVideoViewContent.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("sys_emui".equals(SystemUtil.getSystem())) {
            // 只针对华为手机
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any recording still in progress is released whenever the screen leaves the foreground.
        mRearViewPresenter.releaseRecord();

        if ("sys_emui".equals(SystemUtil.getSystem())) {
            // 只针对华为手机
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleVideoViewParams(newConfig.orientation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole app process once this activity is destroyed, not just the activity.
        System.exit(0);
    }

    @Override
    public void onWifiSsidChanged(String ssid) {
        mRearViewPresenter.handleSSIDChanged(ssid);
    }

    @Override
    public void onWifiConnected(boolean isWifiConnected) {
        // The recording is released on every connectivity change, connected or not, before the
        // views are updated.
        mRearViewPresenter.releaseRecord();
        if (!isWifiConnected) {
            mCoverView.setVisibility(View.VISIBLE);
        }
        mViewWifiUnConn.setVisibility(isWifiConnected ? View.INVISIBLE : View.VISIBLE);
        if (!isWifiConnected) {
            mRearViewPresenter.stopVideo();
            // Disables capture, record and mirror and shows the cover; the cover was already made
            // visible just above.
            changeConnectState(isWifiConnected);
        }
    }

    @Override
    public void showLanDeviceUnSearchedView() {
        //设备未连接
        mIbtnOption.setEnabled(true);
        // The buttons stay enabled while their surrounding row containers are disabled, so only
        // the buttons themselves respond.
        mIbtnCapture.setEnabled(true);
        mIbtnRecord.setEnabled(true);

        rl_capture.setEnabled(false);
        rl_record.setEnabled(false);

        mOnLineImg.setBackgroundResource(R.drawable.ic_online_nor);
        mCoverView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLanDeviceSearchedView() {
        //设备连接成功
        mCoverView.setVisibility(View.GONE);
        // Makes capture, record and mirror clickable again and marks the device as online.
        changeConnectState(true);
    }

    @Override
    public void checkDateErrorInfo(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示是否在录像,并且保存目录路径
     *
     * @param isRecord
     * @param isSuccess
     * @param videoPath
     */
    @Override
    public void showRecordView(boolean isRecord, boolean isSuccess, String videoPath) {
        // isRecord false means recording has stopped, and isSuccess then says whether a clip was
        // saved at videoPath.
        if (!isRecord) {
            if (isSuccess) {
                //录像成功
                mSoundPool.play(soundRecord, 1, 1, 0, 0, 1);
                showShortToast(getString(R.string.file_save_path) + videoPath);
                //保存录像路径到本地配置文件中
                SharedPreferencesUtil.putString(videoPath, mTvRecordTimeTag.getText().toString());
                //通知媒体库扫描新文件
                File file = new File(videoPath);
                Uri uri = Uri.fromFile(file);
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                // Asks the media scanner to index the new file so it appears in the device
                // gallery.
                sendBroadcast(scanFileIntent);

            }
            mIbtnRecord.setBackgroundResource(R.drawable.slt_record);
            mTvRecordTimeTag.setVisibility(View.GONE);
            // The timer is reset even when saving failed, so the next recording starts from zero.
            mTvRecordTimeTag.setText("00:00");

            mIbtnOption.setEnabled(true);
            mIbtnCaptureChe.setEnabled(true);
            mIbtnRecordChe.setEnabled(true);
        } else {

            // Recording has started: the timer becomes visible and the record button switches to
            // its pressed image.
            mSoundPool.play(soundRecord, 1, 1, 0, 0, 1);
            mTvRecordTimeTag.setVisibility(View.VISIBLE);
            mIbtnRecord.setBackgroundResource(R.drawable.ic_record_pre);
        }

    }

    /**
     * Variant that blinks a separate recording tag instead of the timer; the sound plays on both
     * start and stop.
     */
    public void showRecordTagView(boolean isRecord,  String videoPath) {
        //开始或结束录像时切换录像标签,并播放声音
        mSoundPool.play(soundRecord, 1, 1, 0, 0, 1);

        if (!isRecord) {
            showShortToast(getString(R.string.file_save_path) + videoPath);
            mRecordTag.setVisibility(View.INVISIBLE);
            mRecordTag.clearAnimation();//停止动画
        } else {
            mRecordTag.setVisibility(View.VISIBLE);
            // Fades from full opacity to 0.2 over 1000 ms. REVERSE with a repeat count of -1
            // (infinite) makes the tag pulse until clearAnimation is called, one full blink every
            // two seconds.
            AlphaAnimation alpha = new AlphaAnimation(1, 0.2f);
            alpha.setDuration(1000);
            alpha.setRepeatMode(Animation.REVERSE);
            alpha.setRepeatCount(-1);
            alpha.setFillAfter(true);
            mRecordTag.startAnimation(alpha);
        }
    }

    /**
     * 拍照完成
     *
     * @param picPath 图片保存的路径
     */
    @Override
    public void showCaptureFinishView(String picPath) {
        mSoundPool.play(soundCamShot, 1, 1, 0, 0, 1);

        showShortToast(getString(R.string.file_save_path) + picPath);//拍照成功会有Save path
        File file = new File(picPath);
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        // Same media-scanner broadcast as for videos, so the photo shows up in the gallery.
        sendBroadcast(scanFileIntent);
    }

    /**
     * 标记当前录像视频的视频时间
     */
    @Override
    public void updateRecordTime(String time) {
        mTvRecordTimeTag.setText(time);
    }

    @Override
    public void modifySuccess() {
        showShortToast(getString(R.string.edit_success));
    }

    @Override
    public void modifyFailed() {
        showShortToast(getString(R.string.edit_falied));
    }

    @Override
    public void hasHose(boolean hsaHose) {

    }

    @Override
    public void changeConnectState(final boolean isConnect) {

        // Posted to the UI thread because the connection state can be reported from other threads,
        // and views may only be changed on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIbtnOption.setEnabled(true);
                // Only clickability follows the connection; the settings button and the mirror
                // button stay enabled either way.
                mIbtnCapture.setClickable(isConnect);
                mIbtnRecord.setClickable(isConnect);
                mMirror.setEnabled(true);

                mMirror.setClickable(isConnect);
                mOnLineImg.setBackgroundResource(isConnect ? R.drawable.ic_online_pre : R.drawable.ic_online_nor);

                mCoverView.setVisibility(isConnect ? View.GONE : View.VISIBLE);
            }
        });

    }

    @Override
    public boolean getIsPause() {
        // Always reports not paused, so the presenter treats the view as active at all times.
        return false;
    }

    @Override
    public void pushVideoData(byte[] yuv, int width, int height) {
        // Passes each raw YUV frame and its size straight to the VideoView for drawing.
        mVideoView.pushVideoFrame(yuv, width, height);
    }

    @Override
    public void onClick(View v) {
        // Several ids map to the same action, so either the button or its surrounding row can
        // trigger it.
        if (v.getId() == R.id.buttonOption || v.getId() == R.id.ibtn_setting_old || v.getId() == R.id.option) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (v.getId() == R.id.ibtn_capture || v.getId() == R.id.rl_capture) {//拍照
            if (verifyStoragePermissions(this)) {  // Android 6.0 以下不会弹框
                mRearViewPresenter.capture();                           // 动态调取权限
            }
        } else if (v.getId() == R.id.ibtn_capture_che || v.getId() == R.id.rl_capture_che) {
            Intent intent1 = new Intent(this, MediaActivity.class);//查看照片
            // The media screen reads this extra to choose between the photo and video lists; the
            // video branch below uses TYPE_VIDEO.
            intent1.putExtra("EXTRA_MIDEA_TYPE", MediaPresenter.TYPE_PIC);//预览页面
            startActivity(intent1);

        } else if (v.getId() == R.id.ibtn_record || v.getId() == R.id.rl_record) {//录制视频
            if (verifyStoragePermissions(this)) {  // Android 6.0 以下不会弹框
                mRearViewPresenter.record();
            }

        } else if (v.getId() == R.id.ibtn_record_che || v.getId() == R.id.rl_record_che) {

            Intent intent1 = new Intent(this, MediaActivity.class);
            intent1.putExtra("EXTRA_MIDEA_TYPE", MediaPresenter.TYPE_VIDEO);//预览页面
            startActivity(intent1);


        } else if (v.getId() == R.id.ibtn_reversal_old || v.getId() == R.id.rl_reversal_old) {
            mRearViewPresenter.mirror();

        } else if (v.getId() == R.id.ibtn_mirror_che) {
            mRearViewPresenter.takeReverse();

        }
    }

    @Override
    public void onSingleTap() {
        Log.e("singleTap", "singleTap===true");
        // Taps only toggle the controls in landscape. In portrait they stay visible because the
        // video does not cover them.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchViewCtrl();
        }
    }


    public void switchViewCtrl() {


        //底部View显示隐藏动画
        final ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(mViewCtrl, "alpha", isCtrlShow ? 0f : 1f);
        animatorBottom.setDuration(300);
        animatorBottom.start();
        isCtrlShow = !isCtrlShow;

        // A view faded to alpha 0 still receives touches. Removing the listeners while the
        // controls are hidden stops taps on invisible buttons from firing, and they are reattached
        // when the controls return.
        mIbtnOption.setOnClickListener(isCtrlShow ? this : null);
        mIbtnCapture.setOnClickListener(isCtrlShow ? this : null);
        mIbtnCaptureChe.setOnClickListener(isCtrlShow ? this : null);
        mIbtnRecord.setOnClickListener(isCtrlShow ? this : null);
        mIbtnRecordChe.setOnClickListener(isCtrlShow ? this : null);
        mMirror.setOnClickListener(isCtrlShow ? this : null);
        findViewById(R.id.ibtn_reversal_old).setOnClickListener(isCtrlShow ? this : null);

        rl_capture.setOnClickListener(isCtrlShow ? this : null);
        rl_capture_che.setOnClickListener(isCtrlShow ? this : null);
        rl_record.setOnClickListener(isCtrlShow ? this : null);
        rl_record_che.setOnClickListener(isCtrlShow ? this : null);
        rl_mirror_che.setOnClickListener(isCtrlShow ? this : null);
        RearViewActivity.this.option.setOnClickListener(isCtrlShow ? RearViewActivity.this : null);

    }


    /**
     * The same fade-and-toggle as switchViewCtrl, applied to the control row and the settings and
     * camera buttons, and sharing the isCtrlShow flag.
     */
    private void rfkSingleTap() {
        //底部View显示隐藏动画
        final ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(llControlOld, "alpha", isCtrlShow ? 0f : 1f);
        animatorBottom.setDuration(300);
        animatorBottom.start();
        isCtrlShow = !isCtrlShow;

        ibtnSettingOld.setOnClickListener(isCtrlShow ? this : null);
        ibtnWebcamOld.setOnClickListener(isCtrlShow ? this : null);
    }

    // 设置
    private ImageButton ibtnSettingOld;
    // 控制
    private LinearLayout llControlOld;
    // 照相机
    private ImageButton ibtnWebcamOld;


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is not consumed and the VideoView's own tap handling still
        // runs.
        return false;
    }
}
