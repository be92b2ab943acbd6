package com.cybelio.gamemaker;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.util.Arrays;

// Stand-in for the bridge to the native game engine, which is not rebuilt: it keeps what it is given.
public class MainController
{
	public static MainController sInstance;

	public AssetManager iAssetManager;
	public Object[] iInitArgs;
	public float[] iAccelerometer;

	public MainController(Context aContext)
	{
		sInstance = this;
	}

	public void dawnSaveEnv(AssetManager aAssetManager)
	{
		iAssetManager = aAssetManager;
	}

	public void dawnInit(int aWidth, int aHeight, String aDirPath, int aLanguage, String aPackageName)
	{
		iInitArgs = new Object[] {aWidth, aHeight, aDirPath, aLanguage, aPackageName};
		Log.i("MainController", "dawnInit " + Arrays.toString(iInitArgs));
	}

	public void dawnUpdateAccelerometer(float aX, float aY, float aZ)
	{
		iAccelerometer = new float[] {aX, aY, aZ};
	}
}
