/*
 * Shows the live picture from a Wi-Fi camera and drives capture, recording, mirroring, the media
 * lists and settings from one screen. RearViewPresenter does the device work and reports back
 * through the IRearView callbacks: device found, record started or stopped, photo saved, timer
 * ticks and raw video frames. Three flags decide which buttons are enabled and which drawables
 * they show: connected, isrecord and isLock. Each icon has a landscape variant (mostly an "_l"
 * suffix), so every state change first checks the current orientation. RearViewPresenter.init in
 * onCreate is paired with unInit in onDestroy, and a battery receiver keeps the charge percentage
 * up to date.
 */
package com.zaldefen.bikewificam.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldefen.bikewificam.BaseActivity;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.presenter.MediaPresenter;
import com.zaldefen.bikewificam.presenter.RearViewPresenter;
import com.zaldefen.bikewificam.ui.IRearView;
import com.zaldefen.bikewificam.ui.media.MediaActivity;
import com.zaldefen.bikewificam.ui.setting.SettingActivity;
import com.zaldefen.bikewificam.util.EventHelper;
import com.zaldefen.bikewificam.views.video.VideoView;

import java.io.File;

/**
 * 主界面
 */
public class HomeActivityBase extends BaseActivity implements IRearView, View.OnClickListener,
		VideoView.OnSingleTapListener {
	/**
	 * 录音音效
	 */
	private int soundRecord;
	/**
	 * 拍照音效
	 */
	private int soundCamShot;
	/**
	 * 播放声音
	 */
	private SoundPool mSoundPool;
	/**
	 * 播放视频
	 */
	private VideoView mVideoView;
	/**
	 * 设置按钮
	 */
	private ImageView mSetting;
	/**
	 * 相册
	 */
	private ImageView mAlbum;
	/**
	 * 拍照按钮
	 */
	private ImageView mTakePhoto;
	/**
	 * 翻转
	 */
	private ImageView mMirror;
	/**
	 * 录像按钮
	 */
	private ImageView mRecord;
	/**
	 * 锁
	 */
	private ImageView mLockImg;
	/**
	 * 视频列表
	 */
	private ImageView mVideos;
	/**
	 * 背景图片
	 */
	private ImageView mBgImg;
	/**
	 * 电量显示
	 */
	private TextView mEleText;
	/**
	 * 时间显示
	 */
	private TextView mTimeText;
	/**
	 * 视频区域
	 */
	private FrameLayout mVideoLayout;
	/**
	 * 连接提示信息
	 */
	private RelativeLayout mTipsLayout;
	/**
	 * Shown only while the phone has no Wi-Fi connection; onWifiConnected hides it once connected.
	 */
	private ImageView mWifiImg;
	/**
	 * 是否上锁
	 */
	private boolean isLock = true;
	/**
	 * Created in onCreate; onPause stops any recording through it and onDestroy releases it.
	 */
	private RearViewPresenter mRearViewPresenter;
	/**
	 * 电量显示接收器
	 */
	private BatteryReceiver mReceiver;
	/**
	 * 是否正在录像
	 */
	private boolean isrecord = false;
	/**
	 * 显示或者是隐藏控制图标
	 */
	private boolean isCtrlShow = true;
	/**
	 * 手机和设备连接
	 */
	private boolean connected;
	/**
	 * 是否是第一次启动
	 */
	private boolean isFirst;
	
	/**
	 * Views, sounds and the presenter are all set up before super.onCreate is called, so they
	 * already exist when BaseActivity's onCreate runs; keep that order when moving code.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before the findViewById calls, which would otherwise return null.
		setContentView(R.layout.activity_home);
		isFirst = true;
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mTakePhoto = (ImageView) findViewById(R.id.take_photo);
		mAlbum = (ImageView) findViewById(R.id.album_img);
		mRecord = (ImageView) findViewById(R.id.take_video);
		mVideos = (ImageView) findViewById(R.id.video_img);
		mMirror = (ImageView) findViewById(R.id.take_reverse);
		mSetting = (ImageView) findViewById(R.id.setting_img);
		mBgImg = (ImageView) findViewById(R.id.bg_imag);
		mLockImg = (ImageView) findViewById(R.id.lock_img);
		mWifiImg = (ImageView) findViewById(R.id.wifi_img);
		mEleText = (TextView) findViewById(R.id.ele_text);
		mTimeText = (TextView) findViewById(R.id.time_text);
		mVideoLayout = (FrameLayout) findViewById(R.id.video_content);
		mTipsLayout = (RelativeLayout) findViewById(R.id.tips_layout);
		// Depends on mVideoLayout, which is found just above, so it cannot move earlier.
		handleVideoViewParams(getResources().getConfiguration().orientation);
		// 声音加载
		mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
		// load returns a sound id, not a stream; these ids are what play receives in
		// showRecordView and showCaptureFinishView.
		soundCamShot = mSoundPool.load(this, R.raw.cam_shot, 1);
		soundRecord = mSoundPool.load(this, R.raw.record, 1);
		// 初始化
		RearViewPresenter.init();
		// The presenter receives this activity as its IRearView, so every callback below comes
		// from it.
		mRearViewPresenter = new RearViewPresenter(this);
		super.onCreate(savedInstanceState);
		mVideoView.setOnSingleTapListener(this);
		// All seven views share onClick, which tells them apart by view id.
		EventHelper.setClickListener(this, mTakePhoto, mAlbum, mRecord, mVideos, mMirror, mSetting, mLockImg);
		// Capture, record and mirror stay disabled until showLanDeviceSearchedView enables them.
		mTakePhoto.setEnabled(false);
		mRecord.setEnabled(false);
		mMirror.setEnabled(false);
		Configuration mConfiguration = this.getResources().getConfiguration();
		setBgImg(mConfiguration);
		setIcon(mConfiguration);
		mReceiver = new BatteryReceiver();
		// BATTERY_CHANGED is a sticky broadcast, so registering delivers the last known level at
		// once and the text fills in without waiting for a change.
		IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
		registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Portrait gives the video area the full screen width and a height of three quarters of it;
	 * landscape lets it fill its parent. Any other orientation value leaves the layout unchanged.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void handleVideoViewParams(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			Display display = getWindowManager().getDefaultDisplay();
			Point p = new Point();
			display.getSize(p);
			int width = p.x;
			// 竖屏时视频区域按 4:3 显示
			ViewGroup.LayoutParams params = mVideoLayout.getLayoutParams();
			// Dividing before multiplying truncates: a width of 1080 gives 270 * 3 = 810, and 1081
			// gives 810 as well.
			params.height = width / 4 * 3;
			params.width = width;
			mVideoLayout.setLayoutParams(params);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ViewGroup.LayoutParams params = mVideoLayout.getLayoutParams();
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mVideoLayout.setLayoutParams(params);
		}
		
	}
	
	/**
	 * The first resume after onCreate is skipped. On later returns, for example from settings or
	 * the media list, a connected screen is locked again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!isFirst) {
			if (connected) {
				isLock = true;
				setLock(isLock);
			}
		}
		
		// Cleared only after the check, so the check reads true on the first resume only.
		isFirst = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops any recording each time the screen leaves the foreground, so no recording
		// continues in the background.
		mRearViewPresenter.releaseRecord();
	}
	
	/**
	 * Drawables differ by orientation, so all icons are reapplied for the new orientation. While
	 * recording, the recording look is kept. When connected and idle, setLock restores the lock
	 * state. When disconnected, the idle look is restored.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		handleVideoViewParams(newConfig.orientation);
		if (isrecord && connected) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mRecord.setBackgroundResource(R.drawable.btn_record_pressed_l);
				mTakePhoto.setBackgroundResource(R.drawable.btn_snapshot_disable_l);
				mMirror.setBackgroundResource(R.drawable.btn_mirror_image_disable_l);
				mAlbum.setBackgroundResource(R.drawable.btn_photo_disable_l);
				mVideos.setBackgroundResource(R.drawable.btn_playback_disable_);
				mSetting.setBackgroundResource(R.drawable.btn_setting_disable_l);
			} else {
				mRecord.setBackgroundResource(R.drawable.btn_record_pressed);
				mTakePhoto.setBackgroundResource(R.drawable.btn_snapshot_disable);
				mMirror.setBackgroundResource(R.drawable.btn_mirror_image_disable);
				mAlbum.setBackgroundResource(R.drawable.btn_photo_disable);
				mVideos.setBackgroundResource(R.drawable.btn_playback_disable);
				mSetting.setBackgroundResource(R.drawable.btn_setting_disable);
			}
			// Changing a background does not change the enabled state, so the buttons are disabled
			// again; mRecord stays enabled so recording can still be stopped.
			mTakePhoto.setEnabled(false);
			mMirror.setEnabled(false);
			mSetting.setEnabled(false);
			mAlbum.setEnabled(false);
			mVideos.setEnabled(false);
		} else if (!isrecord && connected) {
			setLock(isLock);
		}
		// 显示竖屏
		if (connected) {
			// Once connected, the background stays portrait_bg in both orientations.
			mBgImg.setBackgroundResource(R.drawable.portrait_bg);
		} else {
			setIcon(newConfig);
			setBgImg(newConfig);
		}
		
	}
	
	/**
	 * Background used while no device is connected.
	 */
	private void setBgImg(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mBgImg.setBackgroundResource(R.drawable.landscape);
		} else {
			mBgImg.setBackgroundResource(R.drawable.portrait);
		}
	}
	
	/**
	 * Disconnected look: capture, record and mirror look disabled, while album, playback and
	 * settings look selectable.
	 */
	private void setIcon(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mLockImg.setBackgroundResource(R.drawable.btn_movement_normal_l);
			mTakePhoto.setBackgroundResource(R.drawable.btn_snapshot_disable_l);
			mRecord.setBackgroundResource(R.drawable.btn_record_disable_l);
			mMirror.setBackgroundResource(R.drawable.btn_mirror_image_disable_l);
			mAlbum.setBackgroundResource(R.drawable.photo_select_l);
			mVideos.setBackgroundResource(R.drawable.playback_select_l);
			mSetting.setBackgroundResource(R.drawable.setting_select_l);
		} else {
			mLockImg.setBackgroundResource(R.drawable.btn_movement_normal);
			mTakePhoto.setBackgroundResource(R.drawable.btn_snapshot_disable);
			mRecord.setBackgroundResource(R.drawable.btn_record_disable);
			mMirror.setBackgroundResource(R.drawable.btn_mirror_image_disable);
			mAlbum.setBackgroundResource(R.drawable.photo_select);
			mVideos.setBackgroundResource(R.drawable.playback_select);
			mSetting.setBackgroundResource(R.drawable.setting_select);
		}
	}
	
	/**
	 * The null check and reset make sure the receiver is unregistered at most once. The presenter
	 * is released before the static unInit that pairs with init.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		mRearViewPresenter.release();
		mSoundPool.release();
		RearViewPresenter.unInit();
	}
	
	/**
	 * Forwards the new SSID to the presenter, which decides how to react to it.
	 */
	@Override
	public void onWifiSsidChanged(String ssid) {
		mRearViewPresenter.handleSSIDChanged(ssid);
	}
	
	// region 控制器接定
	@Override
	public void showLanDeviceUnSearchedView() {
	}
	
	/**
	 * Switches from the connection tips to the video. Icons take the locked look: capture, record
	 * and mirror are active, while album, playback and settings are disabled.
	 */
	@Override
	public void showLanDeviceSearchedView() {
		// 搜索成功
		// Every frame reports the device as found; only the first report sets up the screen, so
		// the lock and a recording's button states hold while frames arrive.
		if (connected) {
			// Returning early leaves enabled states and icons as they are.
			return;
		}
		connected = true;
		mVideoView.setVisibility(View.VISIBLE);
		mLockImg.setVisibility(View.VISIBLE);
		mEleText.setVisibility(View.VISIBLE);
		mTipsLayout.setVisibility(View.GONE);
		mBgImg.setBackgroundResource(R.drawable.portrait_bg);
		Configuration mConfiguration = this.getResources().getConfiguration();
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mLockImg.setBackgroundResource(R.drawable.btn_movement_normal_l);
			mTakePhoto.setBackgroundResource(R.drawable.snapshot_select_l);
			mRecord.setBackgroundResource(R.drawable.record_select_l);
			mMirror.setBackgroundResource(R.drawable.mirror_select_l);
			mAlbum.setBackgroundResource(R.drawable.btn_photo_disable_l);
			mVideos.setBackgroundResource(R.drawable.btn_playback_disable_);
			mSetting.setBackgroundResource(R.drawable.btn_setting_disable_l);
		} else {
			mLockImg.setBackgroundResource(R.drawable.btn_movement_normal);
			mTakePhoto.setBackgroundResource(R.drawable.snapshot_select);
			mRecord.setBackgroundResource(R.drawable.record_select);
			mMirror.setBackgroundResource(R.drawable.mirror_select);
			mAlbum.setBackgroundResource(R.drawable.btn_photo_disable);
			mVideos.setBackgroundResource(R.drawable.btn_playback_disable);
			mSetting.setBackgroundResource(R.drawable.btn_setting_disable);
		}
		mTakePhoto.setEnabled(true);
		mRecord.setEnabled(true);
		mMirror.setEnabled(true);
		mAlbum.setEnabled(false);
		mVideos.setEnabled(false);
		mSetting.setEnabled(false);
	}
	
	/**
	 * Shows the presenter's message as a short toast.
	 */
	@Override
	public void checkDateErrorInfo(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Records the new state in isrecord. On stop, a saved file plays the sound, shows a toast and
	 * is passed to the media scanner, then the timer is reset and setLock restores the buttons. On
	 * start, the timer is shown and every button except record is disabled.
	 */
	@Override
	public void showRecordView(boolean isRecord, boolean isSuccess, String videoPath) {
		isrecord = isRecord;
		if (!isRecord) {
			if (isSuccess) {
				// 播放录像结束的音效
				mSoundPool.play(soundRecord, 1, 1, 0, 0, 1);
				showShortToast(getString(R.string.file_save_path));
				File file = new File(videoPath);
				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				// The media scanner broadcast makes the new file visible to gallery apps without
				// waiting for a rescan.
				sendBroadcast(intent);
			}
			Configuration mConfiguration = this.getResources().getConfiguration();
			if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mRecord.setBackgroundResource(R.drawable.record_select_l);
			} else {
				mRecord.setBackgroundResource(R.drawable.record_select);
			}
			mTimeText.setVisibility(View.GONE);
			// Reset now, so the next recording starts its display from zero before the first
			// updateRecordTime.
			mTimeText.setText("00:00");
			mLockImg.setEnabled(true);
			// setLock enables capture, record and mirror again, then sets album, playback and
			// settings according to the saved lock state.
			setLock(isLock);
		} else {
			// 播放录像开始的音效
			mSoundPool.play(soundRecord, 1, 1, 0, 0, 1);
			mTimeText.setVisibility(View.VISIBLE);
			// 当正在录像的时候其他按钮不能操作
			mLockImg.setEnabled(false);
			Configuration mConfiguration = this.getResources().getConfiguration();
			if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mRecord.setBackgroundResource(R.drawable.btn_record_pressed_l);
				mTakePhoto.setBackgroundResource(R.drawable.btn_snapshot_disable_l);
				mMirror.setBackgroundResource(R.drawable.btn_mirror_image_disable_l);
				mAlbum.setBackgroundResource(R.drawable.btn_photo_disable_l);
				mVideos.setBackgroundResource(R.drawable.btn_playback_disable_);
				mSetting.setBackgroundResource(R.drawable.btn_setting_disable_l);
			} else {
				mRecord.setBackgroundResource(R.drawable.btn_record_pressed);
				mTakePhoto.setBackgroundResource(R.drawable.btn_snapshot_disable);
				mMirror.setBackgroundResource(R.drawable.btn_mirror_image_disable);
				mAlbum.setBackgroundResource(R.drawable.btn_photo_disable);
				mVideos.setBackgroundResource(R.drawable.btn_playback_disable);
				mSetting.setBackgroundResource(R.drawable.btn_setting_disable);
			}
			mTakePhoto.setEnabled(false);
			mMirror.setEnabled(false);
			mSetting.setEnabled(false);
			mAlbum.setEnabled(false);
			mVideos.setEnabled(false);
		}
		
	}
	
	/**
	 * Plays the shutter sound and passes the saved photo to the media scanner, the same way a
	 * finished recording is handled.
	 */
	@Override
	public void showCaptureFinishView(String picPath) {
		// 播放拍照片的音效
		mSoundPool.play(soundCamShot, 1, 1, 0, 0, 1);
		showShortToast(getString(R.string.file_save_path));
		File file = new File(picPath);
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		sendBroadcast(intent);
	}
	
	/**
	 * Receives the timer text already formatted by the presenter.
	 */
	@Override
	public void updateRecordTime(String time) {
		mTimeText.setText(time);
		
	}
	
	/**
	 * These presenter callbacks are accepted and ignored on this screen.
	 */
	@Override
	public void modifySuccess() {
		
	}
	
	@Override
	public void modifyFailed() {
		
	}
	
	@Override
	public void hasHose(boolean hashose) {
		
	}
	
	@Override
	public void changeConnectState(boolean isConnect) {
		
	}
	
	/**
	 * Always reports that the screen is not paused.
	 */
	@Override
	public boolean getIsPause() {
		return false;
	}
	
	/**
	 * Hands each YUV frame and its size directly to the VideoView for drawing.
	 */
	@Override
	public void pushVideoData(byte[] yuvData, int width, int height) {
		mVideoView.pushVideoFrame(yuvData, width, height);
	}
	
	// endregion
	@Override
	public void onClick(View v) {
		// Dispatches on view id; capture and record are forwarded to the presenter, while album,
		// videos and settings open other screens.
		if (v.getId() == R.id.setting_img) {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.take_photo) {
			// Capture goes ahead only when verifyStoragePermissions returns true; otherwise the
			// tap does nothing here.
			if (verifyStoragePermissions(this)) {
				mRearViewPresenter.capture();
			}
		} else if (v.getId() == R.id.album_img) {
			Intent intent = new Intent(this, MediaActivity.class);
			// MediaActivity must read the same "EXTRA_MIDEA_TYPE" key, so both spellings have to
			// stay identical.
			intent.putExtra("EXTRA_MIDEA_TYPE", MediaPresenter.TYPE_PIC);
			startActivity(intent);
		} else if (v.getId() == R.id.take_video) {
			if (verifyStoragePermissions(this)) {
				mRearViewPresenter.record();
			}
			
		} else if (v.getId() == R.id.video_img) {
			Intent intent = new Intent(this, MediaActivity.class);
			intent.putExtra("EXTRA_MIDEA_TYPE", MediaPresenter.TYPE_VIDEO);
			startActivity(intent);
		} else if (v.getId() == R.id.take_reverse) {
			mRearViewPresenter.takeReverse();
		} else if (v.getId() == R.id.lock_img) {
			// The toast appears only when unlocking, because isLock is read before it is toggled.
			if (isLock) {
				showShortToast(getString(R.string.string_tips));
			}
			isLock = !isLock;
			setLock(isLock);
		}
		
	}
	
	/**
	 * Capture, record and mirror are always enabled here. Locked disables album, playback and
	 * settings and shows the normal lock icon; unlocked enables them and shows the pressed lock
	 * icon.
	 */
	private void setLock(boolean isLock) {
		Configuration mConfiguration = this.getResources().getConfiguration();
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mTakePhoto.setBackgroundResource(R.drawable.snapshot_select_l);
			mMirror.setBackgroundResource(R.drawable.mirror_select_l);
			mRecord.setBackgroundResource(R.drawable.record_select_l);
		} else {
			mTakePhoto.setBackgroundResource(R.drawable.snapshot_select);
			mMirror.setBackgroundResource(R.drawable.mirror_select);
			mRecord.setBackgroundResource(R.drawable.record_select);
		}
		mTakePhoto.setEnabled(true);
		mRecord.setEnabled(true);
		mMirror.setEnabled(true);
		if (isLock) {
			// 加锁显示可操作的图标
			if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mLockImg.setBackgroundResource(R.drawable.btn_movement_normal_l);
				mAlbum.setBackgroundResource(R.drawable.btn_photo_disable_l);
				mVideos.setBackgroundResource(R.drawable.btn_playback_disable_);
				mSetting.setBackgroundResource(R.drawable.btn_setting_disable_l);
			} else {
				mLockImg.setBackgroundResource(R.drawable.btn_movement_normal);
				mAlbum.setBackgroundResource(R.drawable.btn_photo_disable);
				mVideos.setBackgroundResource(R.drawable.btn_playback_disable);
				mSetting.setBackgroundResource(R.drawable.btn_setting_disable);
			}
			mAlbum.setEnabled(false);
			mVideos.setEnabled(false);
			mSetting.setEnabled(false);
		} else {
			// 解锁显示可操作的图标
			if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mLockImg.setBackgroundResource(R.drawable.btn_movement_pressed_l);
				mAlbum.setBackgroundResource(R.drawable.photo_select_l);
				mVideos.setBackgroundResource(R.drawable.playback_select_l);
				mSetting.setBackgroundResource(R.drawable.setting_select_l);
			} else {
				mLockImg.setBackgroundResource(R.drawable.btn_movement_pressed);
				mAlbum.setBackgroundResource(R.drawable.photo_select);
				mVideos.setBackgroundResource(R.drawable.playback_select);
				mSetting.setBackgroundResource(R.drawable.setting_select);
			}
			mAlbum.setEnabled(true);
			mVideos.setEnabled(true);
			mSetting.setEnabled(true);
		}
		
	}
	
	/**
	 * The warning icon is hidden when Wi-Fi is connected and shown when it is not.
	 */
	@Override
	public void onWifiConnected(boolean isWifiConnected) {
		mWifiImg.setVisibility((isWifiConnected ? View.INVISIBLE : View.VISIBLE));
	}
	
	/**
	 * Turns each battery broadcast into a whole-number percentage.
	 */
	private class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int current = intent.getExtras().getInt("level");// 获得当前电量
			int total = intent.getExtras().getInt("scale");// 获得总电量
			// Multiplying before dividing keeps integer precision: level 45 with scale 100 gives
			// 45, and level 3 with scale 5 gives 300 / 5 = 60.
			int precent = current * 100 / total;
			mEleText.setText(precent + "%");
		}
	}
	
	/**
	 * Single taps on the video are received but have no effect.
	 */
	@Override
	public void onSingleTap() {
	}
}
