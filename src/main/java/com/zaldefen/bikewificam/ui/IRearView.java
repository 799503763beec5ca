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
     * True while the screen is paused, so frames can be skipped.
     */
    boolean getIsPause();

    void hasHose(boolean hashose);

    /**
     * time is the recording time text shown when recording starts.
     */
    void showRecordView(boolean isRecord, boolean hasSdCard, String time);

    void updateRecordTime(String displayStr);

    void showCaptureFinishView(String picId);

    void changeConnectState(boolean isConnect);

    /**
     * 检查同步时间是否有误
     */
    void checkDateErrorInfo(String dateErrorInfo);
}
