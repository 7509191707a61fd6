/*
 * Shows the screen after a wrong coin-up answer. It plays the wrong-answer sound when audio is on,
 * shows the coin-up question's quick fact, and runs a three-second progress bar. Meanwhile it
 * downloads the next question if the user holds none. The bar's end task and the download listener
 * each set a flag, and whichever finishes second calls advance(), which opens the next question
 * screen and finishes this one. Pause and resume stop and restart the bar, and
 * willStartNewActivity keeps the pause caused by advance() from counting as going to the
 * background.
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

@SuppressWarnings("deprecation")
public class QuestionCoinUpAnswerWrongActivity extends TFActivity {

	private FacebookManager facebookManager;
	private ProgressBar progressBar;
	private Runnable progressEnderTask;
	private int currentProgress;
	private Runnable progressUpdaterTask;
	private Handler progressHandler;
	private boolean progressBarFilled;
	private boolean questionDownloaded;
	private boolean willStartNewActivity;
	/**
	 * True while paused by anything other than advance(); while set, neither the end task nor the
	 * listener advances.
	 */
	private boolean wenToBackground;
	/**
	 * Counts null or failed downloads; the count picks the retry type and decides when to give up.
	 */
	private int failCount;
	private AnimationDrawable quickFactAnimation;
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coin_up_answer_wrong);
	
		// Order matters: initializeNonViews creates progressHandler and the tasks that
		// initializeViews posts.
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
		// Skipped when advance() caused the pause.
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
		// Clearing the flag first lets the end task advance. A saved 100 resumes at the end task
		// rather than counting past 100.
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
		// Detaches the animation before the inherited unbindDrawables runs on the root layout.
		quickFactAnimation.setCallback(null);		
		unbindDrawables(findViewById(R.id.coinup_answer_wrong_rootview));
		super.onDestroy();
	}

	//==================================================================
	//
	// Initializations
	//
	//==================================================================

	private void initializeNonViews() {
		facebookManager = new FacebookManager(this);
		currentProgress = 0;
		questionDownloaded = false;
		progressBarFilled = false;
		failCount++;
		// A question the user already holds skips the download and counts as downloaded.
		if (appData.getCurrentUser().getCurrentQuestion() == null) {
			facebookManager.loadQuestionForTypeFriendId(GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(), 
					appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber()), 
					appData.getFriends(), facebookQuestionDownloadListener);
		}
		else {
			questionDownloaded = true;
		}
		progressHandler = new Handler();
		// One step every 30 ms after the first, so 100 steps take about 3 seconds; at 100 it hands
		// over to progressEnderTask.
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
				// Once the bar is filled, a question arriving later makes the listener advance;
				// until then a progress dialog is shown.
				progressBarFilled = true;
				if (questionDownloaded) {
					if (!wenToBackground) {
						advance();
					}
				}
				else {
					progressDialog = ProgressDialog.show(QuestionCoinUpAnswerWrongActivity.this, null, "Loading next question. Please wait ...");
				}
			}
		};
	}

	private void advance() {
		if (appData.getCurrentUser().getCurrentQuestion() instanceof QuestionBuzzerBeater) {
			closeProgressDialog();
			// Set before startActivity so the pause that follows does not stop the bar or set the
			// background flag.
			willStartNewActivity = true;
			startActivity(new Intent(this, QuestionBuzzerBeaterActivity.class));
			finish();
		}
		else {
			closeProgressDialog();
			willStartNewActivity = true;
			startActivity(new Intent(this, GeneraUtils.getQuestionActivityClassForQuestionType(
					GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(), appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber() //current question number
					))));
			finish();
		}
	}

	private void initializeViews() {
		ImageView quickFactImage = (ImageView)(this.findViewById(R.id.coinup_answer_wrong_quick_fact_image));
		quickFactImage.setBackgroundResource(R.drawable.quickfact_image_switch);
		progressBar = (ProgressBar)(this.findViewById(R.id.coinup_answer_wrong_progress_bar));
		progressBar.setProgress(0);
		// The cast requires the background set above to be an animation drawable; the start is
		// posted so it runs after onCreate returns.
		quickFactAnimation = (AnimationDrawable)(quickFactImage.getBackground());
		quickFactImage.post(new Runnable() {
			@Override
			public void run() {
				quickFactAnimation.start();
			}
		});
		// With no quick fact, the friend count is shown instead, e.g. "You have 12 friends."
		if (((Question)appData.getCurrentUser().getCoinUpQuestion()).getQuickFact() == null) {
			((TextView)(this.findViewById(R.id.coinup_answer_wrong_quick_fact_text))).setText("You have " + appData.getFriends().size() + " friends.");
		}
		else {
			((TextView)(this.findViewById(R.id.coinup_answer_wrong_quick_fact_text))).setText(((Question)appData.getCurrentUser().getCoinUpQuestion()).getQuickFact());
		}
		
		// The sound plays once, on creation, and only while audio is on.
		if (appData.isAudioOn()) {
			appData.getMediaManager().playWrong();
		}
		
		// Starts the bar after progressBar has been found above.
		progressHandler.post(progressUpdaterTask);
	}

	//==================================================================
	//
	// Facebook listeners
	//
	//==================================================================

	private FacebookListenerQuestionRequest facebookQuestionDownloadListener = new FacebookListenerQuestionRequest() {
		@Override
		public void facebookQuestionDownloadSucceeded(Object question) {
			// A null question counts as a failure. Past 40, the retries use type 2, and past 43
			// the error dialog shows, as for a failed download.
			if (question == null) {
				failCount++;
				if (failCount <= 40) {
					facebookManager.loadQuestionForTypeFriendId(GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(), 
							appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber()), //the level's first question
							appData.getFriends(), facebookQuestionDownloadListener);
				}
				else if (failCount > 43) {
					showFacebbokErrorDialog();
				}
				else {
					facebookManager.loadQuestionForTypeFriendId(2,
							appData.getFriends(), facebookQuestionDownloadListener);
				}
			}
			else {
				// Advances at once only if the bar has filled in the foreground, and advance()
				// closes any loading dialog.
				questionDownloaded = true;
				appData.getCurrentUser().setCurrentQuestion(question);
				if (progressBarFilled && !wenToBackground) {
					advance();
				}
			}
		}

		@Override
		public void facebookQuestionDownloadFailed(int failureType) {
			// At up to 40 failures the retry uses the level's type, and from 41 to 43 it uses type
			// 2. Above 43, failureType 1 shows the no-connection dialog and any other value the
			// Facebook error dialog.
			failCount++;
			if (failCount <= 40) {
				facebookManager.loadQuestionForTypeFriendId(GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(), 
						appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber()), //the level's first question
						appData.getFriends(), facebookQuestionDownloadListener);
			}
			else if (failCount > 43) {
				switch (failureType) {
				case 1: //no internet connection
					showNoInternetConnectionDialog();
					break;
				default:
					showFacebbokErrorDialog();
					break;

				}
			}
			else {
				facebookManager.loadQuestionForTypeFriendId(2,
						appData.getFriends(), facebookQuestionDownloadListener);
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
