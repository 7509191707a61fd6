/*
 * Starts the app to its home screen through Player.startHome and prints what it shows: the
 * signed-in name, the coin count and the title of each of the five friend tiles. It also prints
 * the five top friends held in home.appData and whether the loading overlay has closed.
 */
package com.garvono.triviafriends;

import android.widget.TextView;

import com.garvono.triviafriends.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app from its launcher activity under Robolectric and prints the loaded
 * home screen. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		HomeActivity home = Player.startHome();
		System.out.println("Signed in as: " + text(home, R.id.text_view_start));
		System.out.println("Coins: " + text(home, R.id.text_view_coins));
		int[] tiles = { R.id.home_barely_friends_button, R.id.home_aquaintence_button, R.id.home_good_pals_button,
				R.id.home_close_friends_button, R.id.home_bff_button };
		// Each tile holds its own title view under the shared id home_friend_button_title, so the
		// title is looked up inside the tile and not in the whole screen.
		for (int tile : tiles)
			System.out.println("Tile: " + ((TextView) home.findViewById(tile).findViewById(R.id.home_friend_button_title)).getText());
		System.out.println("Top friends: " + home.appData.getBarelyFriend().getName() + ", " + home.appData.getAcquaintance().getName()
				+ ", " + home.appData.getGoodPal().getName() + ", " + home.appData.getCloseFriend().getName() + ", " + home.appData.getBff().getName());
		// The overlay counts as closed once its container stops taking clicks, so isClickable
		// false prints true.
		System.out.println("Loading overlay closed: " + !home.findViewById(R.id.home_load_game_container).isClickable());
	}

	private static CharSequence text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText();
	}
}
