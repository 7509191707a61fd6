/*
 * Plays the game's sounds through three MediaPlayer slots: a looping main theme, a looping ticking
 * sound, and one slot reused by every short effect. The slots are static, so all instances share
 * them and any instance can stop or pause a sound another started; only the Context is per
 * instance. Starting a sound releases that slot's old player first. Stopping releases it and sets
 * it to null, so a stopped sound needs a new play call rather than resume. Errors are caught and
 * printed, except in stopAudio.
 */
package com.garvono.triviafriends.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.garvono.triviafriends.R;

public class MediaManager {

	private static MediaPlayer mediaPlayer;
	private static MediaPlayer mainThemePlayer;
	private static MediaPlayer tickPlayer;

	private Context context;

	public MediaManager(Context context) {
		this.context = context;
	}

	/**
	 * true restarts the theme from its beginning, because playMainTheme builds a new player; false
	 * releases it.
	 */
	public void toggleAudioForState(boolean state) {
		if (state) {
			playMainTheme();
		} else {
			stopMainTheme();
		}
	}

	public void playMainTheme() {
		// A theme that already plays is stopped and released first, so only one ever plays.
		stopMainTheme();
		try {
			mainThemePlayer = MediaPlayer.create(context, R.raw.maintheme);
			mainThemePlayer.setLooping(true);
			mainThemePlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting the field to null makes later stop, pause and resume calls skip the theme until it
	 * is played again.
	 */
	public void stopMainTheme() {
		try {
			if (mainThemePlayer != null) {
				mainThemePlayer.stop();
				mainThemePlayer.release();
				mainThemePlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Helper methods for playing sounds
	public void playBirthday() {
		try {
			// Each short sound releases and replaces mediaPlayer, so stopAudio and pause reach only
			// the most recent one.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(context, R.raw.birthday);
			mediaPlayer.setLooping(false);
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playChooseLetter() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(context, R.raw.chooseletters);
			mediaPlayer.setLooping(false);
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playGameOver() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(context, R.raw.gameover);
			mediaPlayer.setLooping(false);
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops any existing tick first, so repeated calls never stack two ticking loops.
	 */
	public void playTicking() {
		stopTicking();
		try {
			tickPlayer = MediaPlayer.create(context, R.raw.ticking);
			tickPlayer.setLooping(true);
			tickPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopTicking() {
		try {
			if (tickPlayer != null) {
				tickPlayer.stop();
				tickPlayer.release();
				tickPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No setLooping call here, so the MediaPlayer default of playing once applies, as in playGlass
	 * and playBell.
	 */
	public void playWrong() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(context, R.raw.wrong);
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playGlass() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(context, R.raw.glass);
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playBell() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(context, R.raw.bell);
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves the main theme running; with no try block here, an exception from stop or release
	 * reaches the caller.
	 */
	public void stopAudio() {
		if (tickPlayer != null) {
			tickPlayer.stop();
			tickPlayer.release();
			tickPlayer = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Pausing keeps the players, so resume and resumeTicking can continue them; a paused short
	 * effect has no resume method.
	 */
	public void pause() {
		try {
			if (mainThemePlayer != null) {
				mainThemePlayer.pause();
			}
			if (tickPlayer != null) {
				tickPlayer.pause();
			}
			if (mediaPlayer != null) {
				mediaPlayer.pause();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void pauseTicking() {
		try {
			if (tickPlayer != null) {
				tickPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Restarts only the theme; ticking needs resumeTicking. The isPlaying check skips a player
	 * that is already running.
	 */
	public void resume() {

		try {
			if (mainThemePlayer != null && !mainThemePlayer.isPlaying()) {
				mainThemePlayer.setLooping(true);
				mainThemePlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void resumeTicking() {

		try {
			if (tickPlayer != null && !tickPlayer.isPlaying()) {
				tickPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
