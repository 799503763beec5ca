/*
 * Plays video frames on a GL surface inside a RelativeLayout and adds double-tap zoom,
 * quarter-turn rotation and a bounded drag. onFinishInflate builds the surface, a GLES 2 context
 * and a GlRenderer subclass, so pushVideoFrame and the double-tap handlers need inflation to have
 * finished. Both gesture listeners share the scale field, reverse() shares angel and the layout
 * size with pushVideoFrame, and onMeasure supplies the screenHeight that reverse() uses. Each
 * pushed frame applies the current rotation to the surface before the buffer goes to the renderer.
 */
package com.zaldefen.bikewificam.views.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.views.gl.GLFrameSurface;
import com.zaldefen.bikewificam.views.gl.GlRenderer;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class VideoView extends RelativeLayout {

    private View view;

    private GLFrameSurface mSurfaceView;
    private GlRenderer mGlRenderer;
    private GestureDetector detector;
    private int reverse=0;
    /**
     * Zoom level shared by both double-tap handlers; each handler only advances from the values in
     * its own cycle.
     */
    private float scale = 1.0f;
    private OnSingleTapListener singleTapListener;
    private onTouchEventlistener mOnTouchEventlistener;
    private DoubleTapListener mDoubleTapListener;
    long t;

    private Handler mHandler = new Handler(Looper.getMainLooper());
/**
 * Returns the step reverse() last set, 0 to 3, which is the rotation angle divided by 90.
 */
public int getReverse(){
    return reverse;
}

    /**
     * Sizes this view for a FrameLayout parent, centered; each side is the given size times
     * multiple, truncated, so 1080 at 1 stays 1080.
     */
    public void setScaledSize(int w, int h, double multiple) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (w * multiple);
        lp.height = (int) (h * multiple);
        Log.e("myLayout", "width=" + lp.width + ", height=" + lp.height + ", multiple=" + multiple);
        setLayoutParams(lp);

    }

    /**
     * Restores a centered match_parent layout, undoing setScaledSize.
     */
    public void reset(){
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        setLayoutParams(lp);
    }
    public VideoView(Context context) {
        super(context);
        this.init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (singleTapListener != null) {
                singleTapListener.onSingleTap();
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // onDoubleTap is given the down event of the first tap, so the ACTION_DOWN branch is
            // the one that runs.
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Cycles 1, 2, 4 and back to 1, calling transTo(0, 0) on the way back; a value
                    // from the other cycle such as 1.5 matches no branch and is re-applied
                    // unchanged.
                    if (scale == 1.0f) {
                        scale = 2.0f;
                    } else if (scale == 2.0f) {
                        scale = 4.0f;
                    } else if (scale == 4.0f) {
                        scale = 1.0f;
                        mGlRenderer.transTo(0.0f, 0.0f);
                    }
                    mGlRenderer.scaleTo(scale);
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
            }
            return super.onDoubleTap(e);
        }
    };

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
            public boolean onDoubleTap(MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Cycles 1, 1.5, 2 and back to 1; starting from 4, set by the surface
                        // handler, no branch matches and 4 is re-applied.
                        if (scale == 1.0f) {
                            scale = 1.5f;
                        } else if (scale == 1.5f) {
                            scale = 2.0f;
                        } else if (scale == 2.0f) {
                            scale = 1.0f;
                        }
                        mGlRenderer.scaleTo(scale);
                        // Called without a null check, so setDoubleTapListener must have been
                        // called before a double tap reaches this detector.
                        mDoubleTapListener.onDoubleTap();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(final MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {


                float x = VideoView.this.getX();
                float y = VideoView.this.getY();

                float sX = VideoView.this.getScrollX();
                float sY = VideoView.this.getScrollY();


                // scroll only while the offset stays within the view's position bounds
                if ((-Math.abs(x) <= sX && sX <= Math.abs(x))
                        && (-Math.abs(y) <= sY && sY <= Math.abs(y))) {
                    // Clamped step: with y at 50, scrollY at 40 and distanceY -100, tY is -60,
                    // below -50, so distanceY becomes -90 and scrollY ends at -50.
                    float tX = sX + distanceX;
                    float tY = sY + distanceY;
                    if (tX < -Math.abs(x)) distanceX = -Math.abs(x) - sX;
                    if (tX > Math.abs(x)) distanceX = Math.abs(x) - sX;
                    if (tY < -Math.abs(y)) distanceY = -Math.abs(y) - sY;
                    if (tY > Math.abs(y)) distanceY = Math.abs(y) - sY;

                    VideoView.this.scrollBy((int) distanceX, (int) distanceY);
                }
                // Drags that start in the left or right quarter of the width also report a
                // vertical fraction, distanceY over half the height, so a 50 pixel step on a 1000
                // pixel view gives 0.1.
                if ((e1.getX() < VideoView.this.getWidth() * 0.25) || (e1.getX() > VideoView.this.getWidth() * 0.75f)) {

                    float present = distanceY / (VideoView.this.getHeight() / 2);

                    onBrightnessSlide(present);
                }

                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });

    }

    int screenWidth = -1, screenHeight = -1;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Both start at -1 and are recorded on every measure, including after reverse() squares
        // the view, so screenHeight follows the current layout.
        screenWidth = getMeasuredWidth();
        screenHeight = getMeasuredHeight();
        Log.d("wh>>>>",   "screenWidth="+screenWidth+", screenHeight"+screenHeight);

    }
    private void onBrightnessSlide(float percent) {
        getContext();
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        this.singleTapListener = listener;
    }

    public void setDoubleTapListener(DoubleTapListener listener) {
        mDoubleTapListener = listener;
    }

    public void setOnTouchEventlistener(onTouchEventlistener onTouchEventlistener) {
        this.mOnTouchEventlistener = onTouchEventlistener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        view = View.inflate(this.getContext(), R.layout.layout_device_play, null);

        this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mSurfaceView = (GLFrameSurface) findViewById(R.id.gl_frame_surface);

        // Setup the context
        mSurfaceView.setEGLContextClientVersion(2);

        // Subclassed only to set isShowData again whenever the GL surface changes size.
        mGlRenderer = new GlRenderer(mSurfaceView) {
            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                super.onSurfaceChanged(gl, width, height);
                isShowData = true;
            }
        };
        mSurfaceView.setRenderer(mGlRenderer);

        // The zoom cap of 4 matches the largest step of the surface double-tap cycle.
        mSurfaceView.setEnableZoom(true).setMaxZoom(4.0f);

        mSurfaceView.setOnGestureListener(listener);
    }

    public GLFrameSurface getSurfaceView() {
        return this.mSurfaceView;
    }

    public GlRenderer getGlRenderer() {
        return this.mGlRenderer;
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public interface DoubleTapListener {
        void onDoubleTap();
    }

    public interface onTouchEventlistener {
        boolean onTouch(MotionEvent event);
    }



    /**
     * Rotation in degrees applied to the surface on every pushed frame; reverse() keeps it at 90
     * times the reverse step.
     */
    float angel = 0;


    // cycles the rotation angle through 0, 90, 180 and 270 degrees
    public void reverse() {
        // Turns of 90 and 270 make the view a square with screenHeight on both sides, for example
        // 1080 by 1080 when measured at 1920 by 1080, while 0 and 180 restore match_parent; before
        // the first measure screenHeight is -1, which as a layout size means MATCH_PARENT.
        if (reverse == 0) {
            reverse = 1;
            angel = 90;
            setScaledSize(screenHeight, screenHeight, 1);
            isRotate= true;
        }else if(reverse ==1){
            reverse =2;
            angel =180;
            reset();
        }else if(reverse ==2){
            angel =270;

            setScaledSize(screenHeight, screenHeight, 1);
            reverse =3;
        }else{
            angel = 0;
            reset();
            reverse =0;
        }
    }


    boolean isShowData =true ;
    boolean isRotate =false;

    /**
     * Synchronized so one frame's rotation and renderer update finish before another frame starts;
     * a null buffer throws at the log line before anything is drawn.
     */
    public synchronized void pushVideoFrame(byte[] buffer, int width, int height) {
        Log.e("pushVideoFrame", "width=" + width + ", height=" + height + ", len=" + buffer.length);

        // Full screen is turned off and the current angle set on each frame, so a reverse() call
        // takes effect on the next push.
        mSurfaceView.setFullScreen(false);
            mSurfaceView.setRotate(angel);
        ByteBuffer src = ByteBuffer.wrap(buffer);

        mGlRenderer.update(src, width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // The detector still sees every event for taps, double taps and drags, but the returned
        // value comes from the parent class in both branches.
        if (detector.onTouchEvent(event)) {

            return super.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }
}
