/*
 * Runs a timed life-saver question: a 20-second CountDownTimer shows the time left as seconds with
 * two decimals and, if it runs out before an answer, counts the question as wrong. The answer
 * methods cancel the timer, open the correct or wrong result screen and finish this one. A pause
 * or the back-key dialog cancels the timer, and onResume or the dialog's NO button rebuilds it
 * from millisLeftFromCountDown. willStartNewActivity marks a pause caused by leaving for a result
 * screen, so that pause is not treated as going to the background. initializeNonViews must run
 * before the timer is used.
 */
package com.garvono.triviafriends.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.social.FacebookManager;
import com.garvono.triviafriends.utils.DataManager;

import java.util.HashMap;

public class QuestionLifeSaverActivity extends TFActivity {
	
	public View scoreBoard;
	public ImageView timerView;
	public TextView timerText;
	public DataManager datamanger;
	/**
	 * Replaced by each call to initializeCountDownTimerForMillis, so every cancel or start acts on
	 * whichever instance was built last.
	 */
	public CountDownTimer timerCountDown;
	public FacebookManager facebookManager;

	//Flags
	public boolean answered;
	/**
	 * Set just before startActivity in the answer methods, so the pause that follows leaves the
	 * timer state alone; onResume clears it again.
	 */
	public boolean willStartNewActivity = false;
	/**
	 * Set when a pause cancels the timer for any reason other than opening a result screen;
	 * onResume reads it to decide whether to rebuild the timer.
	 */
	public boolean wenToBackground;

	//Achievement animation
	public View dropdownView;
	
	//Utils
	private long millisLeftFromCountDown;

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
		// timerCountDown must already have been built by initializeNonViews before the first
		// pause.
		if (!willStartNewActivity){
			timerCountDown.cancel();
			wenToBackground = true;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		willStartNewActivity = false;
		if (wenToBackground){
			wenToBackground = false;
			// A cancelled CountDownTimer cannot be resumed, so a new one is built from the time
			// left at the last tick. If no tick has happened yet, that value is 0: the countdown
			// has not begun, and the picture download begins it.
			if (millisLeftFromCountDown > 0){
				initializeCountDownTimerForMillis(millisLeftFromCountDown);
				timerCountDown.start();
			}
		}
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void initializeNonViews(){
		// Cleared so that onFinish can still mark the question wrong; the 20000 ms timer is only
		// built here, not started.
		answered = false;
		facebookManager = new FacebookManager(this);
		datamanger = new DataManager(this);
		initializeCountDownTimerForMillis(20000);
	}

	//------------------------------------------------------------------------;
	//SCORE BOARD-------------------------------------------------------------;
	//------------------------------------------------------------------------;
	public void refreshScoreBoard(){
		((TextView)scoreBoard.findViewById(R.id.score_board_points)).setText(appData.getCurrentUser().getGameStatus().getScore() + "");
		((TextView)scoreBoard.findViewById(R.id.score_board_lives)).setText(appData.getCurrentUser().getGameStatus().getLives() + "");
		((TextView)scoreBoard.findViewById(R.id.score_board_coins)).setText(appData.getCurrentUser().getGameStatus().getCoins() + "");
	}

	//------------------------------------------------------------------------;
	//ANSWER VIEWS------------------------------------------------------------;
	//------------------------------------------------------------------------;
	public void showCorrectAnswerView(){
		if (appData.isAudioOn()){
			appData.getMediaManager().playBell();
		}

		// Setting answered keeps onFinish from also opening the wrong-answer screen, and
		// willStartNewActivity is set before startActivity so the resulting onPause does not flag
		// a trip to the background.
		answered = true;
		timerCountDown.cancel();
		Intent i = new Intent(this, QuestionLifeSaverAnswerCorrectActivity.class);
		willStartNewActivity = true;
		startActivity(i);
		finish();
	}

	public void showWrongAnswerView(){
		answered = true;
		timerCountDown.cancel();
		Intent i = new Intent(this, QuestionLifeSaverAnswerWrongActivity.class);
		willStartNewActivity = true;
		startActivity(i);
		finish();
	}

	//------------------------------------------------------------------------;
	//TIMER-------------------------------------------------------------------;
	//------------------------------------------------------------------------;
	public void initializeCountDownTimerForMillis(long millis){
		timerCountDown = new CountDownTimer(millis, 10) {
			public void onTick(long millisUntilFinished) {
				millisLeftFromCountDown = millisUntilFinished;
				// The division is done on longs before the result becomes a double, so time is
				// whole hundredths of a second: 12345 ms gives 1234, shown as 12.34. When the last
				// digit is 0, time/100 prints only one decimal (1230 gives 12.3), so a 0 is
				// appended to show 12.30; 1200 gives 12.0 and shows 12.00. Ticks come every 10 ms.
				double time = millisUntilFinished/10;
				if ((time % 10) == 0){
					timerText.setText(time/100 + "0");
				} else {
					timerText.setText((time/100) + "");
				}
			}
			public void onFinish() {
				// Skipped once an answer has been given, so a late finish does not override the
				// result.
				if (!answered){
					timerText.setText("00.00");
					showWrongAnswerView();
				}
			}
		};
	}
	
	public void cancelTimer(){
		timerCountDown.cancel();
	}
	
	//------------------------------------------------------------------------;
	//BACK KEY HANDLER--------------------------------------------------------;
	//------------------------------------------------------------------------;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never leaves directly; the event is consumed and the exit dialog decides.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExitDialog(){
		// The timer is stopped while the dialog is open, so the question cannot time out during
		// the choice.
		cancelTimer();
		appData.getMediaManager().pauseTicking();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to end the current game?")
		.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// YES stops the ticking sound and leaves without opening any result screen.
				appData.getMediaManager().stopTicking();
				dialog.cancel();
				finish();
			}
		})
		.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				appData.getMediaManager().resumeTicking();
				dialog.cancel();
				// Before the first tick the countdown has not begun: the picture download begins it.
				if (millisLeftFromCountDown > 0){
					initializeCountDownTimerForMillis(millisLeftFromCountDown);
					timerCountDown.start();
				}
			}
		});
		alertDialog = builder.create();
		// The dialog is not cancelable, so it closes only through YES or NO, which either finish
		// the screen or restart the timer.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	//------------------------------------------------------------------------;
	//ERROR--------------------------------------------------------------------;
	//------------------------------------------------------------------------;
	@Override
	public void showFacebbokErrorDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("There was a problem communicating with the Facebook servers. Please try again!")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	//------------------------------------------------------------------------;
	//Dropdown-------------------------------------------------------------------;
	//------------------------------------------------------------------------;
	public void animateAchievementDropdown(){
		//See if you can display the animation. If not, leave;
		HashMap<String, String> unlocks = datamanger.checkForUnlockedOptions(appData.getCurrentUser().getGameStatus(), appData);
		// Keys are the messages to show and values the achievement type as a numeric string; only
		// the value at index 0 decides the background.
		Object[] unlockMessages = unlocks.keySet().toArray();
		Object[] achievementTypes = unlocks.values().toArray();
		if (unlockMessages.length > 0){

			TextView achievementText1 = ((TextView)dropdownView.findViewById(R.id.achievement_dropdown_text_1));
			TextView achievementText2 = ((TextView)dropdownView.findViewById(R.id.achievement_dropdown_text_2));
			// Only the first two messages are shown; any further unlocks are not displayed.
			if (unlockMessages.length >= 2){
				achievementText1.setText((String) unlockMessages[0]);
				achievementText2.setText((String) unlockMessages[1]);
			} else {
				//Show only 1 text view
				achievementText1.setText((String) unlockMessages[0]);
				achievementText2.setVisibility(View.GONE);
			}

			ImageView dropdownBackground = ((ImageView)dropdownView.findViewById(R.id.achievement_dropdown_background));
			//Set the background according to achievement type;
			switch (Integer.parseInt((String) achievementTypes[0])) {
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

			Animation animation = AnimationUtils.loadAnimation(this, R.anim.achievement_dropdown_slide);
			// Clearing first makes the slide start from the beginning if an earlier dropdown is
			// still animating.
			dropdownView.clearAnimation();
			dropdownView.startAnimation(animation);
		}
	}
}
