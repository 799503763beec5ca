/*
 * Builds storage directories and file paths on external storage, creating each directory on
 * demand. Two layouts exist: DCIM/record and DCIM/image from the no-argument getters, and
 * RearviewMirror/<dirName>/ with Video, Pic, Download or Cache below it from the getters that take
 * a name. Each getter builds the path only when the storage state is MEDIA_MOUNTED, then creates
 * the directory if it is absent. The path helpers add a file name to one of these directories,
 * e.g. getRecordPath("a", "cam1") gives .../RearviewMirror/a/Video/cam1_<millis>.mp4.
 */
package com.zaldefen.bikewificam.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    /**
     * Folder names joined under the external storage root; MainDir is the top level and the other
     * four sit under each dirName.
     */
    private static final String MainDir = "RearviewMirror";
    private static final String DownloadDir = "Download";
    private static final String CacheDir = "Cache";
    private static final String SnapshotDir = "Pic";
    private static final String VideoDir = "Video";

    /**
     * Returns the path as a String, unlike the overload taking a dirName, which returns a File
     * under RearviewMirror.
     */
    public static String getRecordDir() {
        String dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "record";
        }
        File file = new File(dir);
        // mkdirs creates any missing parent folders too; its boolean result is not used.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return dir;
    }

    public static String getPicDir() {
        String dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "image";
        }
        File file = new File(dir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * Same checks as the no-argument getRecordDir, but the folder is
     * RearviewMirror/<dirName>/Video and a File is returned.
     */
    public static File getRecordDir(String dirName) {
        String dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MainDir + File.separator + dirName + File.separator + VideoDir;
        }
        File file = new File(dir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }

    public static String getRecordPath(String dirName, String did) {
        File dir = getRecordDir(dirName);
        String recDirStr = dir.getAbsolutePath();
        // The name joins did with the current time in milliseconds, so two calls for the same did
        // in one millisecond give the same path.
        return recDirStr + File.separator + did + "_" + System.currentTimeMillis() + ".mp4";
    }

    public static String getSnapshotPath(String dirName, String did) {
        // Uses the Pic folder for dirName, so snapshots and recordings of one dirName sit in
        // sibling folders.
        File dir = getPicDir(dirName);
        String picDirStr = dir.getAbsolutePath();
        return picDirStr + File.separator + did + "_" + System.currentTimeMillis() + ".jpg";
    }

    public static File getPicDir(String dirName) {
        String dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MainDir + File.separator + dirName + File.separator + SnapshotDir;
        }
        File file = new File(dir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }


    public static File getDownloadDir(String dirName) {
        String dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MainDir + File.separator + dirName + File.separator + DownloadDir;
        }
        File file = new File(dir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getCacheDir(String dirName) {
        String dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MainDir + File.separator + dirName + File.separator + CacheDir;
        }
        File file = new File(dir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * The name has no timestamp, so each call for the same dirName and did gives the same path and
     * a new file replaces the earlier one.
     */
    public static String getDeviceSanpshot(String dirName, String did) {
        File dir = getCacheDir(dirName);
        String cacheDirStr = dir.getAbsolutePath();
        return cacheDirStr + File.separator + did + ".jpg";
    }

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    /**
     * Returns false when nothing exists at the path or when File.delete fails, which includes a
     * directory that is not empty.
     */
    public static boolean deleteFile(File path) {
        if (path.exists()) {
            return path.delete();
        } else {
            return false;
        }

    }
}
