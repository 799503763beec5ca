package com.zaldefen.bikewificam.views;

import android.content.Context;
import android.view.View;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Zoomable picture page (PhotoView). Zoom is off until enable(). Once PhotoView has a picture it
 * takes every touch for its gestures, so a plain tap never becomes a click; its view-tap callback
 * hands the tap to the click listener instead.
 */
public class MyPhotoView extends PhotoView {

    private OnClickListener mClickListener;

    public MyPhotoView(Context context) {
        super(context);
        // Zoom stays off until a caller calls enable.
        setZoomable(false);
        setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // With no click listener set, taps are ignored.
                if (mClickListener != null) {
                    mClickListener.onClick(MyPhotoView.this);
                }
            }
        });
    }

    /**
     * 开启缩放
     */
    public void enable() {
        setZoomable(true);
    }

    /**
     * Kept for taps PhotoView hands on (with a picture) and set on the view for taps it does not
     * take (no picture yet).
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // Stored here so the view-tap callback calls this same listener. A null listener clears
        // both paths.
        mClickListener = l;
    }
}
