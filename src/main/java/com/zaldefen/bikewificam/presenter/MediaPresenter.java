/*
 * Connects a media list screen to MediaListModelImpl for one media kind that is fixed at
 * construction. The constructor sets the screen title, refreshMediaList asks the model for that
 * kind's list, and the model calls onGetMediaData back on the main thread. Deletion uses the same
 * path: once the files are gone, the list is loaded again.
 */
package com.zaldefen.bikewificam.presenter;

import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.domain.MediaInfo;
import com.zaldefen.bikewificam.model.medialist.MediaListModel;
import com.zaldefen.bikewificam.model.medialist.MediaListModelImpl;
import com.zaldefen.bikewificam.model.medialist.OnDeleteFilesListener;
import com.zaldefen.bikewificam.model.medialist.OnGetMediaDataListener;
import com.zaldefen.bikewificam.ui.media.IMediaView;

import java.util.List;

/**
 * 类描述：媒体文件列表 Presenter
 */
public class MediaPresenter implements OnGetMediaDataListener{

    //图片类型
    public final static int TYPE_PIC =100;
    //视频类型
    public final static int TYPE_VIDEO =101;

    private IMediaView iMediaView;
    private MediaListModel mediaListModel;

    /**
     * Set once in the constructor; a value other than 100 or 101 leaves the title unset and makes
     * refreshMediaList do nothing.
     */
    private int type;

    public MediaPresenter(IMediaView iMediaView, int type) {
        this.iMediaView = iMediaView;
        this.type = type;
        mediaListModel = new MediaListModelImpl();
        initData();
    }

    private void initData() {
        if (type == TYPE_PIC) {
            iMediaView.setCommonDataView(R.string.pic);
        } else if (type == TYPE_VIDEO) {
            iMediaView.setCommonDataView(R.string.video);
        }
    }

    public void refreshMediaList(){
       if (type ==TYPE_PIC){
           mediaListModel.getPicDataList(this);
       }else if (type ==TYPE_VIDEO){
           mediaListModel.getVideoDataList(this);
       }
    }

    @Override
    public void onGetMediaData(List<MediaInfo> mediaInfoList) {
       // A null or empty list shows the empty view, with an empty message string.
       if (mediaInfoList!=null&&mediaInfoList.size()!=0){
           iMediaView.setMediaListView(mediaInfoList);
       }else {
           iMediaView.setMediaListEmptyView("");
       }
    }

    public void handleDeleteFile(List<MediaInfo> mediaInfoList){
        mediaListModel.deleteFiles(mediaInfoList, new OnDeleteFilesListener() {
            @Override
            public void onDeleteFinished() {
                // Reloads after deletion so the view drops the removed entries.
                refreshMediaList();
            }
        });
    }

}
