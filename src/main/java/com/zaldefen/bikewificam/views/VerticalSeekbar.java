/*
 * Draws a fixed-size vertical bar from three bitmap resources: a background at the origin, a top
 * piece offset by 10 and 19 pixels, and a bottom piece near the lower end. The view measures
 * itself to the background bitmap whatever the parent allows. onDraw layers the pieces in a fixed
 * order, because each later step moves the canvas on from where the previous one left it.
 */
package com.zaldefen.bikewificam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zaldefen.bikewificam.R;

public class VerticalSeekbar extends View {
    private Bitmap mTopBmp ;     // 速度上方条
    private Bitmap mBottomBmp ;  //  速度底部条
    private Bitmap mBackBmp ;    //  速度进度条背景

    public VerticalSeekbar(Context context) {
        super(context);
        init(context);
    }

    public VerticalSeekbar(Context context,AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }

    public VerticalSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        init(context);
    }

    /**
     * Each drawable must be a bitmap resource, since it is cast to BitmapDrawable; the bitmaps are
     * loaded once per instance and reused on every draw.
     */
    private void init(Context context){
        mTopBmp = ((BitmapDrawable)getResources().getDrawable(R.drawable.an)).getBitmap();
        mBottomBmp = ((BitmapDrawable)getResources().getDrawable(R.drawable.liang)).getBitmap();
        mBackBmp = ((BitmapDrawable)getResources().getDrawable(R.drawable.hei)).getBitmap();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size computed by super.onMeasure is overwritten by setMeasuredDimension below; the
        // modes read here do not affect the result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(widthMeasureSpec);

        // size always follows the background bitmap
        int width = mBackBmp.getWidth();
        int height = mBackBmp.getHeight();

        setMeasuredDimension(width,height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: drawTop translates the canvas and drawBottom adds its own offset on top,
        // so moving a call changes where later pieces land.
        drawBackground(canvas);
        drawTop(canvas);
        drawSeekbar(canvas);
        drawBottom(canvas);
    }

    private void drawBackground(Canvas canvas){
        // Equal source and destination rectangles draw the bitmap unscaled at the current canvas
        // origin.
        Rect src = new Rect(0,0,mBackBmp.getWidth(),mBackBmp.getHeight());
        Rect dst = new Rect(0,0,mBackBmp.getWidth(),mBackBmp.getHeight());
        canvas.drawBitmap(mBackBmp,src,dst,null);
    }

    private void drawTop(Canvas canvas){
        // This offset stays in effect for drawSeekbar and drawBottom, which run after this.
        canvas.translate(10,19);
        Rect src = new Rect(0,0,mTopBmp.getWidth(),mTopBmp.getHeight());
        Rect dst = new Rect(0,0,mTopBmp.getWidth(),mTopBmp.getHeight());
        canvas.drawBitmap(mTopBmp,src,dst,null);
    }

    private void drawBottom(Canvas canvas){
        // translation is relative to the offset already applied in drawTop
        canvas.translate(0,(mBackBmp.getHeight() - mBottomBmp.getHeight()*2)+9);
        Rect src = new Rect(0,0,mBottomBmp.getWidth(),mBottomBmp.getHeight());
        Rect dst = new Rect(0,0,mBottomBmp.getWidth(),mBottomBmp.getHeight());
        canvas.drawBitmap(mBottomBmp,src,dst,null);
    }

    private void drawSeekbar(Canvas canvas){

    }
}
