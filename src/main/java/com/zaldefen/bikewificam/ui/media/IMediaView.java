package com.zaldefen.bikewificam.ui.media;

import com.zaldefen.bikewificam.domain.MediaInfo;

import java.util.List;

/**
 * 媒体列表界面
 */
public interface IMediaView {

    /**
     * title is the string resource of the list's title (pictures or videos).
     */
    void setCommonDataView(int title);

    void setMediaListView(List<MediaInfo> mediaInfoList);

    /**
     * msg is the text shown for an empty media list.
     */
    void setMediaListEmptyView(String msg);
}
