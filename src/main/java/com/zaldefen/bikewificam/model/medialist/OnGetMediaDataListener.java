/*
 * Callback to which MediaListModel's picture and video list reads hand their results.
 */
package com.zaldefen.bikewificam.model.medialist;

import com.zaldefen.bikewificam.domain.MediaInfo;

import java.util.List;

/**
 * 媒体列表读取完成的回调
 */
public interface OnGetMediaDataListener {
    void onGetMediaData(List<MediaInfo> mediaInfoList);
}
