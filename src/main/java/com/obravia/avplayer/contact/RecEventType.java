/*
 * Lists the recording and record-playback events that the native layer reports, each tied to an
 * int code from 0 to 8 that getType maps back to a constant.
 */
package com.obravia.avplayer.contact;

public enum RecEventType {
    AVRecOpenSuccess(0), AVRecOpenErr(1), AVRecRetTime(2), AVRecTimeEnd(3),
    AVRetPlayRecTotalTime(4), AVRetPlayRecTime(5), AVRetPlayRecFinish(6), AVRetPlayRecSeekCapture(7),
    AVRetPlayRecRecordFinish(8),
    ;

    /**
     * The event code used by the native side.
     */
    private int value;

    RecEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Known codes 0 to 8 map to their constant, and for example 8 yields AVRetPlayRecRecordFinish,
     * while any other value returns null, which nativeRecCallBack hands to recCallBack unchanged.
     */
    public static RecEventType getType(int val) {
        RecEventType type = null;
        switch (val) {
            case 0:
                type = RecEventType.AVRecOpenSuccess;
                break;
            case 1:
                type = RecEventType.AVRecOpenErr;
                break;
            case 2:
                type = RecEventType.AVRecRetTime;
                break;
            case 3:
                type = RecEventType.AVRecTimeEnd;
                break;
            case 4:
                type = RecEventType.AVRetPlayRecTotalTime;
                break;
            case 5:
                type = RecEventType.AVRetPlayRecTime;
                break;
            case 6:
                type = RecEventType.AVRetPlayRecFinish;
                break;
            case 7:
                type = RecEventType.AVRetPlayRecSeekCapture;
                break;
            case 8:
                type = RecEventType.AVRetPlayRecRecordFinish;
            default:
                break;
        }
        return type;
    }
}
