package com.zaldefen.bikewificam.ui.media.pic;

import com.zaldefen.bikewificam.domain.MediaInfo;

import java.util.List;

/**
 * 图片显示界面
 */
public interface IPicShowView {

    /**
     * selected is the index of the picture to show first.
     */
    void setMediaInfoList(List<MediaInfo> mediaInfoList, int selected);

    /**
     * Called with the picture now selected from the list given to setMediaInfoList.
     */
    void showMediaInfoSelectedView(MediaInfo mediaInfo);

    void deleteFile();
}
