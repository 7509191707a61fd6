/*
 * Shows the reward for a correct life-saver answer and bridges to the next question. On creation
 * it adds one life, counts the correct life saver and stores the user's best count if this one is
 * higher, then starts a quick-fact animation and a progress bar that fills in 100 steps of 30 ms,
 * about three seconds. Meanwhile, if no question is stored, it downloads the next one, retrying
 * through questionRequestListener. Whichever finishes last, the bar or the download, calls
 * advanceToNextScreen, which picks the game-over, level-up, buzzer-beater or regular question
 * screen. Pauses stop the bar and resumes pick it up again.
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
import com.garvono.triviafriends.utils.SharedPreferencesManager;

public class QuestionLifeSaverAnswerCorrectActivity extends TFActivity {

	//Facebook
	private FacebookManager facebookManager;

	//Animation
	private AnimationDrawable quickFactAnimation;
	private ProgressBar progressBar;

	//Flags and utils
	private SharedPreferencesManager preferenceManager;
	/**
	 * Set by any pause not caused by advancing; both completion paths check it so the screen never
	 * changes while in the background, and onResume reposts a task to finish the job.
	 */
	private boolean wenToBackground;
	private boolean willStartNewActivity;

	//Progress ticker;
	private Handler progressHandler;
	/**
	 * Progress value kept across pauses; 100 means the bar has ended, so onResume posts the ender
	 * instead of the updater.
	 */
	private int currentProgress;
	private Runnable progressUpdaterTask;
	private Runnable progressEnderTask;
	/**
	 * The ender advances only if the download is done, and the listener advances only if the bar
	 * has ended, so whichever of the two comes later moves on.
	 */
	private boolean questionDownloaded;
	private boolean progressEnded;
	/**
	 * Count of failed or empty downloads so far; it decides both the retry limit and the question
	 * type requested.
	 */
	private int failCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lifesaver_answer_correct);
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
		if (!willStartNewActivity){
			wenToBackground = true;
			// The bar's own value is saved because the updater stops here and later resumes
			// counting from it.
			currentProgress = progressBar.getProgress();
			progressHandler.removeCallbacks(progressUpdaterTask);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		willStartNewActivity = false;
		if (wenToBackground){
			wenToBackground = false;
			// At 100 the bar is full, so the ender is reposted; if the question is in, it now
			// advances because wenToBackground was just cleared.
			if (currentProgress != 100){
				progressHandler.post(progressUpdaterTask);
			} else {
				progressHandler.post(progressEnderTask);
			}
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Clearing the drawable's callback drops its reference to the view before the views are
		// unbound.
		quickFactAnimation.setCallback(null);
		unbindDrawables(findViewById(R.id.life_saver_answer_correct_rootview));
		super.onDestroy();
	}

	private void loadQuestionAccordingToNumberOfFails(int failCount){
		// Attempts with failCount 0 to 39 ask for the type that fits the current level and
		// question number; attempts 40 to 44 fall back to type 2.
		if (failCount < 40){
			facebookManager.loadQuestionForTypeFriendId(GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(), appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber()), appData.getFriends(), questionRequestListener);
		} else {
			facebookManager.loadQuestionForTypeFriendId(2, appData.getFriends(), questionRequestListener);
		}

	}

	private void initializeNonViews(){
		facebookManager = new FacebookManager(this);
		preferenceManager = new SharedPreferencesManager(this);
		// Runs once per onCreate, before any view exists, and changes the shared game status: one
		// extra life and one more correct life saver.
		appData.getCurrentUser().getGameStatus().setLives(appData.getCurrentUser().getGameStatus().getLives() + 1);
		appData.getCurrentUser().getGameStatus().setCorrectLifeSavers(appData.getCurrentUser().getGameStatus().getCorrectLifeSavers() + 1);
		// Stored per user id with a default of 0; for example, a stored 3 and a new count of 4
		// saves 4, while a lower count leaves 3.
		if ((preferenceManager.loadIntegerPreferences(appData.getCurrentUser().getId() + "_largestCorrectLifeSaverCount", 0)) < appData.getCurrentUser().getGameStatus().getCorrectLifeSavers()){
			preferenceManager.saveIntegerPreferences(appData.getCurrentUser().getId() + "_largestCorrectLifeSaverCount", appData.getCurrentUser().getGameStatus().getCorrectLifeSavers());
		}
		currentProgress = 0;
		progressHandler = new Handler();
		// A question already stored skips the download, so only the bar has to end before
		// advancing.
		if (appData.getCurrentUser().getCurrentQuestion() == null){
			loadQuestionAccordingToNumberOfFails(0);
		} else {
			questionDownloaded = true;
		}
		progressUpdaterTask = new Runnable() {
			@Override
			public void run() {
				currentProgress++;
				progressBar.setProgress(currentProgress);
				if (currentProgress != 100){
					// Each step adds 1 and reposts after 30 ms, so from 0 the bar reaches 100
					// after 100 steps, about 3000 ms, and then hands over to the ender.
					progressHandler.postDelayed(progressUpdaterTask, 30);
				} else {
					progressHandler.removeCallbacks(progressUpdaterTask);
					progressHandler.post(progressEnderTask);
				}
			}
		};
		progressEnderTask = new Runnable() {
			@Override
			public void run() {
				progressEnded = true;
				progressHandler.removeCallbacks(progressEnderTask);
				if (questionDownloaded){
					if (!wenToBackground){
						advanceToNextScreen();
					}
				} else {
					// The bar ended first; the dialog stays until the listener receives a question
					// and closes it.
					progressDialog = ProgressDialog.show(QuestionLifeSaverAnswerCorrectActivity.this, 
							null, 
							"Loading next question. Please wait ...");
				}
			}
		};
	}
	
	private void advanceToNextScreen(){
		// Question number 9 ends a level: at level 9 it also ends the game, otherwise the level-up
		// screen follows. willStartNewActivity is set before each startActivity so the pause it
		// causes is not taken as a trip to the background.
		if (appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber() == 9){
			//Check level;
			if (appData.getCurrentUser().getGameStatus().getLevel() == 9){
				willStartNewActivity = true;
				Toast.makeText(QuestionLifeSaverAnswerCorrectActivity.this, "Congratiulations! You have answered all the questions and reached the end of the game. Check if all your top friends are unlocked, and if play until you unlock them!", Toast.LENGTH_LONG).show();
				startActivity((new Intent(QuestionLifeSaverAnswerCorrectActivity.this, GameOverActivity.class)));
				finish();
			} else {
				willStartNewActivity = true;
				startActivity((new Intent(QuestionLifeSaverAnswerCorrectActivity.this, LevelUpActivity.class)));
			}
		} else if (appData.getCurrentUser().getCurrentQuestion() instanceof QuestionBuzzerBeater){
			willStartNewActivity = true;
			startActivity((new Intent(QuestionLifeSaverAnswerCorrectActivity.this, QuestionBuzzerBeaterActivity.class)));
		} else {
			willStartNewActivity = true;
			startActivity((new Intent(QuestionLifeSaverAnswerCorrectActivity.this, GeneraUtils.getQuestionActivityClassForQuestionType(GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(), appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber())))));
		}
		finish();
	}
	
	private FacebookListenerQuestionRequest questionRequestListener = new FacebookListenerQuestionRequest() {
		@Override
		public void facebookQuestionDownloadSucceeded(Object question) {
			// A null question counts as a failure, so the 45th shows the error dialog too.
			if (question == null){
				failCount++;
				if (failCount < 45){
					loadQuestionAccordingToNumberOfFails(failCount);
				} else {
					showFacebbokErrorDialog();
				}
			} else {
				questionDownloaded = true;
				// Stored on the user for the next screen; if the bar has not ended yet, the ender
				// advances later.
				appData.getCurrentUser().setCurrentQuestion(question);
				if (progressEnded){
					if (!wenToBackground){
						closeProgressDialog();
						advanceToNextScreen();
					}
				}
			}
		}
		@Override
		public void facebookQuestionDownloadFailed(int errorCode) {
			// Retries with the new count until it reaches 45, so 45 attempts in all; after that,
			// error code 1 shows the no-connection dialog and any other code shows the server
			// error dialog.
			failCount++;
			if (failCount < 45){
				loadQuestionAccordingToNumberOfFails(failCount);
			} else {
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

	private void initializeViews(){
		final ImageView quickFactImage = (ImageView) findViewById(R.id.life_saver_answer_correct_quick_fact_image);
		quickFactImage.setBackgroundResource(R.drawable.quickfact_image_switch);
		progressBar = (ProgressBar) findViewById(R.id.life_saver_answer_correct_progress_bar);
		progressBar.setProgress(0);

		// Get the background, which has been compiled to an AnimationDrawable object.
		quickFactAnimation = (AnimationDrawable) quickFactImage.getBackground();

		// Start the animation.
		quickFactImage.post(new Runnable() {
			@Override
			public void run() {
				quickFactAnimation.start();
			}
		});

		//Only the LifeSaver question types carry a quick fact;
		String quickfact = null;
		Object lifesaver = appData.getCurrentUser().getLifeSaverQuestion();
		if (lifesaver instanceof QuestionLifeSaverMutual){
			quickfact = ((QuestionLifeSaverMutual)lifesaver).getQuickFact();
		} else if (lifesaver instanceof QuestionLifeSaverWallposts){
			quickfact = ((QuestionLifeSaverWallposts)lifesaver).getQuickFact();
		} else if (lifesaver instanceof QuestionLifeSaverOldToYoung){
			quickfact = ((QuestionLifeSaverOldToYoung)lifesaver).getQuickFact();
		}

		if (quickfact == null){
			//Fall back to the friend count;
			((TextView)findViewById(R.id.life_saver_answer_correct_quick_fact_text)).setText("You have " + appData.getFriends().size() + " friends.");
		} else {
			((TextView)findViewById(R.id.life_saver_answer_correct_quick_fact_text)).setText(quickfact);
		}
		
		// Posted last because the updater needs the handler and tasks built in initializeNonViews
		// and the bar found above.
		progressHandler.post(progressUpdaterTask);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the back key consumed, this screen leaves only through advanceToNextScreen.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			//The back key is ignored on this screen;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
