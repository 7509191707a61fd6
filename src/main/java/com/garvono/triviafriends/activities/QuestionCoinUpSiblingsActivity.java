/*
 * Runs a trivia screen where the player picks which of three friends is the answer to the current
 * coin-up question. Creating the screen requests the three friends' profile pictures. The answer
 * buttons and a 20-second countdown come on only once all three have loaded. A tap compares the
 * view's tag with the question's correct position and moves on to a correct or wrong screen. A
 * correct answer first awards Tapjoy points when Tapjoy is available. The countdown is stopped
 * when the screen goes to the background or the exit dialog opens, and is rebuilt from the last
 * remaining time when play resumes.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.model.Friend;
import com.garvono.triviafriends.model.QuestionCoinUpSiblings;
import com.garvono.triviafriends.social.FacebookListenerForImageDownloading;
import com.garvono.triviafriends.social.FacebookManager;
import com.garvono.triviafriends.utils.DataManager;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.util.HashMap;

/**
 * Registers as the Tapjoy award notifier so that awardTapPoints reports back to this activity, and
 * both of its callbacks lead to the correct-answer screen.
 */
public class QuestionCoinUpSiblingsActivity extends TFActivity implements TapjoyAwardPointsNotifier
{
	private FacebookManager facebookManager;

	/**
	 * These are held in fields so that onDestroy can recycle the decoded pictures; each stays null
	 * until its download succeeds.
	 */
	private Bitmap bitmap1, bitmap2, bitmap3;
	private QuestionCoinUpSiblings question;

	/**
	 * Set once an answer is given, so that a countdown that still finishes cannot also send the
	 * player to the wrong-answer screen.
	 */
	private boolean answered;
	private boolean friend1PictureDownloaded, friend2PictureDownloaded, friend3PictureDownloaded;

	private View dropdownView, scoreBoard, friend1View, friend2View, friend3View;
	private ImageView timerView;
	private TextView timerText;

	/**
	 * Stays null until all three pictures have loaded, and several methods check for that null
	 * before touching the timer.
	 */
	public CountDownTimer timerCountDown;
	/**
	 * Updated on every tick, so it holds the time to restart from after a pause or after the exit
	 * dialog.
	 */
	private long millisLeftFromCountDown;

	private DataManager datamanager;
	/**
	 * willStartNewActivity tells onPause that leaving is deliberate and the timer should not be
	 * marked for restart; wenToBackground tells onResume to rebuild the timer.
	 */
	public boolean willStartNewActivity, wenToBackground;

	private FacebookListenerForImageDownloading facebookImageDownloadListener = new FacebookListenerForImageDownloading() {

		@Override public void facebookImageDownloadSucceeded(String filePath)
		{
			// A picture that comes after the player left starts nothing.
			if(isFinishing())
			{
				return;
			}
			Friend friend = new Friend();
			int pos;
			// Finds the first friend whose id appears in the downloaded file's path. If none
			// matches, pos ends at the list size and the switch below falls to default.
			for(pos = 0; pos < question.getFriends().size(); pos++)
			{
				friend = question.getFriends().get(pos);
				if(filePath.contains(friend.getId()))
				{
					break;
				}
			}
			BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
			factoryOptions.inDither = false; // Disable Dithering mode
			factoryOptions.inPurgeable = true; // Tell to gc that whether it needs
												// free memory, the Bitmap can be
												// cleared
			factoryOptions.inInputShareable = true; // Which kind reference will
													// be used to recover the
													// Bitmap data after being
													// clear, when it will be
													// used in the future

			File imageFile = new File(filePath);
			// pos 0, 1 and 2 match the layout's friend1, friend2 and friend3 views, the same order
			// in which the tags "0", "1" and "2" are set.
			switch(pos)
			{
				case 0:
				{
					View friendView1 = QuestionCoinUpSiblingsActivity.this.findViewById(R.id.coin_up_1_friend1);
					bitmap1 = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), factoryOptions);
					((ImageView) friendView1.findViewById(R.id.coin_up_1_picture_item_imageview_friend_picture))
							.setImageBitmap(bitmap1);
					((ImageView) friendView1.findViewById(R.id.coin_up_1_picture_item_imageview_friend_picture))
							.setBackgroundColor(getResources().getColor(R.color.black));
					friend1PictureDownloaded = true;
					break;
				}

				case 1:
				{
					View friendView2 = QuestionCoinUpSiblingsActivity.this.findViewById(R.id.coin_up_1_friend2);
					bitmap2 = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), factoryOptions);
					((ImageView) friendView2.findViewById(R.id.coin_up_1_picture_item_imageview_friend_picture))
							.setImageBitmap(bitmap2);
					((ImageView) friendView2.findViewById(R.id.coin_up_1_picture_item_imageview_friend_picture))
							.setBackgroundColor(getResources().getColor(R.color.black));
					friend2PictureDownloaded = true;
					break;
				}

				case 2:
				{
					View friendView3 = QuestionCoinUpSiblingsActivity.this.findViewById(R.id.coin_up_1_friend3);
					bitmap3 = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), factoryOptions);
					((ImageView) friendView3.findViewById(R.id.coin_up_1_picture_item_imageview_friend_picture))
							.setImageBitmap(bitmap3);
					((ImageView) friendView3.findViewById(R.id.coin_up_1_picture_item_imageview_friend_picture))
							.setBackgroundColor(getResources().getColor(R.color.black));
					friend3PictureDownloaded = true;
					break;
				}

				default:
				{
					break;
				}
			}

			// enable buttons if statement for all pictures being downloaded
			if(friend1PictureDownloaded && friend2PictureDownloaded && friend3PictureDownloaded)
			{
				setAnswerButtonsEnabled(true);
				QuestionCoinUpSiblingsActivity.this.timerView.setVisibility(View.VISIBLE);
				QuestionCoinUpSiblingsActivity.this.timerText.setVisibility(View.VISIBLE);
				// A 20000 ms countdown is 20 seconds, and its start is posted to the timer view's
				// message queue.
				QuestionCoinUpSiblingsActivity.this.initializeCountDownTimerForMillis(20000);
				QuestionCoinUpSiblingsActivity.this.timerView.post(new Runnable() {

					@Override public void run()
					{
						QuestionCoinUpSiblingsActivity.this.timerCountDown.start();
					}
				});
				if(QuestionCoinUpSiblingsActivity.this.appData.isAudioOn())
				{
					QuestionCoinUpSiblingsActivity.this.appData.getMediaManager().playTicking();
				}
			}
		}

		// Any single failed picture opens the error dialog, and the answer buttons stay disabled
		// because that picture's flag never becomes true.
		@Override public void facebookImageDownloadFailed(int error)
		{
			showFacebbokErrorDialog();
		}
	};

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coin_up_siblings);
		initializeNonViews();
		initializeViews();
	}

	@Override public void onStart()
	{
		super.onStart();
	}

	@Override public void onStop()
	{
		super.onStop();
	}

	@Override public void onPause()
	{
		// A CountDownTimer cannot be paused, so it is cancelled here and flagged for rebuilding.
		// Before the pictures load the timer is null, nothing is flagged, and the last picture
		// starts it later.
		if(willStartNewActivity == false && timerCountDown != null)
		{
			timerCountDown.cancel();
			wenToBackground = true;
		}
		super.onPause();
	}

	@Override public void onResume()
	{
		super.onResume();
		// Cleared on every return, so a later pause that is not caused by leaving the screen stops
		// the timer again.
		willStartNewActivity = false;

		if(wenToBackground)
		{
			wenToBackground = false;
			// Rebuilds the timer from the last tick's remaining time. For example, leaving with
			// 7340 ms left resumes the countdown at 7.34 seconds.
			initializeCountDownTimerForMillis(millisLeftFromCountDown);
			timerCountDown.start();
		}
	}

	@Override public void onDestroy()
	{
		// pictures may not have been downloaded yet
		if(bitmap1 != null)
		{
			bitmap1.recycle();
		}
		bitmap1 = null;
		if(bitmap2 != null)
		{
			bitmap2.recycle();
		}
		bitmap2 = null;
		if(bitmap3 != null)
		{
			bitmap3.recycle();
		}
		bitmap3 = null;

		unbindDrawables(findViewById(R.id.coin_up_siblings_rootview));
		super.onDestroy();
	}

	/**
	 * The Tapjoy result may arrive off the UI thread, so starting the next screen is posted to the
	 * UI thread. Both success and failure go to the correct-answer screen.
	 */
	@Override public void getAwardPointsResponse(String name, int amount)
	{
		runOnUiThread(new Runnable() {
			@Override public void run()
			{
				willStartNewActivity = true;
				QuestionCoinUpSiblingsActivity.this
						.startActivity(new Intent(QuestionCoinUpSiblingsActivity.this,
								QuestionCoinUpAnswerCorrectActivity.class));
				QuestionCoinUpSiblingsActivity.this.finish();
			}
		});
	}

	@Override public void getAwardPointsResponseFailed(String error)
	{
		runOnUiThread(new Runnable() {
			@Override public void run()
			{
				willStartNewActivity = true;
				QuestionCoinUpSiblingsActivity.this
						.startActivity(new Intent(QuestionCoinUpSiblingsActivity.this,
								QuestionCoinUpAnswerCorrectActivity.class));
				QuestionCoinUpSiblingsActivity.this.finish();
			}
		});
	}

	public void initializeNonViews()
	{
		// The question must hold at least three friends, because entries 0, 1 and 2 are read here
		// and again in initializeViews.
		answered = false;
		this.facebookManager = new FacebookManager(this);
		this.datamanager = new DataManager(this);
		this.question = (QuestionCoinUpSiblings) this.appData.getCurrentUser().getCoinUpQuestion();

		this.friend1PictureDownloaded = false;
		this.friend2PictureDownloaded = false;
		this.friend3PictureDownloaded = false;
		// Each of the three requests reports to the same listener, which tells the friends apart
		// by their id in the file path.
		this.facebookManager.downloadProfilePictureForFriend(question.getFriends().get(0).getId(), "",
				facebookImageDownloadListener, getApplicationContext());
		this.facebookManager.downloadProfilePictureForFriend(question.getFriends().get(1).getId(), "",
				facebookImageDownloadListener, getApplicationContext());
		this.facebookManager.downloadProfilePictureForFriend(question.getFriends().get(2).getId(), "",
				facebookImageDownloadListener, getApplicationContext());
	}

	private void initializeViews()
	{
		friend1View = this.findViewById(R.id.coin_up_1_friend1);
		// The tag is the friend's position as a string; the click handler parses it and compares
		// it with getCorrectAnswerPosition.
		friend1View.setTag("0");
		TextView friend1name = (TextView) friend1View.findViewById(R.id.coin_up_1_picture_item_textview_friend_name);
		friend1name.setText(this.question.getFriends().get(0).getName());
		friend1View.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				// Disabling all three views at once keeps a second tap from giving another answer.
				setAnswerButtonsEnabled(false); // disable buttons
				TextView friend1Overlay = (TextView) v.findViewById(R.id.coin_up_1_picture_item_textview_overlay);

				if(question.getCorrectAnswerPosition() == Integer.parseInt((String) v.getTag()))
				{
					friend1Overlay.setText("O");
					friend1Overlay.setBackgroundColor(getResources().getColor(
							R.color.lifesaver_old_to_young_transparent_green));
					// change overlay to green
					QuestionCoinUpSiblingsActivity.this.questionCoinUpSiblingsFinishedWithSuccess(true);
				}
				else
				{
					friend1Overlay.setText("X");
					friend1Overlay.setBackgroundColor(getResources()
							.getColor(R.color.lifesaver_old_to_young_transparent_red));
					// change overlay to red
					QuestionCoinUpSiblingsActivity.this.questionCoinUpSiblingsFinishedWithSuccess(false);
				}
			}
		});
		friend2View = this.findViewById(R.id.coin_up_1_friend2);
		friend2View.setTag("1");
		TextView friend2name = (TextView) friend2View.findViewById(R.id.coin_up_1_picture_item_textview_friend_name);
		friend2name.setText(this.question.getFriends().get(1).getName());
		friend2View.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				setAnswerButtonsEnabled(false); // disable buttons
				TextView friend2Overlay = (TextView) v.findViewById(R.id.coin_up_1_picture_item_textview_overlay);

				if(question.getCorrectAnswerPosition() == Integer.parseInt((String) v.getTag()))
				{
					friend2Overlay.setText("O");
					friend2Overlay.setBackgroundColor(getResources().getColor(
							R.color.lifesaver_old_to_young_transparent_green));
					// change overlay to green
					QuestionCoinUpSiblingsActivity.this.questionCoinUpSiblingsFinishedWithSuccess(true);
				}
				else
				{
					friend2Overlay.setText("X");
					friend2Overlay.setBackgroundColor(getResources()
							.getColor(R.color.lifesaver_old_to_young_transparent_red));
					// change overlay to red
					QuestionCoinUpSiblingsActivity.this.questionCoinUpSiblingsFinishedWithSuccess(false);
				}
			}
		});
		friend3View = this.findViewById(R.id.coin_up_1_friend3);
		friend3View.setTag("2");
		TextView friend3name = (TextView) friend3View.findViewById(R.id.coin_up_1_picture_item_textview_friend_name);
		friend3name.setText(this.question.getFriends().get(2).getName());
		friend3View.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				setAnswerButtonsEnabled(false); // disable buttons
				TextView friend3Overlay = (TextView) v.findViewById(R.id.coin_up_1_picture_item_textview_overlay);

				if(question.getCorrectAnswerPosition() == Integer.parseInt((String) v.getTag()))
				{
					friend3Overlay.setText("O");
					friend3Overlay.setBackgroundColor(getResources().getColor(
							R.color.lifesaver_old_to_young_transparent_green));
					// change overlay to green
					QuestionCoinUpSiblingsActivity.this.questionCoinUpSiblingsFinishedWithSuccess(true);
				}
				else
				{
					friend3Overlay.setText("X");
					friend3Overlay.setBackgroundColor(getResources()
							.getColor(R.color.lifesaver_old_to_young_transparent_red));
					// change overlay to red
					QuestionCoinUpSiblingsActivity.this.questionCoinUpSiblingsFinishedWithSuccess(false);
				}
			}
		});

		scoreBoard = this.findViewById(R.id.coin_up_siblings_score_board);
		// The score board shows score, lives and coins from the current game status.
		refreshScoreBoard();

		timerView = (ImageView) this.findViewById(R.id.timerImageView);
		timerText = (TextView) this.findViewById(R.id.timerTextView);
		// The timer stays hidden until all three pictures have loaded.
		timerView.setVisibility(View.INVISIBLE);
		timerText.setVisibility(View.INVISIBLE);

		dropdownView = this.findViewById(R.id.coin_up_siblings_achievement_dropdown);
		animateAchievementDropdown();

		// The buttons stay disabled until the picture listener turns them on.
		setAnswerButtonsEnabled(false);
	}

	/**
	 * The numbers are joined with "" to make strings, because TextView.setText(int) would treat a
	 * plain int as a resource id.
	 */
	private void refreshScoreBoard()
	{
		((TextView) scoreBoard.findViewById(R.id.score_board_points)).setText("" + appData.getCurrentUser().getGameStatus().getScore());

		((TextView) scoreBoard.findViewById(R.id.score_board_lives)).setText(appData.getCurrentUser().getGameStatus().getLives()
				+ "");

		((TextView) scoreBoard.findViewById(R.id.score_board_coins)).setText("" + appData.getCurrentUser().getGameStatus().getCoins());

	}

	public void questionCoinUpSiblingsFinishedWithSuccess(boolean correctAnswer)
	{
		// Set before the timer is cancelled, so a pending onFinish sees that the question is
		// answered and does nothing.
		answered = true;
		cancelTimer();
		if(correctAnswer)
		{
			if(appData.isAudioOn())
			{
				appData.getMediaManager().playBell();
			}
			if(TapjoyConnect.getTapjoyConnectInstance() != null)
			{
				// The three points are awarded asynchronously, and the player moves on only when
				// getAwardPointsResponse or getAwardPointsResponseFailed is called.
				TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(3, this);
			}
			else
			{
				// Without a Tapjoy instance, no points are awarded and the correct-answer screen
				// opens directly.
				willStartNewActivity = true;
				this.startActivity(new Intent(this, QuestionCoinUpAnswerCorrectActivity.class));
				this.finish();
			}
		}
		else
		{
			willStartNewActivity = true;
			this.startActivity(new Intent(this, QuestionCoinUpAnswerWrongActivity.class));
			this.finish();
		}
	}

	private void initializeCountDownTimerForMillis(long millis)
	{
		// The timer it replaces is cancelled, and until the first tick the time left is the whole
		// of millis.
		cancelTimer();
		millisLeftFromCountDown = millis;
		// Ticks every 10 ms, which is often enough to show hundredths of a second.
		timerCountDown = new CountDownTimer(millis, 10) {
			@Override public void onTick(long millisUntilFinished)
			{
				millisLeftFromCountDown = millisUntilFinished;
				// Integer division happens before widening, so the value is whole hundredths of a
				// second: 12345 ms becomes 1234.
				double seconds = millisUntilFinished / 10;
				// This pads a trailing zero that the double would drop. For example, 1230 gives
				// 12.3 plus "0", shown as "12.30", while 1234 gives "12.34" directly.
				if((seconds % 10.0) == 0)
				{
					timerText.setText(String.valueOf(seconds / 100) + "0");
				}
				else
				{
					timerText.setText("" + seconds / 100);
				}
			}

			@Override public void onFinish()
			{
				// If the player has already answered, the screen has already moved on, so a
				// timeout changes nothing.
				if(!answered)
				{
					timerText.setText("00.00");
					// send to next activity
					willStartNewActivity = true;
					startActivity(new Intent(QuestionCoinUpSiblingsActivity.this, QuestionCoinUpAnswerWrongActivity.class));
					QuestionCoinUpSiblingsActivity.this.finish();
				}
			}
		};
	}

	public void cancelTimer()
	{
		// The timer is null before all pictures have loaded, so there may be nothing to cancel.
		if(timerCountDown != null)
		{
			timerCountDown.cancel();
		}
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			showExitDialog();
			// Returning true consumes the back key, so the activity is not closed until the player
			// confirms in the dialog.
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showExitDialog()
	{
		// The countdown and the ticking sound are stopped while the dialog is open; YES stops the
		// ticking and closes the screen, and NO resumes it.
		cancelTimer();
		appData.getMediaManager().pauseTicking();
		AlertDialog.Builder builder = new AlertDialog.Builder(QuestionCoinUpSiblingsActivity.this);
		builder.setMessage("Are you sure you want to end the current game?")
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						appData.getMediaManager().stopTicking();
						dialog.cancel();
						QuestionCoinUpSiblingsActivity.this.finish();
					}
				}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						appData.getMediaManager().resumeTicking();
						dialog.cancel();
						// The countdown restarts from the last tick's remaining time. Before all the
						// pictures have loaded there is none yet: the last picture starts it.
						if(timerCountDown != null)
						{
							QuestionCoinUpSiblingsActivity.this.initializeCountDownTimerForMillis(millisLeftFromCountDown);
							QuestionCoinUpSiblingsActivity.this.timerCountDown.start();
						}
					}
				});
		alertDialog = builder.create();
		// The dialog cannot be dismissed without a choice, because only NO restarts the timer.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	public void animateAchievementDropdown()
	{
		// Maps each unlocked achievement's text to its friend type as a numeric string. An empty
		// map shows and animates nothing.
		HashMap<String, String> achievementsToCheck = datamanager.checkForUnlockedOptions(appData.getCurrentUser().getGameStatus(),
				appData);
		// keySet and values of the same unchanged HashMap iterate in the same order, so
		// friendTypes[0] belongs to achievements[0].
		Object[] achievements = achievementsToCheck.keySet().toArray();
		Object[] friendTypes = achievementsToCheck.values().toArray();

		if(achievements.length > 0)
		{
			TextView text1 = (TextView) this.dropdownView.findViewById(R.id.achievement_dropdown_text_1);
			TextView text2 = (TextView) this.dropdownView.findViewById(R.id.achievement_dropdown_text_2);
			// At most two achievements are shown; with only one, the second line is hidden, and
			// any beyond two are not shown.
			if(achievements.length >= 2)
			{
				text1.setText((String) achievements[0]);
				text2.setText((String) achievements[1]);
			}
			else
			{
				text1.setText((String) achievements[0]);
				text2.setVisibility(View.GONE);
			}
			ImageView backgroundView = (ImageView) this.dropdownView.findViewById(R.id.achievement_dropdown_background);

			// The background follows the first achievement's friend type, 1 through 5. Any other
			// number leaves the background unchanged.
			switch(Integer.parseInt((String) friendTypes[0]))
			{
				case 1:
				{
					backgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_achievement_dropdown_barelyfriends));
					break;
				}
				case 2:
				{
					backgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_achievement_dropdown_acquaintances));
					break;
				}
				case 3:
				{
					backgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_achievement_dropdown_goodpals));
					break;
				}
				case 4:
				{
					backgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_achievement_dropdown_closefriends));
					break;
				}
				case 5:
				{
					backgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_achievement_dropdown_bff));
					break;
				}
				default:
				{
					break;
				}
			}

			// The slide animation is cleared and restarted so that it plays from its beginning.
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.achievement_dropdown_slide);
			this.dropdownView.clearAnimation();
			this.dropdownView.startAnimation(anim);
		}
	}

	private void setAnswerButtonsEnabled(boolean enablePicturesAsButtons)
	{
		// A disabled view does not deliver clicks, so this switches the three friend pictures on
		// or off as answer buttons.
		friend1View.setEnabled(enablePicturesAsButtons);
		friend2View.setEnabled(enablePicturesAsButtons);
		friend3View.setEnabled(enablePicturesAsButtons);
	}
}
