/*
 * Keeps the screen width and height passed to init in static fields for other code to read.
 */
package com.cybelio.gamemaker;

import android.content.Context;

public class ConstDimen
{
	public static int sScreenWidth;
	public static int sScreenHeight;

	public static void init(Context aContext, int aWidth, int aHeight)
	{
		sScreenWidth = aWidth;
		sScreenHeight = aHeight;
	}
}
