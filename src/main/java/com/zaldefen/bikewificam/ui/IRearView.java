package com.zaldefen.bikewificam.ui;

public interface IRearView {
    void modifySuccess();

    void modifyFailed();

    void showLanDeviceUnSearchedView();

    void showLanDeviceSearchedView();

    /**
     * Receives one decoded frame with its pixel size for display.
     */
    void pushVideoData(byte[] data, int width, int height);


    /**
     * True while the screen is paused, so the camera's own buttons are ignored.
     */
    boolean getIsPause();

    void hasHose(boolean hashose);

    /**
     * videoPath is the recording's file; isSuccess is false for a recording that kept nothing.
     */
    void showRecordView(boolean isRecord, boolean isSuccess, String videoPath);

    void updateRecordTime(String displayStr);

    void showCaptureFinishView(String picPath);

    void changeConnectState(boolean isConnect);

    /**
     * 检查同步时间是否有误
     */
    void checkDateErrorInfo(String dateErrorInfo);
}
