/*
 * Splits an int into bytes, lowest first, by shifting and casting.
 */
package com.zaldefen.bikewificam.util;

/**
 * 数据包字节转换
 */
public class Packet {

    /**
     * int转4字节数组，低位在前（小端）
     */
    public static byte[] intToByteArray_Little(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) value;
        // Example: 0x12345678 yields 0x78, 0x56, 0x34, 0x12.
        bytes[1] = (byte) (value >>> 8);
        bytes[2] = (byte) (value >>> 16);
        bytes[3] = (byte) (value >>> 24);
        return bytes;
    }
}
