/*
 * Adapts GLSurfaceView's renderer callbacks to FMMapRenderer's methods, dropping the GL10 and
 * EGLConfig arguments. The inherited code then handles surface creation, resizing and each frame.
 */
package com.norbetor.android.map;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * FMGLView的渲染器：把GL回调交给FMMapRenderer
 */
public class FMGLRenderer extends FMMapRenderer implements GLSurfaceView.Renderer {

	public FMGLRenderer(Context context, FMMap map) {
		super(context, map);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		onSurfaceCreate();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Calls the inherited two-int overload, not this method itself.
		onSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		onDrawFrame();
	}
}
