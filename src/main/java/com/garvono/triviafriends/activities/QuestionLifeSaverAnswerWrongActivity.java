/*
 * Shows the screen after a wrong life-saver answer and, meanwhile, fetches the next question from
 * Facebook. A quick-fact animation and text play while a progress bar counts from 0 to 100. The
 * download listener and the progress-ender task share the questionDownloaded and progressEnded
 * flags; whichever finishes second moves on to the next screen. If the bar ends first, a loading
 * dialog is shown, and the listener closes it. Failed or null downloads are retried, with a fixed
 * question type from the 40th failure on. Pause and resume stop and restart the ticking. The back
 * key is swallowed.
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
import android.widget.Toast;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.model.QuestionBuzzerBeater;
import com.garvono.triviafriends.model.QuestionLifeSaverMutual;
import com.garvono.triviafriends.model.QuestionLifeSaverOldToYoung;
import com.garvono.triviafriends.model.QuestionLifeSaverWallposts;
import com.garvono.triviafriends.social.FacebookListenerQuestionRequest;
import com.garvono.triviafriends.social.FacebookManager;
import com.garvono.triviafriends.utils.GeneraUtils;

public class QuestionLifeSaverAnswerWrongActivity extends TFActivity {

	private AnimationDrawable quickFactAnimation;
	private FacebookManager facebookManager;
	private int failCount = 0;
	private boolean questionDownloaded = false;
	private boolean progressEnded = false;
	/**
	 * Set in onPause only when the pause was not caused by this activity launching the next
	 * screen; while true, neither completion path advances.
	 */
	private boolean wenToBackground;
	/**
	 * Set just before startActivity so the pause that follows is not mistaken for going to
	 * background.
	 */
	private boolean willStartNewActivity;

	private Handler  progressHandler;
	private ProgressBar progressBar;
	private Runnable  progressUpdaterTask;
	private Runnable progressEnderTask;
	private int currentProgress;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lifesaver_answer_wrong);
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
		if (!willStartNewActivity) {
			wenToBackground = true;
			// Saves the bar position so onResume can tell whether the ticker had already reached
			// 100.
			currentProgress = progressBar.getProgress();
			progressHandler.removeCallbacks(progressUpdaterTask);
		} 

		super.onPause();
	}

	@Override
	public void onResume() {
		willStartNewActivity = false;

		if (wenToBackground) {

			wenToBackground = false;

			// A saved value of 100 means the ticker had finished, so the ender runs again instead;
			// this lets a question downloaded while hidden still advance on return.
			if(currentProgress != 100) 
				progressHandler.post(progressUpdaterTask);
			else 
				progressHandler.post(progressEnderTask);
		} 

		super.onResume();
	}

	@Override 
	public void onDestroy() {

		// Detaches the animation drawable from its view before the view tree is unbound.
		quickFactAnimation.setCallback(null);
		unbindDrawables(findViewById(R.id.life_saver_answer_wrong_rootview));

		super.onDestroy();
	}

	private void loadQuestionAccordingToNumberOfFails(int numberOfFails) {

		// Failures 0 to 39 request the type for the current level and question number; failures 40
		// to 44 request type 2, which makes five more tries before the 45th failure ends the
		// retries.
		if (numberOfFails < 40) {
			facebookManager.loadQuestionForTypeFriendId(GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(),appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber()), appData.getFriends(), questionRequestListener);
		}
		else {
			// after too many failures fall back to a fixed question type
			facebookManager.loadQuestionForTypeFriendId(2, appData.getFriends(), questionRequestListener);
		}
	}

	private FacebookListenerQuestionRequest questionRequestListener = new FacebookListenerQuestionRequest() {

		@Override 
		public void facebookQuestionDownloadSucceeded(Object question)	{

			// A null result counts as a failure: it is re-requested until the 45th failure, which
			// shows the error dialog, as in facebookQuestionDownloadFailed.
			if (question == null) {
				failCount++;
				if (failCount < 45)
					loadQuestionAccordingToNumberOfFails(failCount);
				else
					showFacebbokErrorDialog();
			} else {
				questionDownloaded = true;
				appData.getCurrentUser().setCurrentQuestion(question);

				// Advances only if the bar has already finished and the screen is visible;
				// otherwise the ender task, or onResume through it, makes the move.
				if (progressEnded && !wenToBackground) {

					closeProgressDialog();
					advanceToNextScreen();
				}
			}
		}

		@Override 
		public void facebookQuestionDownloadFailed(int status) {

			failCount++;

			// Retries up to the 44th failure; the 45th picks the dialog by status, where status 1
			// gives the no-internet dialog and any other status gives the Facebook error dialog.
			if (failCount < 45)
				loadQuestionAccordingToNumberOfFails(failCount);

			else {

				switch (status) {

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

	private void initializeNonViews() {

		facebookManager = new FacebookManager(this);

		currentProgress = 0;
		progressHandler = new Handler();

		// A question already stored on the user needs no download, so the bar's end alone triggers
		// the move.
		if (appData.getCurrentUser().getCurrentQuestion() == null) {
			loadQuestionAccordingToNumberOfFails(0);
		} else {
			questionDownloaded = true;
		}

		//time counter code
		this.progressUpdaterTask = new Runnable() {

			@Override
			public void run() {
				// Each run adds one and reposts itself after 30 ms, so going from 0 to 100 takes
				// 100 runs, roughly 3 seconds.
				currentProgress++;
				progressBar.setProgress(currentProgress);

				if(currentProgress != 100)
					progressHandler.postDelayed(progressUpdaterTask, 30);
				else {
					progressHandler.removeCallbacks(progressUpdaterTask);
					progressHandler.post(progressEnderTask);
				}
			}
		};

		this.progressEnderTask = new Runnable() {

			@Override
			public void run() {

				// Set before the check so the download listener sees it if the question arrives
				// later.
				progressEnded = true;
				progressHandler.removeCallbacks(progressEnderTask);

				if (questionDownloaded) {
					if (!wenToBackground)
						advanceToNextScreen();
				} else {
					// The question is still loading; this dialog stays until the listener closes
					// it and advances.
					progressDialog = ProgressDialog.show(QuestionLifeSaverAnswerWrongActivity.this, null,"Loading next question. Please wait...");
				}
			}
		};
	}

	private void advanceToNextScreen() {

		// Question number 9 ends a level: at level 9 the game is over, otherwise the level-up
		// screen follows.
		if (appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber() == 9) {

			if (appData.getCurrentUser().getGameStatus().getLevel() == 9) {

				willStartNewActivity = true;
				Toast.makeText(QuestionLifeSaverAnswerWrongActivity.this, "Congratiulations! You have answered all the questions and reached the end of the game. Check if all your top friends are unlocked, and if play until you unlock them!", Toast.LENGTH_LONG).show();
				startActivity(new Intent(this, GameOverActivity.class));
				finish();	
			}
			else {
				willStartNewActivity = true;
				startActivity(new Intent(this, LevelUpActivity.class));
			}
		}
		else {

			// A buzzer-beater question has its own screen; any other kind uses the activity mapped
			// from the type for the current level and question number.
			if (appData.getCurrentUser().getCurrentQuestion() instanceof QuestionBuzzerBeater) {
				willStartNewActivity = true;
				startActivity(new Intent(this, QuestionBuzzerBeaterActivity.class));
			} else {
				willStartNewActivity = true;
				startActivity(new Intent(this, GeneraUtils.getQuestionActivityClassForQuestionType(GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(), appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber()))));
			}

		}

		finish();
	}

	private void initializeViews() {

		//quick fact animations
		ImageView quickFactImage = (ImageView) findViewById(R.id.life_saver_answer_wrong_quick_fact_image);
		quickFactImage.setBackgroundResource(R.drawable.quickfact_image_switch);

		progressBar = (ProgressBar) findViewById(R.id.life_saver_answer_wrong_progress_bar);
		progressBar.setProgress(0);

		// Casts the background set from the drawable resource; starting it is posted to the view's
		// queue so it runs after layout rather than during onCreate.
		quickFactAnimation = (AnimationDrawable) quickFactImage.getBackground();
		quickFactImage.post(new Runnable() {
			@Override
			public void run() {
				quickFactAnimation.start();
			}
		});

		// get a quickFact
		String quickfact = null;
		// Only the three life-saver types carry a quick fact; any other object, or null, leaves
		// quickfact null and falls back to the friend count.
		Object question = appData.getCurrentUser().getLifeSaverQuestion();

		if (question instanceof QuestionLifeSaverMutual) {
			quickfact = ((QuestionLifeSaverMutual) question).getQuickFact();
		}
		else if (question instanceof QuestionLifeSaverWallposts) {
			quickfact = ((QuestionLifeSaverWallposts) question).getQuickFact();
		}
		else if (question instanceof QuestionLifeSaverOldToYoung) {
			quickfact = ((QuestionLifeSaverOldToYoung) question).getQuickFact();
		}

		if (quickfact == null) {
			((TextView)findViewById(R.id.life_saver_answer_wrong_quick_fact_text)).setText("You have " + appData.getFriends().size() + " friends.");
		}
		else {
			((TextView)findViewById(R.id.life_saver_answer_wrong_quick_fact_text)).setText(quickfact);
		}
		//sound stuff
		if (appData.isAudioOn())
			appData.getMediaManager().playWrong();

		//progress bar 
		progressHandler.post(progressUpdaterTask);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so the player cannot leave this screen before it
		// moves on.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
}
