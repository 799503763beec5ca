/*
 * Shows the live rear-camera video and turns user input into zoom, pan and camera commands. A
 * double tap resizes the video container through three fixed zoom steps, while a two-finger pinch
 * changes the GL renderer's scale and translation instead. Button clicks go to mRearViewPresenter
 * for capture, record and mirror, or open the settings and media screens. The presenter calls back
 * through the IRearView methods to update connection, hose and recording views, and several of
 * these post their view changes with runOnUiThread. isPause is set in onPause and cleared in
 * onResume, and the presenter reads it through getIsPause; onDestroy stops the video stream.
 */
package com.zaldefen.bikewificam.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.presenter.MediaPresenter;
import com.zaldefen.bikewificam.ui.main.SettingActivityCM;
import com.zaldefen.bikewificam.ui.media.MediaChildActivity;
import com.zaldefen.bikewificam.util.ScreenUtils;
import com.zaldefen.bikewificam.views.SettingDialog;
import com.zaldefen.bikewificam.views.gl.GlRenderer;
import com.zaldefen.bikewificam.views.video.VideoView;
import com.zaldefen.lan.LanDevice;
import com.zaldefen.lan.callback.OnEventCallback;
import com.zaldefen.lan.result.BaseResult;

/**
 * Besides its own clicks, the activity receives tap and touch callbacks from mVideoView, which
 * onCreate registers, and LAN device events, whose handlers here are empty.
 */
public class RearActivity extends RearViewActivity implements View.OnClickListener, OnEventCallback, VideoView.DoubleTapListener, VideoView.onTouchEventlistener {
    private SettingDialog mDialog;
    private GlRenderer mGlRenderer;
    private boolean isPause;
    private Handler mHandler;
    /**
     * Double-tap zoom step for the video container, cycling through 1.0, 1.5 and 2.5.
     */
    private double multiple = 1.0;
    private float scale = 1.0f; // 当前图像的缩放系数
    private int roateMode = 0;
    /**
     * True while the control bar is meant to be visible; it is flipped on each rl_rearview click
     * after the fade starts.
     */
    private boolean isShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoView.setDoubleTapListener(this);
        mVideoView.setOnTouchEventlistener(this);
        // The renderer is fetched once here, so onTouch always scales and pans this same instance.
        mGlRenderer = mVideoView.getGlRenderer();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onSingleTap() {
        float height = mViewCtrl.getHeight();
        Log.d("11 nora", "height=" + height);
        // height is read only for logging; the visible effect comes from switchViewCtrl.
        switchViewCtrl();
    }

    public void anim() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mViewCtrl, "Alpha", 0.0f, isShow ? 0.0f : 1.0f);
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    /**
     * Sets the container to the display width times multiple and a fixed 720 base height times
     * multiple. For example, on a 1080-wide display the steps give 1620x1080, then 2700x1800, then
     * back to 1080x720.
     */
    @Override
    public void onDoubleTap() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int with = size.x;
        // 依次切换 1.0 -> 1.5 -> 2.5 -> 1.0 倍
        if (multiple == 1.0) {
            multiple = 1.5;
            setScaledSize(with, 720, multiple);
        } else if (multiple == 1.5) {
            multiple = 2.5;
            setScaledSize(with, 720, multiple);
        } else if (multiple == 2.5) {
            multiple = 1.0;
            setScaledSize(with, 720, multiple);
        }
        // Scrolling back to the origin after each resize keeps the new size from opening at a
        // stale scroll offset.
        mVideoView.scrollTo(0, 0);

    }

    //放大缩小
    private void setScaledSize(int w, int h, double multiple) {
        ViewGroup.LayoutParams lp = mFlVideoViewContent.getLayoutParams();
        lp.width = (int) (w * multiple);
        lp.height = (int) (h * multiple);
        mFlVideoViewContent.setLayoutParams(lp);
    }

    float curDist;
    float first_x;
    float first_y;
    /**
     * The pinch distance is captured only when the second finger lands, so every move event
     * measures its step against that starting spread rather than the previous move.
     */
    float oldDist = -1.0f;

    /**
     * Only events with two or more pointers are handled, and the method returns true in every
     * case, so single-finger events are consumed here too.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        ScreenUtils.getScreenWidth(this);
        if (pointerCount >= 2) {
            switch (event.getAction() & 0xff) {
                case MotionEvent.ACTION_DOWN:
                    first_x = event.getX(0);
                    first_y = event.getY(0);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
                    break;
                case MotionEvent.ACTION_MOVE:
                    float tx;
                    float ty;
                    float newDist = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
                    float scale = 0f;
                    if (newDist >= oldDist) {//放大
                        // The step is a tenth of the relative spread change. For example, going
                        // from oldDist 200 to newDist 300 gives (1.5 - 1) * 0.1 = 0.05, and going
                        // down to 100 gives -0.05.
                        scale = (newDist / oldDist - 1.0f) * 0.1f;
                    } else {
                        scale = (newDist / oldDist - 1.0f) * 0.1f;
                    }
                    // 缩放范围限制在 1.0 ~ 2.0
                    if (mGlRenderer.getScale() + scale > 2.0f) {
                        scale = 2.0f - mGlRenderer.getScale();
                    } else if (mGlRenderer.getScale() + scale <= 1.0f) {
                        scale = 1.0f - mGlRenderer.getScale();
                    }
                    // tScale is the zoom above 1.0 after this step, and it bounds the pan. At a
                    // resulting zoom of 2.0 the translation may range over -1 to 1, and at 1.0 it
                    // is forced to 0,0.
                    float tScale = mGlRenderer.getScale() + scale - 1.0f;
                    tx = mGlRenderer.getTransX();
                    ty = mGlRenderer.getTransY();
                    if (tx < -Math.abs(tScale)) {
                        tx = -Math.abs(tScale);
                    }
                    if (tx > Math.abs(tScale)) {
                        tx = Math.abs(tScale);
                    }
                    if (ty < -Math.abs(tScale)) {
                        ty = -Math.abs(tScale);
                    }
                    if (ty > Math.abs(tScale)) {
                        ty = Math.abs(tScale);
                    }
                    // The translation is clamped against the scale this step will reach, and it is
                    // applied before scaleBy runs.
                    mGlRenderer.transTo(tx, ty);
                    // Passes the clamped per-move delta, so the zoom stays within 1.0 ~ 2.0.
                    mGlRenderer.scaleBy(scale);
                    Log.e("scale", "scale>>>" + scale + ", oldDist=" + oldDist + ", newDist=" + newDist);
                    break;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonOption || v.getId() == R.id.ibtn_setting_old || v.getId() == R.id.option) {
            startActivity(new Intent(this, SettingActivityCM.class));
        } else if (v.getId() == R.id.ibtn_capture || v.getId() == R.id.rl_capture) {
            // Capture and record run only after storage permission is confirmed and the presenter
            // reports a connection. The media browser branches below check the permission alone.
            if (verifyStoragePermissions(this) && mRearViewPresenter.getConnect()) {
                mRearViewPresenter.capture();
            }
        } else if (v.getId() == R.id.ibtn_record || v.getId() == R.id.rl_record) {
            if (verifyStoragePermissions(this) && mRearViewPresenter.getConnect()) {
                mRearViewPresenter.record();
            }
        } else if (v.getId() == R.id.ibtn_reversal_old) {
            mRearViewPresenter.mirror();
        } else if (v.getId() == R.id.ibtn_mirror_che) {
            mVideoView.reverse();
        } else if (v.getId() == R.id.ibtn_capture_che || v.getId() == R.id.rl_capture_che) {
            if (verifyStoragePermissions(this)) {
                Intent intent = new Intent(RearActivity.this, MediaChildActivity.class);
                intent.putExtra("EXTRA_MIDEA_TYPE", MediaPresenter.TYPE_PIC);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.ibtn_record_che || v.getId() == R.id.rl_record_che) {
            if (verifyStoragePermissions(this)) {
                Intent intent = new Intent(RearActivity.this, MediaChildActivity.class);
                intent.putExtra("EXTRA_MIDEA_TYPE", MediaPresenter.TYPE_VIDEO);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.rl_rearview) {
            // Fades the control bar to transparent when isShow is true and back to opaque
            // otherwise over 200 ms, then flips isShow to match.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mViewCtrl, "alpha", isShow ? 0.0f : 1.0f);
            objectAnimator.setDuration(200);
            objectAnimator.start();
            isShow = !isShow;
        }
    }

    @Override
    protected void handleVideoViewParams(int orientation) {
        super.handleVideoViewParams(orientation);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            title_bar.setVisibility(View.GONE);
            setStatusBarHide(true);
            // When getReverse reports 1 or 3, the video view is sized to a square whose sides
            // equal the display height, at a multiple of 1.0. The landscape branch applies the
            // same sizing.
            if (mVideoView.getReverse() == 1 ||
                    mVideoView.getReverse() == 3) {
                mVideoView.setScaledSize(getWindow().getWindowManager().getDefaultDisplay().getHeight(), getWindow().getWindowManager().getDefaultDisplay().getHeight(), 1.0);
            }

        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("videoview", "video width=" + mVideoView.getLayoutParams().width + ", height==" + mVideoView.getLayoutParams().height);
            if (mVideoView.getReverse() == 1 ||
                    mVideoView.getReverse() == 3) {
                mVideoView.setScaledSize(getWindow().getWindowManager().getDefaultDisplay().getHeight(), getWindow().getWindowManager().getDefaultDisplay().getHeight(), 1.0);
            }
        }
    }

    @Override
    public void onWifiConnected(boolean isWifiConnected) {
        Log.d("isWifiConnected", "isWifiConnected====" + isWifiConnected);
        // releaseRecord runs on every Wi-Fi change, connected or not. The cover and the unsearched
        // view are shown only when the connection is lost.
        mRearViewPresenter.releaseRecord();
        if (!isWifiConnected) {
            mCoverView.setVisibility(View.VISIBLE);
            showLanDeviceUnSearchedView();
        }
    }

    @Override
    public void showLanDeviceUnSearchedView() {
        Log.e("show", "showLanDeviceUnSearchedViewfalse");
        // These two enable calls run on the calling thread, and only the text-view visibility
        // changes are posted to the UI thread.
        rl_capture.setEnabled(true);
        rl_record.setEnabled(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mTxtConnect.setVisibility(View.VISIBLE);
                mViewWifiUnConn.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void showLanDeviceSearchedView() {
        Log.e("show", "showLanDeviceSearchedView=====true");
        mIbtnCapture.setClickable(true);
        mIbtnRecord.setClickable(true);
        mMirror.setClickable(true);
        // The cover is hidden and the online icon is set directly. The connect text is hidden
        // through runOnUiThread.
        mCoverView.setVisibility(View.GONE);
        mOnLineImg.setBackgroundResource(R.drawable.ic_online_pre);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTxtConnect.setVisibility(View.GONE);
                mViewWifiUnConn.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * mDialog is assigned only here. modifySuccess checks it for null because this method may not
     * have run.
     */
    private void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.view_dlg, null);
        mDialog = new SettingDialog(this, view);
        EditText mSSIDEt = (EditText) view.findViewById(R.id.ssid_input);
        EditText mPwdEt = (EditText) view.findViewById(R.id.pwd_input);
        ImageView mSureImg = (ImageView) view.findViewById(R.id.sure_img);
        ImageView mCancelImg = (ImageView) view.findViewById(R.id.cancel_img);
        mSureImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleModify(mSSIDEt.getText().toString().trim(), mPwdEt.getText().toString().trim());
            }
        });

        mCancelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    @Override
    public void hasHose(boolean hashose) {
        super.hasHose(hashose);
        // Without a hose the timer tag is hidden and reset to 00:00, and both capture and record
        // are disabled. With a hose they are enabled again and the record button's background is
        // restored.
        if (hashose) {
            mIbtnCapture.setEnabled(true);
            mIbtnRecord.setEnabled(true);
            mIbtnRecord.setBackgroundResource(R.drawable.slt_record);
        } else {
            mTvRecordTimeTag.setVisibility(View.GONE);
            mTvRecordTimeTag.setText("00:00");
            mIbtnCapture.setEnabled(false);
            mIbtnRecord.setEnabled(false);
        }
    }

    /**
     * The checks run in order and only the first failure is reported: an empty SSID, then an empty
     * password, then a password shorter than 8 characters. For example, "abc1234" has 7 characters
     * and gets the length message. Only input that passes all three reaches modifySSID.
     */
    private void handleModify(String ssid, String psw) {
        if (TextUtils.isEmpty(ssid)) {
            showShortToast(getString(R.string.ssid_un_empty));
        } else if (TextUtils.isEmpty(psw)) {
            showShortToast(getString(R.string.psw_can_not_empty));
        } else if (psw.length() < 8) {
            showShortToast(getString(R.string.psw_length_));
        } else {
            mRearViewPresenter.modifySSID(ssid, psw);
        }
    }

    @Override
    public void onEventResult(LanDevice lanDevice, BaseResult baseResult) {

    }

    @Override
    public void onEvent(LanDevice lanDevice, int eventType, int eventSubType, String data) {

    }

    @Override
    public void modifySuccess() {
        showShortToast(getString(R.string.edit_success));
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void changeConnectState(final boolean isConnect) {
        Log.e("nora", "isConnect=" + isConnect);
        super.changeConnectState(isConnect);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTxtConnect.setVisibility(isConnect ? View.INVISIBLE : View.VISIBLE);
                // isRecord is read when the runnable runs on the UI thread, not when the state
                // change arrives. While it is set, record() is called again on every connection
                // change.
                if (mRearViewPresenter.isRecord) {
                    mRearViewPresenter.record();
                }
            }
        });
    }


    @Override
    public boolean getIsPause() {
        return isPause;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on resume so the presenter takes the camera's buttons again through getIsPause().
        isPause = false;
        mViewCtrl.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopVideo runs after the base class teardown.
        mRearViewPresenter.stopVideo();
    }
}
