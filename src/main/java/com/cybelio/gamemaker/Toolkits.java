/*
 * Android helpers: placing a view in a RelativeLayout by size and margins, converting engine
 * colours to Android's, and decoding a bitmap from assets.
 */
package com.cybelio.gamemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class Toolkits
{
	public static String sFilePath;

	public static void setViewInRelativeLayoutFrame(View aView, int aX, int aY, int aWidth, int aHeight)
	{
		RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(aWidth, aHeight);
		tParams.leftMargin = aX;
		tParams.topMargin = aY;
		aView.setLayoutParams(tParams);
	}

	public static void setViewInRelativeLayoutFrame(View aView, int aRule1, int aRule2, int aX, int aY, int aWidth, int aHeight)
	{
		setViewInRelativeLayoutFrame(aView, aX, aY, aWidth, aHeight);
		// Reads back the params that the other overload has just set, so the rules join the same
		// LayoutParams that carry the margins.
		RelativeLayout.LayoutParams tParams = (RelativeLayout.LayoutParams)aView.getLayoutParams();
		tParams.addRule(aRule1);
		tParams.addRule(aRule2);
	}

	// The engine's colours are 0xRRGGBBAA; Android's are 0xAARRGGBB.
	public static int transformColor(int aColor)
	{
		// Rotates right by 8 bits, so 0x11223344 becomes 0x44112233 and alpha moves from the low
		// byte to the high one; >>> keeps a set top bit from filling with ones.
		return (aColor >>> 8) | (aColor << 24);
	}

	public static Bitmap getImageFromAssetsFile(Context aContext, String aFileName)
	{
		try (InputStream tInput = aContext.getAssets().open(aFileName))
		{
			return BitmapFactory.decodeStream(tInput);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// A read failure gives null, as decodeStream does for data it cannot decode.
			return null;
		}
	}
}
