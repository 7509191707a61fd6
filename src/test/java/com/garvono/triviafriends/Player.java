/*
 * Drives the app in Robolectric tests as a player would: starting at the splash screen, opening
 * each activity from the intent the app recorded, tapping views and waiting for results. waitUntil
 * is the loop under nextStarted, startHome, okErrorDialog and tapjoyPoints: it sleeps in real time
 * so the app's own threads get on, then idles the main looper's virtual clock by 100 ms. host must
 * be set before any sound plays, and sound reads MediaManager's static players by reflection.
 */
package com.garvono.triviafriends;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.garvono.triviafriends.activities.HomeActivity;
import com.garvono.triviafriends.activities.SplashActivity;
import com.garvono.triviafriends.activities.TFActivity;
import com.garvono.triviafriends.model.Friend;
import com.garvono.triviafriends.utils.MainApplicationClass;
import com.garvono.triviafriends.utils.MediaManager;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the app under Robolectric as a player would: Robolectric only records the activities
 * that the app starts, so each one is opened here from the intent the app started it with.
 */
public class Player {

	/** Lets the app's own threads answer and the main looper (and its clock) run, until done. */
	public static void waitUntil(BooleanSupplier done) {
		// A real-time deadline of 20 seconds, checked after each failed look at the condition.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				// Real sleep gives the app's background threads time to answer.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// Each round also advances the virtual clock by 100 ms, so a wait of five rounds moves
			// on-screen timers by half a second; tests that time things allow for this.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The next activity the app started, once it has started one. */
	public static Intent nextStarted() {
		// One-element array, so that the lambda can store the intent it found.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each started intent is handed
		// out only once.
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the activity of the intent that the app started. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup drives the activity through creation to resumed and visible, so its views are
			// ready when this returns.
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The host's side of a device: its media player plays every sound, as a phone's would. */
	public static void host() {
		// Every data source gets a 600000 ms duration and no preparation delay, so
		// ShadowMediaPlayer can prepare and play any sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/** One of MediaManager's players: "mainThemePlayer", "tickPlayer" or "mediaPlayer". */
	public static MediaPlayer sound(String player) {
		try {
			// A static field, read with a null target; an unknown name is turned into a
			// RuntimeException.
			Field field = MediaManager.class.getDeclaredField(player);
			field.setAccessible(true);
			return (MediaPlayer) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** What a step gives, run on a thread of its own: a step that hangs fails after five seconds. */
	public static <T> T ends(Callable<T> step) throws Exception {
		FutureTask<T> task = new FutureTask<T>(step);
		Thread thread = new Thread(task);
		// A daemon thread, so a step still hanging after its timeout does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		// Throws TimeoutException after five seconds; an exception from the step comes wrapped in
		// ExecutionException.
		return task.get(5, TimeUnit.SECONDS);
	}

	/** From the launcher: the splash, then home, signed in and loaded. */
	public static HomeActivity startHome() {
		host();
		Robolectric.buildActivity(SplashActivity.class).setup();
		HomeActivity home = open(nextStarted());
		// The load container stops being clickable once loading is over.
		waitUntil(() -> !home.findViewById(R.id.home_load_game_container).isClickable());
		return home;
	}

	public static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		// Runs posted work due now without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Leaves one friend, unknown to the graph and nameless: no question can be made of it. */
	public static void noQuestions(MainApplicationClass app) {
		Friend unknown = new Friend();
		// An id of "0" and no name.
		unknown.setId("0");
		ArrayList<Friend> friends = new ArrayList<Friend>();
		friends.add(unknown);
		app.setFriends(friends);
	}

	/** Waits for the screen's error dialog and taps its OK. */
	public static void okErrorDialog(TFActivity screen) {
		// Waits for the screen's alertDialog field to be set and showing.
		waitUntil(() -> screen.alertDialog != null && screen.alertDialog.isShowing());
		screen.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The Tapjoy balance, as Tapjoy answers it. */
	public static int tapjoyPoints() {
		// -1 marks no answer yet; a failed answer leaves it there, so waitUntil then times out.
		int[] points = { -1 };
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier() {
			public void getUpdatePoints(String currencyName, int pointTotal) {
				points[0] = pointTotal;
			}

			public void getUpdatePointsFailed(String error) {
			}
		});
		waitUntil(() -> points[0] >= 0);
		return points[0];
	}
}
