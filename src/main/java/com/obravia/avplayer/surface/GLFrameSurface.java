/*
 * Shows the video drawn by a GlRenderer and turns touches into its pan and zoom. Each touch first
 * goes to a GestureDetector. Its listener forwards single taps to the listener set by
 * setOnGestureListener, and forwards double taps and flings only while the renderer's scale is 1.
 * Touches it doesn't consume reach the pan and pinch code only after setEnableZoom(true): one
 * finger moves the picture and two fingers change the scale. setRenderer has to be called before
 * the first touch, since onDown reads mRenderer.
 */
package com.obravia.avplayer.surface;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * OpenGL渲染控件，继承自GLSurfaceView
 */
public class GLFrameSurface extends GLSurfaceView {

	private GlRenderer mRenderer;

	/**
	 * Off by default, so touches the detector leaves go to the base view, and pan and pinch do
	 * nothing.
	 */
	boolean enableZoom = false;
	// 以下用于实现双指缩放
	// 定义一个起始的距离
	float oldDist;
	// 第一个点坐标
	float first_x;
	float first_y;

	private GestureDetector mGesture;
	GestureDetector.SimpleOnGestureListener mGestureListener;
	private int screenWidth;
	private int screenHeigh;

	public GLFrameSurface(Context context) {
		super(context);
		init(context);
	}

	public GLFrameSurface(Context context, AttributeSet att) {
		super(context, att);
		init(context);
	}

	private void init(Context context) {
		mGesture = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						// Consuming the down at scale 1 makes onTouchEvent return early for it, so
						// no pan origin is recorded; at scale 1 panning is clamped to zero anyway.
						return mRenderer.getScale() == 1;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						return (mRenderer.getScale() == 1 && mGestureListener != null) ? mGestureListener.onDoubleTap(e)
								: false;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return (mGestureListener != null) ? mGestureListener.onSingleTapConfirmed(e) : false;
					}
					
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {						
						return mRenderer.getScale() == 1 && mGestureListener != null ? mGestureListener.onFling(e1, e2, velocityX, velocityY) : false;					
					}
				});
	}

	public void setOnGestureListener(GestureDetector.SimpleOnGestureListener l) {
		this.mGestureListener = l;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	// 设置渲染器
	public void setRenderer(GlRenderer renderer) {
		super.setRenderer(renderer);
		mRenderer = renderer;
	}

	// 测量窗口的尺寸
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Kept in pixels to turn finger movement into the renderer's -1..1 coordinates.
		screenWidth = MeasureSpec.getSize(widthMeasureSpec);
		screenHeigh = MeasureSpec.getSize(heightMeasureSpec);

	}

	// 设置可以允许其双指捏合缩放
	public void setEnableZoom(boolean enable) {
		enableZoom = enable;
	}

	// 实现上下左右滑动和双指捏合缩放
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean usedByGesture = mGesture.onTouchEvent(event);
		if (usedByGesture) {
			return true;
		}
		// 如果不允许缩放，则使用系统默认处理方式
		if (!enableZoom) {
			return super.onTouchEvent(event);
		}
		int touch_count = event.getPointerCount();		
		int action = event.getAction();

		//单指移动
		if (touch_count == 1) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				first_x = event.getX(0);
				first_y = event.getY(0);
				break;
			case MotionEvent.ACTION_MOVE:
				float num_x = event.getX() - first_x;
				// A drag across half the width moves the picture by 1: 540 px on a 1080 px view
				// gives 540 / 1080 * 2 = 1.0. Y is negated because screen y grows downward while
				// GL y grows upward.
				float t_x = num_x / screenWidth * 2; // 转化所得坐标系统以中心为原点，值域在(-1,1)之间
				float num_y = event.getY() - first_y;
				float t_y = -num_y / screenHeigh * 2;

				// 根据当下的缩放比例，对平移范围进行限制
				float dScale = mRenderer.getScale() - 1;
				// Translation is kept within ±(scale - 1) so the zoomed picture still covers the
				// view: at scale 1.5 the range is ±0.5, and a step that would reach 0.7 is cut so
				// the total lands on 0.5.
				float dX = mRenderer.getTransX() + t_x;
				float dY = mRenderer.getTransY() + t_y;
				if (dX < -Math.abs(dScale)) {
					t_x = -Math.abs(dScale) - mRenderer.getTransX();
				}
				if (dX > Math.abs(dScale)) {
					t_x = +Math.abs(dScale) - mRenderer.getTransX();
				}
				if (dY < -Math.abs(dScale)) {
					t_y = -Math.abs(dScale) - mRenderer.getTransY();
				}
				if (dY > Math.abs(dScale)) {
					t_y = +Math.abs(dScale) - mRenderer.getTransY();
				}

				mRenderer.transBy(t_x, t_y);
				first_x = event.getX();
				first_y = event.getY();

				break;
			}
		}
		//双指缩放
		if (touch_count == 2) {
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				first_x = event.getX(0);
				first_y = event.getY(0);
				break;
			// Records the finger spacing once, when the second finger lands; every later move
			// compares against this same oldDist, so zoom keeps growing while the fingers stay
			// spread.
			case MotionEvent.ACTION_POINTER_1_DOWN:
				// 第二个点被按下时，计算两点之间的距离
				oldDist = (float) Math.sqrt((event.getX(0) - event.getX(1))
						* (event.getX(0) - event.getX(1))
						+ (event.getY(0) - event.getY(1))
						* (event.getY(0) - event.getY(1)));
				break;
			case MotionEvent.ACTION_POINTER_UP:	//手指1 抬起为 6 ； 手指2 抬起为 262
				// Re-anchors the pan origin on the finger that stays down, so the next one-finger
				// move doesn't jump.
				if(action == MotionEvent.ACTION_POINTER_2_UP){
					first_x = event.getX(0);
					first_y = event.getY(0);
				}else{
					first_x = event.getX(1);
					first_y = event.getY(1);
				}
				break;
			case MotionEvent.ACTION_MOVE:				

				// 根据移动后的距离情况进行缩放
				float newDist = (float) Math.sqrt((event.getX(0) - event.getX(1))
						* (event.getX(0) - event.getX(1))
						+ (event.getY(0) - event.getY(1))
						* (event.getY(0) - event.getY(1)));
				// Each move event adds a tenth of the relative change: fingers spread from 200 to
				// 300 px add (1.5 - 1) * 0.1 = 0.05.
				float scale = (newDist / oldDist - 1) * 0.1f;
				// 缩放范围限制，最大2倍
				if (mRenderer.getScale() + scale >= 2) {
					// Cuts the step so the result lands exactly on 2 or 1; at 1.98 a step of 0.05
					// becomes 0.02.
					scale = 2 - mRenderer.getScale();
				} else if (mRenderer.getScale() + scale <= 1) {
					scale = 1 - mRenderer.getScale();
				}
				/**
				 * 如果有缩放，则对中心位置进行限制
				 * 对应于四个方向取绝对值直接比较，超出范围则为该范围边界值
				 */
				float tScale = mRenderer.getScale() + scale - 1;
				// The translation is clamped to the range of the new scale before scaling, so
				// zooming out pulls the picture back over the view; at a new scale of 1.2, a
				// translation of 0.5 becomes 0.2.
				float tX = mRenderer.getTransX();
				float tY = mRenderer.getTransY();
				if (tX < -Math.abs(tScale)){
					tX = -Math.abs(tScale);
				}
				if (tX > Math.abs(tScale)){
					tX = Math.abs(tScale);
				}
				if (tY < -Math.abs(tScale)){
					tY = -Math.abs(tScale);
				}
				if (tY > Math.abs(tScale)){
					tY = Math.abs(tScale);
				}
				mRenderer.transTo(tX,tY);
				
				mRenderer.scaleBy(scale);
				break;
			}
		}
		// When zoom is on, every touch is reported as handled, so the base view never sees it.
		return true;
	}
}
