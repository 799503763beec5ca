/*
 * Base activity that keeps a network broadcast receiver registered from onCreate to onDestroy,
 * tints the status bar, and toggles fullscreen with screen orientation. The inner receiver turns
 * connectivity broadcasts into calls to the overridable onWifiConnected and onWifiSsidChanged
 * hooks, using NetUtil to classify the network. onResume and onConfigurationChanged both pass an
 * orientation to handleVideoViewParams, which shows the status bar in portrait and hides it in
 * landscape. Toast helpers, a connectivity check and a storage permission check are also offered
 * to subclasses.
 */
package com.zaldefen.bikewificam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.util.LogUtil;
import com.zaldefen.bikewificam.util.NetUtil;
import com.zaldefen.bikewificam.util.StatusBarCompat;

/**
 * 这里是Activity的基类
 */
public class BaseActivity extends AppCompatActivity {

    //广播接收者
    private BroadcastReceiver mReceiver;

    //传递多媒体的类型
    protected final String EXTRA_MIDEA_TYPE = "EXTRA_MIDEA_TYPE";

    //传递给视频播放页面视频的名称
    protected final String EXTRA_SELECTED_NAME = "EXTRA_SELECTED_NAME";


    /**
     * Activity创建方法
     * 设置状态栏颜色、注册广播接收者
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered here and unregistered in onDestroy, so it is live exactly
        // between these two callbacks.
        super.onCreate(savedInstanceState);
        //注册网络变化广播
        registerNetBroadCastReceiver();
        //设置状态栏颜色
        SetStatusBarColor();
    }

    @Override
    protected void onResume() {
        // Reapplying the current orientation on every resume keeps the fullscreen state in step
        // even if the orientation changed while the activity was not in front.
        super.onResume();
        //横竖屏切换，处理相应的视频参数
        handleVideoViewParams(getResources().getConfiguration().orientation);
    }

    /**
     * 销毁的方法里面，解除广播接收者
     */
    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so this relies on onCreate having completed its registration.
        super.onDestroy();
        //解除广播接收者
        unregisterNetBroadCastReceiver();
    }

    /**
     * 设置状态栏颜色
     */
    protected void SetStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_007CC3));
    }

    /**
     * 设置状态栏显示
     */
    protected void setStatusBarHide(boolean isHide) {
        if (isHide) {
            // Reads the current window attributes, sets the FLAG_FULLSCREEN bit with OR, and
            // writes them back so the status bar is hidden.
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            //全屏
            getWindow().setAttributes(attr);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            // AND with the inverted flag clears only the fullscreen bit and leaves the other
            // window flags intact.
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            // Also clears FLAG_LAYOUT_NO_LIMITS, which the hide branch never sets.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * 注册监听网络状态变化
     */
    private void registerNetBroadCastReceiver() {
        // Three actions are registered, but onReceive acts only on CONNECTIVITY_ACTION; the two
        // Wi-Fi actions just produce a log line and an SSID read.
        IntentFilter intentFilter = new IntentFilter();
        //监听wifi是开关变化的状态
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        //监听wifi连接状态广播,是否连接了一个有效路由
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        //获取手机总链接状态可用的变化
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The instance is kept in mReceiver so that onDestroy unregisters the same object.
        mReceiver = new NetworkConnectChangedReceiver();
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 取消注册监听网络状态变化
     */
    private void unregisterNetBroadCastReceiver() {
        unregisterReceiver(mReceiver);
    }

    /**
     * This is a hook for subclasses and does nothing by default. It is called only when
     * netWorkState is NETWORK_WIFI.
     */
    public void onWifiSsidChanged(String ssid) {
    }

    /**
     * Hook for subclasses, empty by default; the receiver calls it with true for Wi-Fi and false
     * for mobile or no network.
     */
    public void onWifiConnected(boolean isWifiConnected) {
    }

    /**
     * Inner, non-static class, so it can call the enclosing activity's hooks and use
     * BaseActivity.this as a context.
     */
    class NetworkConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("BaseActivity", "action=" + intent.getAction());
            // The SSID is read on every broadcast but only passed on when netWorkState is
            // NETWORK_WIFI.
            String ssid = NetUtil.getWifiSSID(BaseActivity.this);
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Example: a switch from Wi-Fi to mobile data yields NETWORK_MOBILE, so subclasses
                // get onWifiConnected(false) and no onWifiSsidChanged call.
                int netWorkState = NetUtil.getNetWorkState(context);
                LogUtil.d("BaseActivity", "netWorkState=" + netWorkState);
                // NETWORK_MOBILE and NETWORK_NONE both report false. Any other value sends no
                // callback.
                if (netWorkState == NetUtil.NETWORK_MOBILE) {
                    onWifiConnected(false);
                } else if (netWorkState == NetUtil.NETWORK_WIFI) {
                    onWifiConnected(true);
                    onWifiSsidChanged(ssid);
                } else if (netWorkState == NetUtil.NETWORK_NONE) {
                    onWifiConnected(false);
                }
            }
        }
    }

    /**
     * 判断网络连接
     */
    protected boolean isNetConnected() {
        int netWorkState = NetUtil.getNetWorkState(this);
        // Both mobile and Wi-Fi count as connected here, while onReceive reports Wi-Fi as
        // connected only for NETWORK_WIFI.
        return netWorkState == NetUtil.NETWORK_MOBILE || netWorkState == NetUtil.NETWORK_WIFI;
    }

    /**
     * 显示长时间Toast
     */
    protected void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示短时间Toast
     */
    protected void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检查读写权限
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Read and write are requested together, though only write is checked below.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * 检测是否存在读写权限
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        boolean can = false;
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            // When write is not granted, a request is started and false is returned at once; the
            // user's answer arrives later through the activity's permission result callback with
            // request code 1.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            } else {
                can = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return can;
    }

    /**
     * 横竖屏切换的时候执行
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only when the activity handles configuration changes itself; otherwise the activity
        // is recreated and onResume applies the new orientation.
        super.onConfigurationChanged(newConfig);
        handleVideoViewParams(newConfig.orientation);
    }

    /**
     * 处理横竖屏切换时，视频视图的显示
     */
    protected void handleVideoViewParams(int orientation) {
        // Orientations other than portrait and landscape, such as undefined, leave the status bar
        // as it is.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            setStatusBarHide(false);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            setStatusBarHide(true);
        }
    }

}
