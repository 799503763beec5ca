package com.zaldefen.bikewificam.model.medialist;

import com.zaldefen.bikewificam.domain.MediaInfo;

import java.util.List;

/**
 * 类描述：媒体文件数据获取model
 */
public interface MediaListModel {

    /**
     * 读取图片列表，结果回调给listener
     */
    void getPicDataList(OnGetMediaDataListener listener);

    /**
     * 读取录像列表，结果回调给listener
     */
    void getVideoDataList(OnGetMediaDataListener listener);

    /**
     * 删除文件，完成后回调listener
     */
    void deleteFiles(List<MediaInfo> mediaInfoList, OnDeleteFilesListener listener);
}
