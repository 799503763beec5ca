package com.zaldefen.bikewificam.ui.media.video;

/**
 * 视频播放界面
 */
public interface IVideoPlayView {
}
