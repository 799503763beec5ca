/*
 * Application class that loads the three native libraries when the class is first loaded. On
 * creation it stores itself as the static instance, sets up a LanDevice with a fixed IP and ID,
 * and installs the crash handler.
 */
package com.zaldefen.bikewificam;

import android.app.Application;

import com.zaldefen.bikewificam.util.CrashHandler;
import com.zaldefen.lan.LanDevice;

public class MirrorApp extends Application {
    private static MirrorApp app;
    public boolean isConnection;
    public LanDevice lanDevice;

    static {
        System.loadLibrary("AVPlayer");
        System.loadLibrary("avplayercodec");
        System.loadLibrary("LanSDK");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;

        lanDevice = new LanDevice();
        lanDevice.szDeviceIP = "192.168.99.1";
        lanDevice.szDevID = "11";
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    /**
     * Returns null until onCreate has assigned app.
     */
    public static MirrorApp getInstance() {
        return app;
    }
}
