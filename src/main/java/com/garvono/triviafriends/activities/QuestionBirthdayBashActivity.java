/*
 * Runs a question in which a friend's profile picture is downloaded and the player picks one of
 * four answer buttons. onCreate loads the layout. Then initializeNonViews reads the current
 * question and starts the download. Then initializeViews labels and wires the buttons, keeping
 * them disabled and the timer hidden. The download listener shows the picture and the name,
 * enables the buttons and starts a 10-second countdown. A tap disables the buttons and compares
 * the chosen text with the correct answer to pick the correct or wrong view. The listener uses
 * views that initializeViews assigns, so its callback must not run before onCreate finishes.
 */
package com.garvono.triviafriends.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.model.Question;
import com.garvono.triviafriends.model.QuestionBirthdayBash;
import com.garvono.triviafriends.social.FacebookListenerForImageDownloading;

import java.io.File;

/**
 * Fills the fields it inherits from QuestionActivity (timerView, timerText, scoreBoard,
 * dropdownView, answerContainer) before it calls the inherited refreshScoreBoard,
 * animateAchievementDropdown and timer methods that use them.
 */
public class QuestionBirthdayBashActivity extends QuestionActivity
{
	/**
	 * Cast from the current user's current question in initializeNonViews; supplies the friend id
	 * for the download, the name, and the four answer labels.
	 */
	private QuestionBirthdayBash		question;
	private TextView					name;
	/**
	 * Held in a field so onDestroy can recycle its pixel memory when the activity is torn down.
	 */
	private Bitmap					imageBitmap;
	private ProgressBar				progressIndicator;
	private View						choice1;
	private View						choice2;
	private View						choice3;
	private View						choice4;

	/**
	 * Only a successful download moves the question forward. On failure the buttons stay disabled
	 * and the timer never starts, and the error dialog's OK leaves the question.
	 */
	private FacebookListenerForImageDownloading	facebookImageDownloadListener	= new FacebookListenerForImageDownloading()
																							{

																								@Override
																								public void facebookImageDownloadSucceeded(String imagePath)
																								{
																									// The spinner runs from onCreate until the picture
																									// has arrived.
																									progressIndicator.setVisibility(View.GONE);
																									File selectedImgFile = new File(imagePath);

																									// Decode flags: no dithering, and a purgeable bitmap
																									// whose pixel memory the system may drop and decode
																									// again from the input when needed.
																									BitmapFactory.Options options = new BitmapFactory.Options();
																									options.inDither = false;
																									options.inPurgeable = true;
																									options.inInputShareable = true;
																									imageBitmap = BitmapFactory.decodeFile(selectedImgFile.getAbsolutePath(), options);
																									((ImageView) findViewById(R.id.birthday_bash_imageview_placeholder)).setImageBitmap(imageBitmap);

																									((ImageView) findViewById(R.id.birthday_bash_imageview_placeholder)).setBackgroundColor(getResources().getColor(R.color.black));

																									// Answers become possible only here, together with
																									// showing the name, so no tap can land before the
																									// picture and name are visible.
																									setAnswerButtonsEnabled(true);
																									name.setText(question.getName());

																									timerView.setVisibility(View.VISIBLE);
																									timerText.setVisibility(View.VISIBLE);
																									// 10000L ms gives the player 10 seconds; the timer
																									// is created only after the download, so a slow
																									// download does not use up answering time.
																									initializeCountDownTimerForMillis(10000L);

																									// Posted to the timer view's queue so the ticking
																									// sound and the countdown start run on the UI
																									// thread, in a later message.
																									timerView.post(new Runnable()
																									{
																										@Override
																										public void run()
																										{
																											if (appData.isAudioOn())
																												appData.getMediaManager().playTicking();
																											timerCountDown.start();
																										}
																									});
																								}

																								@Override
																								public void facebookImageDownloadFailed(int errorCode)
																								{
																									showFacebbokErrorDialog();
																								}
																							};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_birthday_bash);
		name = ((TextView) findViewById(R.id.birthday_bash_name_text));
		// initializeNonViews must run first because initializeViews reads the answer labels from
		// the question it assigns.
		initializeNonViews();
		initializeViews();
	}

	@Override
	public void onStart()
	{
		super.onStart();

	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		// the picture may never have been downloaded
		if (imageBitmap != null)
			imageBitmap.recycle();
		// Nulled after recycling so the field no longer points at a recycled bitmap; drawables
		// under the root view are then released before the superclass teardown.
		imageBitmap = null;
		unbindDrawables(findViewById(R.id.birthday_bash_rootview));
		super.onDestroy();
	}

	@Override
	public void initializeNonViews()
	{
		super.initializeNonViews();
		// The cast assumes the current question is a QuestionBirthdayBash; any other type throws
		// ClassCastException here.
		question = (QuestionBirthdayBash) appData.getCurrentUser().getCurrentQuestion();
		// Only starts the download; the result arrives later through
		// facebookImageDownloadListener.
		facebookManager.downloadProfilePictureForFriend(question.getFriendId(), "", facebookImageDownloadListener, getApplicationContext());
	}

	private void initializeViews()
	{
		progressIndicator = (ProgressBar) findViewById(R.id.birthday_bash_progress_indicator);

		dropdownView = (View) findViewById(R.id.birthday_bash_achievement_dropdown);
		choice1 = findViewById(R.id.birthday_bash_choice1_button);
		choice1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// All four buttons are disabled before the check, so a second tap cannot answer
				// the same question again.
				setAnswerButtonsEnabled(false);
				birthdayBashAnsweredWithChoice(question.getPossibleAnswer1());
			}
		});
		TextView choice1Text = (TextView) choice1.findViewById(R.id.birthday_bash_table_item_text);
		choice1Text.setText(question.getPossibleAnswer1());

		choice2 = findViewById(R.id.birthday_bash_choice2_button);
		choice2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setAnswerButtonsEnabled(false);
				birthdayBashAnsweredWithChoice(question.getPossibleAnswer2());
			}
		});
		TextView choice2Text = (TextView) choice2.findViewById(R.id.birthday_bash_table_item_text);
		choice2Text.setText(question.getPossibleAnswer2());
		choice3 = findViewById(R.id.birthday_bash_choice3_button);
		choice3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setAnswerButtonsEnabled(false);
				birthdayBashAnsweredWithChoice(question.getPossibleAnswer3());
			}
		});
		TextView choice3Text = (TextView) choice3.findViewById(R.id.birthday_bash_table_item_text);
		choice3Text.setText(question.getPossibleAnswer3());
		choice4 = findViewById(R.id.birthday_bash_choice4_button);
		choice4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setAnswerButtonsEnabled(false);
				birthdayBashAnsweredWithChoice(question.getPossibleAnswer4());
			}
		});
		TextView choice4Text = (TextView) choice4.findViewById(R.id.birthday_bash_table_item_text);
		choice4Text.setText(question.getPossibleAnswer4());

		timerView = (ImageView) findViewById(R.id.timerImageView);
		timerText = (TextView) findViewById(R.id.timerTextView);
		// The timer stays hidden until the download listener makes it visible.
		timerView.setVisibility(View.INVISIBLE);
		timerText.setVisibility(View.INVISIBLE);

		scoreBoard = findViewById(R.id.birthday_bash_score_board);

		refreshScoreBoard();

		answerContainer = (LinearLayout) findViewById(R.id.birthdaybash_question_answer_container);

		animateAchievementDropdown();
		// The buttons stay disabled until the download listener enables them.
		setAnswerButtonsEnabled(false);

		if (appData.isAudioOn())
			appData.getMediaManager().playBirthday();

	}

	private void birthdayBashAnsweredWithChoice(String answer)
	{
		// Compares against the correct answer of the question held by the current user, by exact
		// case-sensitive string equality; e.g. if getPossibleAnswer3() equals getCorrectAnswer(),
		// only choice3 leads to showCorrectAnswerView.
		Question currentQuestion = (Question) appData.getCurrentUser().getCurrentQuestion();
		if (answer.equals(currentQuestion.getCorrectAnswer()))
		{
			showCorrectAnswerView();
		}
		else
		{
			showWrongAnswerView();
		}
	}

	/**
	 * Empty override: this screen does nothing on this call.
	 */
	@Override
	public void launchCreenHide()
	{
	}

	private void setAnswerButtonsEnabled(boolean enable)
	{
		choice1.setEnabled(enable);
		choice2.setEnabled(enable);
		choice3.setEnabled(enable);
		choice4.setEnabled(enable);
	}

}
