/*
 * Lists the decode and status kinds exchanged with the native player, each tied to a fixed int
 * code that getValue returns and getType maps back. Codes 0 to 12 run in sequence, and
 * TF_CACHE_BUF_FULL uses 100.
 */
package com.obravia.avplayer.contact;

public enum DecType {
    // 视频显示类型
    YUV420(0), RGB_32(1), RGB_24(2), RGB_16(3),
    // 音频
    AUDIO(4),
    // sd卡使用
    TF_CAPTURE_FINISH(5), TF_RECORD_FINISH(6), TF_PLAYBACK_FINISH(7), TF_CACHE_BUF_IDLE(8), TF_CACHE_BUF_FULL(100),
    REC_START_PLAY(9), REC_LOADING(10), REC_LOAD_SUCCESS(11),
    VIDEO_CUT_YUV(12),
    ;

    /**
     * The numeric code that is sent to and received from the native layer.
     */
    private int value;

    private DecType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Maps each known code by an explicit switch, so the result does not depend on declaration
     * order: 100 returns TF_CACHE_BUF_FULL, and an unknown code such as 13 returns null, which
     * nativeDecCallBack passes on to listeners.
     */
    public static DecType getType(int value) {
        DecType caseType = null;
        switch (value) {
            case 0:
                caseType = DecType.YUV420;
                break;
            case 1:
                caseType = DecType.RGB_32;
                break;
            case 2:
                caseType = DecType.RGB_24;
                break;
            case 3:
                caseType = DecType.RGB_16;
                break;
            case 4:
                caseType = DecType.AUDIO;
                break;
            case 5:
                caseType = DecType.TF_CAPTURE_FINISH;
                break;
            case 6:
                caseType = DecType.TF_RECORD_FINISH;
                break;
            case 7:
                caseType = DecType.TF_PLAYBACK_FINISH;
                break;
            case 8:
                caseType = DecType.TF_CACHE_BUF_IDLE;
                break;
            case 9:
                caseType = DecType.REC_START_PLAY;
                break;
            case 10:
                caseType = DecType.REC_LOADING;
                break;
            case 11:
                caseType = DecType.REC_LOAD_SUCCESS;
                break;
            case 12:
                caseType = DecType.VIDEO_CUT_YUV;
                break;
            case 100:
                caseType = DecType.TF_CACHE_BUF_FULL;
                break;
            default:
                break;
        }
        return caseType;
    }
}
