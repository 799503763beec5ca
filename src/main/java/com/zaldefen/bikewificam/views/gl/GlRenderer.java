/*
 * Renders decoded YUV 4:2:0 video through GLProgram and keeps the pan, zoom and rotation that the
 * view applies. Frames arrive either as one packed buffer, queued for a worker thread that splits
 * it into Y, U and V planes, or as three strided planes copied straight in. Both paths fill the
 * planes under lockObj and call requestRender. onDrawFrame then runs on the GL thread under the
 * same lock, uploading the planes and drawing a quad that update(w, h) fits to the view's aspect
 * ratio. A change of frame size reallocates the planes and restarts the worker, and stopRenderData
 * and clearGlCache empty the display.
 */
package com.zaldefen.bikewificam.views.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.obravia.avplayer.surface.GLProgram;
import com.obravia.avplayer.util.LogUtil;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer {

	/**
	 * Guards the plane buffers and video size, which decoder callers, the worker thread and the GL
	 * thread all share.
	 */
	private Object lockObj = new Object();
	
	//清空缓存
	private volatile boolean isClearCache = false;
	
	/**
	 * Staging arrays sized like the planes; the worker copies each packed frame into them before
	 * filling the plane buffers.
	 */
	private byte[] yByteArr,uByteArr,vByteArr;

    private GLSurfaceView mTargetSurface;
    private ByteBuffer y;
    private ByteBuffer u;
    private ByteBuffer v;
    
    private GLProgram prog = new GLProgram(0);
    
    // The width and height of the video  
    private int mVideoWidth = -1, mVideoHeight = -1;  
      
    // The width and height of the glsurfaceview  
    private int mScreenWidth = 1024, mScreenHeight = 1280; 
    /**
     * Pixels added to the viewport's width and height by setScale, enlarging the drawn area up and
     * to the right from the lower-left origin.
     */
    private int addI;
    /**
     * Holds at most 8 pending packed frames; offer drops a new frame when the queue is full
     * instead of blocking the decoder.
     */
    private BlockingQueue<YUVBuffer> mBufQueue = new LinkedBlockingQueue<>(8);
    
    /**
     * Cleared by stopRenderData, which ends the worker loop; the next frame then restarts the
     * worker.
     */
    volatile private boolean startReceiveBuf = true;
    /**
     * Fraction of the view the quad covers on each axis; update(w, h) sets it and the pan clamp
     * reads it.
     */
    private float dWidScale = 1,dHeiScale = 1;
    private float[] mMVPMatrix = new float[16];
    private float[] mRotationMatrix = new float[16];
    private float[] mTransMatrix = new float[16];
    private float[] mScaleMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    /**
     * Transform in GL units, read by onDrawFrame: the offset of the quad centre and a uniform
     * scale, where 1 means unzoomed.
     */
    private float trans_x = 0,trans_y = 0,scale = 1;
    float[] scratch = new float[16];
    float angel = 0;
    
    //处理H264解码出来的YUV图像
    private YUVBufferThread yUVBufferThread;
    
    class YUVBuffer{
    	public ByteBuffer buf;
    	
		/**
		 * Wraps the given buffer's backing array in a new buffer with its own position, so the
		 * worker's reads do not move the caller's position; the bytes themselves are shared.
		 */
		public YUVBuffer(ByteBuffer buf) {
			this.buf = ByteBuffer.wrap(buf.array());
		}
    }
    
    class YUVBufferThread extends Thread{
    	private YUVBuffer yuvBuf;
    	private boolean isStopThread;
    	
    	public void stopThread(){
    		isStopThread = true;
    	}
    	
    	/**
    	 * Polls with a 100 ms timeout so the loop rechecks its stop flags even when no frames
    	 * arrive.
    	 */
    	public void run() {
    		while(startReceiveBuf && !isRelease && !isStopThread){
    			try {
					yuvBuf = mBufQueue.poll(100, TimeUnit.MILLISECONDS);
					if (yuvBuf != null){
						synchronized (lockObj) {
							// Rechecked under the lock, because a size change may stop this thread
							// while it was waiting.
							if(isStopThread){
								continue;
							}
							if (y != null && u != null && v != null) {
								y.clear();
								u.clear();
								v.clear();
								
								// The packed frame is read in the order Y, U, V; e.g. 640x480
								// gives 307200 Y bytes and 76800 bytes each for U and V.
								yuvBuf.buf.position(0);
								yuvBuf.buf.get(yByteArr, 0, yByteArr.length);
								yuvBuf.buf.get(uByteArr, 0, uByteArr.length);
								yuvBuf.buf.get(vByteArr, 0, vByteArr.length);
								yuvBuf.buf.position(0);
								
								y.put(yByteArr, 0, yByteArr.length);
								u.put(uByteArr, 0,uByteArr.length);
								v.put(vByteArr, 0,vByteArr.length);
								
							}	
								
								// Requests a redraw even when stopRenderData has nulled the
								// planes, so onDrawFrame then clears to black.
								mTargetSurface.requestRender();
								yuvBuf = null;
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    			}
    		yuvBuf = null;
    		}
		}

	public GlRenderer(GLSurfaceView glSurface)
    {
        mTargetSurface = glSurface;
    }
	
	public float getWidScale(){
	    return dWidScale;
	}
	
	public float getHeiScale(){
	    return dHeiScale;
	}
    
    private boolean isRelease;
    /**
     * Empties the queue, makes the worker loop end and makes update(ByteBuffer, ...) ignore
     * further frames.
     */
    public void release() {
    	mBufQueue.clear();
    	isRelease = true;
    	LogUtil.D("Render","release(),isRelease="+isRelease);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread once the context exists, so the program is built where its GL
        // calls can work.
        if(!prog.isProgramBuilt())
            prog.buildProgram();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    	GLES20.glViewport(0, 0, width, height);
        mScreenHeight = height;
        mScreenWidth = width;
    	// Refits the quad to the new view size; before any frame the video size is -1 and update
    	// does nothing.
    	synchronized (lockObj) {
    		update(mVideoWidth,mVideoHeight);
		}
        
    }
    
    /**
     * Offsets are in GL units, where the view spans -1 to 1; the touch code clamps them before
     * calling.
     */
    public void transBy(float x,float y){
    	trans_x += x;
    	trans_y += y;
    	mTargetSurface.requestRender();
    }
    
    public void transTo(float x,float y){
    	trans_x = x;
    	trans_y = y;
    	mTargetSurface.requestRender();
    }
    
    public float getTransX(){
    	return trans_x;
    }
    public float getTransY(){
    	return trans_y;
    }
    public void scaleBy(float scale){
    	this.scale += scale;
    	mTargetSurface.requestRender();
    }
    public void scaleTo(float scale){
    	this.scale = scale;
    	mTargetSurface.requestRender();
    }
    
    public float getScale(){
    	return scale;
    }
    
    public void setRotate(float angel){
    	this.angel = angel;
    	mTargetSurface.requestRender();
    }
    
    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized(lockObj)
        {    
        	// There are three cases: a clear request draws one transparent frame and resets the
        	// flag, present planes draw the video, and otherwise the frame is cleared to black.
        	if(!isClearCache){
		        if(y != null && u != null && v != null)
		        {
		        	//视口按 addI 放大
		        	GLES20.glViewport(0, 0, mScreenWidth+addI, mScreenHeight+addI);  
		        	
		            y.position(0);
		            u.position(0);
		            v.position(0);
		            
		            // setRotateM overwrites the matrix, and translateM and scaleM then multiply on
		            // the right. So each vertex is scaled, then offset, then rotated about the -z
		            // axis, and the pan offset turns with the image.
		            Matrix.setIdentityM(mTransMatrix, 0);
		            Matrix.setRotateM(mTransMatrix, 0, angel, 0, 0, -1.0f);
		            Matrix.translateM(mTransMatrix, 0, trans_x, trans_y, 0);
		            Matrix.scaleM(mTransMatrix, 0, scale, scale, 0);
		            
		            // Uploads the current planes as textures at the video size on every draw.
		            prog.buildTextures(y, u, v, mVideoWidth, mVideoHeight);
		            
		            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);  
		            // Clear the color buffer  
		            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		            prog.drawFrame(mTransMatrix);
		            
		        }else{
		        	GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		        	GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		        }
	        }else{
	        	GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
	        	GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	        	isClearCache = false;
	        }
        }        
    }
    
    /**
     * 读取纹理上的图像信息，转换成Bitmap对象
     * @param x
     * @param y
     * @param w
     * @param h
     * @return
     */
    public Bitmap readPixels(int x, int y, int w, int h)
    {
    	// GL calls here need the GL thread with its context current. The implementation's read
    	// type and format are only logged; pixels are read as RGBA bytes.
    	IntBuffer type_buf = IntBuffer.allocate(1);
    	IntBuffer format_buf = IntBuffer.allocate(1);
    	GLES20.glGetIntegerv(GLES20.GL_IMPLEMENTATION_COLOR_READ_TYPE,type_buf);
    	GLES20.glGetIntegerv(GLES20.GL_IMPLEMENTATION_COLOR_READ_FORMAT,format_buf);
    	Log.d("GlRender", "type="+type_buf.get()+",w="+w+",h="+h );
    	Log.d("GlRender", "format="+format_buf.get());
    	// Four bytes per pixel, so a 100x50 region needs 20000 bytes.
    	int screenshotSize = w * h * 4;
    	ByteBuffer bb = ByteBuffer.allocate(screenshotSize);
    	bb.position(0);
    	long t = System.currentTimeMillis();
    	// Reads from the lower-left origin, so x and y are GL window coordinates.
    	GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bb);
    	Log.d("GlRender", "----read time="+(System.currentTimeMillis()-t) );
    	
    	bb.position(0);
    	Bitmap bitmap = null;
    	t = System.currentTimeMillis();
		// The 4-byte RGBA buffer is copied into a bitmap of 4 bytes a pixel.
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(bb);
		bitmap = convertBitmap(bitmap);
		Log.d("GlRender", "----create time="+(System.currentTimeMillis()-t) );
		return bitmap;
    }
    private Bitmap convertBitmap(Bitmap srcBitmap) {  
        int w = srcBitmap.getWidth();  
        int h = srcBitmap.getHeight();  
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();  
        android.graphics.Matrix matrix = new android.graphics.Matrix();  
        // Flips the image vertically, as glReadPixels gives the rows bottom-up.
        matrix.postScale(1, -1);
        // Returns a new flipped bitmap and leaves the source as it was.
        Bitmap flippedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, w, h, matrix, true);  
        canvas.drawBitmap(flippedBitmap,  
                new Rect(0, 0, w, h),   //bitmap矩形  
                new Rect(0, 0, w, h),   //画布矩形  
                null);  
        return flippedBitmap;  
    }
    
    public void update(int w,int h) 
    {
    	// Ignores non-positive sizes, such as the -1 used before any frame or after
    	// stopRenderData.
    	if( w > 0 && h > 0 )
    	{
    		//根据窗口和图像大小比例定顶点坐标
            if( mScreenWidth >0 && mScreenHeight >0 ) 
            {
            	float wid = 1.0f *mScreenWidth; 
            	float hei = 1.0f *mScreenHeight;
            	// Compares height/width ratios. E.g. a 1080x1920 view gives 1.778 and a 1280x720
            	// video gives 0.5625, so the last branch sets heiScale to about 0.316 and the quad
            	// fills the width with bars above and below.
            	float screen = hei/wid;
            	float imgH = 1.0f *h/w;            	
            	
            	//窗口和图像比例相差小于0.1时按原始顶点坐标显示
            	if(Math.abs(imgH - screen)<0.1f){
            		dWidScale = 1;
            		dHeiScale = 1;
                	prog.createBuffers(GLProgram.squareVertices);
            	}else if(screen == imgH){
            		dWidScale = 1;
            		dHeiScale = 1;
                	prog.createBuffers(GLProgram.squareVertices);
            	}else if (screen < imgH) 
                {
            		// A video taller than the view keeps the full height and narrows the quad to
            		// screen/imgH of the width.
            		float widScale = screen/imgH;
            		dWidScale = widScale;
            		dHeiScale = 1;
            		//计算缩放比例,缩放窗口宽度
                	prog.createBuffers(new float[] {-1.0f*widScale, -1.0f, 1.0f*widScale, -1.0f,
                    					-1.0f*widScale, 1.0f, 1.0f*widScale, 1.0f, });
                } 
                else 
                { 
                	//计算缩放比例，缩放窗口高度
                	float heiScale = imgH/screen;
                	dWidScale = 1;
            		dHeiScale = heiScale;
                	prog.createBuffers(new float[] {-1.0f, -1.0f*heiScale, 1.0f, -1.0f*heiScale,
                						-1.0f, 1.0f*heiScale, 1.0f, 1.0f*heiScale}); 
                }
            }
            
    		// Only a real size change reallocates, and queued frames of the old size are discarded
    		// first.
    		if (w != mVideoWidth || h != mVideoHeight) {
    			this.mBufQueue.clear();
    			mVideoWidth = w;
                mVideoHeight = h;
                
                // In the 4:2:0 layout each chroma plane has a quarter of the luma samples.
                int yarraySize = w * h;
                int uvarraySize = yarraySize / 4;
                synchronized(this)
                {      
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

    }
 
    public void update(ByteBuffer buf,int decWidth,int decHeight) {
    	// After release, frames are dropped before they reach the queue or the worker.
    	if(isRelease){
    		return;
    	}
    	LogUtil.D("Render","update,isRelease="+isRelease);
    	synchronized (lockObj) {
			// A new frame size stops the previous worker, resizes the planes and starts a fresh
			// worker, all under lockObj, so the GL thread does not draw while the planes are being
			// resized.
			if (decWidth != mVideoWidth || decHeight != mVideoHeight) {
				if(yUVBufferThread!=null){
					yUVBufferThread.stopThread();
				}
                this.update(decWidth, decHeight);
                startReceiveBuf = true;
                yUVBufferThread = new YUVBufferThread();
                yUVBufferThread.start();
            }
		}
		// Frames are queued outside the lock; if the queue already holds 8, offer returns false
		// and this frame is lost.
		mBufQueue.offer(new YUVBuffer(buf));
    }

    public void update(byte[] srcY, byte[] srcU,byte[] srcV, int yStride, int uvStride, int decWidth, int decHeight) {
    	synchronized (lockObj) {
			// Same resize handling as the packed path, but the planes are then filled directly on
			// the caller's thread.
			if (decWidth != mVideoWidth || decHeight != mVideoHeight) {
				if(yUVBufferThread!=null){
					yUVBufferThread.stopThread();
				}
                this.update(decWidth, decHeight);
                startReceiveBuf = true;
                yUVBufferThread = new YUVBufferThread();
                yUVBufferThread.start();
            }
			y.clear();
        	u.clear();
        	v.clear();
        	// Each plane is copied a row at a time from its stride, leaving out the padding past
        	// the width.
        	for (int row = 0; row < decHeight; row++) {
        		// E.g. width 1280 with stride 1344 takes 1280 bytes from offset row*1344 and skips
        		// 64 padding bytes per row.
        		y.put(srcY, row * yStride, decWidth);
        	}
        	// Chroma planes have half the rows and half the width, and share one stride.
        	for (int row = 0; row < decHeight / 2; row++) {
        		u.put(srcU, row * uvStride, decWidth / 2);
        		v.put(srcV, row * uvStride, decWidth / 2);
        	}
		}
		mTargetSurface.requestRender();
    }
    
    /**
     * 方法说明:
     *  清空显示的视频帧.
     */
    public void clearGlCache(){
    	// The next onDrawFrame reads this flag and clears the surface to transparent once.
    	isClearCache = true;
    	this.mTargetSurface.requestRender();
    }
    
    /**
     * 方法说明:
     * stop render 视频帧.
     */
    public void stopRenderData(boolean isStop){
	    	// Acts only while frames are being received. Nulling the planes makes later draws
	    	// clear to black, and resetting the size to -1 makes the next frame of any size count
	    	// as new, which restarts the worker and reallocates.
	    	if (isStop && startReceiveBuf) {
	    		synchronized (lockObj) {
			    	startReceiveBuf = false;
			    	y = null;
			    	u = null;
			    	v = null;
			    	mVideoWidth = -1;
			    	mVideoHeight = -1;
			    	LogUtil.D("Render", "stopRenderData, isStop="+isStop+",startReceiveBuf="+startReceiveBuf);
			    	if(mBufQueue!=null){
			    		mBufQueue.clear();
			    	}
				}
			}
    }
    
    public void stopDisplay(){
    	// Stops data first, then requests one transparent clear.
    	stopRenderData(true);
    	clearGlCache();
    }
    
    /**
     * Accumulates viewport growth; negative deltas shrink it again.
     */
    public void setScale(int delta){
    	addI += delta;
    	this.mTargetSurface.requestRender();
    }
   
}
