/*
 * A GLSurfaceView that hands drawing to a GlRenderer and turns touches into the renderer's pan and
 * zoom. Each touch first passes through a GestureDetector, which forwards taps, and flings only at
 * scale 1, to a listener set through setOnGestureListener. Events it does not consume go on, when
 * zoom is enabled, to one-finger panning or two-finger pinch handling. Both paths read the
 * renderer's scale, translation and aspect factors, clamp the change so the enlarged image keeps
 * covering its quad, and push the result back through transBy, transTo and scaleBy. setRenderer
 * must be called before the view is attached or touched.
 */
package com.zaldefen.bikewificam.views.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 负责显示H264视频帧的类
 */
public class GLFrameSurface extends GLSurfaceView
{
	private GestureDetector mGesture;
	private GlRenderer mRenderer;
	/**
	 * Finger spacing in pixels, taken when the second finger goes down; every later pinch move is
	 * compared against it.
	 */
	float oldDist;// 多点触控
	/**
	 * Last pointer position in pixels; one-finger moves pan by the difference from it and then
	 * replace it.
	 */
	float first_x,first_y;//单点触控
	/**
	 * Upper bound for the renderer scale during a pinch; the lower bound is fixed at 1.
	 */
	private float maxScale = 2.0f; 
	/**
	 * View size in pixels from onMeasure, used to turn pixel drags into GL units, where the view
	 * spans 2 units on each axis.
	 */
	private int screenWidth,screenHeigh;
	/**
	 * Selects the vertical pan limit during a pinch: the full ±(scale-1) when true, an eighth of
	 * that when false.
	 */
	private boolean isFullScreen = false;
	/**
	 * When false, touches the gesture detector does not consume go to GLSurfaceView's default
	 * handling instead of panning or zooming.
	 */
	boolean enableZoom = false;//是否开启缩放
    /**
     * Optional client listener; the inner detector forwards double taps, confirmed single taps and
     * unzoomed flings to it.
     */
    GestureDetector.SimpleOnGestureListener mGestureListener;
	public GLFrameSurface(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public GLFrameSurface(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context){
		mGesture = new GestureDetector(context,  
				new GestureDetector.SimpleOnGestureListener(){	
					 // Claims the down event only while unzoomed, so at scale 1 onTouchEvent
					 // returns on ACTION_DOWN before the zoom code; when zoomed, the down event
					 // falls through to the pan handling.
					 public boolean onDown(MotionEvent e) {
						 if(mRenderer.getScale() == 1){
							 return true;
						 }
						 return false;
					  }			  
					 public boolean onDoubleTap( MotionEvent e ){
			                if(mGestureListener != null){
			                	return mGestureListener.onDoubleTap(e);
			                }
			                return false;
			            }
			            public boolean onSingleTapConfirmed(MotionEvent e) {              
			                 if(mGestureListener != null){
			                	 return mGestureListener.onSingleTapConfirmed(e);
			                 }
			                 return false;
			            }
			            
			            // Flings are passed on only at scale 1, so a swipe over a zoomed image
			            // pans instead of reaching the listener.
			            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			            	boolean flingResult = false ;		                
			            	if(mRenderer.getScale() == 1){// 非放大时才响应
			            		if(mGestureListener != null){
			            			flingResult = mGestureListener.onFling(e1, e2, velocityX, velocityY);
			            		}
			            	}
	                	 return flingResult;
	                	 
					}
			            
				});
	}

	public void setOnGestureListener(final GestureDetector.SimpleOnGestureListener listener)
    {
        mGestureListener = listener;
    }

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Frames are drawn only when requestRender is called, which the renderer does on new data
		// or a transform change. GLSurfaceView accepts setRenderMode only after setRenderer, so
		// the renderer must be set before attachment.
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Overloads the GLSurfaceView method to keep a typed reference, which the touch code uses to
	 * read and change the transform.
	 */
	public void setRenderer(GlRenderer renderer){
		super.setRenderer(renderer);
		this.mRenderer = renderer;
	}
	
	public void setFullScreen(boolean isFullScreen){
		this.isFullScreen = isFullScreen;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.screenWidth = MeasureSpec.getSize(widthMeasureSpec);
		this.screenHeigh = MeasureSpec.getSize(heightMeasureSpec);		
	}
	
	public GLFrameSurface setEnableZoom(boolean enable){
		this.enableZoom = enable;
		return this;
	}
	
	public void setRotate(float angel){
		mRenderer.setRotate(angel);
	}
	
	public GLFrameSurface setMaxZoom(float max ){
		this.maxScale = max;
		return this;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Records the start point before the detector runs, because the detector may consume
		// ACTION_DOWN and return early, and the first pan move still needs this point.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			first_x = event.getX(0);
			first_y = event.getY(0);
		}
		
		if(mGesture.onTouchEvent(event)){
			return true;
		}
		
		if(!enableZoom){
			return super.onTouchEvent(event);
		}
		
		//记录多点触控下手指的数量  
        int pointerCount = event.getPointerCount();  
        //            记录多点触控的事件类型  
        int action = event.getAction();  
                // 若只有一个手指在屏幕上，则做一些限制，使图片只能在屏幕里面移动  
        if(pointerCount == 1){
        	switch(action){
				case MotionEvent.ACTION_DOWN:
					first_x = event.getX(0);
					first_y = event.getY(0);
	            break;
				case MotionEvent.ACTION_MOVE:
					// Converts the pixel drag to GL units: dividing by half the view width maps a
					// full-width drag to 2 units, so 50 px on a 1000 px view gives 0.1. Y is
					// negated because screen y grows downward and GL y grows upward.
					float num_x = event.getX() - first_x;
					float t_x = num_x/(screenWidth/2);
					float num_y = event.getY() - first_y;
					float t_y = -num_y/(screenHeigh/2);
					Log.d("move", "t_x="+t_x+",t_y="+t_y+",--_x="+event.getX()+",_y="+event.getY()+",num_x="+num_x+",num_y="+num_y+",tranY="+mRenderer.getTransY()+",screenHeigh="+screenHeigh);
					// The image's half-extent in GL units is scale times the aspect factor, and
					// translation is kept within ±(extent-1) so the image edge never enters the
					// view. E.g. with extent 1.5, transX 0.4 and a step of 0.2, dX is 0.6, so the
					// step is cut to 0.1 to land on 0.5.
					float dScale = mRenderer.getScale();
	                float dScaleX = dScale*mRenderer.getWidScale();
	                float dScaleY = dScale*mRenderer.getHeiScale();
					float dX = mRenderer.getTransX() + t_x;
					float dY = mRenderer.getTransY() + t_y;
					// An image no wider than the view cannot pan horizontally.
					if(dScaleX<=1)
					{
						t_x = 0;
					}
					else
					{
						if(dX < -Math.abs(dScaleX-1)){
		                    t_x = -Math.abs(dScaleX-1) - mRenderer.getTransX();
		                }
		                if(dX > Math.abs(dScaleX-1)){
		                    t_x = Math.abs(dScaleX-1) - mRenderer.getTransX();
		                }
					}

					if(dScaleY<=1)
					{
						t_y = 0;
					}
					else
					{
						if(dY < -Math.abs(dScaleY-1)){
		                    t_y = -Math.abs(dScaleY-1) - mRenderer.getTransY();
		                }
						if(dY > Math.abs(dScaleY-1)){
							t_y = Math.abs(dScaleY-1) - mRenderer.getTransY();
						}

					}

					// Moves by the clamped step, then takes the current point as the new origin so
					// the next move is relative to it.
					mRenderer.transBy(t_x, t_y);
					first_x = event.getX();
		            first_y = event.getY();
	            break;
				case MotionEvent.ACTION_UP:
	            break;
        	}
        }
        if(pointerCount == 2){
        	switch(action & MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_DOWN:
					first_x = event.getX(0);
					first_y = event.getY(0);
				break;
				// 手势类型为滑动
				case MotionEvent.ACTION_MOVE:
					// Current finger spacing. The scale step compares it with oldDist, which is
					// not updated during moves, so fingers held at 300 px after starting at 200 px
					// add 0.05 on every move event.
					float newDist = (float) Math.sqrt(((event.getX(0) - event
							.getX(1)) * (event.getX(0) - event.getX(1)))
							+ ((event.getY(0) - event.getY(1)) * (event
									.getY(0) - event.getY(1))));
					// 0.1f用于控制放大或缩小的敏感度(百分之十)
					float scale = (newDist / oldDist - 1) * 0.1f;
					// Keeps the scale within [1, maxScale]; the step is trimmed to land exactly
					// on the bound.
					if (mRenderer.getScale() + scale >= maxScale) {
						scale = maxScale - mRenderer.getScale();
					} else if (mRenderer.getScale() + scale <= 1) {
						scale = 1 - mRenderer.getScale();
					}
					// The translation limit after this step is the new scale minus 1: scale 1.8
					// allows x within ±0.8, and y within ±0.8 in full screen or ±0.1 otherwise.
					// Zooming out pulls an existing offset back inside the smaller limit.
					float tScale = mRenderer.getScale() + scale - 1;
					float tX = mRenderer.getTransX();
					float tY = mRenderer.getTransY();
					if (tX < -Math.abs(tScale)) {
						tX = -Math.abs(tScale);
					}
					if (tX > Math.abs(tScale)) {
						tX = Math.abs(tScale);
					}
					// 全屏下，竖直方向既允许放大也允许拖动
					if (isFullScreen) {
						if (tY < -Math.abs(tScale)) {
							tY = -Math.abs(tScale);
						}
						if (tY > Math.abs(tScale)) {
							tY = Math.abs(tScale);
						}
					} else {// 非全屏，竖直方向只允许小范围移动
						if (tY < -Math.abs(tScale) / 8) {
							tY = -Math.abs(tScale) / 8;
						}
						if (tY > Math.abs(tScale) / 8) {
							tY = Math.abs(tScale) / 8;
						}
					}
					
					Log.d("move", "tX=" + tX + ", tY=" + tY + ", tScale="+ tScale+", scale="+scale);
					 // The offset is set before the scale changes; both calls request a render.
					 mRenderer.transTo(tX,tY);                  
					 mRenderer.scaleBy(scale);
				break;
				// 当屏幕上已经有一个手指的情况下，另一个手指also press the screen
				case MotionEvent.ACTION_POINTER_DOWN:
		            // 计算两点间距离  
		            oldDist = (float) Math.sqrt(((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))) + ((event.getY  
		                    (0) - event.getY(1)) * (event.getY(0) - event.getY(1))));  
				break;
				// 当屏幕上还有两根手指且有一根手指离开屏幕，即从双移动的状态中退出  
		        case MotionEvent.ACTION_POINTER_UP:
		        	//如果抬起的手是第二根手指
		        	if(action == MotionEvent.ACTION_POINTER_2_UP){
		        		first_x = event.getX(0);
		        		first_y = event.getY(0);
		        	}else{
		        		first_x = event.getX(1);
		        		first_y = event.getY(1);	
		        	}
		        	
				break;
        	}
        }
        
		// Events are consumed whenever zoom is enabled, so the view keeps receiving the rest of
		// each gesture.
		return true;
	}
}
