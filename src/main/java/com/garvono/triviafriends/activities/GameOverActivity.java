/*
 * Shows the end-of-game screen. On creation it restores three hints, compares the finished game's
 * score with the high score stored for this user, saves the new score and today's date when it is
 * beaten, and then fills the score, high score and coin texts. Every button stops audio first,
 * then invites friends, shares the score after a yes/no confirmation, opens the store, returns to
 * the menu, opens an external link or starts a new game. Play-again downloads the first question
 * through FacebookManager and retries on failure, and only a downloaded question leads to
 * launchGame, which charges the coins and opens the question screen.
 */
package com.garvono.triviafriends.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.model.QuestionBuzzerBeater;
import com.garvono.triviafriends.social.FacebookListenerInviteFriends;
import com.garvono.triviafriends.social.FacebookListenerPost;
import com.garvono.triviafriends.social.FacebookListenerQuestionRequest;
import com.garvono.triviafriends.social.FacebookManager;
import com.garvono.triviafriends.utils.Constants;
import com.garvono.triviafriends.utils.GeneraUtils;
import com.garvono.triviafriends.utils.SharedPreferencesManager;

import java.util.Date;

public class GameOverActivity extends TFActivity {

	private SharedPreferencesManager preferencesManager;
	private FacebookManager facebookManager;

	private TextView yourScoreText;
	private TextView highScoreText;
	private TextView coinsText;

	private ImageButton inviteButton;
	private ImageButton playAgainButton;
	private ImageButton getMoreCoinsButton;
	private ImageButton menuButton;
	private ImageButton shareButton;
	private ImageButton garvoNoButton;

	/**
	 * Counts failed or empty question downloads since the last play-again tap, and the question
	 * listener uses it to pick between retry, fallback and error.
	 */
	private int questionDownloadFailCount;
	/**
	 * Formatted as MM/dd/yyyy and saved as the date of a new high score.
	 */
	private String today;
	/**
	 * Holds the larger of the stored high score and this game's score, and is what the high score
	 * text shows.
	 */
	private long highScore;
	/**
	 * Keeps the most recent share confirmation dialog.
	 */
	private AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_over);
		// Must run before initializeViews, because reloadViewData shows the highScore computed
		// here.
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
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onDestroy() {
		unbindDrawables(findViewById(R.id.game_over_rootview));
		super.onDestroy();
	}

	// ************************************************************************************
	// Initialization
	// ************************************************************************************
	private void initializeNonViews() {
		appData.setRemainingHintNumber(3);
		facebookManager = new FacebookManager(this);
		preferencesManager = new SharedPreferencesManager(this);
		questionDownloadFailCount = 0;

		@SuppressWarnings("unused")
		DateFormat df = new DateFormat();
		today = DateFormat.format("MM/dd/yyyy", new Date()).toString();
		// The key starts with the user id, so each user keeps a separate record, and 0 is used
		// when none exists. For example, stored 1200 and score 1500 saves 1500 with today's date,
		// while score 900 keeps 1200 and writes nothing.
		highScore = preferencesManager.loadLongPreferences(appData.getCurrentUser().getId() + "_high_score_score1", 0);
		if (appData.getCurrentUser().getGameStatus().getScore() > highScore) {
			highScore = appData.getCurrentUser().getGameStatus().getScore();
			preferencesManager.saveLongPreferences(appData.getCurrentUser().getId() + "_high_score_score1", highScore);
			preferencesManager.savePreferences(appData.getCurrentUser().getId() + "_high_score_date1", today);
		}
	}

	private void initializeViews() {
		yourScoreText = (TextView) findViewById(R.id.game_over_your_score);
		highScoreText = (TextView) findViewById(R.id.game_over_high_score);
		coinsText = (TextView) findViewById(R.id.game_over_coins);

		inviteButton = (ImageButton) findViewById(R.id.game_over_invite_button);
		inviteButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				appData.getMediaManager().stopAudio();
				inviteButtonTapped();
			}
		});

		playAgainButton = (ImageButton) findViewById(R.id.game_over_play_again_button);
		playAgainButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				appData.getMediaManager().stopAudio();
				playAgainButtonTapped();
			}
		});

		getMoreCoinsButton = (ImageButton) findViewById(R.id.game_over_get_more_coins_button);
		getMoreCoinsButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				appData.getMediaManager().stopAudio();
				getMoreCoinsButtonTapped();
			}
		});

		menuButton = (ImageButton) findViewById(R.id.game_over_menu_button);
		menuButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				appData.getMediaManager().stopAudio();
				menuButtonTapped();
			}
		});

		shareButton = (ImageButton) findViewById(R.id.game_over_share_button);
		shareButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				appData.getMediaManager().stopAudio();
				// Nothing is posted until the user picks Yes, which cancels the dialog and then
				// calls shareButtonTapped.
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GameOverActivity.this);
				dialogBuilder.setMessage("Are you sure you want to share your score on your Facebook wall?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								shareButtonTapped();
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				GameOverActivity.this.alertDialog = dialogBuilder.create();
				alertDialog.show();
			}
		});

		garvoNoButton = (ImageButton) findViewById(R.id.game_over_garvono_button);
		garvoNoButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				appData.getMediaManager().stopAudio();
				garvoNoButtonTapped();
			}
		});

		// Texts are filled only after the views are looked up, and the game-over sound plays only
		// when audio is enabled.
		reloadViewData();

		if (appData.isAudioOn()) {
			appData.getMediaManager().playGameOver();
		}
	}

	// ************************************************************************************
	// Private methods
	// ************************************************************************************
	private void reloadViewData() {
		// Concatenating with an empty string turns the numbers into text.
		yourScoreText.setText("" + appData.getCurrentUser().getGameStatus().getScore());
		highScoreText.setText("" + highScore);
		coinsText.setText("" + appData.getCurrentUser().getGameStatus().getCoins());
	}

	// ************************************************************************************
	// Button Actions
	// ************************************************************************************
	private void inviteButtonTapped() {
		// Success or failure comes back through facebookInviteListener, which shows a toast.
		facebookManager.inviteFriends(facebookInviteListener, this);
	}

	private void playAgainButtonTapped() {
		// The reset comes before the coin check, so the question type below is computed from the
		// reset level and question number; it also happens when coins fall short and no game
		// starts.
		appData.getCurrentUser().getGameStatus().resetGameStatus();
		
		// The threshold matches the 10 coins launchGame deducts: 9 coins shows the popup, while 10
		// starts the download and leaves 0 once the game launches.
		if(appData.getCurrentUser().getGameStatus().getCoins() >= 10){
			// The progress dialog stays open until a question arrives, when the download listener
			// closes it.
			progressDialog = ProgressDialog.show(this, null, "Loading first question...");
			// Reset on each tap so the retry thresholds start over for every new attempt.
			questionDownloadFailCount = 0;
			facebookManager.loadQuestionForTypeFriendId(
					GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(), appData.getCurrentUser().getGameStatus()
							.getCurrentQuestionNumber()), appData.getFriends(), facebookQuestionDownloadListener);
		} else {
			showNotEnoughCoinsPopup();
		}
	}
	
	private void launchGame(){
		// Coins are charged only here, after a question has arrived, so failed downloads cost
		// nothing.
		appData.getCurrentUser().addCoins(-10);
		// A buzzer-beater question opens its own activity whatever the level's question type says;
		// any other question opens the activity mapped from that type.
		if (!(appData.getCurrentUser().getCurrentQuestion() instanceof QuestionBuzzerBeater)) {
			startActivity(new Intent(this, GeneraUtils.getQuestionActivityClassForQuestionType(GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser()
					.getGameStatus().getLevel(), appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber()))));
		} else {
			startActivity(new Intent(this, QuestionBuzzerBeaterActivity.class));
		}
		// Finishing means leaving the game does not return to this screen.
		finish();
	}

	private void getMoreCoinsButtonTapped() {
		startActivity(new Intent(this, StoreActivity.class));
	}

	private void menuButtonTapped() {
		// The game status is cleared before closing, so the next game starts fresh.
		appData.getCurrentUser().getGameStatus().resetGameStatus();
		finish();
	}

	private void shareButtonTapped() {
		// The message is built from the user's name and this game's score.
		String message = appData.getCurrentUser().getName() + " reached a score of "
				+ appData.getCurrentUser().getGameStatus().getScore()
				+ " points in Trivia Friends via Android. Play FREE on your Android at http://game-android.example or your Apple Device at http://game-apple.example.";
		facebookManager.postMessageOnWall(message, facebookPostListener);
	}

	private void garvoNoButtonTapped() {
		// The constant is parsed as a URI and opened with ACTION_VIEW in whichever app handles it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.kGarvoNoURL)));
	}

	private void showNotEnoughCoinsPopup() {
		// The popup lives in this layout; it is made visible here and hidden again by either of
		// its buttons. Listeners are set again on each call and replace the earlier ones.
		final LinearLayout popupContainer = (LinearLayout) findViewById(R.id.game_over_no_coins_container);
		final View popup = findViewById(R.id.game_over_no_coins);
		popupContainer.setVisibility(View.VISIBLE);

		ImageView closePopupButton = (ImageView) popup.findViewById(R.id.not_enough_popout_close_button);
		closePopupButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupContainer.setVisibility(View.GONE);
			}
		});

		ImageView goToStoreButton = (ImageView) popup.findViewById(R.id.not_enough_popout_store_button);
		goToStoreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The popup is hidden as the store opens, so coming back shows the game-over
				// screen without it.
				startActivity(new Intent(GameOverActivity.this, StoreActivity.class));
				popupContainer.setVisibility(View.GONE);
			}
		});
	}

	// ************************************************************************************
	// Listeners, callbacks & networking
	// ************************************************************************************
	private FacebookListenerPost facebookPostListener = new FacebookListenerPost() {
		public void facebookPostSucceeded() {
			// runOnUiThread makes the toast show on the UI thread whichever thread reports the
			// result.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(GameOverActivity.this, "Your score has been shared on your facebook profile.",
							Toast.LENGTH_LONG).show();
				}
			});
		}

		public void facebookPostFailed(int errorCode) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(GameOverActivity.this,
							"There was a problem sharing your score on your facebook profile. Please try again!",
							Toast.LENGTH_LONG).show();
				}
			});
		}
	};

	/**
	 * A null question is treated like a failed download. Failures 1 to 39 retry the level's
	 * question type, failures 40 to 45 ask for fixed type 2, and the 46th shows an error dialog.
	 * The count is reset only by a success or a new replay tap.
	 */
	private FacebookListenerQuestionRequest facebookQuestionDownloadListener = new FacebookListenerQuestionRequest() {

		public void facebookQuestionDownloadSucceeded(Object question) {
			if (question != null) {
				// On success the count is reset, the question is stored for the question screen,
				// and the progress dialog is closed before launching.
				questionDownloadFailCount = 0;
				appData.getCurrentUser().setCurrentQuestion(question);
				closeProgressDialog();
				launchGame();
			} else {
				questionDownloadFailCount++;
				if (questionDownloadFailCount < 40) {
					facebookManager.loadQuestionForTypeFriendId(
							GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(), appData.getCurrentUser().getGameStatus()
									.getCurrentQuestionNumber()), appData.getFriends(), facebookQuestionDownloadListener);
				} else if (questionDownloadFailCount > 45) {
					showFacebbokErrorDialog();
				} else {
					// This fallback always asks for question type 2 instead of the level's type.
					facebookManager.loadQuestionForTypeFriendId(2,
							appData.getFriends(), facebookQuestionDownloadListener);
				}
			}
		}

		public void facebookQuestionDownloadFailed(int errorCode) {
			questionDownloadFailCount++;
			if (questionDownloadFailCount < 40) {
				facebookManager.loadQuestionForTypeFriendId(
						GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(), appData.getCurrentUser().getGameStatus()
								.getCurrentQuestionNumber()), appData.getFriends(), facebookQuestionDownloadListener);
			} else if (questionDownloadFailCount > 45) {
				// Error code 1 gets a no-internet dialog and every other code the Facebook error
				// dialog, whereas an empty question always ends with the Facebook error dialog.
				switch (errorCode) {
				case 1:
					showNoInternetConnectionDialog();
					break;
				default:
					showFacebbokErrorDialog();
					break;
				}
			} else {
				facebookManager.loadQuestionForTypeFriendId(2, appData.getFriends(),
						facebookQuestionDownloadListener);
			}
		}
	};

	/**
	 * Reports the invite result as a short toast on success or a long one on failure.
	 */
	private FacebookListenerInviteFriends facebookInviteListener = new FacebookListenerInviteFriends() {
		public void facebookInviteSucceeded(Object result) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(GameOverActivity.this, "Friends invited!", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}

		public void facebookInviteFailed(int errorCode) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(GameOverActivity.this,
							"There was a problem while inviting friends. Please try again!", Toast.LENGTH_LONG)
							.show();
				}
			});
		}
	};
}
