/*
 * Shows the level-up screen and starts the coin-up bonus round. On creation it asks for one Tapjoy
 * point, advances the user's level, adds the new level times 1000 to the score, updates the
 * per-user high score and highest level reached, and starts downloading a coin-up question of a
 * type different from the previous one. The coin-up activity opens only once a three-second timer
 * has fired and a question has arrived; whichever happens second calls launchCoinUpActivity. The
 * back key is swallowed, so the screen cannot be left by hand.
 */
package com.garvono.triviafriends.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.widget.TextView;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.social.FacebookListenerQuestionRequest;
import com.garvono.triviafriends.social.FacebookManager;
import com.garvono.triviafriends.utils.GeneraUtils;
import com.garvono.triviafriends.utils.SharedPreferencesManager;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;

import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class LevelUpActivity extends TFActivity implements TapjoyAwardPointsNotifier {

	private FacebookManager facebookManager;
	private SharedPreferencesManager preferencesManager;

	private TextView levelText;
	private TextView bonusPointsText;
	private TextView bonusCoinsText;

	/**
	 * Chosen by generateCoinUpType; it selects both the question that is downloaded and the
	 * activity class that is launched.
	 */
	private int generatedCoinUpType;
	/**
	 * Shared by the empty-question and error callbacks and never reset, so the 10th failure of
	 * either kind ends the retries.
	 */
	private int failCount = 0;

	/**
	 * Guards launchCoinUpActivity so the activity starts at most once, even if both triggers fire.
	 */
	private boolean nextQuestionLaunched;
	private boolean threeSecondsPassed;
	private boolean questionDownloaded;

	private Timer launchTimer;
	private Timer coinTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_up);
		initializeNonViews();
		initializeViews();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		closeAlertDialog();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		closeAlertDialog();
		// Both timers are created in onCreate, and cancelling them here stops their tasks from
		// running after the activity is destroyed.
		launchTimer.cancel();
		coinTimer.cancel();
		unbindDrawables(findViewById(R.id.level_up_rootview));

		super.onDestroy();
	}

	// ************************************************************************************
	// Initialization
	// ************************************************************************************
	private void initializeNonViews() {
		// The point is requested only when a Tapjoy instance exists, and the response goes to the
		// empty callbacks below.
		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
			TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(1, this);
		}
		nextQuestionLaunched = false;
		facebookManager = new FacebookManager(this);
		preferencesManager = new SharedPreferencesManager(this);

		// move to next levl
		appData.getCurrentUser().levelUp();

		// set bonus points
		appData.getCurrentUser().getGameStatus()
				.setScore(appData.getCurrentUser().getGameStatus().getScore() + appData.getCurrentUser().getGameStatus().getLevel() * 1000);

		// check high score
		long highScore = preferencesManager.loadLongPreferences(appData.getCurrentUser().getId() + "_high_score_score1", 0);
		// The score already includes the bonus for the new level, e.g. reaching level 3 adds 3000.
		// A new high score is dated today.
		if (highScore < appData.getCurrentUser().getGameStatus().getScore()) {
			// For example, a stored 7000 against a score of 8000 after the bonus saves 8000 with
			// today's date.
			preferencesManager.saveLongPreferences(appData.getCurrentUser().getId() + "_high_score_score1", appData.getCurrentUser().getGameStatus()
					.getScore());
			preferencesManager.savePreferences(appData.getCurrentUser().getId() + "_high_score_date1", DateFormat.format("MM/dd/yyyy", new Date()).toString());
		}
		
		SharedPreferencesManager preferencesManager = new SharedPreferencesManager(this);
		int highestLevel = preferencesManager.loadIntegerPreferences(appData.getCurrentUser().getId() + "_highestLevelReached1", 0);
		int currentLevel = appData.getCurrentUser().getGameStatus().getLevel();
		// For example, highest 4 and current 5 saves 5, while a current level of 3 leaves 4
		// stored.
		if (currentLevel > highestLevel){
			preferencesManager.saveIntegerPreferences(appData.getCurrentUser().getId() + "_highestLevelReached1", currentLevel);
		}

		// generate coin up type
		generateCoinUpType();

		threeSecondsPassed = false;
		questionDownloaded = false;
	}

	private void initializeViews() {
		levelText = (TextView) findViewById(R.id.level_up_level);
		bonusPointsText = (TextView) findViewById(R.id.level_up_bonus_points);
		bonusCoinsText = (TextView) findViewById(R.id.level_up_bonus_coins_text);

		loadViewData();

		// start 3 second timer to let the user level up
		launchTimer = new Timer();
		// Runs once after 3000 ms on the UI thread. If the question has not arrived yet, the
		// download callback launches it later.
		launchTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						threeSecondsPassed = true;
						if (questionDownloaded) {
							launchCoinUpActivity();
						}
					}
				});
			}
		}, 3000);

		// launch a 1 second timer that increases the coins
		coinTimer = new Timer();
		// Runs once after 1000 ms, adding one coin and refreshing the coin text.
		coinTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						appData.getCurrentUser().addCoins(1);
						bonusCoinsText.setText("" + appData.getCurrentUser().getGameStatus().getCoins());
					}
				});
			}
		}, 1000);
	}

	// ************************************************************************************
	// Private Methods
	// ************************************************************************************
	private void generateCoinUpType() {
		Random randomGenerator = new Random();
		generatedCoinUpType = GeneraUtils.generateRandomNumberWithinRange(1, 2, randomGenerator);
		// The value is redrawn until it differs from the last type, which is then recorded. A
		// retry after type 1 fails therefore draws until it gets something other than 1.
		while (generatedCoinUpType == appData.getLastCoinUpType()) {
			generatedCoinUpType = GeneraUtils.generateRandomNumberWithinRange(1, 2, randomGenerator);
		}
		appData.setLastCoinUpType(generatedCoinUpType);

		// Only types 1 and 2 start a download; any other value starts none.
		switch (generatedCoinUpType) {
		case 1:
			facebookManager.loadCoinUpSiblingsQuestion(appData.getFriends(), facebookQuestionDownloadListener);
			break;

		case 2:
			facebookManager.loadCoinUpBirthdayQuestion(appData.getFriends(), facebookQuestionDownloadListener);
			break;


		default:
			break;
		}
	}

	private void loadViewData() {
		levelText.setText("" + appData.getCurrentUser().getGameStatus().getLevel());
		// The same level times 1000 that initializeNonViews added, e.g. level 4 shows 4000.
		bonusPointsText.setText("" + appData.getCurrentUser().getGameStatus().getLevel() * 1000);
		bonusCoinsText.setText("" + appData.getCurrentUser().getGameStatus().getCoins());
	}

	private void launchCoinUpActivity() {
		if (!nextQuestionLaunched) {
			nextQuestionLaunched = true;
			// The activity class comes from the chosen type, and finishing keeps the user from
			// returning here.
			startActivity(new Intent(this, GeneraUtils.getCoinUpActivityClassForType(generatedCoinUpType)));
			finish();
		}
	}

	// ************************************************************************************
	// Networking and Callbacks
	// ************************************************************************************
	private FacebookListenerQuestionRequest facebookQuestionDownloadListener = new FacebookListenerQuestionRequest() {

		public void facebookQuestionDownloadSucceeded(Object question) {
			if (question != null) {
				appData.getCurrentUser().setCoinUpQuestion(question);
				// If the timer has already fired the launch happens now; otherwise the timer task
				// launches it when it fires.
				questionDownloaded = true;
				if (threeSecondsPassed) {
					launchCoinUpActivity();
				}
			} else {
				// A null question counts as a failure and re-rolls the type, up to the same limit
				// as the error callbacks below.
				failCount++;
				questionDownloaded = false;
				if (failCount < 10) {
					// Because lastCoinUpType now holds the type that just failed, the retry asks
					// for the other kind of question.
					generateCoinUpType();
				} else {
					showFacebbokErrorDialog();
				}
			}
		}

		public void facebookQuestionDownloadFailed(int errorCode) {
			failCount++;
			if (failCount < 10) {
				generateCoinUpType();
			} else {
				// Error code 1 shows the no-internet dialog; every other code shows the Facebook
				// error dialog.
				switch (errorCode) {
				case 1:
					showNoInternetConnectionDialog();
					break;
				default:
					showFacebbokErrorDialog();
					break;
				}
			}
		}
	};

	// ************************************************************************************
	// Tapjoy
	// ************************************************************************************
	public void getAwardPointsResponse(String currencyName, int pointTotal) {

	}

	/**
	 * Award responses are ignored; the point request in initializeNonViews is not followed up.
	 */
	public void getAwardPointsResponseFailed(String error) {

	}

	// ************************************************************************************
	// Key Listener
	// ************************************************************************************
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, while other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
