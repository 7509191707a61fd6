/*
 * Runs a timed birthday quiz about a Facebook friend: it loads the current user's coin-up
 * question, fills in the text, four answer buttons and the score board, then waits for the
 * friend's picture to download. When the picture arrives, the buttons are enabled and a 20-second
 * countdown starts. From then on, a tap or the timer running out moves to the correct or wrong
 * answer screen. Pausing, resuming and the back-key dialog all cancel the countdown and later
 * rebuild it from millisLeftFromCountDown, because a CountDownTimer cannot be paused.
 */
package com.garvono.triviafriends.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.model.QuestionCoinUpBirthday;
import com.garvono.triviafriends.social.FacebookListenerForImageDownloading;
import com.garvono.triviafriends.social.FacebookManager;
import com.garvono.triviafriends.utils.DataManager;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.util.HashMap;

public class QuestionCoinUpBirthdayActivity extends TFActivity implements TapjoyAwardPointsNotifier{

	/**
	 * Set once an answer is chosen, so a timer that finishes afterwards does not also open the
	 * wrong-answer screen.
	 */
	private boolean answered;
	
	/**
	 * Decoded from the downloaded picture file and recycled in onDestroy; it stays null if the
	 * download fails.
	 */
	private Bitmap imageBitmap;
	private DataManager datamanager;
	
	private FacebookManager facebookManager;
	
	private TextView timerText;
	private ImageView timerView;
	private View dropdownView;
	/**
	 * Null until the friend picture has loaded, and replaced by a new instance every time the
	 * countdown continues after being cancelled.
	 */
	public CountDownTimer timerCountDown;
	/**
	 * Set only when onPause actually cancelled a running timer, so onResume knows to rebuild one.
	 */
	public boolean wenToBackground;
	/**
	 * Updated on every tick; it holds the time the next timer is built from after a pause, resume
	 * or back-key dialog.
	 */
	private long millisLeftFromCountDown;
	private View scoreBoard;
	/**
	 * Set just before this screen starts another one, so the onPause that follows leaves the timer
	 * alone and does not mark it for rebuilding.
	 */
	public boolean willStartNewActivity;
	
	private Button choice1;
	private Button choice2;
	private Button choice3;
	private Button choice4;
	
	private QuestionCoinUpBirthday question;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_coin_up_birthday);
		
		// Must run before initializeViews, which reads question to fill in the text and buttons.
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
		// Leaving for another screen of this flow is not a trip to the background, so only an
		// outside interruption cancels the timer and marks it for a restart.
		if (!willStartNewActivity) {
			if (timerCountDown != null) {
				timerCountDown.cancel();
				wenToBackground = true;
			}
		}
		super.onPause();
	}
	@Override
	public void onResume() {
		// Cleared here so that a later pause from outside is again treated as going to the
		// background.
		willStartNewActivity = false;
		if (wenToBackground) {
			wenToBackground = false;
			initializeCountDownTimerForMillis(millisLeftFromCountDown);
			timerCountDown.start();
		}
		super.onResume();
	}
	@Override
	public void onDestroy() {
		// the picture may not have been downloaded yet
		if (imageBitmap != null) {
			imageBitmap.recycle();
		}
		imageBitmap = null;
		unbindDrawables(findViewById(R.id.coin_up_birthday_rootview));
		
		super.onDestroy();
	}
	
	@Override
	public void getAwardPointsResponse(String currencyName, int pointTotal) {
		// Switches to the UI thread so startActivity and finish run there, whichever thread
		// delivers the award callback.
		runOnUiThread(new Runnable() {
			public void run() {
				willStartNewActivity = true;
				startActivity(new Intent(QuestionCoinUpBirthdayActivity.this, QuestionCoinUpAnswerCorrectActivity.class));
				finish();
			}
		});
	}
	@Override
	public void getAwardPointsResponseFailed(String error) {
		// A failed award still leads to the correct-answer screen, so the player's result does not
		// depend on the award call.
		runOnUiThread(new Runnable() {
			public void run() {
				willStartNewActivity = true;
				startActivity(new Intent(QuestionCoinUpBirthdayActivity.this, QuestionCoinUpAnswerCorrectActivity.class));
				finish();
			}
		});
	}
	
    public void initializeNonViews() {
        answered = false;
        facebookManager = new FacebookManager(this);
        datamanager = new DataManager(this);
        // The cast assumes the user's pending coin-up question is a birthday question; the picture
        // download that follows is what later enables the buttons and starts the timer.
        question = (QuestionCoinUpBirthday) appData.getCurrentUser().getCoinUpQuestion();
        
        //download friend pic from Facebook
        facebookManager.downloadProfilePictureForFriend(question.getFriendId(), "", facebookImageDownloadListener, getApplicationContext());
    }
    
    private void initializeViews() {
    	TextView coinUpBirthdayViewQuestionText = (TextView) findViewById(R.id.coin_up_2_textview_question);
    	coinUpBirthdayViewQuestionText.setText(question.getQuestionText());
    	
    	//set up friend name
    	TextView coinUpBirthdayFriendName = (TextView) findViewById(R.id.coin_up_2_textview_friend_name);
    	coinUpBirthdayFriendName.setText(question.getName());
    	
    	//set up answers
    	choice1 = (Button) findViewById(R.id.coin_up_2_choice_button_1);
    	choice1.setText(question.getPossibleAnswer1());
    	choice1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Disabling all four buttons first stops a second tap from reporting another
				// result.
				setAnswerButtonsEnabled(false);
				
				// compareTo returns 0 only for exactly equal strings, so the button label must
				// match the correct answer character for character, case included.
				if (question.getCorrectAnswer().compareTo((String) ((Button) v).getText()) == 0) {
					questionCoinUpBirthdayFinishedWithSuccess(true);
				}
				else {
					questionCoinUpBirthdayFinishedWithSuccess(false);
				}
			}
		});
    	
    	choice2 = (Button) findViewById(R.id.coin_up_2_choice_button_2);
    	choice2.setText(question.getPossibleAnswer2());
    	choice2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				setAnswerButtonsEnabled(false);
				
				if (question.getCorrectAnswer().compareTo((String) ((Button) v).getText()) == 0) {
					questionCoinUpBirthdayFinishedWithSuccess(true);
				}
				else {
					questionCoinUpBirthdayFinishedWithSuccess(false);
				}
			}
		});
    	
    	choice3 = (Button) findViewById(R.id.coin_up_2_choice_button_3);
    	choice3.setText(question.getPossibleAnswer3());
    	choice3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				setAnswerButtonsEnabled(false);
				
				if (question.getCorrectAnswer().compareTo((String) ((Button) v).getText()) == 0) {
					questionCoinUpBirthdayFinishedWithSuccess(true);
				}
				else {
					questionCoinUpBirthdayFinishedWithSuccess(false);
				}
			}
		});
    	
    	choice4 = (Button) findViewById(R.id.coin_up_2_choice_button_4);
    	choice4.setText(question.getPossibleAnswer4());
    	choice4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				setAnswerButtonsEnabled(false);
				
				if (question.getCorrectAnswer().compareTo((String) ((Button) v).getText()) == 0) {
					questionCoinUpBirthdayFinishedWithSuccess(true);
				}
				else {
					questionCoinUpBirthdayFinishedWithSuccess(false);
				}
			}
		});
    	
    	scoreBoard = findViewById(R.id.coin_up_birthday_score_board);
		// Shows the game status as it is on entry; this screen never changes the numbers itself.
		refreshScoreBoard();
		
		timerView = (ImageView) findViewById(R.id.timerImageView);
		timerText = (TextView) findViewById(R.id.timerTextView);
		
		// The timer stays hidden until the picture arrives, because no countdown runs before then.
		timerView.setVisibility(View.INVISIBLE);
		timerText.setVisibility(View.INVISIBLE);
		
		dropdownView = findViewById(R.id.coin_up_birthday_achievement_dropdown);
		animateAchievementDropdown();
		
		// Buttons stay disabled until the picture has loaded, so nobody can answer before seeing
		// the friend.
		setAnswerButtonsEnabled(false);
		
    }
    
	/**
	 * The "" + int concatenation turns each number into text for the TextViews.
	 */
	private void refreshScoreBoard() {
		((TextView) scoreBoard.findViewById(R.id.score_board_points)).setText("" + appData.getCurrentUser().getGameStatus().getScore());
		((TextView) scoreBoard.findViewById(R.id.score_board_lives)).setText("" + appData.getCurrentUser().getGameStatus().getLives());
		((TextView) scoreBoard.findViewById(R.id.score_board_coins)).setText("" + appData.getCurrentUser().getGameStatus().getCoins());
	}
    
    public void questionCoinUpBirthdayFinishedWithSuccess(boolean success){
    	// Set before the timer is cancelled, so a timer that still finishes cannot start a second
    	// screen.
    	answered = true;
    	
    	cancelTimer();
    	
    	if(success){
    		//success 
    		if (appData.isAudioOn()) {
    			appData.getMediaManager().playBell();
    		}
    		// With Tapjoy available, the move to the next screen waits for the award callback;
    		// without it, the move happens at once.
    		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
	    		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(3, this);
    		}
    		else {
    			willStartNewActivity = true;
    			startActivity(new Intent(QuestionCoinUpBirthdayActivity.this, QuestionCoinUpAnswerCorrectActivity.class));
	    		finish();
    		}
    	}
    	else{
    		//fail
    		willStartNewActivity = true;
    		// A wrong answer awards nothing and goes straight to the wrong-answer screen.
    		startActivity(new Intent(QuestionCoinUpBirthdayActivity.this, QuestionCoinUpAnswerWrongActivity.class));
    		finish();
    	}
    }

	
	private FacebookListenerForImageDownloading facebookImageDownloadListener = new FacebookListenerForImageDownloading() {
		
		@Override
		public void facebookImageDownloadSucceeded(String filePath) { 
			// A picture that comes after the player left starts nothing.
			if (isFinishing()) {
				return;
			}
            File imageFile = new File(filePath);
            
            BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
            // These options let the system purge and share the bitmap's pixel data instead of
            // keeping a dithered private copy.
            factoryOptions.inDither = false;
            factoryOptions.inPurgeable = true;
            factoryOptions.inInputShareable = true;

            imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), factoryOptions);

			((ImageView) findViewById(R.id.coin_up_2_imageview_friend_placeholder)).setImageBitmap(imageBitmap);
			((ImageView) findViewById(R.id.coin_up_2_imageview_friend_placeholder)).setBackgroundColor(getResources().getColor(R.color.black));
			// The friend picture is now visible, so answering is allowed from here on.
			setAnswerButtonsEnabled(true);
			
			timerView.setVisibility(View.VISIBLE);
	    	timerText.setVisibility(View.VISIBLE);
			
	    	// Every question gets 20000 ms, that is 20 seconds, counted from the moment the
	    	// picture shows.
	    	initializeCountDownTimerForMillis(20000);
	    	// Posting queues the start on the UI thread's message queue, so the countdown begins
	    	// after this callback has finished updating the views.
	    	timerView.post(new Runnable() {
				
				@Override
				public void run() {
					timerCountDown.start();
				}
			});
	    	
	    	if(appData.isAudioOn()){
				appData.getMediaManager().playTicking();
			}
	    	
		}
		
		@Override
		public void facebookImageDownloadFailed(int errorCode) {
			// On failure the buttons stay disabled and no timer exists, so the dialog is the only
			// way onward.
			showFacebbokErrorDialog();
		}
		
	}; 
	

	/**
	 * CountDownTimer cannot be paused, so pausing means cancelling and later building a new timer
	 * from millisLeftFromCountDown. Ticks come every 10 ms. The timer it replaces is cancelled, and
	 * until the first tick the time left is the whole of millis.
	 */
	private void initializeCountDownTimerForMillis(long millis) {
		// Cancelling first keeps two timers from ticking and finishing at the same time.
		cancelTimer();
		millisLeftFromCountDown = millis;
		timerCountDown = new CountDownTimer(millis, 10) {
			public void onTick(long millisUntilFinished) {
	    		millisLeftFromCountDown = millisUntilFinished;
	    		// The division is on a long, so it truncates before the value becomes a double;
	    		// for example, 12345 ms gives 1234, shown as "12.34", and 12300 ms gives 1230,
	    		// whose 12.3 gets a "0" added to read "12.30".
	    		double time = millisUntilFinished/10;
	    		if (time%10 == 0){
	    			timerText.setText((time/100) +"0");
	    		} else {
	    			timerText.setText(""+(time/100));
	    		}
	        }
	        public void onFinish() {
	        	// Once an answer has been given, that answer decides the next screen and the
	        	// finished timer does nothing.
	        	if (!answered) {
	    	    	timerText.setText("00.00");
	    	    	willStartNewActivity = true;
	    	    	startActivity(new Intent(QuestionCoinUpBirthdayActivity.this, QuestionCoinUpAnswerWrongActivity.class));
	    	    	finish();
	        	}
	        }
	     };
	}
    /**
     * Also called from the answer path and the exit dialog, both of which can run before any timer
     * exists.
     */
    public void cancelTimer(){
    	// the timer is null until the friend picture has loaded
    	if (timerCountDown != null) {
    		timerCountDown.cancel();
    	}
    }
    
    //back button listener
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Only the back key is handled here; every other key goes to the default handling.
        boolean consumed = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	showExitDialog();
            consumed = true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }

        return consumed;
    }
    
    private void showExitDialog() {
    	cancelTimer();
    	// Ticking pauses with the timer, so the sound and the countdown stop together while the
    	// dialog is open.
    	appData.getMediaManager().pauseTicking();
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to end the current game?")
               .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   appData.getMediaManager().stopTicking();
                	   dialog.cancel();
                	   finish();
                   }
               })
               .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   appData.getMediaManager().resumeTicking();
                	   dialog.cancel();
                	   // A fresh timer continues from the remaining time, since a cancelled
                	   // CountDownTimer cannot resume. Before the picture has loaded there is none
                	   // yet: the picture starts it.
                	   if (timerCountDown != null) {
                		   initializeCountDownTimerForMillis(millisLeftFromCountDown);
                		   timerCountDown.start();
                	   }
                   }
               });
        alertDialog = builder.create();
        // With the dialog not cancelable, only YES or NO can close it, so the timer is always
        // either restarted or the screen finished.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    
    public void animateAchievementDropdown() {
    	// Each entry maps an unlock message to its achievement type as a number in text form; an
    	// empty map shows and animates nothing.
    	HashMap<String, String> unlocks = datamanager.checkForUnlockedOptions(appData.getCurrentUser().getGameStatus(),appData);
    	Object[] unlockMessages = unlocks.keySet().toArray();
    	Object [] achievementTypes = unlocks.values().toArray();
    	if (unlockMessages.length > 0) {
    		TextView achievementText1 = (TextView) dropdownView.findViewById(R.id.achievement_dropdown_text_1);
    		TextView achievementText2 = (TextView) dropdownView.findViewById(R.id.achievement_dropdown_text_2);
			// At most two messages are shown; any further unlocks are not displayed.
			if (unlockMessages.length >= 2) {
	    		achievementText1.setText((String)unlockMessages[0]);
	    		achievementText2.setText((String)unlockMessages[1]);
			} else {
				achievementText1.setText((String)unlockMessages[0]);
				achievementText2.setVisibility(View.GONE);

			}
	    	
	    	ImageView dropdownBackground = (ImageView) dropdownView.findViewById(R.id.achievement_dropdown_background); 
			// The background follows the type of the first entry's value; a value that is not a
			// number makes parseInt throw NumberFormatException.
			int achievementType = Integer.parseInt((String)achievementTypes[0]);
			// Types outside 1 to 5 keep the background from the layout.
			switch (achievementType) {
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
			}
	    	
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.achievement_dropdown_slide);
			// Clearing first restarts the slide from the beginning even if an earlier animation is
			// still running.
			dropdownView.clearAnimation();
			dropdownView.startAnimation(animation);
    	}
    }
    
    /**
     * Enables or disables all four buttons together, because every path (before the picture loads,
     * after a tap) treats them as one group.
     */
    private void setAnswerButtonsEnabled(boolean enabled) {
    	choice1.setEnabled(enabled);
    	choice2.setEnabled(enabled);
    	choice3.setEnabled(enabled);
    	choice4.setEnabled(enabled);
    }
    
}
