/*
 * Loads picture or video entries from their folders and deletes chosen files, each time on a new
 * background thread. Results go back through the main-looper handler, so listeners are called on
 * the UI thread. getMediaInfos does the folder scan for both list calls: it filters by extension,
 * fills one MediaInfo per file and sorts the list newest first.
 */
package com.zaldefen.bikewificam.model.medialist;

import android.os.Handler;
import android.os.Looper;

import com.zaldefen.bikewificam.domain.MediaInfo;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.bikewificam.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类描述：媒体文件数据获取model实现类
 */
public class MediaListModelImpl implements MediaListModel {

    /**
     * Bound to the main looper, so every listener call posted through it runs on the UI thread,
     * whichever thread did the work.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void getPicDataList(final OnGetMediaDataListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String picDir = FileUtils.getPicDir();
                // false selects the .jpg filter and TYPE_PIC entries.
                final List<MediaInfo> mediaInfos = getMediaInfos(picDir, false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetMediaData(mediaInfos);
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void getVideoDataList(final OnGetMediaDataListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String recordDir = FileUtils.getRecordDir();
                // true selects the .avi filter; video entries take recTime from SharedPreferences
                // instead of a file timestamp.
                final List<MediaInfo> mediaInfos = getMediaInfos(recordDir, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetMediaData(mediaInfos);
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void deleteFiles(final List<MediaInfo> mediaInfoList, final OnDeleteFilesListener listener) {
       Thread thread=new Thread(new Runnable() {
           @Override
           public void run() {
            // A null list skips the loop, yet onDeleteFinished is still posted. The path is
            // rebuilt from the type's folder plus fileName, so entries must carry a bare file
            // name; types other than TYPE_PIC and TYPE_VIDEO are skipped.
            for (int i=0;mediaInfoList!=null&&i<mediaInfoList.size();i++){
                MediaInfo mediaInfo=mediaInfoList.get(i);
                if (mediaInfo.type==MediaInfo.TYPE_PIC){
                    String dir=FileUtils.getPicDir()+ File.separator+mediaInfo.fileName;
                    File file=new File(dir);
                    // Directories and missing paths are left alone; the result of delete is
                    // ignored, so a failed delete is not reported.
                    if (file.isFile()&&file.exists()){
                        file.delete();
                    }
                }else if (mediaInfo.type==MediaInfo.TYPE_VIDEO){
                    String dir=FileUtils.getRecordDir()+ File.separator+mediaInfo.fileName;
                    File file=new File(dir);
                    if (file.isFile()&&file.exists()){
                        file.delete();
                    }
                }
            }

               // Posted once, after the whole loop, so the listener fires a single time per call.
               handler.post(new Runnable() {
                   @Override
                   public void run() {
                       listener.onDeleteFinished();
                   }
               });
           }
       });
       thread.start();
    }


    /***
     * 从文件夹读取文件信息
     * @param rootPath 根路径
     * @param isVideo 是不是视频
     * @return 排序后的媒体信息列表
     */
    private List<MediaInfo> getMediaInfos(String rootPath, final boolean isVideo) {
        List<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();

        File rootFile = new File(rootPath);
        // listFiles returns null when rootPath is not a readable directory; the loop below then
        // adds nothing and an empty list comes back.
        File[] files = rootFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // A substring test, not a suffix test: a name such as clip.avi.tmp also passes the
                // video filter.
                return (pathname.getName().contains(".jpg")&&!isVideo)||(pathname.getName().contains(".avi")&&isVideo);
            }
        });

        for (int i = 0; files != null && i < files.length; i++) {
            File file = files[i];
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.fileName = file.getName();
            mediaInfo.type = isVideo?MediaInfo.TYPE_VIDEO:MediaInfo.TYPE_PIC;
            if (mediaInfo.type==MediaInfo.TYPE_VIDEO){
                // The key is the full record path, built the same way as the recordPath in
                // RearViewPresenter; a missing key yields an empty string.
                mediaInfo.recTime= SharedPreferencesUtil.getString(FileUtils.getRecordDir() + File.separator + mediaInfo.fileName,"");
            }else {
                mediaInfo.lastModifyTime = file.lastModified();
            }
            mediaInfoList.add(mediaInfo);
        }
        // Orders by MediaInfo.compareTo, newest lastModifyTime first; video entries keep
        // lastModifyTime 0, so they all compare equal and keep the listing order, since
        // Collections.sort is stable.
        Collections.sort(mediaInfoList);
        return mediaInfoList;
    }

}
