/*
 * Shows the reward screen after a correctly answered coin-up question. It credits three coins,
 * raises the correct coin-up count and keeps each user's best count in preferences. It then runs a
 * three-second progress bar, and downloads the next question meanwhile if the user holds none. The
 * bar's end task sets progressBarFilled and the download listener sets questionDownloaded;
 * whichever finishes second calls advance(), which opens the next question screen and finishes
 * this one. Pause and resume stop and restart the bar, and willStartNewActivity keeps the pause
 * caused by advance() from counting as going to the background.
 */
package com.garvono.triviafriends.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.model.Question;
import com.garvono.triviafriends.model.QuestionBuzzerBeater;
import com.garvono.triviafriends.social.FacebookListenerQuestionRequest;
import com.garvono.triviafriends.social.FacebookManager;
import com.garvono.triviafriends.utils.GeneraUtils;
import com.garvono.triviafriends.utils.SharedPreferencesManager;

@SuppressWarnings("deprecation")
public class QuestionCoinUpAnswerCorrectActivity extends TFActivity {

	public FacebookManager facebookManager;
	private ProgressBar progressBar;
	private Runnable progressEnderTask;
	/**
	 * Bar position from 0 to 100, saved on pause so the updater resumes from it.
	 */
	private int currentProgress;
	private Runnable progressUpdaterTask;
	private Handler progressHandler;
	private boolean progressBarFilled;
	private boolean questionDownloaded;
	/**
	 * Set just before advance() starts the next screen and cleared on resume.
	 */
	private boolean willStartNewActivity;
	/**
	 * True while paused by anything other than advance(); while set, neither the end task nor the
	 * listener advances.
	 */
	private boolean wenToBackground;
	private SharedPreferencesManager preferencesManager;
	/**
	 * Counts null or failed downloads; the count picks the retry type and decides when to give up.
	 */
	private int failCount;
	private AnimationDrawable quickFactAnimation;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coin_up_answer_correct);

		// initializeNonViews must run first because it creates progressHandler and the tasks that
		// initializeViews posts at its end.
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
		// Skipped when advance() caused the pause, so the finishing screen is not flagged as
		// backgrounded.
		if (!willStartNewActivity) {
			wenToBackground = true;
			currentProgress = progressBar.getProgress();
			progressHandler.removeCallbacks(progressUpdaterTask);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		willStartNewActivity = false;
		// The flag is cleared before posting so that progressEnderTask, which checks it, can
		// advance. A bar saved at 100 goes straight to the end task instead of counting past 100.
		if (wenToBackground) {
			wenToBackground = false;
			if (currentProgress != 100) {
				progressHandler.post(progressUpdaterTask);
			}
			else {
				progressHandler.post(progressEnderTask);
			}
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {		
		// Detaches the animation from its view before the inherited unbindDrawables runs on the
		// root layout.
		quickFactAnimation.setCallback(null);		
		unbindDrawables(findViewById(R.id.coinup_answer_correct_rootview));
		super.onDestroy();
	}

	//==================================================================
	//
	// Initializations
	//
	//==================================================================

	private void initializeNonViews() {
		facebookManager = new FacebookManager(this);
		preferencesManager = new SharedPreferencesManager(this);
		//add 3 coins
		appData.getCurrentUser().addCoins(3);
		//increase correct coin ups
		appData.getCurrentUser().getGameStatus().setCorrectCoinUps(appData.getCurrentUser().getGameStatus().getCorrectCoinUps() + 1);
		//save the largest on preferences
		if (preferencesManager.loadIntegerPreferences(appData.getCurrentUser().getId()+"_largestCorrectCoinUp", 0) < appData.getCurrentUser().getGameStatus().getCorrectCoinUps()
			){
			// Only a new best is written: stored 4 with a count now of 5 saves 5, while stored 7
			// is kept. The key is the user id plus a fixed suffix, so each user keeps their own
			// best.
			preferencesManager.saveIntegerPreferences(appData.getCurrentUser().getId()+"_largestCorrectCoinUp", appData.getCurrentUser().getGameStatus().getCorrectCoinUps());	
		}
		questionDownloaded = false;
		progressBarFilled = false;
		failCount = 0;
		// A question the user already holds skips the download and counts as downloaded.
		if (appData.getCurrentUser().getCurrentQuestion() == null) {
			facebookManager.loadQuestionForTypeFriendId(GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(), 
					appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber()), 
					appData.getFriends(), facebookQuestionRequestListener);
		}
		else {
			questionDownloaded = true;
		}
		currentProgress = 0;
		progressHandler = new Handler();
		// Runs once at once from initializeViews, then every 30 ms, one step each, so 100 steps
		// take about 3 seconds. At 100 it stops rescheduling and hands over to progressEnderTask.
		progressUpdaterTask = new Runnable() {
			@Override
			public void run() {
				currentProgress++;
				progressBar.setProgress(currentProgress);
				if (currentProgress != 100) {
					progressHandler.postDelayed(progressUpdaterTask, 30);
				}
				else {
					progressHandler.removeCallbacks(progressUpdaterTask);
					progressHandler.post(progressEnderTask);				
				}
			}
		};
		progressEnderTask = new Runnable() {
			@Override
			public void run() {
				progressHandler.removeCallbacks(progressEnderTask);
				// Marking the bar as filled lets the listener advance on its own when the question
				// arrives later. Until then a progress dialog is shown, which the listener closes.
				progressBarFilled = true;
				if (questionDownloaded) {
					// While backgrounded, advancing waits for onResume, which posts this task
					// again.
					if (!wenToBackground) {
						advance();
					}
				}
				else {
					progressDialog = ProgressDialog.show(QuestionCoinUpAnswerCorrectActivity.this, null, "Loading next question. Please wait ...");
				}
			}
		};
	}

	private void advance() {
		if (appData.getCurrentUser().getCurrentQuestion() instanceof QuestionBuzzerBeater) {
			closeProgressDialog();
			// Set before startActivity so that the pause it causes neither stops the bar nor sets
			// the background flag. finish() takes this screen off the stack.
			willStartNewActivity = true;
			startActivity(new Intent(this, QuestionBuzzerBeaterActivity.class));
			finish();
		}
		else {
			closeProgressDialog();
			willStartNewActivity = true;
			// The type comes from the current question number, as for the download above.
			startActivity(new Intent(this, GeneraUtils.getQuestionActivityClassForQuestionType(
					GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(), appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber() //current question number
					))));
			finish();
		}
	}

	private void initializeViews() {
		ImageView quickFactImage = (ImageView)(this.findViewById(R.id.coinup_answer_correct_quick_fact_image));
		quickFactImage.setBackgroundResource(R.drawable.quickfact_image_switch);
		progressBar = (ProgressBar)(this.findViewById(R.id.coinup_answer_correct_progress_bar));
		progressBar.setProgress(0);
		// The cast requires the background set above to be an animation drawable.
		quickFactAnimation = (AnimationDrawable)(quickFactImage.getBackground());
		// Posting defers the start until after onCreate returns.
		quickFactImage.post(new Runnable() {
			@Override
			public void run() {
				quickFactAnimation.start();
			}
		});
		// With no quick fact, the friend count is shown instead, e.g. "You have 12 friends."
		if (((Question)appData.getCurrentUser().getCoinUpQuestion()).getQuickFact() == null) {
			((TextView)(this.findViewById(R.id.coinup_answer_correct_quick_fact_text))).setText("You have " + appData.getFriends().size() + " friends.");
		}
		else {
			((TextView)(this.findViewById(R.id.coinup_answer_correct_quick_fact_text))).setText(((Question)appData.getCurrentUser().getCoinUpQuestion()).getQuickFact());
		}
		
		((TextView)(this.findViewById(R.id.coinup_answer_correct_coin_text))).setText(""+appData.getCurrentUser().getGameStatus().getCoins());
		
		// Starts the bar, and must come after progressBar is found above, since the updater writes
		// to it.
		progressHandler.post(progressUpdaterTask);
	}

	//==================================================================
	//
	// Facebook listeners
	//
	//==================================================================

	private FacebookListenerQuestionRequest facebookQuestionRequestListener = new FacebookListenerQuestionRequest() {
		@Override
		public void facebookQuestionDownloadSucceeded(Object question) {
			// A null question counts as a failure. After 40 of them, the retries switch to type 2,
			// and after 42 the error dialog shows, as for a failed download.
			if (question == null) {
				failCount++;
				if (failCount <= 40) {
					facebookManager.loadQuestionForTypeFriendId(GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(), 
							appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber()), //the level's first question
							appData.getFriends(), facebookQuestionRequestListener);
				}
				else if (failCount < 43) {
					facebookManager.loadQuestionForTypeFriendId(2,
							appData.getFriends(), facebookQuestionRequestListener);
				}
				else {
					showFacebbokErrorDialog();
				}
			}
			else {
				// Advances at once only if the bar has already filled in the foreground; otherwise
				// progressEnderTask or onResume advances later.
				questionDownloaded = true;
				appData.getCurrentUser().setCurrentQuestion(question);
				closeProgressDialog();								
				if (progressBarFilled && !wenToBackground) {
					advance();
				}
			}
		}

		@Override
		public void facebookQuestionDownloadFailed(int failureType) {
			// Same thresholds as a null result, and each retry is sent at once with no delay. Only
			// when the retries run out does failureType pick the dialog: 1 shows the no-connection
			// dialog, any other value the Facebook error dialog.
			failCount++;
			if (failCount <= 40) {
				facebookManager.loadQuestionForTypeFriendId(GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(), 
						appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber()), //the level's first question
						appData.getFriends(), facebookQuestionRequestListener);
			}
			else if (failCount < 43) {
				facebookManager.loadQuestionForTypeFriendId(2,
						appData.getFriends(), facebookQuestionRequestListener);
			}
			else {
				switch (failureType) {
				case 1: //no internet connection
					showNoInternetConnectionDialog();
					break;
				default:
					showFacebbokErrorDialog();
					break;

				}
			}
		}
	};

	/**
	 * Swallows the back key.
	 * @see com.garvono.triviafriends.activities.TFActivity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returning true consumes back so the countdown can't be left; other keys go to
		// TFActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
