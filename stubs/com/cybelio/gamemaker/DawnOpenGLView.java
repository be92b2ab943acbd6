package com.cybelio.gamemaker;

import android.content.Context;
import android.opengl.GLSurfaceView;

// Stand-in for the native engine's GL view: a GLSurfaceView with no renderer.
public class DawnOpenGLView extends GLSurfaceView
{
	private static DawnOpenGLView sInstance;

	public boolean iPausedBySplashAD = true;

	private DawnOpenGLView(Context aContext)
	{
		super(aContext);
	}

	public static void init(Context aContext)
	{
		sInstance = new DawnOpenGLView(aContext);
	}

	public static DawnOpenGLView getInstance()
	{
		return sInstance;
	}
}
