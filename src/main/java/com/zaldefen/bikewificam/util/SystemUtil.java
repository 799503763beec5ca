package com.zaldefen.bikewificam.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 手机系统判断
 */
public class SystemUtil {
    //华为
    public static final String SYS_EMUI = "sys_emui";
    //小米
    public static final String SYS_MIUI = "sys_miui";
    //其他
    public static final String SYS_OTHER = "sys_other";

    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    /**
     * Names the phone's system from its system properties (the EMUI or MIUI version), falling
     * back on the manufacturer when those cannot be read.
     */
    public static String getSystem() {
        // Properties are checked before the manufacturer because they identify the system
        // directly.
        if (!TextUtils.isEmpty(getProperty(KEY_EMUI_VERSION))) {
            return SYS_EMUI;
        }
        if (!TextUtils.isEmpty(getProperty(KEY_MIUI_VERSION_NAME))) {
            return SYS_MIUI;
        }
        // Reached only when neither property could be read or both were empty. Names are compared
        // ignoring case.
        String manufacturer = Build.MANUFACTURER;
        if ("HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer)) {
            return SYS_EMUI;
        }
        if ("Xiaomi".equalsIgnoreCase(manufacturer)) {
            return SYS_MIUI;
        }
        return SYS_OTHER;
    }

    public static boolean isMIUI() {
        return SYS_MIUI.equals(getSystem());
    }

    /**
     * android.os.SystemProperties is not in the public SDK, so it is reached by reflection; null
     * when it cannot be read.
     */
    private static String getProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            // get is static, so invoke takes null as its receiver.
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
