/*
 * Sets up an OpenGL ES 2.0 surface with an 8-bit RGBA, 16-bit depth configuration drawn above the
 * window, and sends each touch to TouchInput. A pause sets a flag so that the next
 * onSurfaceChanged() call resumes LocationPermission once.
 */
package com.h5g.high5casino;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.h5g.ugplib.log.Log;

public class GLView extends GLSurfaceView {

	private boolean m_paused;

	public GLView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setZOrderOnTop(true);
		setEGLConfigChooser (8, 8, 8, 8, 16, 0);
		getHolder().setFormat (PixelFormat.RGBA_8888);
        setRenderer(new MainRenderer());
        m_paused = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d("[GLView.java/onMeasure()]:","width = " + widthMeasureSpec + ", height = " + heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		return TouchInput.onTouchEvent( event, this );
	}

	@Override
	public void onPause()
	{
		// Remember the pause so the location subsystem is resumed on the next surface change.
		m_paused = true;
		super.onPause();
	}

	public void onSurfaceChanged()
	{
		// Only the first surface change after a pause resumes location; clearing the flag makes
		// later changes do nothing until the next pause.
		if (m_paused)
		{
			m_paused = false;
			LocationPermission.INSTANCE.onResume();
		}
	}

}
