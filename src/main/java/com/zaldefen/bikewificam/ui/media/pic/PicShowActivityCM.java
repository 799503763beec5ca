/*
 * Picture browser that, after the base orientation handling, also hides the status bar when the
 * orientation is portrait.
 */
package com.zaldefen.bikewificam.ui.media.pic;

import android.content.res.Configuration;

public class PicShowActivityCM extends PicShowActivity{

    @Override
    protected void handleVideoViewParams(int orientation) {
        super.handleVideoViewParams(orientation);
        if(orientation== Configuration.ORIENTATION_PORTRAIT){
            setStatusBarHide(true);
        }
    }
}
