/*
 * Reads the installed app's own version name through the package manager.
 */
package com.zaldefen.bikewificam.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本信息
 */
public class APKVersionCodeUtils {

    /**
     * 当前应用的版本名称（versionName），读取失败时返回""
     */
    public static String getVerName(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // A package may declare no versionName, which comes back as null; callers get "" for
            // it, as for a failed lookup.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
