/*
 * init, run once with a current context, fills a direct vertex buffer, links two programs that
 * share one vertex shader, and creates an external OES texture and a 2D texture. resetMMatrix
 * places the model one unit in front of the viewer, and setPosition and setScale compound onto it
 * until the next reset. draw then combines projection, per-eye view and model into one matrix and
 * picks program and texture by mUseSurfaceTexture. useResBitmap only fills the 2D texture; drawing
 * it needs useSurfaceTexture(false).
 */
package com.huawei.vrframework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one textured quad in front of the viewer with GLES20. The texture is either the external
 * OES one that a VrSurfaceTexture fills, or a 2D one loaded from a drawable. Every method except
 * the matrix ones needs a current GL context.
 */
public class VrViewRender {
	private static final String TAG = "VrViewRender";
	// Half the distance between the eyes, in the quad's units.
	private static final float HALF_IPD = 0.032f;
	/**
	 * The quad spans -1..1, so at this distance and the 90 degree field of view set in init it
	 * just fills the view: tan(45°) * 1 = 1.
	 */
	private static final float QUAD_DISTANCE = 1.0f;

	private static final String VERTEX_SHADER =
			"uniform mat4 uMVPMatrix;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTexCoord;\n" +
			"varying vec2 vTexCoord;\n" +
			"void main() {\n" +
			"  gl_Position = uMVPMatrix * aPosition;\n" +
			"  vTexCoord = aTexCoord;\n" +
			"}\n";
	private static final String FRAGMENT_SHADER_2D =
			"precision mediump float;\n" +
			"varying vec2 vTexCoord;\n" +
			"uniform sampler2D sTexture;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
			"}\n";
	/**
	 * External textures need the extension directive before any other statement and a
	 * samplerExternalOES, so the 2D program cannot sample them.
	 */
	private static final String FRAGMENT_SHADER_OES =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 vTexCoord;\n" +
			"uniform samplerExternalOES sTexture;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
			"}\n";

	// x, y, z, u, v for a triangle strip; v runs downwards as in a bitmap.
	private static final float[] QUAD = {
			-1f, -1f, 0f, 0f, 1f,
			1f, -1f, 0f, 1f, 1f,
			-1f, 1f, 0f, 0f, 0f,
			1f, 1f, 0f, 1f, 0f,
	};

	private FloatBuffer mQuad;
	private int mProgram2D, mProgramOES;
	private int mSTTextureId, mTextureId;
	/**
	 * Starts true, so draw uses the OES texture until useSurfaceTexture(false) is called.
	 */
	private boolean mUseSurfaceTexture = true;
	private final float[] mMMatrix = new float[16];
	private final float[] mProjMatrix = new float[16];

	public void init() {
		// Direct and in native byte order because GL reads the floats outside the Java heap; 20
		// floats take 80 bytes.
		mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		mQuad.put(QUAD).position(0);
		mProgram2D = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_2D);
		mProgramOES = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_OES);

		int[] textures = new int[2];
		GLES20.glGenTextures(2, textures, 0);
		mSTTextureId = textures[0];
		mTextureId = textures[1];
		// Both textures get linear filtering and clamp-to-edge wrapping, the only wrap mode
		// external OES textures accept.
		setupTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mSTTextureId);
		setupTexture(GLES20.GL_TEXTURE_2D, mTextureId);

		// Aspect 1 fits a square per-eye viewport; in a wider viewport the quad stretches
		// horizontally.
		Matrix.perspectiveM(mProjMatrix, 0, 90f, 1f, 0.1f, 100f);
		resetMMatrix();
	}

	public int getSTTextureId() {
		return mSTTextureId;
	}

	public void useSurfaceTexture(boolean use) {
		mUseSurfaceTexture = use;
	}

	public void resetMMatrix() {
		Matrix.setIdentityM(mMMatrix, 0);
		// Puts the quad one unit down -Z, the direction the camera in draw looks.
		Matrix.translateM(mMMatrix, 0, 0f, 0f, -QUAD_DISTANCE);
	}

	public void setPosition(float x, float y) {
		// translateM multiplies on the right, so the offset is in the quad's current frame: after
		// setScale(2), setPosition(0.5, 0) moves it 1 unit sideways, and repeated calls add up.
		Matrix.translateM(mMMatrix, 0, x, y, 0f);
	}

	public void setScale(float scale) {
		Matrix.scaleM(mMMatrix, 0, scale, scale, 1f);
	}

	/**
	 * Loads the drawable of that name from the context's package into the 2D texture.
	 */
	public void useResBitmap(Context context, String name) {
		int resId = context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
		// getIdentifier returns 0 for an unknown name and decodeResource can still return null;
		// both end at the log line below without touching GL.
		Bitmap bmp = resId == 0 ? null : BitmapFactory.decodeResource(context.getResources(), resId);
		if (bmp == null) {
			Log.e(TAG, "no drawable named " + name);
			return;
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
		// texImage2D has copied the pixels into GL, so the bitmap can be released at once.
		bmp.recycle();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	/**
	 * Draws the quad into the current viewport as the left or the right eye sees it.
	 */
	public void draw(boolean isleft) {
		float eyeX = isleft ? -HALF_IPD : HALF_IPD;
		float[] view = new float[16];
		float[] mvp = new float[16];
		// Both eyes look straight down -Z from points 0.064 apart, so the two views are parallel
		// rather than converging.
		Matrix.setLookAtM(view, 0, eyeX, 0f, 0f, eyeX, 0f, -1f, 0f, 1f, 0f);
		Matrix.multiplyMM(mvp, 0, view, 0, mMMatrix, 0);
		Matrix.multiplyMM(mvp, 0, mProjMatrix, 0, mvp, 0);

		int program = mUseSurfaceTexture ? mProgramOES : mProgram2D;
		int target = mUseSurfaceTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
		GLES20.glUseProgram(program);
		GLES20.glEnable(GLES20.GL_BLEND);
		// Standard alpha blending, so transparent pixels of the bitmap show what was drawn before.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(target, mUseSurfaceTexture ? mSTTextureId : mTextureId);
		// The sampler is set to unit 0 to match the texture unit activated above.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false,
				mvp, 0);

		int position = GLES20.glGetAttribLocation(program, "aPosition");
		int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
		mQuad.position(0);
		// A stride of 20 bytes is five floats per vertex; glVertexAttribPointer reads from the
		// buffer's current position, so position(0) selects x, y, z and position(3) selects u, v
		// at byte offset 12.
		GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 20, mQuad);
		GLES20.glEnableVertexAttribArray(position);
		mQuad.position(3);
		GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 20, mQuad);
		GLES20.glEnableVertexAttribArray(texCoord);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(position);
		GLES20.glDisableVertexAttribArray(texCoord);
		// Attribute arrays and the texture binding are not left enabled for other GL code sharing
		// the context.
		GLES20.glBindTexture(target, 0);
	}

	private static void setupTexture(int target, int id) {
		GLES20.glBindTexture(target, id);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glBindTexture(target, 0);
	}

	/**
	 * A link failure is only logged; the program handle is returned either way.
	 */
	private static int createProgram(String vertexSource, String fragmentSource) {
		int program = GLES20.glCreateProgram();
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
		}
		return program;
	}

	/**
	 * A compile failure is likewise only logged, and the shader handle is returned.
	 */
	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}
}
