/*
 * Plain record of one media file for the list screens, ordered newest first by lastModifyTime.
 */
package com.zaldefen.bikewificam.domain;

/**
 * 类描述：媒体对象（用于图片和视频界面的界面显示）
 */
public class MediaInfo implements Comparable<MediaInfo>{

    //图片类型
    public final static int TYPE_PIC =100;
    //视频类型
    public final static int TYPE_VIDEO =101;


    public String fileName;

    public int type;

    public long lastModifyTime;

    public boolean isSelected;

    public String recTime;



    @Override
    public int compareTo(MediaInfo o) {
        // Example: this=2000 and o=1000 give diff 1000, so the result is -1 and this sorts before
        // o.
        long diff=(this.lastModifyTime-o.lastModifyTime);

        if (diff>0){
            return -1;
        }else if (diff<0){
            return 1;
        }

        return 0;
    }
}
