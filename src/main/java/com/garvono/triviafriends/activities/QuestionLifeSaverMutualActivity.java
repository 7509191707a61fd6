/*
 * Shows a "mutual" life-saver question about one friend, taken from the current user's stored
 * life-saver question. The friend's profile picture is downloaded first. Only when it arrives does
 * the listener show the image, fill in the question texts, enable the four answer buttons and
 * start the inherited countdown with its ticking sound. Until then the buttons stay disabled and
 * the timer hidden. A tap disables all four buttons and compares the chosen text with the correct
 * answer to pick the parent's correct or wrong view. The decoded bitmap belongs to this activity
 * and is recycled in onDestroy.
 */
package com.garvono.triviafriends.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.model.QuestionLifeSaverMutual;
import com.garvono.triviafriends.social.FacebookListenerForImageDownloading;

import java.io.File;

public class QuestionLifeSaverMutualActivity extends QuestionLifeSaverActivity {

	private QuestionLifeSaverMutual question;

	//views
	private Bitmap imageBitmap;
	private TextView questionText;
	private TextView friendNameText;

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

		setContentView(R.layout.activity_lifesaver_mutual);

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
		// Recycling frees the decoded picture's pixel memory; the field is nulled so a later call
		// does not recycle it twice.
		if (imageBitmap != null) {
			imageBitmap.recycle();
			imageBitmap = null;
		}

		unbindDrawables(findViewById(R.id.life_saver_mutual_rootview));
		super.onDestroy();
	}

	@Override
	public void initializeNonViews() {

		super.initializeNonViews();

		// The cast requires the stored life-saver question to be the mutual type; any other type
		// throws ClassCastException here.
		question = (QuestionLifeSaverMutual) appData.getCurrentUser().getLifeSaverQuestion();

		facebookManager.downloadProfilePictureForFriend(question.getFriendId(), "", facebookImageDownloadListener, getApplicationContext());

	}

	private FacebookListenerForImageDownloading facebookImageDownloadListener = new FacebookListenerForImageDownloading() {

		@Override 
		public void facebookImageDownloadSucceeded(String resized150LinkOrFilePath) {

			// A picture that comes after the player left starts nothing.
			if (isFinishing()) {
				return;
			}

			//update the view

			BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
			// Dithering is turned off, and the bitmap is marked purgeable with shareable input as
			// BitmapFactory.Options defines.
			factoryOptions.inDither=false; 
			factoryOptions.inPurgeable=true; 
			factoryOptions.inInputShareable=true; 

			File imageFile = new File(resized150LinkOrFilePath);
			imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), factoryOptions);
			((ImageView)findViewById(R.id.lifesaver_mutual_imageview_lifesaver_placeholder)).setImageBitmap(imageBitmap);
			((ImageView)findViewById(R.id.lifesaver_mutual_imageview_lifesaver_placeholder)).setBackgroundColor(getResources().getColor(R.color.black));

			//enable the buttons and the timers
			setAnswerButtonsEnabled(true);
			timerView.setVisibility(View.VISIBLE);
			timerText.setVisibility(View.VISIBLE);

			// Posting to the timer view's queue starts the ticking and the countdown after the
			// visibility changes above are handled.
			timerView.post(new Runnable() {

				@Override
				public void run() {

					if(appData.isAudioOn())
						appData.getMediaManager().playTicking();
					timerCountDown.start();
				}
			});

			loadViewData();
		}

		@Override 
		public void facebookImageDownloadFailed(int status) {

			// Any failure status leads to the same error dialog; unlike the question download, the
			// picture is not retried.
			showFacebbokErrorDialog();
		}
	};

	private void initializeViews() {

		questionText = (TextView) findViewById(R.id.lifesaver_mutual_text_view_question);
		friendNameText = (TextView) findViewById(R.id.lifesaver_mutual_text_view_name);

		choice1 = findViewById(R.id.lifesaver_mutual_choice1_button);
		choice1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All four buttons are disabled before the answer is judged, so a second tap
				// cannot answer again.
				setAnswerButtonsEnabled(false);
				questionAnsweredWithChoice(question.getPossibleAnswer1());
			}
		});

		choice2 = findViewById(R.id.lifesaver_mutual_choice2_button);
		choice2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAnswerButtonsEnabled(false);
				questionAnsweredWithChoice(question.getPossibleAnswer2());
			}
		});

		choice3 = findViewById(R.id.lifesaver_mutual_choice3_button);
		choice3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAnswerButtonsEnabled(false);
				questionAnsweredWithChoice(question.getPossibleAnswer3());
			}
		});

		choice4 = findViewById(R.id.lifesaver_mutual_choice4_button);
		choice4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAnswerButtonsEnabled(false);
				questionAnsweredWithChoice(question.getPossibleAnswer4());
			}
		});

		// Each choice button holds a label with the same child id, so the lookup must run on that
		// button rather than on the activity.
		choice1Text = (TextView) choice1.findViewById(R.id.birthday_bash_table_item_text);
		choice2Text = (TextView) choice2.findViewById(R.id.birthday_bash_table_item_text);
		choice3Text = (TextView) choice3.findViewById(R.id.birthday_bash_table_item_text);
		choice4Text = (TextView) choice4.findViewById(R.id.birthday_bash_table_item_text);

		scoreBoard = findViewById(R.id.lifesaver_mutual_score_board);
		refreshScoreBoard();

		timerView = (ImageView) findViewById(R.id.timerImageView);
		timerText = (TextView) findViewById(R.id.timerTextView);
		// Timer hidden and buttons disabled until the picture arrives, so no answer can be given
		// against a missing image.
		timerView.setVisibility(View.INVISIBLE);
		timerText.setVisibility(View.INVISIBLE);

		setAnswerButtonsEnabled(false);

		dropdownView = findViewById(R.id.lifesaver_mutual_achievement_dropdown);
		animateAchievementDropdown();
	}

	/**
	 * Runs only from the image success callback, so before then the texts keep their layout
	 * defaults.
	 */
	private void loadViewData() {

		questionText.setText(question.getQuestionText());
		friendNameText.setText(question.getFriendName());
		choice1Text.setText(question.getPossibleAnswer1());
		choice2Text.setText(question.getPossibleAnswer2());
		choice4Text.setText(question.getPossibleAnswer4());
		choice3Text.setText(question.getPossibleAnswer3());
	}

	private void questionAnsweredWithChoice(String choiceMade) {


		// Matching is by string equality, so the choice whose text equals the correct answer
		// counts as correct.
		if (choiceMade.equals(question.getCorrectAnswer())) {

			//answer correct
			showCorrectAnswerView();

		} else {

			//answer wrong
			showWrongAnswerView();
		}

	}

	private void setAnswerButtonsEnabled(boolean enabled) {

		choice1.setEnabled(enabled);
		choice2.setEnabled(enabled);
		choice3.setEnabled(enabled);
		choice4.setEnabled(enabled);
	}
}
