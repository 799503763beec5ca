/*
 * Main camera screen: it builds a MainVM around the layout's video view, binds it to the layout,
 * and turns three of the view model's observable booleans into the state of two button groups:
 * capture (photo, video, reverse) and browse (album, playback, setting). create reads mainVM, so
 * setViewModel must have run before it. Each callback writes backgrounds and enabled flags
 * directly, and the last callback to fire decides what a button shows. onDestroy releases the view
 * model, and an orientation change swaps the background image.
 */
package com.zaldefen.bikewificam.ui.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.os.Bundle;
import android.os.Looper;

import com.zaldefen.bikewificam.BaseMvvmActivity;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.databinding.ActivityMainBinding;
import com.zaldefen.bikewificam.util.LogUtil;
import com.zaldefen.bikewificam.viewmodel.MainVM;
import com.zaldefen.bikewificam.views.video.VideoView;

/**
 * 主界面activity
 *
 */
public class MainActivityBase extends BaseMvvmActivity<ActivityMainBinding> implements
        VideoView.OnSingleTapListener {

    /**
     * Created in setViewModel, read by the callbacks registered in create, and released in
     * onDestroy.
     */
    private MainVM mainVM;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * No extras are read; the screen depends on nothing passed in the intent.
     */
    @Override
    protected void getIntentExtras(Intent intent) {

    }

    @Override
    protected void setViewModel() {
        mainVM = new MainVM(this, mBinding.videoView);
        mBinding.setViewmodel(mainVM);
    }

    /**
     * Compares the id of the main looper's thread with the calling thread's id; here it only feeds
     * the log line in the connected callback.
     */
    public boolean isMainThread() {
        long threadId = Looper.getMainLooper().getThread().getId();
        long currentThreadId = Thread.currentThread().getId();
        return threadId == currentThreadId;
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        // onSingleTap is empty, so registering only makes the view report taps to a no-op.
        mBinding.videoView.setOnSingleTapListener(this);
        // Capture buttons start disabled and stay that way until connected first turns true; only
        // the enabled flag is set here, so their backgrounds are whatever the layout gives them.
        mBinding.takePhoto.setEnabled(false);
        mBinding.takeVideo.setEnabled(false);
        mBinding.takeReverse.setEnabled(false);
        // True enables the capture buttons and disables the album, playback and setting buttons;
        // false (the connection dropped) turns both groups back to how the screen starts.
        mainVM.connected.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {

            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                LogUtil.e("zzkong", "onPropertyChanged: "+isMainThread());
                if (((ObservableBoolean) sender).get()) {
                    // Only the photo background change is guarded; if it throws, the exception is
                    // logged and the remaining buttons are still updated.
                    try {
                        mBinding.takePhoto.setBackgroundResource(R.drawable.snapshot_select);
                    }catch (Exception e){
                        LogUtil.e("zzkong", "onPropertyChanged: "+e.toString());
                    }
                    mBinding.takeVideo.setBackgroundResource(R.drawable.record_select);
                    mBinding.takeReverse.setBackgroundResource(R.drawable.mirror_select);
                    mBinding.takePhoto.setEnabled(true);
                    mBinding.takeVideo.setEnabled(true);
                    mBinding.takeReverse.setEnabled(true);

                    mBinding.albumImg.setBackgroundResource(R.drawable.btn_photo_disable);
                    mBinding.videoImg.setBackgroundResource(R.drawable.btn_playback_disable);
                    mBinding.settingImg.setBackgroundResource(R.drawable.btn_setting_disable);
                    mBinding.albumImg.setEnabled(false);
                    mBinding.videoImg.setEnabled(false);
                    mBinding.settingImg.setEnabled(false);
                } else {
                    mBinding.takePhoto.setBackgroundResource(R.drawable.btn_snapshot_disable);
                    mBinding.takeVideo.setBackgroundResource(R.drawable.btn_record_disable);
                    mBinding.takeReverse.setBackgroundResource(R.drawable.btn_mirror_image_disable);
                    mBinding.takePhoto.setEnabled(false);
                    mBinding.takeVideo.setEnabled(false);
                    mBinding.takeReverse.setEnabled(false);

                    mBinding.albumImg.setBackgroundResource(R.drawable.photo_select);
                    mBinding.videoImg.setBackgroundResource(R.drawable.playback_select);
                    mBinding.settingImg.setBackgroundResource(R.drawable.setting_select);
                    mBinding.albumImg.setEnabled(true);
                    mBinding.videoImg.setEnabled(true);
                    mBinding.settingImg.setEnabled(true);
                }
            }
        });
        // True greys out and disables the browse buttons. False re-enables them without checking
        // connected, so a lock release while connected makes them usable again alongside the
        // capture buttons.
        mainVM.isLock.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {

            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (((ObservableBoolean) sender).get()) {
                    mBinding.albumImg.setBackgroundResource(R.drawable.btn_photo_disable);
                    mBinding.videoImg.setBackgroundResource(R.drawable.btn_playback_disable);
                    mBinding.settingImg.setBackgroundResource(R.drawable.btn_setting_disable);
                    mBinding.albumImg.setEnabled(false);
                    mBinding.videoImg.setEnabled(false);
                    mBinding.settingImg.setEnabled(false);
                } else {
                    mBinding.albumImg.setBackgroundResource(R.drawable.photo_select);
                    mBinding.videoImg.setBackgroundResource(R.drawable.playback_select);
                    mBinding.settingImg.setBackgroundResource(R.drawable.setting_select);
                    mBinding.albumImg.setEnabled(true);
                    mBinding.videoImg.setEnabled(true);
                    mBinding.settingImg.setEnabled(true);
                }
            }
        });
        // Only the change to false is handled, and it sets only the enabled flags. A browse button
        // disabled earlier keeps its disabled background while becoming clickable; a change to
        // true does nothing.
        mainVM.isRecording.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {

            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (!((ObservableBoolean) sender).get()) {
                    mBinding.albumImg.setEnabled(true);
                    mBinding.videoImg.setEnabled(true);
                    mBinding.settingImg.setEnabled(true);
                }
            }
        });
    }

    /**
     * Taps on the video view are ignored on this screen.
     */
    @Override
    public void onSingleTap() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view model is released after the superclass teardown, so nothing in this class uses
        // it afterwards.
        mainVM.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including undefined, falls through to the portrait
        // image.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mBinding.bgImag.setBackgroundResource(R.drawable.landscape);
        } else {
            mBinding.bgImag.setBackgroundResource(R.drawable.portrait);
        }
    }
}
