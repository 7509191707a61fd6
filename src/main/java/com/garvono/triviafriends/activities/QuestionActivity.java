/*
 * Abstract base screen for one trivia question: it shows the answer countdown, a pause overlay and
 * an exit dialog, and after an answer it shows a correct or wrong result view whose progress bar
 * fills to 100. While the question is on screen, FacebookManager downloads the next question in
 * the background, and after every third correct answer in a row it also downloads a life-saver
 * question. When the bar reaches 100, progressEnderTask moves on only if the downloads it needs
 * have finished; otherwise it shows a progress dialog, and the download callbacks, which also
 * check currentProgress == 100, do the move instead. Shared flags such as
 * downloadingQuestionFinished, lifeSaverAllreadyLaunched, wenToBackground and willStartNewActivity
 * coordinate these paths. answerContainer, timerText, scoreBoard and dropdownView are used here
 * but never assigned, so a subclass has to set them, and call initializeNonViews, before the
 * methods that use them run.
 */
package com.garvono.triviafriends.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.model.Question;
import com.garvono.triviafriends.model.QuestionBuzzerBeater;
import com.garvono.triviafriends.social.FacebookListenerQuestionRequest;
import com.garvono.triviafriends.social.FacebookManager;
import com.garvono.triviafriends.utils.DataManager;
import com.garvono.triviafriends.utils.GeneraUtils;
import com.garvono.triviafriends.utils.SharedPreferencesManager;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements TapjoyAwardPointsNotifier only so it can be passed to awardTapPoints in
 * showCorrectAnswerView; both notifier callbacks are left empty.
 */
public abstract class QuestionActivity extends TFActivity implements TapjoyAwardPointsNotifier {
	
	/**
	 * Set by either answer view so that the countdown's onFinish does not show the wrong-answer
	 * view after the player has already answered.
	 */
	public boolean answered;
	
	public FacebookManager facebookManager;
	public LayoutInflater inflater;
	
	public View scoreBoard;
	public View dropdownView;
	public ImageView timerView;
	public TextView timerText;
	
	/**
	 * Updated on every countdown tick; it holds the remaining time used to restart the timer after
	 * a pause and to compute the bonus points and the coin bonus.
	 */
	public long millisLeftFromCountDown;
	public CountDownTimer timerCountDown;
	public SharedPreferencesManager preferenceManager;
	
	public LinearLayout answerContainer;
	/**
	 * Guards the life-saver launch, which three paths can attempt: both download listeners and
	 * progressEnderTask.
	 */
	public boolean lifeSaverAllreadyLaunched;
	/**
	 * Set just before each startActivity so that the following onPause only stops the ticking
	 * sound instead of treating the pause as going to the background; onResume clears it.
	 */
	public boolean willStartNewActivity;
	
	/**
	 * True from a pause not caused by navigation until the next onResume; while it is set, the
	 * download callbacks and progressEnderTask do not navigate.
	 */
	public boolean wenToBackground;
	public DataManager datamanger;
	private Random randomGenerator;
	
	
	/**
	 * Shared by both failure paths of facebookListener. With the limit of 41, counts 1 to 40 retry
	 * the level's question type, counts 41 and 42 retry type 2, and count 43 shows an error
	 * dialog.
	 */
	public int questionDownloadFailCount;
	public final int MAX_QUESTION_DOWNLOAD_FAIL = 41;
	
	private View pauseView;
	private TextView pauseViewLivesText;
	private TextView pauseViewTodaysScoreText;
	private TextView pauseViewThisWeeksScore;

	private boolean downloadingQuestionFinished;
	private boolean showingAnswerView;
	private boolean downloadingLifeSaveFinished;
	/**
	 * Holds 1, 2 or 3, which loadLifeSaverDownloadForType maps to the mutual, wall-posts and
	 * old-to-young life-saver downloads.
	 */
	private int lifeSaverType;
	private boolean aboutToLaunchLifeSaver;
	
	private CountDownTimer pointsCounter;
	private long temporaryScoreToDisplay;
	/**
	 * The duration the countdown was last created with. Resuming from the pause view or the exit
	 * dialog re-creates the timer with the remaining time, so answerTime then becomes that
	 * remaining time.
	 */
	private long answerTime;

	
	/**
	 * Receives the next-question download started in initializeNonViews and retried by
	 * loadQuestionAccordingToNumberOfFails.
	 */
	private FacebookListenerQuestionRequest facebookListener = new FacebookListenerQuestionRequest() {
		
		@Override
		public void facebookQuestionDownloadSucceeded(Object question) {
			
			// A null result is treated like a failure and retried or ended with the error dialog.
			if (question == null) {
				questionDownloadFailCount++;
				// A null question counts against the same limit as a failed download below.
				if (questionDownloadFailCount < (MAX_QUESTION_DOWNLOAD_FAIL + 2)){
					loadQuestionAccordingToNumberOfFails(questionDownloadFailCount);
				}else{
					showFacebbokErrorDialog();
				}
			}
			else {
				// The question is stored even when the result view is still filling;
				// progressEnderTask picks up the flag when the bar reaches 100.
				downloadingQuestionFinished = true;
				appData.getCurrentUser().setNextQuestion(question);
				// This branch only runs when the bar had already finished and progressEnderTask
				// found the download unfinished and showed a dialog, so this callback performs the
				// move it deferred.
				if(!wenToBackground && showingAnswerView && currentProgress == 100 ){
					if(aboutToLaunchLifeSaver){
						// If the life-saver download has not finished yet, nothing happens here;
						// lifesaverListener launches the life saver once its own download
						// completes.
						if(downloadingLifeSaveFinished && !lifeSaverAllreadyLaunched){
							lifeSaverAllreadyLaunched = true;
							cancelTimer();
							closeProgressDialog();
							// The user's question pointer is moved forward directly, because the
							// life-saver screen is opened instead of going through this class's
							// advanceToNextQuestion routing.
							appData.getCurrentUser().advanceToNextQuestion();
							willStartNewActivity = true;
							startActivity(new Intent(QuestionActivity.this, GeneraUtils.getLifeSaverActivityClassForType(lifeSaverType)));
							finish();
						}
						
					}else{
						// A posted ender task would advance a second time.
						progressHandler.removeCallbacks(progressEnderTask);
						closeProgressDialog();
						advanceToNextQuestion();
					}
				}
			}
			
		}
		
		@Override
		public void facebookQuestionDownloadFailed(int errorCode) {
			
			questionDownloadFailCount++;
			
			// Only the last failure shows a dialog, and the errorCode of that failure decides
			// which dialog.
			if (questionDownloadFailCount < (MAX_QUESTION_DOWNLOAD_FAIL + 2)){
				loadQuestionAccordingToNumberOfFails(questionDownloadFailCount);
			}
			else{
				switch (errorCode) {
				// no internet connection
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
	/**
	 * Downloads started by loadLifeSaverDownloadForType report here. A null result or a failure
	 * retries. On the tenth failure the type is switched to a different one, and from the eleventh
	 * on it keeps retrying the switched type, since lifeSaverFailCount is never reset.
	 */
	private FacebookListenerQuestionRequest lifesaverListener;
	private int lifeSaverFailCount = 0;
	{
		lifesaverListener = new FacebookListenerQuestionRequest() {
			
			@Override
			public void facebookQuestionDownloadSucceeded(Object question) {

				if ( question == null) {
					lifeSaverFailCount++;
					if (lifeSaverFailCount == 10) {
						// Draws again until the value differs from the current type, so the retry
						// after the tenth failure always asks for another kind of life saver.
						int templifeSaverType = GeneraUtils.generateRandomNumberWithinRange(1, 3, randomGenerator);
						while(templifeSaverType == lifeSaverType){
							templifeSaverType = GeneraUtils.generateRandomNumberWithinRange(1, 3, randomGenerator);
						}
						lifeSaverType = templifeSaverType;
						loadLifeSaverDownloadForType(lifeSaverType);
					}else{
						loadLifeSaverDownloadForType(lifeSaverType);
					}
					
				}
				else {
					appData.getCurrentUser().setLifeSaverQuestion(question);
					// Both flags are needed: the life saver is opened only after the next question
					// has also downloaded and the bar is full.
					downloadingLifeSaveFinished = true;
					
					if(!wenToBackground && currentProgress == 100 && !lifeSaverAllreadyLaunched &&  downloadingQuestionFinished){
						lifeSaverAllreadyLaunched = true;
						cancelTimer();
						closeProgressDialog();
						appData.getCurrentUser().advanceToNextQuestion();
						willStartNewActivity = true;
						startActivity(new Intent(QuestionActivity.this, GeneraUtils.getLifeSaverActivityClassForType(lifeSaverType)));
						finish();
					}
				}
			
			}
			
			@Override
			public void facebookQuestionDownloadFailed(int errorCode) {
				lifeSaverFailCount++;
				if (lifeSaverFailCount == 10) {
					int templifeSaverType = GeneraUtils.generateRandomNumberWithinRange(1, 3, randomGenerator);
					while(templifeSaverType == lifeSaverType){
						templifeSaverType = GeneraUtils.generateRandomNumberWithinRange(1, 3, randomGenerator);
					}
					lifeSaverType = templifeSaverType;
					loadLifeSaverDownloadForType(lifeSaverType);
				}else{
					loadLifeSaverDownloadForType(lifeSaverType);
				}
				
			}
		};
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		// Navigation pauses only stop the tick sound. Other pauses are treated as going to the
		// background.
		if (!willStartNewActivity) {
			wenToBackground = true;
			// During the question phase the pause overlay is shown, which also stops the
			// countdown.
			if(!showingAnswerView){
				showPauseView();
			}else{
				// During a result view the progress is saved and the updater is stopped, so
				// onResume can continue the bar from the same point.
				currentProgress = progressBar.getProgress();
				progressHandler.removeCallbacks(progressUpdaterTask);
			}
		}else{
			appData.getMediaManager().stopTicking();
		}
		super.onPause();
	}
	

	@Override
	public void onResume() {
		willStartNewActivity = false;
		if (wenToBackground) {
			wenToBackground = false;
			if (showingAnswerView) {
				// A bar that had already reached 100 re-runs progressEnderTask, because the ender
				// skips navigation while wenToBackground is set. The flag is cleared above, before
				// either task is posted.
				if(currentProgress != 100)
				{

					progressHandler.post(progressUpdaterTask);
				}else{

					progressHandler.post(progressEnderTask);
				}
				
			}
		}
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// The points counter is cancelled so its 2-second score animation does not keep running
		// after the activity is destroyed.
		closeProgressDialog();
		closeAlertDialog();
		if (pointsCounter != null) {
			pointsCounter.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Called right after the countdown restarts, when play resumes from the pause view or the exit
	 * dialog.
	 */
	public abstract void launchCreenHide();

	/**
	 * Left empty; the Tapjoy award result is not used.
	 */
	@Override
	public void getAwardPointsResponse(String currencyName, int pointTotal) {
		
	}
	
	@Override
	public void getAwardPointsResponseFailed(String error) {
	}
	
	// ================================================
	// METHODS
	// ================================================
	
	protected void initializeNonViews() {
		// Resets the per-question flags and creates the helpers that the other methods use, so it
		// has to run before any answer view or pause view is shown. It then starts downloading the
		// question after the current one: its type comes from the level and the current question
		// number + 1.
		appData.setNewActivityStarted(false);
		answered = false;
		lifeSaverAllreadyLaunched = false;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		facebookManager = new FacebookManager(this);
		preferenceManager = new SharedPreferencesManager(this);
		datamanger = new DataManager(this);
		randomGenerator = new Random();
		questionDownloadFailCount = 0;
		downloadingQuestionFinished = false;
		showingAnswerView = false;
		downloadingLifeSaveFinished = false;
		aboutToLaunchLifeSaver = false;
		facebookManager.loadQuestionForTypeFriendId(GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(),appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber()+1),appData.getFriends(), facebookListener);
	}
	
    // ================================================
 	// FACEBOOK
 	// ================================================
	
     // after too many failures, fall back to question type 2
     private void loadQuestionAccordingToNumberOfFails(int numberOfFails){
      	// numberOfFails is the running count from facebookListener, which already stops calling
      	// this at 43.
      	if (numberOfFails < MAX_QUESTION_DOWNLOAD_FAIL) {
      		facebookManager.loadQuestionForTypeFriendId(GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(),appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber()+1),appData.getFriends(), facebookListener);
      	}else{
      		facebookManager.loadQuestionForTypeFriendId(2,appData.getFriends(), facebookListener);
      	}
 	}
     
     // ================================================
  	// SCOREBOARD
  	// ================================================
     
     public void refreshScoreBoard() {
    	((TextView) scoreBoard.findViewById(R.id.score_board_points)).setText("" + appData.getCurrentUser().getGameStatus().getScore());
 		((TextView) scoreBoard.findViewById(R.id.score_board_lives)).setText("" + appData.getCurrentUser().getGameStatus().getLives());
 		((TextView) scoreBoard.findViewById(R.id.score_board_coins)).setText("" + appData.getCurrentUser().getGameStatus().getCoins());
 	}
     
     // ================================================
  	// PAUSE VIEW
  	// ================================================
	
	public void showPauseView() {
		
		// Stopping the countdown freezes millisLeftFromCountDown at the time of the pause; the
		// resume button builds a new timer from that value.
		cancelTimer();
		
		// The overlay is inflated only once and then reused; later pauses only refresh its
		// numbers.
		if (pauseView == null) {
			initPauseView();
		}else{
			refreshPauseView();
		}
		// Replaces whatever answerContainer held with the overlay.
		answerContainer.removeAllViews();
		answerContainer.addView(pauseView);
		answerContainer.setVisibility(View.VISIBLE);
		appData.getMediaManager().pauseTicking();
		
	}

	private void initPauseView() {
		
		pauseView = inflater.inflate(R.layout.activity_question_pause, null);
		pauseView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// Clickable so touches on the overlay are consumed by it rather than reaching the question
		// views beneath.
		pauseView.setClickable(true);
		
		pauseViewLivesText = (TextView) pauseView.findViewById(R.id.pause_lives);
	    pauseViewTodaysScoreText = (TextView) pauseView.findViewById(R.id.pause_todays_score);
	    pauseViewThisWeeksScore = (TextView) pauseView.findViewById(R.id.pause_this_weeks_score);
	    
	    ImageButton resumeButton = (ImageButton) pauseView.findViewById(R.id.pause_resume_button);
	    resumeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				answerContainer.removeAllViews();
				answerContainer.setVisibility(View.INVISIBLE);
				appData.getMediaManager().resumeTicking();
				// A new CountDownTimer is built from the remaining milliseconds, because start()
				// on a CountDownTimer always runs its full original duration.
				initializeCountDownTimerForMillis(millisLeftFromCountDown);
				timerCountDown.start();
				launchCreenHide();
			}
		});
	    
	    ImageButton menuButton = (ImageButton) pauseView.findViewById(R.id.pause_main_menu_button);
	    menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(QuestionActivity.this);
				// Yes stops the ticking sound and finishes the activity; No only closes the
				// dialog, leaving the pause overlay up.
				dialogBuilder.setMessage("Returning to the main menu will reset your game. Do you wish to return anyway?")
				       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   appData.getMediaManager().stopTicking();
				        	   dialog.cancel();
				        	   finish();
				           }
				       })
				       .setNegativeButton("No", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
					// Assigned to the inherited alertDialog field.
					alertDialog = dialogBuilder.create();
					alertDialog.show();
				
			}
		});
	    
	    refreshPauseView();
		
	}
	
	private void refreshPauseView() {
		// The third label shows the stored high score for this user's id, the same key that the
		// points counter in showCorrectAnswerView raises.
		pauseViewLivesText.setText("" + appData.getCurrentUser().getGameStatus().getLives());
	    pauseViewTodaysScoreText.setText("" + appData.getCurrentUser().getGameStatus().getScore());
	    SharedPreferencesManager preferencesManager = new SharedPreferencesManager(this);
	    long highScore = preferencesManager.loadLongPreferences(appData.getCurrentUser().getId()+"_high_score_score1", 0);
	    pauseViewThisWeeksScore.setText("" + highScore);
	}
     
     // ================================================
   	// ANSWER VIEW
   	// ================================================
    
	private int currentProgress = 0;
	/**
	 * Points at the bar of the result view currently shown; progressUpdaterTask fills it from
	 * currentProgress, which runs from 0 to 100.
	 */
	private ProgressBar progressBar;
	
     //CORRECT VIEW
	public void showCorrectAnswerView(){
		// Shows the correct-answer result: it updates streaks, awards a possible coin, may start a
		// life-saver download, fades the view in and then animates the score and the bar.
		appData.getMediaManager().stopTicking();
		if (appData.isAudioOn()) {
			appData.getMediaManager().playBell();
		}
		answered = true;
		showingAnswerView = true;
		// Stops the countdown so its onFinish cannot mark the answered question wrong.
		timerCountDown.cancel();
		
		final View answerView = inflater.inflate(R.layout.view_question_answer_correct, null);
		answerView.setClickable(true);
		answerView.setVisibility(View.INVISIBLE);
		
		
		// Two streaks are kept. The first drives the life-saver trigger below and is reset at 3.
		// The second is the streak within this game, and the longest value is saved per user.
		appData.getCurrentUser().getGameStatus().increaseCorrectAnswerCountInARow();
		appData.getCurrentUser().getGameStatus().setCorrectQuestionsInARowInOneGame(appData.getCurrentUser().getGameStatus().getCorrectQuestionsInARowInOneGame()+1);
		if (preferenceManager.loadIntegerPreferences(appData.getCurrentUser().getId()+"_largestCorrectAnswerCount", 0) < appData.getCurrentUser().getGameStatus().getCorrectQuestionsInARowInOneGame()) {
			preferenceManager.saveIntegerPreferences(appData.getCurrentUser().getId()+"_largestCorrectAnswerCount", appData.getCurrentUser().getGameStatus().getCorrectQuestionsInARowInOneGame());
		}
		
		// Integer arithmetic gives 25 points per whole second left: for 7,850 ms, 7850/1000 = 7,
		// times 100 = 700, divided by 4 = 175.
		final int bonusPoints = (int) (millisLeftFromCountDown/1000*100/4);
		appData.getCurrentUser().getGameStatus().setScore(appData.getCurrentUser().getGameStatus().getScore());
		
		// A coin is earned only when the answer came within 4 seconds of the timer's start. For
		// example, with answerTime 15,000 the remaining time must be at least 11,000 ms.
		if(millisLeftFromCountDown>=(answerTime-4000)){
			if (TapjoyConnect.getTapjoyConnectInstance() != null) {
				TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(1, this);
			}
			((TextView) answerView.findViewById(R.id.answer_correct_coin_text)).setText(""+appData.getCurrentUser().getGameStatus().getCoins());
			appData.getCurrentUser().addCoins(1);
		}else{
			((RelativeLayout) answerView.findViewById(R.id.answer_correct_bonus_coins_container)).setVisibility(View.INVISIBLE);
		}
		
		// On every third correct answer in a row, the counter is reset and a life-saver question
		// starts downloading alongside the next-question download.
		if(appData.getCurrentUser().getGameStatus().getNumberOfCorrectAnswersInARow() == 3){
			appData.getCurrentUser().getGameStatus().resetCorrectAnswerCountInARow();
			aboutToLaunchLifeSaver = true;
			
			// The draw repeats until it differs from the type stored in appData, so two
			// consecutive life savers never share a type.
			lifeSaverType =  GeneraUtils.generateRandomNumberWithinRange(1, 3, randomGenerator);
			while(lifeSaverType == appData.getLastLifeSaverType()){
				lifeSaverType =  GeneraUtils.generateRandomNumberWithinRange(1, 3, randomGenerator);
			}
			appData.setLastLifeSaverType(lifeSaverType);
			
			loadLifeSaverDownloadForType(lifeSaverType);
		}
		
		
		((TextView)answerView.findViewById(R.id.answer_correct_bonus_points_text)).setText("+"+bonusPoints);
		((TextView)answerView.findViewById(R.id.answer_correct_total_points_text)).setText(""+appData.getCurrentUser().getGameStatus().getScore());
		
		if (((Question)appData.getCurrentUser().getCurrentQuestion()).getQuickFact() == null) {
			((TextView)answerView.findViewById(R.id.answer_correct_quick_fact_text)).setText("You have " + appData.getFriends().size() + " friends.");
		}else{
			((TextView)answerView.findViewById(R.id.answer_correct_quick_fact_text)).setText(((Question)appData.getCurrentUser().getCurrentQuestion()).getQuickFact());
		}
		
		
		ImageView qfLogo = (ImageView) answerView.findViewById(R.id.answer_correct_quick_fact_image);
		// The drawable's animation is started through post, so it runs after addView below has
		// attached the view.
		qfLogo.setBackgroundResource(R.drawable.quickfact_image_switch);
		
		final AnimationDrawable animation = (AnimationDrawable) qfLogo.getBackground();
		
		qfLogo.post(new Runnable() {

	      public void run() {
	        animation.start();
	      }
	    });
		
		
		progressBar = (ProgressBar) answerView.findViewById(R.id.answer_correct_progress_bar);
		// The bar starts empty. currentProgress is not reset here, so the updater continues from
		// its current value.
		progressBar.setProgress(0);
		
		answerContainer.addView(answerView);
		answerContainer.setVisibility(View.VISIBLE);
		
        // The starting point of the count-up; it is the score without this answer's bonus.
        temporaryScoreToDisplay = appData.getCurrentUser().getGameStatus().getScore();
        
		
		final Animation answerViewFadeInAnimation = AnimationUtils.loadAnimation(QuestionActivity.this, R.anim.view_visibility_fade_in);
		answerViewFadeInAnimation.setDuration(1000);
		// Keeps the faded-in state after the animation ends, so the view stays visible even though
		// it was set INVISIBLE.
		answerViewFadeInAnimation.setFillAfter(true);
		answerViewFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The bar gains 1 per 30 ms, so it fills in about 3 seconds.
				progressHandler.post(progressUpdaterTask);
				
				// Runs about 2 seconds with 20 ms ticks, which is about 100 ticks, so the display
				// rises by roughly the bonus.
				pointsCounter = new CountDownTimer(2000, 20) {
					
					@Override
					public void onTick(long millisUntilFinished) {
					    // Integer division: a bonus of 175 adds 1 per tick, and a bonus under 100
					    // adds nothing. onFinish then writes the exact total.
					    temporaryScoreToDisplay += bonusPoints/100;
						
						((TextView)answerView.findViewById(R.id.answer_correct_total_points_text)).setText(""+temporaryScoreToDisplay);
						
					}
					
					@Override
					public void onFinish() {
					    temporaryScoreToDisplay = 0;
						// The bonus is added to the stored score only here, at the end of the
						// count-up. This is about a second before the bar reaches 100.
						appData.getCurrentUser().getGameStatus().setScore(appData.getCurrentUser().getGameStatus().getScore()+ bonusPoints);
						// The stored high score only ever grows; a new one is dated today.
						long highScore = preferenceManager.loadLongPreferences(appData.getCurrentUser().getId()+"_high_score_score1", 0);
						if (highScore < appData.getCurrentUser().getGameStatus().getScore()) {
							preferenceManager.saveLongPreferences(appData.getCurrentUser().getId()+"_high_score_score1", appData.getCurrentUser().getGameStatus().getScore());
							preferenceManager.savePreferences(appData.getCurrentUser().getId()+"_high_score_date1", DateFormat.format("MM/dd/yyyy", new Date()).toString());
						}
						((TextView)answerView.findViewById(R.id.answer_correct_total_points_text)).setText(""+appData.getCurrentUser().getGameStatus().getScore());
					}
				};
				
				pointsCounter.start();
				
				Timer coinTimer = new Timer();
		    	// Runs once after one second. The timer cancels itself so its thread ends, and the
		    	// text change goes through runOnUiThread because TimerTask runs on the timer's
		    	// thread.
		    	coinTimer.schedule(new TimerTask() {
		    		
					@Override
					public void run() {
						QuestionActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								((TextView)answerView.findViewById(R.id.answer_correct_coin_text)).setText(""+appData.getCurrentUser().getGameStatus().getCoins());
							}
						});
						coinTimer.cancel();
						
					}
				}, 1000);
		    	
				
				
			}
		});
		
		answerView.startAnimation(answerViewFadeInAnimation);
		
	}
	
	//WRONG ANSWER VIEW
	public void showWrongAnswerView(){
		// Shows the wrong-answer result. It is also called by the countdown's onFinish when time
		// runs out unanswered.
		appData.getMediaManager().stopTicking();

		answered = true;
		showingAnswerView = true;
		timerCountDown.cancel();
		
		appData.getCurrentUser().getGameStatus().resetCorrectAnswerCountInARow();
		appData.getCurrentUser().getGameStatus().setCorrectQuestionsInARowInOneGame(0);
		// One life is lost at once. The label below adds it back for display: with 3 lives it
		// first shows 3, then 2 one second after the fade-in ends.
		appData.getCurrentUser().getGameStatus().setLives(appData.getCurrentUser().getGameStatus().getLives()-1);
		final View answerView = inflater.inflate(R.layout.view_question_answer_wrong, null);
		answerView.setClickable(true);
		answerView.setVisibility(View.INVISIBLE);
		
		((TextView)answerView.findViewById(R.id.answer_wrong_correct_answer)).setText("THE CORRECT ANSWER WAS " + ((Question)appData.getCurrentUser().getCurrentQuestion()).getCorrectAnswer().toUpperCase());
		((TextView)answerView.findViewById(R.id.answer_wrong_lifes)).setText("LIVES: "+(appData.getCurrentUser().getGameStatus().getLives()+1));
		
		// Picks one of six title images. The default case shows the first image if the draw falls
		// outside 1 to 6.
		int wrongTitleText =  GeneraUtils.generateRandomNumberWithinRange(1, 6, randomGenerator);
		switch (wrongTitleText) {
		case 1:
			((ImageView) answerView.findViewById(R.id.answer_wrong_title_text_image)).setBackgroundResource(R.drawable.wrong_01);
			break;
			
		case 2:
			((ImageView) answerView.findViewById(R.id.answer_wrong_title_text_image)).setBackgroundResource(R.drawable.wrong_02);
			break;
			
		case 3:
			((ImageView) answerView.findViewById(R.id.answer_wrong_title_text_image)).setBackgroundResource(R.drawable.wrong_03);
			break;
			
		case 4:
			((ImageView) answerView.findViewById(R.id.answer_wrong_title_text_image)).setBackgroundResource(R.drawable.wrong_04);
			break;
			
		case 5:
			((ImageView) answerView.findViewById(R.id.answer_wrong_title_text_image)).setBackgroundResource(R.drawable.wrong_05);
			break;
			
		case 6:
			((ImageView) answerView.findViewById(R.id.answer_wrong_title_text_image)).setBackgroundResource(R.drawable.wrong_06);
			break;

		default:
			((ImageView) answerView.findViewById(R.id.answer_wrong_title_text_image)).setBackgroundResource(R.drawable.wrong_01);
			break;
		}
		
		if (((Question)appData.getCurrentUser().getCurrentQuestion()).getQuickFact() == null) {
			((TextView)answerView.findViewById(R.id.answer_wrong_quick_fact_text)).setText("You have " + appData.getFriends().size() + " friends.");
		}else{
			((TextView)answerView.findViewById(R.id.answer_wrong_quick_fact_text)).setText(((Question)appData.getCurrentUser().getCurrentQuestion()).getQuickFact());
		}
		
		ImageView qfLogo = (ImageView) answerView.findViewById(R.id.answer_wrong_quick_fact_image);
		qfLogo.setBackgroundResource(R.drawable.quickfact_image_switch);
		
		final AnimationDrawable animation = (AnimationDrawable) qfLogo.getBackground();
		
		qfLogo.post(new Runnable() {
	      public void run() {
	        animation.start();
	      }
	    });
		
		progressBar = (ProgressBar) answerView.findViewById(R.id.answer_wrong_progress_bar);
		// Same bar mechanism as the correct view: progressUpdaterTask fills it and
		// progressEnderTask moves on.
		progressBar.setProgress(0);
		
		answerContainer.addView(answerView);
		answerContainer.setVisibility(View.VISIBLE);
		
		final Animation answerViewFadeInAnimation = AnimationUtils.loadAnimation(QuestionActivity.this, R.anim.view_visibility_fade_in);
		answerViewFadeInAnimation.setDuration(1000);
		answerViewFadeInAnimation.setFillAfter(true);
		answerViewFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				progressHandler.post(progressUpdaterTask);
				
				Timer scoreTimer = new Timer();
		    	// Single-run timer, like the coin timer. It plays the glass sound and reveals the
		    	// reduced life count on the UI thread.
		    	scoreTimer.schedule(new TimerTask() {
		    		
					@Override
					public void run() {
						QuestionActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								if (appData.isAudioOn()) {
									appData.getMediaManager().playGlass();
								}
								((TextView)answerView.findViewById(R.id.answer_wrong_lifes)).setText("LIVES: "+appData.getCurrentUser().getGameStatus().getLives());
								
							}
						});
						scoreTimer.cancel();
						
					}
				}, 1000);
				
			}
		});
		
		answerView.startAnimation(answerViewFadeInAnimation);
		
		if (appData.isAudioOn()) {
			// The wrong sound plays immediately, while the view is still fading in.
			appData.getMediaManager().playWrong();
		}
		
	}
	
	// ================================================
  	// QUESTION FLOW
  	// ================================================
	
	//NEXT QUESTION FUNCTION
	
	public void advanceToNextQuestion(){
		// Routes to the next screen. With lives left, questions 1 to 7 of a level go to the next
		// question's activity, and question 8 leads to level-up, or to game over at level 9. With
		// no lives left it always goes to game over.
		cancelTimer();
		if (appData.getCurrentUser().getGameStatus().getLives() > 0) {
			if (appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber() != 8) {
				appData.getCurrentUser().advanceToNextQuestion();
				// The question number has already been advanced here, so the activity class comes
				// from the new number's type. Buzzer-beater questions have their own activity.
				if (!(appData.getCurrentUser().getCurrentQuestion() instanceof QuestionBuzzerBeater)) {
					willStartNewActivity = true;
					startActivity(new Intent(QuestionActivity.this, GeneraUtils.getQuestionActivityClassForQuestionType(GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(),appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber()))));
					finish(); 
				}else{
					willStartNewActivity = true;
					startActivity(new Intent(QuestionActivity.this, QuestionBuzzerBeaterActivity.class)); 
					finish();
				}
			}
			else 
			{
				willStartNewActivity = true;
				if (appData.getCurrentUser().getGameStatus().getLevel() == 9) {
					Toast.makeText(this, "Congratiulations! You have answered all the questions and reached the end of the game. Check if all your top friends are unlocked, and if play until you unlock them!", Toast.LENGTH_LONG).show();
					startActivity(new Intent(QuestionActivity.this, GameOverActivity.class));
					finish();
				}else{
					startActivity(new Intent(QuestionActivity.this, LevelUpActivity.class));
					finish();
				}
			}
		} else {
			willStartNewActivity = true;
			startActivity(new Intent(QuestionActivity.this, GameOverActivity.class));
			finish();
		}
	}
	
	// ================================================
  	// ACHIEVEMENT DROPDOWN
  	// ================================================
	
	public void animateAchievementDropdown(){
		
		// Keys are titles and values are type numbers. Arrays taken from the keySet and values of
		// the same unchanged HashMap share one iteration order, so types[0] belongs to titles[0].
		HashMap<String, String> unlocks = datamanger.checkForUnlockedOptions(appData.getCurrentUser().getGameStatus(),appData);
		
		Object[] titles = unlocks.keySet().toArray();
		Object[] types = unlocks.values().toArray();
		
		if (titles.length > 0) {
			
			TextView text1 = (TextView) dropdownView.findViewById(R.id.achievement_dropdown_text_1);
			TextView text2 =  (TextView) dropdownView.findViewById(R.id.achievement_dropdown_text_2);
			
			// At most two unlock titles are shown; any further entries are ignored.
			if (titles.length < 2) {
				
				text1.setText((String) titles[0]);
				text2.setVisibility(View.GONE);
			}
			else{
				
				text1.setText((String)titles[0]);
				text2.setText((String)titles[1]);

			}
			
			ImageView dropdownBackground = (ImageView) dropdownView.findViewById(R.id.achievement_dropdown_background);
			// The first unlock's type, 1 to 5, picks the background. Any other number keeps the
			// current background.
			int type = Integer.parseInt((String) types[0]);
			switch (type) {
			case 1:
				dropdownBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_achievement_dropdown_barelyfriends));
				break;
			case 2:
				dropdownBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_achievement_dropdown_acquaintances));
				break;
				
			case 3:
				dropdownBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_achievement_dropdown_goodpals));
				break;
			case 4:
				dropdownBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_achievement_dropdown_closefriends));
				break;
				
			case 5:
				dropdownBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_achievement_dropdown_bff));
				break;
			default:
				
				break;
			}
			
			Animation achievementVisibilityAnimation = AnimationUtils.loadAnimation(QuestionActivity.this, R.anim.achievement_dropdown_slide);
			// Clears any running slide so the drop-down animation starts over.
			dropdownView.clearAnimation();
			dropdownView.startAnimation(achievementVisibilityAnimation);
		}
		
	}
	
	// ================================================
  	// COUNTDOWN TIMER
  	// ================================================
	
	public void initializeCountDownTimerForMillis(long millis)
	{
		// Stored so the coin bonus in showCorrectAnswerView can compare the remaining time against
		// the full duration.
		answerTime = millis;
		timerCountDown = new CountDownTimer(millis, 10) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				millisLeftFromCountDown = millisUntilFinished;
				// Long division yields hundredths of a second. For 7,500 ms: 750, and 750 % 10 ==
				// 0 prints 7.5 plus "0" as "7.50". For 7,530 ms: 753 prints "7.53".
				double time = millisUntilFinished/10;
				if (time % 10 == 0) {
					timerText.setText((time/100) + "0");
				}else{
					timerText.setText(time/100+ "");
				}
			}
			
			@Override
			public void onFinish() {
				// Time running out counts as a wrong answer, unless an answer view has already
				// been shown.
				if (!answered) {
					timerText.setText("00.00");
					appData.getMediaManager().stopTicking();
					showWrongAnswerView();
					
				}
				
			}
		};
	}
	
	public void cancelTimer() 
	{
		// timerCountDown stays null until initializeCountDownTimerForMillis first runs.
		if (timerCountDown != null) {
			
			timerCountDown.cancel();
		}
	}
    
  	    
   	// ================================================
   	// ANSWER VIEW PROGRESS
   	// ================================================
    
    private final Handler progressHandler = new Handler();
    /**
     * Adds 1 per run and reposts itself every 30 ms. At 100 it hands over to progressEnderTask.
     * onPause removes it and onResume posts it again from the saved progress.
     */
    private Runnable progressUpdaterTask = new Runnable() 
    {
        public void run() 
        {
            currentProgress ++;
            progressBar.setProgress(currentProgress);
            if(currentProgress != 100) 
            {
                progressHandler.postDelayed(progressUpdaterTask, 30);
            } 
            else 
            {
            	progressHandler.removeCallbacks(progressUpdaterTask);
            	progressHandler.post(progressEnderTask);
            }
        }
    };
    
    /**
     * Decides where to go once the bar is full. It removes any extra queued copy of itself first,
     * so a second post cannot navigate twice. While backgrounded it does nothing, and onResume
     * posts it again.
     */
    private Runnable progressEnderTask = new Runnable() {
		
		@Override
		public void run() {
			progressHandler.removeCallbacks(progressEnderTask);
            if(!wenToBackground){
				if(aboutToLaunchLifeSaver){
					// With no lives left, the game ends instead of opening the life saver.
					if(appData.getCurrentUser().getGameStatus().getLives() == 0){
						willStartNewActivity = true;
						startActivity(new Intent(QuestionActivity.this, GameOverActivity.class));
						finish();
					}else{
						// All three conditions must hold. The life-saver download, the
						// next-question download and the guard flag are each set by a different
						// callback.
						if(downloadingLifeSaveFinished && !lifeSaverAllreadyLaunched && downloadingQuestionFinished){
							lifeSaverAllreadyLaunched = true;
							cancelTimer();
							closeProgressDialog();
							appData.getCurrentUser().advanceToNextQuestion();
							willStartNewActivity = true;
							startActivity(new Intent(QuestionActivity.this, GeneraUtils.getLifeSaverActivityClassForType(lifeSaverType)));
							finish();
						}else{
							// The life saver and question callbacks check currentProgress == 100,
							// and whichever download completes last launches it.
							progressDialog = ProgressDialog.show(QuestionActivity.this, null,
							        "Loading life saver question. Please wait ...");
						}
					}
				
				}else{
					// Without a life saver, only the next-question download is needed. Otherwise a
					// dialog waits until facebookListener advances.
					if(downloadingQuestionFinished){
						closeProgressDialog();
						advanceToNextQuestion();
					}else{
						progressDialog = ProgressDialog.show(QuestionActivity.this, null,
						        "Loading next question. Please wait ...");
					}
				}
			}
			
		}
	};
	
	
	
	
	/**
	 * Starts the life-saver download for the type; all results go to lifesaverListener. Values
	 * other than 1 to 3 start nothing.
	 */
	private void loadLifeSaverDownloadForType(int _lifeSaverType){
		
		switch (_lifeSaverType) {

		case 1:
			facebookManager.loadLifeSaverMutualQuestion(appData.getFriends(), lifesaverListener);
			break;
			
		case 2:
			facebookManager.loadLifeSaverWallpostsQuestion(appData.getCurrentUser().getId(), appData.getFriends(), lifesaverListener);
			break;
			
		case 3:
			// A 0 or 1 draw picks the direction of the old-to-young question.
			int value = GeneraUtils.generateRandomNumberWithinRange(0, 1, randomGenerator);
			boolean oldToYoung = false;
			if (value == 1) {
				oldToYoung = true;
			}
			facebookManager.loadLifeSaverOldToYoungQuestion(appData.getFriends(), oldToYoung, lifesaverListener);
			break;

		default:
			break;
		}
	}
 	
 	// ================================================
   	// EXIT DIALOG
   	// ================================================
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is always consumed. During a result view it does nothing, and otherwise it opens
	    // the exit dialog. All other keys go to the superclass.
	    boolean consumed = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	if (!showingAnswerView) {
	    		showExitDialog();
			}
	    	

	        consumed = true;
	    } else {
	        consumed = super.onKeyDown(keyCode, event);
	    }
	    return consumed;
	}
	
	/**
	 * Stops the countdown while the dialog is up. Yes resets the game status and finishes; No
	 * restarts the countdown from the remaining time.
	 */
	public void showExitDialog(){
		cancelTimer();
		appData.getMediaManager().pauseTicking();
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to end the current game?")
		       .setPositiveButton("YES", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		        	   appData.getMediaManager().stopTicking();
		        	   appData.getCurrentUser().getGameStatus().resetGameStatus();
		        	   finish();
		           }
		       })
		       .setNegativeButton("NO", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   appData.getMediaManager().resumeTicking();
		                dialog.cancel();
		                initializeCountDownTimerForMillis(millisLeftFromCountDown);
		    			timerCountDown.start();
		    			launchCreenHide();
		           }
		       });
     alertDialog = builder.create();
     // Not cancelable, so the player has to choose: closing it any other way would leave the
     // countdown stopped.
     alertDialog.setCancelable(false);
	 alertDialog.show();
	}
	
	// ================================================
  	// DIALOGS
  	// ================================================

	@Override
	public void showFacebbokErrorDialog() {
		// The dialog is built and shown inside runOnUiThread, so callers on any thread can use
		// this method. Its only button finishes the activity.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(QuestionActivity.this);
				dialogBuilder.setMessage("There was a problem communicating with the Facebook servers. Please try again!")
				       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.cancel();
				        	   finish();
				           }
				       });
					alertDialog = dialogBuilder.create();
					alertDialog.setCancelable(false);
					alertDialog.show();
				
			}
		});
		
	}
	
}
