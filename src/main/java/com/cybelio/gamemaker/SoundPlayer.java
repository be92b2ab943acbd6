/*
 * Pauses whichever engine background-music players are playing and later restarts only those.
 */
package com.cybelio.gamemaker;

import android.media.MediaPlayer;

import java.util.ArrayList;

public class SoundPlayer
{
	// The engine's background-music players, and those that pauseAllBGM paused.
	public static final ArrayList<MediaPlayer> sBGMPlayers = new ArrayList<MediaPlayer>();
	private static final ArrayList<MediaPlayer> sPausedBGMPlayers = new ArrayList<MediaPlayer>();

	public static void pauseAllBGM()
	{
		for (MediaPlayer tPlayer : sBGMPlayers)
		{
			// Stopped players are skipped so that resume does not start music that was not
			// playing.
			if (!tPlayer.isPlaying()) continue;
			tPlayer.pause();
			sPausedBGMPlayers.add(tPlayer);
		}
	}

	public static void resumeAllBGM()
	{
		for (MediaPlayer tPlayer : sPausedBGMPlayers)
			tPlayer.start();
		// Cleared so a second resume without a pause restarts nothing.
		sPausedBGMPlayers.clear();
	}
}
