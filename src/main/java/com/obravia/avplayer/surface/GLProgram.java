package com.obravia.avplayer.surface;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL ES 2.0 program that draws a planar YUV 4:2:0 frame (a Y plane of width x height bytes,
 * then U and V planes of width/2 x height/2 bytes) as RGB. buildProgram, buildTextures and
 * drawFrame must run on the GL thread; createBuffers makes no GL call and may run on any thread.
 */
public class GLProgram {

	private static final String TAG = "GLProgram";

	/**
	 * The whole view as a triangle strip: bottom left, bottom right, top left, top right.
	 */
	public static final float[] squareVertices = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, };

	/**
	 * Texture coordinates for the corners of squareVertices. The frame's first row is its top, and
	 * it is uploaded as the texture's first row (t = 0), so the top corners take t = 0.
	 */
	private static final float[] coordVertices = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, };

	/**
	 * uMatrix moves only the positions, and texture coordinates pass through unchanged. The matrix
	 * places or scales the frame without changing which part of it shows.
	 */
	private static final String VERTEX_SHADER =
			"uniform mat4 uMatrix;\n"
			+ "attribute vec4 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = uMatrix * aPosition;\n"
			+ "  vTexCoord = aTexCoord;\n"
			+ "}\n";

	/**
	 * BT.601 video range (Y 16..235, U and V 16..240), which is what H.264 decoders put out.
	 */
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n"
			+ "uniform sampler2D tex_y;\n"
			+ "uniform sampler2D tex_u;\n"
			+ "uniform sampler2D tex_v;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  float y = 1.164 * (texture2D(tex_y, vTexCoord).r - 0.0625);\n"
			+ "  float u = texture2D(tex_u, vTexCoord).r - 0.5;\n"
			+ "  float v = texture2D(tex_v, vTexCoord).r - 0.5;\n"
			+ "  gl_FragColor = vec4(clamp(vec3(y + 1.596 * v,\n"
			+ "                                 y - 0.392 * u - 0.813 * v,\n"
			+ "                                 y + 2.017 * u), 0.0, 1.0), 1.0);\n"
			+ "}\n";

	/** first of the three texture units (Y, U, V) this program binds */
	private final int firstTexUnit;

	/**
	 * glCreateProgram never returns 0 for a real program, so 0 also marks a failed or missing
	 * build.
	 */
	private int program = 0;
	private boolean isProgBuilt = false;

	/**
	 * -1 matches what the location lookups return for a name the program lacks.
	 */
	private int positionHandle = -1;
	private int coordHandle = -1;
	private int matrixHandle = -1;
	private int yHandle = -1;
	private int uHandle = -1;
	private int vHandle = -1;

	/**
	 * -1 means no texture exists in the current context yet. buildTextures makes all three when
	 * any is missing.
	 */
	private int yTid = -1;
	private int uTid = -1;
	private int vTid = -1;

	/** size the textures were allocated for */
	private int texWidth = -1;
	private int texHeight = -1;

	/**
	 * This field is volatile because createBuffers may replace it from another thread. drawFrame
	 * reads it once, so one draw uses one buffer.
	 */
	private volatile FloatBuffer vertexBuffer;
	private final FloatBuffer coordBuffer;

	/**
	 * @param position which texture units the program uses: 0 for units 0 to 2, 1 for units 3 to
	 *                 5 (OpenGL ES 2.0 promises 8 units to a fragment shader, so no more fit)
	 */
	public GLProgram(int position) {
		// Example: position 1 gives units 3, 4 and 5 for Y, U and V.
		firstTexUnit = position * 3;
		coordBuffer = toFloatBuffer(coordVertices);
		vertexBuffer = toFloatBuffer(squareVertices);
	}

	/**
	 * True once buildProgram has built the program.
	 */
	public boolean isProgramBuilt() {
		return isProgBuilt;
	}

	/**
	 * Compiles and links the shaders and looks up their inputs. Textures of an earlier context are
	 * forgotten, so buildTextures makes new ones.
	 */
	public void buildProgram() {
		// Cleared first, so a failed build leaves isProgramBuilt false and drawFrame draws
		// nothing.
		isProgBuilt = false;
		yTid = uTid = vTid = -1;
		// Resetting the size forces the next upload to allocate with glTexImage2D. glTexSubImage2D
		// can only fill storage that already exists.
		texWidth = texHeight = -1;

		program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		if (program == 0) {
			return;
		}
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		coordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
		matrixHandle = GLES20.glGetUniformLocation(program, "uMatrix");
		yHandle = GLES20.glGetUniformLocation(program, "tex_y");
		uHandle = GLES20.glGetUniformLocation(program, "tex_u");
		vHandle = GLES20.glGetUniformLocation(program, "tex_v");
		isProgBuilt = true;
	}

	/**
	 * Uploads one frame's planes, each read from its buffer's current position: y holds width x
	 * height bytes, u and v width/2 x height/2 bytes each.
	 */
	public void buildTextures(Buffer y, Buffer u, Buffer v, int width, int height) {
		// Integer halves: a 1280x720 frame has 640x360 chroma planes, and an odd width such as 641
		// gives 320.
		int uvWidth = width / 2;
		int uvHeight = height / 2;
		// Plane rows are packed; chroma rows of odd length are not 4-byte aligned.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);

		// Only a new size reallocates storage. Frames of the same size take the glTexSubImage2D
		// path.
		boolean sizeChanged = width != texWidth || height != texHeight;
		// The three names are made together, so old and new textures are never mixed.
		if (yTid < 0 || uTid < 0 || vTid < 0) {
			int[] textures = new int[3];
			GLES20.glGenTextures(3, textures, 0);
			yTid = textures[0];
			uTid = textures[1];
			vTid = textures[2];
			sizeChanged = true;
		}
		uploadPlane(yTid, y, width, height, sizeChanged);
		uploadPlane(uTid, u, uvWidth, uvHeight, sizeChanged);
		uploadPlane(vTid, v, uvWidth, uvHeight, sizeChanged);
		// Stored after the upload, so the next call compares against the size the storage now has.
		texWidth = width;
		texHeight = height;
	}

	/**
	 * Draws the last uploaded frame over the vertices of createBuffers, transformed by matrix (a
	 * 4x4 column-major matrix, as android.opengl.Matrix makes).
	 */
	public void drawFrame(float[] matrix) {
		// Nothing is drawn until the program is built and a first frame has been uploaded.
		if (!isProgBuilt || yTid < 0 || uTid < 0 || vTid < 0) {
			return;
		}
		// One read of the volatile field, so a concurrent createBuffers cannot swap buffers
		// between the position and pointer calls.
		FloatBuffer vertices = vertexBuffer;
		GLES20.glUseProgram(program);

		vertices.position(0);
		// GL reads from the buffer's current position, hence the rewind above. Stride 8 is two
		// floats of 4 bytes.
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertices);
		GLES20.glEnableVertexAttribArray(positionHandle);
		coordBuffer.position(0);
		GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 8, coordBuffer);
		GLES20.glEnableVertexAttribArray(coordHandle);

		// GLES 2.0 requires transpose to be false, so matrix must already be column-major.
		GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0);

		// Each program binds only its own three units, so two programs in one context keep
		// separate bindings.
		bindTexture(firstTexUnit, yTid, yHandle);
		bindTexture(firstTexUnit + 1, uTid, uHandle);
		bindTexture(firstTexUnit + 2, vTid, vHandle);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		// Disabled after the draw so a later draw in the same context does not read these client
		// arrays.
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(coordHandle);
	}

	/**
	 * Sets where the frame is drawn: four x, y corners in the order of squareVertices.
	 */
	public void createBuffers(float[] vert) {
		// vert needs 8 floats, because drawFrame draws 4 vertices of 2 components. The new buffer
		// is published in a single assignment.
		vertexBuffer = toFloatBuffer(vert);
	}

	/**
	 * allocate redefines the storage at width x height. Otherwise the data is written into the
	 * existing storage and must fit within it.
	 */
	private void uploadPlane(int texture, Buffer data, int width, int height, boolean allocate) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		if (allocate) {
			// GL_LUMINANCE copies each byte into r, g and b, and the shader reads r.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
					GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
			// Video sizes are rarely powers of two: ES 2.0 samples such textures only without
			// mipmaps and with edge clamping.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		} else {
			GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_LUMINANCE,
					GLES20.GL_UNSIGNED_BYTE, data);
		}
	}

	private void bindTexture(int unit, int texture, int samplerHandle) {
		// The sampler uniform takes the unit index, not the texture name.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(samplerHandle, unit);
	}

	private static FloatBuffer toFloatBuffer(float[] values) {
		// GL reads client arrays from native memory, so the buffer is direct and in native order.
		// Each float takes 4 bytes.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}

	/**
	 * Returns 0 on any failure, after deleting the shaders it made.
	 */
	private static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		if (vertexShader == 0) {
			return 0;
		}
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (fragmentShader == 0) {
			// The caller only sees 0, so the vertex shader is deleted here or it would be kept.
			GLES20.glDeleteShader(vertexShader);
			return 0;
		}
		int prog = GLES20.glCreateProgram();
		if (prog != 0) {
			GLES20.glAttachShader(prog, vertexShader);
			GLES20.glAttachShader(prog, fragmentShader);
			GLES20.glLinkProgram(prog);
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(prog, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if (linkStatus[0] != GLES20.GL_TRUE) {
				Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(prog));
				GLES20.glDeleteProgram(prog);
				prog = 0;
			}
		}
		// Once linked (or failed) the program no longer needs its own shader objects.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		return prog;
	}

	private static int loadShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);
		if (shader != 0) {
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			// 0 is GL_FALSE.
			if (compiled[0] == 0) {
				Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		return shader;
	}
}
