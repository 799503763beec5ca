/*
 * Backs the picture viewer: it loads the full picture list, finds the entry whose name matches the
 * opened file and hands both the entry and its index to the view. Later page changes take the
 * shown entry from the stored list by index.
 */
package com.zaldefen.bikewificam.presenter;

import android.text.TextUtils;

import com.zaldefen.bikewificam.domain.MediaInfo;
import com.zaldefen.bikewificam.model.medialist.MediaListModel;
import com.zaldefen.bikewificam.model.medialist.MediaListModelImpl;
import com.zaldefen.bikewificam.model.medialist.OnGetMediaDataListener;
import com.zaldefen.bikewificam.ui.media.pic.IPicShowView;

import java.util.List;

/**
 * 类描述：图片显示界面的Presenter
 */
public class PicShowPresenter {

    private IPicShowView iPicShowView;
    private MediaListModel mediaListModel;
    private List<MediaInfo> mediaInfos;

    private MediaInfo  seleMediaInfo;
    /**
     * Stays 0 if fileName is not in the list, and seleMediaInfo then keeps its earlier value,
     * which is null on the first load.
     */
    private int selePostion;


    public PicShowPresenter(IPicShowView iPicShowView,String fileName) {
        this.iPicShowView = iPicShowView;
        mediaListModel=new MediaListModelImpl();
        this.getPicMediaInfoList(fileName);
    }

    public void  getPicMediaInfoList(final String fileName){
        mediaListModel.getPicDataList(new OnGetMediaDataListener() {
            @Override
            public void onGetMediaData(List<MediaInfo> mediaInfos) {
                for (int i=0;mediaInfos!=null&&i<mediaInfos.size();i++){
                    MediaInfo mediaInfo=mediaInfos.get(i);
                    if (TextUtils.equals(mediaInfo.fileName,fileName)){
                        seleMediaInfo=mediaInfo;
                        selePostion=i;
                        break;
                    }
                }
                // Stored only when the load returns, so updateItemSelectedInfo must not run before
                // this point or mediaInfos is still null.
                PicShowPresenter.this.mediaInfos=mediaInfos;
                iPicShowView.showMediaInfoSelectedView(seleMediaInfo);
                iPicShowView.setMediaInfoList(mediaInfos,selePostion);
            }
        });
    }

    public void updateItemSelectedInfo(int item){
        seleMediaInfo=mediaInfos.get(item);
        iPicShowView.showMediaInfoSelectedView(seleMediaInfo);
    }

    public void deleteFile(){
    }
}
