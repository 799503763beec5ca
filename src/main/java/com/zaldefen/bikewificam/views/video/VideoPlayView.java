/*
 * Hosts a GL video surface inside a RelativeLayout, feeds it raw frame buffers and turns touches
 * into tap callbacks and a bounded drag. onFinishInflate adds the child layout, finds the
 * GLFrameSurface, sets a GLES 2 context and creates the GlRenderer, so pushVideoFrame only works
 * once inflation has finished. Each pushed byte array is wrapped, not copied, into a ByteBuffer
 * and handed to the renderer. Taps on the surface reach singleTapListener through the listener
 * field, while touches on this layout go through the detector built in init, which also moves the
 * scroll offset.
 */
package com.zaldefen.bikewificam.views.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.util.YuvUtil;
import com.zaldefen.bikewificam.views.gl.GLFrameSurface;
import com.zaldefen.bikewificam.views.gl.GlRenderer;

import java.nio.ByteBuffer;

public class VideoPlayView extends RelativeLayout {

    private View view;

    private GLFrameSurface mSurfaceView;
    private GlRenderer mGlRenderer;
    private GestureDetector detector;
    private OnSingleTapListener singleTapListener;

    long t;

    private boolean reverse;

    /**
     * Given to the surface in onFinishInflate; it reports confirmed single taps but returns the
     * base class's default result.
     */
    GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (singleTapListener != null) {
                singleTapListener.onSingleTap();
            }
            return super.onSingleTapConfirmed(e);
        }
    };

    /**
     * Sizes this view for a FrameLayout parent and centers it; each side is the given size times
     * multiple, truncated, so 640 by 360 at 1.5 gives 960 by 540.
     */
    public void setScaledSize(int w, int h, double multiple) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        lp.width = (int)(w*multiple);
        lp.height =  (int)(h*multiple);
        setLayoutParams(lp);

    }

    public VideoPlayView(Context context) {
        super(context);
        this.init();
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    private void init() {
        detector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }

                return true;

            }


            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {


                // The view's own position sets how far its content may be scrolled each way, so a
                // view at x 0 cannot scroll sideways at all.
                float x = VideoPlayView.this.getX();
                float y = VideoPlayView.this.getY();

                float sX = VideoPlayView.this.getScrollX();
                float sY = VideoPlayView.this.getScrollY();


                // scroll only while the offset stays within the view's position bounds
                if ((-Math.abs(x) <= sX && sX <= Math.abs(x))
                        && (-Math.abs(y) <= sY && sY <= Math.abs(y))) {
                    // Clamp the step so the new offset lands on the bound instead of past it: with
                    // x at 100, scrollX at 90 and distanceX 30, tX is 120, distanceX becomes 10
                    // and scrollX ends at 100; casting to int then drops any fraction.
                    float tX = sX + distanceX;
                    float tY = sY + distanceY;
                    if (tX < -Math.abs(x)) distanceX = -Math.abs(x) - sX;
                    if (tX > Math.abs(x)) distanceX = Math.abs(x) - sX;
                    if (tY < -Math.abs(y)) distanceY = -Math.abs(y) - sY;
                    if (tY > Math.abs(y)) distanceY = Math.abs(y) - sY;

                    VideoPlayView.this.scrollBy((int) distanceX, (int) distanceY);
                }

                if ((e1.getX() < VideoPlayView.this.getWidth() * 0.25) || (e1.getX() > VideoPlayView.this.getWidth() * 0.75f)) {

                    float present = distanceY / (VideoPlayView.this.getHeight() / 2);
                }

                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });

    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        this.singleTapListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflated with no root, so the layout's own root parameters are dropped and match_parent
        // is given explicitly in addView.
        view = View.inflate(this.getContext(), R.layout.layout_device_play, null);

        this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mSurfaceView = (GLFrameSurface) findViewById(R.id.gl_frame_surface);

        // Setup the context
        mSurfaceView.setEGLContextClientVersion(2);

        // Created only here; pushVideoFrame uses this field directly and so needs inflation to
        // have finished.
        mGlRenderer = new GlRenderer(mSurfaceView);
        mSurfaceView.setRenderer(mGlRenderer);

        mSurfaceView.setEnableZoom(true);

        mSurfaceView.setOnGestureListener(listener);
    }


    /**
     * Wraps the frame, after a 90-degree YUV rotation when reverse is true, and passes it to the
     * renderer with the caller's width and height.
     */
    public void pushVideoFrame(byte[] buffer, int width, int height) {
        if(reverse){
            Log.e("reserve", "reserve"+reverse);
            buffer = YuvUtil.rotateYUV420Degree90(buffer, width, height);
        }

        ByteBuffer src = ByteBuffer.wrap(buffer);

        mGlRenderer.update(src, width, height);

    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // A gesture the detector takes is consumed, so the moves after the down reach it too.
        if (detector.onTouchEvent(event)) {

            return true;
        }

        return super.onTouchEvent(event);
    }
}
