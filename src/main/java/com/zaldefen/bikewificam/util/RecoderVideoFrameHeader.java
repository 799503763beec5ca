/*
 * Builds a 32-byte header for one recorded frame. Each field is written as four bytes taken from
 * Packet.intToByteArray_Little, at offsets 0, 4, 8, 12, 16 and 28, so bytes 20 to 27 stay zero.
 */
package com.zaldefen.bikewificam.util;

import android.util.Log;

public class RecoderVideoFrameHeader {
    public static byte[] parse(int fps, int dataLen, boolean isVideo, boolean isKeyFrame, int timeStamp) {
        // Every call logs its arguments at error level under the tag VIDEO_PARSE.
        Log.e("VIDEO_PARSE", "fps_smapleRate=" + fps + ",dataLen=" + dataLen + ",isVideo=" + isVideo + ",isKeyFrame=" + isKeyFrame + ",timeStamp=" + timeStamp);
        byte[] header = new byte[32];
        // The package head field is always written as 0.
        int packageHead = 0;
        System.arraycopy(Packet.intToByteArray_Little(packageHead), 0, header, 0, 4);//0～3数据包头
        // A key frame is written as type 1 and any other frame as type 2; the frame format field
        // after it is always 15.
        System.arraycopy(Packet.intToByteArray_Little(isKeyFrame ? 1 : 2), 0, header, 4, 4);//4～7帧类型
        System.arraycopy(Packet.intToByteArray_Little(15), 0, header, 8, 4);//8~11帧格式
        System.arraycopy(Packet.intToByteArray_Little(fps), 0, header, 12, 4);//12~15帧频
        System.arraycopy(Packet.intToByteArray_Little(timeStamp), 0, header, 16, 4);  //16~19时间戳
        // dataLen goes last, in bytes 28 to 31, and timeStamp is passed through unchanged.
        System.arraycopy(Packet.intToByteArray_Little(dataLen), 0, header, 28, 4);        //28~31长度
        return header;
    }

}
