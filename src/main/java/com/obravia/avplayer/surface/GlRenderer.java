/*
 * Draws YUV 4:2:0 video frames with OpenGL ES 2.0 through a GLProgram and holds the pan and zoom
 * used for drawing. Packed frames given to update(ByteBuffer, ...) wait in a queue of at most
 * eight. A YUVBufferThread takes them, copies them into the y, u and v plane buffers under lockObj
 * and asks the surface to redraw, and onDrawFrame uploads those planes as textures under the same
 * lock. A change in frame size stops the old thread, reallocates the planes and starts a new
 * thread. update(byte[], ...) can instead copy strided planes in directly, and stopRenderData,
 * clearGlCache and release stop input and blank the view.
 */
package com.obravia.avplayer.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.obravia.avplayer.util.LogUtil;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer {
	private GLProgram prog = new GLProgram(0);
	/**
	 * -1 means no frame size yet, so the first update call always allocates planes and starts the
	 * buffer thread.
	 */
	private int mVideoWidth = -1;
	private int mVideoHeight = -1;
	private ByteBuffer y;
	private ByteBuffer u;
	private ByteBuffer v;
	
	/**
	 * Used by update(int, int) and the viewport until onSurfaceChanged supplies the real size.
	 */
	private int mScreenWidth = 1024;
	private int mScreenHeight = 1280;	
	
	private GLSurfaceView mTargetSurface; // 控制渲染请求的控件	
	
	/**
	 * offer drops a frame when eight are already waiting instead of blocking the caller.
	 */
	private BlockingQueue<YUVBuffer> mBufQueue = new LinkedBlockingQueue<YUVBuffer>(8);
	// 缓存流写入锁
	private Object lockObj = new Object();
	
	// 清空显示
	private volatile boolean isClearCache = false;
	// 开始接收YUV buf
	private volatile boolean startReceiveBuf = true;
	public Bitmap bitmap;
	// BUF 接收线程
	private YUVBufferThread yUVBufferThread; 
	

	public GlRenderer(GLSurfaceView surface) {
		this.mTargetSurface = surface;
	}

	/**
	 * 退出程序，释放资源
	 */
	public void release() {
		mBufQueue.clear();
		// Once set, update(ByteBuffer, ...) ignores frames and the buffer thread's loop ends.
		isRelease = true;
		LogUtil.D("Render", "release(),isRelease="+isRelease);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (!prog.isProgramBuilt()) {
			prog.buildProgram();
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		mScreenHeight = height;
		mScreenWidth = width;		
	}
	
	/**     
	 * 	控制GLSurface中画面：平移缩放等
	 ***/
    // 变换系数
	private float trans_x = 0;
    private float trans_y = 0;
    private float scale = 1;

    // 移动
    public void transBy (float x, float y) { 
        trans_x += x;  trans_y += y;
        mTargetSurface.requestRender();
    }
    public void transTo (float x, float y) { 
        trans_x = x;  trans_y = y;
        mTargetSurface.requestRender();
    }
    public float getTransX(){ return trans_x;}
    public float getTransY(){ return trans_y;}        
    
    // 缩放
    public void scaleBy (float s) { 
        scale += s;
        mTargetSurface.requestRender();
    }
    public void scaleTo (float s) { 
        scale = s;
        mTargetSurface.requestRender();
    }
    public float getScale() { 
        return scale;
    }
    
	private float[] mRotationMatrix = new float[16]; // 定义一个旋转矩阵
	private float[] mTransMatrix = new float[16]; // 定义一个变换矩阵
	private float[] mScaleMatrix = new float[16]; // 定义一个缩放矩阵
	private float[] projectionMatrix = new float[16];

	float[] scratch = new float[16];

	/**
	 * 绘制
	 */
	public void onDrawFrame(GL10 gl) {		
		 synchronized(lockObj){
		if(!isClearCache){
			if (y!= null && u!= null && v!= null) {
				
				// The viewport grows by addI pixels on both axes from the bottom-left corner, as
				// set through setScale.
				GLES20.glViewport(0, 0, mScreenWidth + addI , mScreenHeight + addI );
				
				// Rewinds the planes, which the copy code leaves at their end, so the texture
				// upload reads from the start.
				y.position(0);
				u.position(0);
				v.position(0);
				
				// Transformation矩阵
				Matrix.setIdentityM(mTransMatrix, 0);
				// translateM then scaleM gives T·S, so vertices are scaled about the centre and
				// then shifted: at scale 1.5 and trans_x 0.5, the quad's edges x = -1 and 1 land
				// on -1 and 2, keeping the left edge on the view edge.
				Matrix.translateM(mTransMatrix, 0, trans_x,  trans_y, 0);
				Matrix.scaleM(mTransMatrix, 0, scale, scale, 0);				
				prog.buildTextures(y, u, v, mVideoWidth, mVideoHeight);
							
				//Bg为Green
				GLES20.glClearColor(0.0f, 1.0f,0.0f,1f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);			

				prog.drawFrame(mTransMatrix);
			} else {
				//Bg为Black
				GLES20.glClearColor(0.0f, 0.0f,0.0f,1f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);			
			}
		}else{
			//清空缓存
			GLES20.glClearColor(0.0f, 0.0f,0.0f,0.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			// Resetting the flag means only one frame is blanked; later draws show the planes
			// again if they still hold data.
			isClearCache = false;
			
		}
		 }	
	}

	/**    
	 * 截屏
	 **/	            

    public Bitmap readPixels(int x, int y, int w, int h){
        // Must run on the thread that owns the current GL context, since every GLES20 call here
        // reads from it.
        IntBuffer typeBuf = IntBuffer.allocate(1);
        IntBuffer formatBuf = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_IMPLEMENTATION_COLOR_READ_TYPE, typeBuf);
        GLES20.glGetIntegerv(GLES20.GL_IMPLEMENTATION_COLOR_READ_FORMAT, formatBuf);
        Log.d("GlRender", "type=" + typeBuf.get() + ",w="+w+",h="+h);
        Log.d("GlRender", "format=" + formatBuf.get());

        // A 100 x 50 region needs 100 * 50 * 4 = 20000 bytes.
        int len = w*h*4; // RGBA 每像素4字节
        ByteBuffer bb = ByteBuffer.allocate(len);
        bb.position(0);
        long t = System.currentTimeMillis();
        GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,bb);
        Log.d("GlRender", "----read time=" + (System.currentTimeMillis() - t));
        t = System.currentTimeMillis();
        bb.position(0);

        // 生成位图并翻转
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The RGBA bytes go straight into the ARGB_8888 bitmap, whose in-memory byte order is
        // RGBA, so no channel swap is needed.
        bitmap.copyPixelsFromBuffer(bb);
        bitmap = convertBitmap(bitmap);
        
        Log.d("GlRender", "----create time=" + (System.currentTimeMillis() - t));          
        return bitmap;
    }
    
    private Bitmap convertBitmap(Bitmap inBitmap ){
		  
        int w = inBitmap.getWidth();
        int h = inBitmap.getHeight();        
 
        
        Bitmap flippedBitmap=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas();        
        
           android.graphics.Matrix matrix = new android.graphics.Matrix();
          // 上下翻转: glReadPixels gives the rows bottom-up.
          matrix.postScale(1, -1);
          flippedBitmap = Bitmap.createBitmap(inBitmap, 0, 0, w, h, matrix, true);
          canvas.drawBitmap(flippedBitmap, new Rect(0,0,w,h), new Rect(0,0,w,h) , null);
        return flippedBitmap;
}

	/**
	 * Pixel amount added to the viewport's width and height; adjusted by setScale.
	 */
	private int addI;

	// 更新视频宽高
	public void update(int decWidth, int decHeight) {
		// Zero or negative sizes are ignored, which also avoids allocating empty planes.
		if (decWidth <= 0 || decHeight <= 0) {
			return;
		}
		// 更新顶点坐标
		float newValue = 0 ;		
		//ScreenRect为0的时候，不能运行下面代码
		if (mScreenWidth > 0 && mScreenHeight > 0) {
			float screenSize = 1.0f * mScreenHeight / mScreenWidth;
			float decSize = 1.0f * decHeight / decWidth;
			// 始终按铺满处理
			screenSize = decSize;
			// Because screenSize was just set to decSize, this branch is taken and the video fills
			// the full square, stretched to the view.
			if (screenSize == decSize) {
				prog.createBuffers(GLProgram.squareVertices);
			} else if (screenSize < decSize) {
				// 说明屏幕比较胖 选择高度作为基准					
				//newValue为控制 像素不失真
				 newValue = screenSize / decSize;	
				// In this branch's sizing, a screen ratio of 0.5 against a video ratio of 0.75
				// gives a half-width of 0.5 / 0.75 ≈ 0.667.
				float[] vert = new float[] {-newValue, -1.0f , newValue, -1.0f , -newValue, 1.0f , newValue,1.0f };
				prog.createBuffers(vert);
			} else {
				// 说明屏幕比较瘦 选择宽度作为基准
				newValue = decSize / screenSize;	
				float[] vert = new float[] { -1.0f,-newValue, 1.0f,-newValue,-1.0f, newValue,1.0f, newValue};
				prog.createBuffers(vert);
			}
		}
		// 初始化容器
		if (decWidth != mVideoWidth || decHeight != mVideoHeight) {
			this.mVideoWidth = decWidth;
			this.mVideoHeight = decHeight;
			// 4:2:0 sizes: 640x480 gives a 307200-byte Y plane and 76800 bytes each for U and V,
			// 460800 in all.
			int yarraySize = mVideoWidth * mVideoHeight;
			int uvarraySize = yarraySize / 4;
			// The planes are swapped under this object's monitor; the callers in this class
			// already hold lockObj, the lock that onDrawFrame and the buffer thread use.
			synchronized (this) {
				y = ByteBuffer.allocate(yarraySize);
				u = ByteBuffer.allocate(uvarraySize);
				v = ByteBuffer.allocate(uvarraySize);

				yByteArr = new byte[yarraySize];
				uByteArr = new byte[uvarraySize];
				vByteArr = new byte[uvarraySize];
			}
		}
		System.gc();
	}  
	// 是否已释放
	private boolean isRelease = false;
	/**
	 * update YUV ByteBuffer
	 * 
	 * @param buf
	 */
	public void update(ByteBuffer buf, int decWidth, int decHeight) {
		// After release, frames are dropped before any queue or thread work.
		if(!isRelease){
			LogUtil.D("Render", "update,isRelease="+isRelease);
			synchronized (lockObj) {
				// A size change stops the old thread and clears its queue before the new planes
				// exist, so no frame of the old size is copied into them.
				if (decWidth != mVideoWidth || decHeight != mVideoHeight) {
					if(yUVBufferThread != null){
						yUVBufferThread.stopThread();
						mBufQueue.clear();
					}
					
					update(decWidth, decHeight);
					startReceiveBuf = true;
					yUVBufferThread = new YUVBufferThread();
					yUVBufferThread.start();
				}
			}
			// Queued outside the lock; offer returns at once, and the frame is lost if the queue
			// is full.
			mBufQueue.offer(new YUVBuffer(buf));
		}		
	}


	private void updateTest(ByteBuffer buf, int decWidth, int decHeight) {

		synchronized (lockObj) {
			if (decWidth != mVideoWidth || decHeight != mVideoHeight) {
				update(decWidth, decHeight);
				startReceiveBuf = true; // 宽高改变时设为true,接收buf
				new YUVBufferThread().start();
			}

		}

		mBufQueue.offer(new YUVBuffer(buf));
	}
	
	private byte []yByteArr;
	private byte []uByteArr;
	private byte []vByteArr;

	// update YUV byte arr
	public void update(byte[] srcY, byte[] srcU, byte[] srcV, int yStride, int uvStride,
			int decWidth, int decHeight) {
		synchronized (lockObj) {
			if (decWidth != mVideoWidth || decHeight != mVideoHeight) {
				if(yUVBufferThread != null){
					yUVBufferThread.stopThread();
				}
				update(decWidth, decHeight);
				startReceiveBuf = true; // 宽高改变时设为true,接收buf
				yUVBufferThread = new YUVBufferThread();
				yUVBufferThread.start();
			}
			
			y.clear();
			u.clear();
			v.clear();
			// Each plane is copied a row at a time from its stride (yStride, uvStride), leaving out the
			// padding past the width.
			for (int row = 0; row < decHeight; row++) {
				// With width 640 and yStride 704, row r starts at r * 704 and 640 bytes are
				// copied, skipping 64 bytes of padding.
				y.put(srcY, row * yStride, decWidth);
			}
			// Chroma planes have half the rows and half the width, so a 640x480 frame copies 240
			// rows of 320 bytes each.
			for (int row = 0; row < decHeight / 2; row++) {
				u.put(srcU, row * uvStride, decWidth / 2);
				v.put(srcV, row * uvStride, decWidth / 2);
			}
		}		
		// The redraw is requested after the lock is released, so onDrawFrame can take lockObj.
		mTargetSurface.requestRender();
	}

	public void clearGlCache() {
		// The flag is volatile because it is set here and read and cleared on the GL thread.
		isClearCache = true;
		mTargetSurface.requestRender();
	}
	public void stopRenderData(boolean isStop) {

		// Acts only while receiving, so repeated calls do nothing. The -1 sizes make the next
		// update reallocate and start a new thread, and clearing startReceiveBuf ends the current
		// thread's loop.
		if (isStop && startReceiveBuf) {
			synchronized (lockObj) {
				startReceiveBuf = false;
				y = null;
				u = null;
				v = null;
				mVideoWidth = -1;
				mVideoHeight = -1;
				LogUtil.D("Render", "stopRenderData, isStop="+isStop+",startReceiveBuf="+startReceiveBuf);
				if(mBufQueue != null){
					mBufQueue.clear();
				}				
			}
		}
	}
	
	// 暂停，并清空显示 
	public void stopDisplay() {
		stopRenderData(true);
		clearGlCache();
	}

	public void setScale(int delta) {
		// Each call adds delta pixels to the viewport size used by onDrawFrame; it leaves the zoom
		// set by scaleBy unchanged.
		addI += delta;
		mTargetSurface.requestRender();		
	}

	class YUVBuffer {
		public ByteBuffer buf;

		public YUVBuffer(ByteBuffer buf) {
			// wrap shares the caller's backing array rather than copying it, so later writes to
			// that array show up in the queued frame; array() requires an array-backed buffer.
			this.buf = ByteBuffer.wrap(buf.array()) ;	
		}
	}
	
	class YUVBufferThread extends Thread{
		private boolean isStopThread;
		private YUVBuffer yuvBuf ; 
		public void stopThread(){
			isStopThread = true;
		}
		public void run() {	
			 LogUtil.D("Render", "Runing");
			// Polling with a 100 ms timeout lets the loop recheck these flags even when no frames
			// arrive.
			while (startReceiveBuf && !isRelease && !isStopThread){				
				try {
					LogUtil.D("Render", "Runing 0000000");
					yuvBuf = mBufQueue.poll(100, TimeUnit.MILLISECONDS);
					if (yuvBuf!= null ) {
						synchronized(lockObj){
							//假若 现在要退出线程 ，则不执行 提交刷屏操作
							LogUtil.D("Render", "Runing synchronized 00000,isStopThread="+isStopThread);
							// continue leaves the synchronized block, and the loop condition, now
							// false, ends the thread.
							if(isStopThread){
								continue;
							}else if(y != null && u != null && v != null){
								y.clear();
								u.clear();
								v.clear();
								yuvBuf.buf.position(0);							
								// Reads Y, then U, then V from one packed buffer, so it has to
								// hold at least all three plane sizes.
								yuvBuf.buf.get(yByteArr, 0, yByteArr.length);
								yuvBuf.buf.get(uByteArr, 0, uByteArr.length);
								yuvBuf.buf.get(vByteArr, 0, vByteArr.length);							
								yuvBuf.buf.position(0);
								y.put(yByteArr, 0, yByteArr.length);
								u.put(uByteArr, 0, uByteArr.length);
								v.put(vByteArr, 0, vByteArr.length);
							}						
							// A redraw is requested even when the planes are null, and onDrawFrame
							// then draws the black background.
							mTargetSurface.requestRender();		
							yuvBuf = null; 	
						}
						
						LogUtil.D("Render", "Runing 1111111");
					}					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			yuvBuf = null;
			LogUtil.D("Render", "Runing 2222222---------------------------------------------");
		}		
	}
}
