/*
 * Shows a life saver question about a friend's wall post and grades the player's pick among four
 * choices. onCreate sets the layout, then initializeNonViews loads the current user's question and
 * starts the friend's profile picture download, and initializeViews wires the choices but leaves
 * them disabled and the timer hidden. Once the picture arrives, the download listener decodes and
 * shows it, enables the choices, reveals and starts the countdown, and fills in the question
 * texts. Each click disables all four choices and shows the correct or wrong answer view. A failed
 * download only shows an error dialog, so the choices stay disabled.
 */
package com.garvono.triviafriends.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.model.QuestionLifeSaverWallposts;
import com.garvono.triviafriends.social.FacebookListenerForImageDownloading;

import java.io.File;

public class QuestionLifeSaverWallpostsActivity extends QuestionLifeSaverActivity {
	/**
	 * Decoded profile picture, held so onDestroy can recycle its pixel memory; it stays null until
	 * a download succeeds.
	 */
	private Bitmap imageBitmap;

	/**
	 * Set in initializeNonViews and read by the click handlers, loadViewData and the download
	 * listener.
	 */
	private QuestionLifeSaverWallposts question;

	private TextView questionText;
	private ImageView profileImage;

	private TextView wallpostText;

	private View choice1;
	private TextView choice1Text;
	private View choice2;
	private TextView choice2Text;
	private View choice3;
	private TextView choice3Text;
	private View choice4;
	private TextView choice4Text;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lifesaver_wallposts);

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
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onDestroy() {
		// The bitmap is only set once the profile picture download succeeded
		if (imageBitmap != null) {
			imageBitmap.recycle();
		}
		imageBitmap = null;
		// Detaches drawables from the whole view tree under the root before the activity is torn
		// down, after the bitmap itself has been released.
		unbindDrawables(findViewById(R.id.life_saver_wallposts_rootview));
		super.onDestroy();
	}

	@Override
	public void initializeNonViews() {
		super.initializeNonViews();
		
		// The cast assumes the current user's life saver question is a wallposts question; any other type
		// throws here.
		question = (QuestionLifeSaverWallposts) appData.getCurrentUser().getLifeSaverQuestion();

		// The listener is a field initializer, so it already exists when this runs; its success
		// path touches view fields that initializeViews assigns only after this call.
		facebookManager.downloadProfilePictureForFriend(question.getFriendId(), "", facebookImageDownloadListener, getApplicationContext());
	}

	private void initializeViews() {
		questionText = (TextView) findViewById(R.id.lifesaver_wallposts_textview_question);
		profileImage = (ImageView) findViewById(R.id.lifesaver_wallposts_imageview_image_placeholder);

		wallpostText = (TextView) findViewById(R.id.lifesaver_wallposts_textview_wallpost);

		choice1 = findViewById(R.id.lifesaver_wallposts_choice_1);
		choice1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Disabling all four choices before grading makes the first click final, so a
				// second tap cannot grade again.
				setAnswerButtonsEnabled(false);

				// compareTo returning 0 counts as a match, so a choice is correct only when its
				// text orders equal to the correct answer; the other three handlers differ only in
				// which possible answer they compare.
				if (question.getCorrectAnswer().compareTo(question.getPossibleAnswer1()) == 0) {
					// CORRECT ANSWER CLICKED

					questionLifeSaverWallpostsFinishedWithSuccess(true);
				}
				else {
					// WRONG ANSWER CLICKED

					questionLifeSaverWallpostsFinishedWithSuccess(false);
				}

			}
		});
		choice1Text = (TextView) choice1.findViewById(R.id.birthday_bash_table_item_text);

		choice2 = findViewById(R.id.lifesaver_wallposts_choice_2);
		choice2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setAnswerButtonsEnabled(false);

				if (question.getCorrectAnswer().compareTo(question.getPossibleAnswer2()) == 0) {
					// CORRECT ANSWER CLICKED

					questionLifeSaverWallpostsFinishedWithSuccess(true);
				}
				else {
					// WRONG ANSWER CLICKED

					questionLifeSaverWallpostsFinishedWithSuccess(false);
				}

			}
		});
		choice2Text = (TextView) choice2.findViewById(R.id.birthday_bash_table_item_text);

		choice3 = findViewById(R.id.lifesaver_wallposts_choice_3);
		choice3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setAnswerButtonsEnabled(false);

				if (question.getCorrectAnswer().compareTo(question.getPossibleAnswer3()) == 0) {
					// CORRECT ANSWER CLICKED

					questionLifeSaverWallpostsFinishedWithSuccess(true);
				}
				else {
					// WRONG ANSWER CLICKED

					questionLifeSaverWallpostsFinishedWithSuccess(false);
				}

			}
		});
		choice3Text = (TextView) choice3.findViewById(R.id.birthday_bash_table_item_text);

		choice4 = findViewById(R.id.lifesaver_wallposts_choice_4);
		choice4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setAnswerButtonsEnabled(false);

				if (question.getCorrectAnswer().compareTo(question.getPossibleAnswer4()) == 0) {
					// CORRECT ANSWER CLICKED

					questionLifeSaverWallpostsFinishedWithSuccess(true);
				}
				else {
					// WRONG ANSWER CLICKED

					questionLifeSaverWallpostsFinishedWithSuccess(false);
				}

			}
		});
		choice4Text = (TextView) choice4.findViewById(R.id.birthday_bash_table_item_text);
		
		scoreBoard = findViewById(R.id.lifesaver_wallposts_score_board);
		refreshScoreBoard();

		// Choices stay disabled until the profile picture arrives, so nothing can be answered
		// before the timer starts.
		setAnswerButtonsEnabled(false);

		timerView = (ImageView) findViewById(R.id.timerImageView);
		timerText = (TextView) findViewById(R.id.timerTextView);
		timerView.setVisibility(View.INVISIBLE);
		timerText.setVisibility(View.INVISIBLE);

		dropdownView = findViewById(R.id.lifesaver_wallposts_achievement_dropdown);
		animateAchievementDropdown();
	}

	/**
	 * Runs after the download started in initializeNonViews and drives the rest of the screen's
	 * setup.
	 */
	private FacebookListenerForImageDownloading facebookImageDownloadListener = new FacebookListenerForImageDownloading() {

		public void facebookImageDownloadSucceeded(String filename) {
			// A picture that comes after the player left starts nothing.
			if (isFinishing()) {
				return;
			}
			// inPurgeable with inInputShareable lets older Android versions reclaim and re-decode
			// the pixel memory; inDither off keeps the decoded colors undithered.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = false;
			opts.inPurgeable = true;
			opts.inInputShareable = true;

			File imageFile = new File(filename);
			imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
			profileImage.setImageBitmap(imageBitmap);
			// The black background shows behind the picture, for example around an image whose
			// aspect does not fill the view.
			profileImage.setBackgroundColor(getResources().getColor(R.color.black));

			setAnswerButtonsEnabled(true);
			
			timerView.setVisibility(View.VISIBLE);
			timerText.setVisibility(View.VISIBLE);
			// Posting queues the ticking sound and countdown on the UI thread behind the
			// visibility changes above, so the timer starts once it is shown.
			timerView.post(new Runnable() {
                public void run() {
                    
                    if (appData.isAudioOn()) {
                    appData.getMediaManager().playTicking();
                    }
                    timerCountDown.start();
                }
            });
			
			// Texts are filled only here, so until the picture arrives the question, wall post and
			// choices keep their layout defaults.
			loadViewData();
		}

		public void facebookImageDownloadFailed(int errorCode) {
			// Unlike the success path, this runs even when the activity is finishing, and it
			// leaves the choices disabled.
			showFacebbokErrorDialog();
		}

	};
	
	private void loadViewData() {
		questionText.setText(question.getQuestionText());
		wallpostText.setText(question.getLastPost());
		choice1Text.setText(question.getPossibleAnswer1());
		choice2Text.setText(question.getPossibleAnswer2());
		choice3Text.setText(question.getPossibleAnswer3());
		choice4Text.setText(question.getPossibleAnswer4());
	}

	/**
	 * Shows the correct view for true and the wrong view for false; each click handler makes one
	 * such call.
	 */
	private void questionLifeSaverWallpostsFinishedWithSuccess(boolean successfully) {

		if (successfully) {
			// CORRECT

			showCorrectAnswerView();
		}
		else {
			// WRONG

			showWrongAnswerView();
		}
	}

	/**
	 * Toggles the four choice views together; called with false at setup and on any click, and
	 * with true only after a successful download.
	 */
	private void setAnswerButtonsEnabled(boolean enabled) {
		choice1.setEnabled(enabled);
		choice2.setEnabled(enabled);
		choice3.setEnabled(enabled);
		choice4.setEnabled(enabled);
	}

}
