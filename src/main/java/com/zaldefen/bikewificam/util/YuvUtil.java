/*
 * Reorders planar YUV 4:2:0 frames into flipped or rotated copies: a luma plane of width*height
 * bytes followed by two chroma planes, each a quarter of that size. Each method allocates a new
 * array of data.length and copies the luma plane, then the two chroma planes in their input order
 * using the same mapping scaled to width/2 by height/2. The input is never written. It must hold
 * at least width*height*3/2 bytes, and any output bytes past that stay zero.
 */
package com.zaldefen.bikewificam.util;

public class YuvUtil {
    /***
     * 上下翻转 YUV420 数据
     */
    public static byte[] reverseDataRear(byte[] data, int width, int height) {
        byte[] newData = new byte[data.length];
        // i only moves forward, so the planes are written one after another in the output array.
        int i = 0, j = 0; //番转后数组索引  行索引
        // Each chroma plane is width/2 x height/2, e.g. 640x480 gives a 307200-byte Y plane and
        // 76800 bytes per chroma plane.
        int wUV = width / 2;
        int hUV = height / 2;
        //y
        for (j = height - 1; j >= 0; j--) {
            for (int col = 0; col < width; col++) {
                // Rows are read from bottom to top and each row is kept left to right, e.g. a 4x2
                // luma plane comes out as input indices 4,5,6,7,0,1,2,3.
                newData[i++] = data[j * width + col];
            }
        }
        //v
        int vStart = width * height;
        // The second plane starts right after the luma plane and uses the half width and half
        // height.
        for (j = hUV - 1; j >= 0; j--) {
            for (int col = 0; col < wUV; col++) {
                newData[i++] = data[j * wUV + col + vStart];
            }
        }
        //u
        int uStart = width * height + (width * height / 4);
        for (j = hUV - 1; j >= 0; j--) {
            for (int col = 0; col < wUV; col++) {
                newData[i++] = data[j * wUV + col + uStart];
            }
        }

        return newData;
    }

    /***
     * 旋转180 YUV420 数据
     */
    public static byte[] reverseData180(byte[] data, int width, int height) {
        // Reverses both the row order and the order within each row, so a 4x2 luma plane comes out
        // as input indices 7,6,5,4,3,2,1,0.
        byte[] newData = new byte[data.length];
        int i = 0, j = 0; //番转后数组索引  行索引
        int wUV = width / 2;
        int hUV = height / 2;
        //y
        for (j = height - 1; j >= 0; j--) {
            for (int col = width - 1; col >= 0; col--) {
                newData[i++] = data[j * width + col];
            }
        }
        //v
        int vStart = width * height;
        for (j = hUV - 1; j >= 0; j--) {
            // col runs from wUV down to 1 and the index subtracts 1, which reads the columns wUV-1
            // down to 0.
            for (int col = wUV; col > 0; col--) {
                newData[i++] = data[j * wUV + col + vStart - 1];
            }
        }
        //u
        int uStart = width * height + (width * height / 4);
        for (j = hUV - 1; j >= 0; j--) {
            for (int col = wUV; col > 0; col--) {
                newData[i++] = data[j * wUV + col + uStart - 1];
            }
        }

        return newData;
    }

    /**
     * Each output row holds one input column read top to bottom, starting with the rightmost
     * column, so the caller must treat the output as imageHeight wide and imageWidth tall.
     */
    public static byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[data.length];
        int outIndex = 0;
        int xUV = imageWidth / 2;
        int yUV = imageHeight / 2;

        for (int j = 0; j < imageWidth; ++j) {
            for (int i = 1; i <= imageHeight; ++i) {
                // With i starting at 1, i*imageWidth - j - 1 equals row i-1, column
                // imageWidth-1-j; for a 4x2 frame, j=0 reads indices 3 and 7, then j=1 reads 2 and
                // 6.
                yuv[outIndex++] = data[i * imageWidth - j - 1];
            }
        }
        //v
        int vStart = imageWidth * imageHeight;
        for (int j = 0; j < xUV; ++j) {
            for (int i = 1; i <= yUV; ++i) {
                // The same mapping as the luma loop, applied to the half-size plane.
                yuv[outIndex++] = data[xUV * i - j + vStart - 1];
            }
        }
        //u
        int uStart = imageWidth * imageHeight + imageWidth * imageHeight / 4;
        for (int p = 0; p < imageWidth / 2; ++p) {
            for (int k = 1; k <= imageHeight / 2; ++k) {
                // The same mapping, with the half width written as k*imageWidth/2.
                yuv[outIndex++] = data[k * imageWidth / 2 - p + uStart - 1];
            }
        }

        return yuv;
    }

    /**
     * Each output row holds one input column read top to bottom, with j counting down from
     * imageWidth, so the output is imageHeight wide and imageWidth tall.
     */
    public static byte[] rotateYUV420Degree270(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[data.length];
        int outIndex = 0;
        int xUV = imageWidth / 2;
        int yUV = imageHeight / 2;
        for (int j = imageWidth; j > 0; --j) {
            for (int i = 0; i < imageHeight; ++i) {
                // imageWidth*i + j - 1 is row i, column j-1; for a 4x2 frame, j=4 reads indices 3
                // and 7, then j=3 reads 2 and 6.
                yuv[outIndex++] = data[imageWidth * i + j - 1];
            }
        }
        int vStart = imageWidth * imageHeight;
        for (int j = xUV; j > 0; --j) {
            for (int i = 0; i < yUV; ++i) {
                // The same column-by-column walk over the half-size plane that starts at vStart.
                yuv[outIndex++] = data[xUV * i + j + vStart - 1];
            }
        }
        int uStart = imageWidth * imageHeight + imageWidth * imageHeight / 4;
        for (int j = xUV; j > 0; --j) {
            for (int i = 0; i < yUV; ++i) {
                yuv[outIndex++] = data[xUV * i + j + uStart - 1];
            }
        }
        return yuv;
    }
}
