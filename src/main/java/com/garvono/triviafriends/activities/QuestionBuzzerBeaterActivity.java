/*
 * Runs a question in which a friend's name is shown with hidden letters, and the player must tap
 * letter buttons in the order the blanks are to be filled. initializeNonViews loads the current
 * question and hides letters according to the player's level. initializeViews then fills up to
 * four name rows, labels four to six letter buttons and starts a 10-second countdown. Each tap
 * advances lastSelected and checks the tapped letter against the correct letter at that position.
 * A match fills the next underscore and lowers letterCount, a mismatch ends the question as wrong,
 * and reaching zero ends it as correct; both endings cancel the timer first.
 */
package com.garvono.triviafriends.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.model.QuestionBuzzerBeater;

import java.util.ArrayList;

public class QuestionBuzzerBeaterActivity extends QuestionActivity
{
	private QuestionBuzzerBeater	question;
	/**
	 * Letters still to be found; starts at question.getLettersCount() and reaches zero on the last
	 * correct tap, which ends the question as a win.
	 */
	private int				letterCount;
	/**
	 * Position of the latest tap in the correct-letter sequence; starts at -1 so the first tap
	 * checks position 0.
	 */
	private int				lastSelected;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_buzzer_beater);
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
		// Releases drawables under the root view before the superclass teardown.
		unbindDrawables(findViewById(R.id.buzzer_beater_rootview));
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void initializeNonViews()
	{
		super.initializeNonViews();
		// The cast assumes the current question is a QuestionBuzzerBeater.
		question = (QuestionBuzzerBeater) appData.getCurrentUser().getCurrentQuestion();
		// Runs before initializeViews reads the name parts and the letters from the question.
		question.hideLettersForLevel(appData.getCurrentUser().getGameStatus().getLevel());
	}

	private void initializeViews()
	{
		// Read after the letters are hidden, and used as the number of correct taps needed to win.
		letterCount = question.getLettersCount();
		lastSelected = -1;

		dropdownView = (View) findViewById(R.id.buzzer_beater_achievement_dropdown);
		final TextView namebox1 = (TextView) findViewById(R.id.buzzer_beater_name_row1);
		final TextView namebox2 = (TextView) findViewById(R.id.buzzer_beater_name_row2);
		final TextView namebox3 = (TextView) findViewById(R.id.buzzer_beater_name_row3);
		final TextView namebox4 = (TextView) findViewById(R.id.buzzer_beater_name_row4);

		// Exactly four name parts are read, so the list must hold at least four entries; a part
		// equal to "" hides its row with GONE so the remaining rows close up.
		ArrayList<String> name = question.getFriendNameParts();
		namebox1.setText(name.get(0));
		if (name.get(0).equals(""))
			namebox1.setVisibility(View.GONE);

		namebox2.setText(name.get(1));
		if (name.get(1).equals(""))
			namebox2.setVisibility(View.GONE);

		namebox3.setText(name.get(2));
		if (name.get(2).equals(""))
			namebox3.setVisibility(View.GONE);

		namebox4.setText(name.get(3));
		if (name.get(3).equals(""))
			namebox4.setVisibility(View.GONE);

		final View choice1 = findViewById(R.id.buzzer_beater_choice1);
		// Each letter button has its own birthday_bash_table_item_text label inside its layout;
		// getLetterRandom(i) supplies the letter for button i+1.
		final TextView choice1Text = (TextView) choice1.findViewById(R.id.birthday_bash_table_item_text);
		choice1Text.setText(question.getLetterRandom(0));

		choice1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tapped button is disabled and made INVISIBLE rather than GONE, so the
				// remaining buttons keep their positions and the same letter cannot be used twice.
				choice1.setEnabled(false);
				choice1.setVisibility(View.INVISIBLE);
				// The sound is started on a new thread so the click handler does not wait on the
				// media call.
				Thread t = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						if (appData.isAudioOn())
							appData.getMediaManager().playChooseLetter();
					}
				});
				t.start();
				// Incremented before the check, so the nth tap compares with
				// getLetterCorrect(n-1); e.g. with correct letters A then N, tapping N first
				// checks index 0 against A and ends the question as wrong.
				lastSelected++;
				if (question.getLetterCorrect(lastSelected).equals(choice1Text.getText().toString()))
				{
					letterCount--;
					// Fills the first remaining underscore, scanning rows 1 to 4 in order.
					setLetter(choice1Text.getText().toString(), namebox1, namebox2, namebox3, namebox4);
					if (letterCount == 0)
					{ // win
						cancelTimer();
						buzzerBeaterFinishedWithSuccess(true);
					}
				}
				else
				{ // false
					// Any wrong letter ends the question at once; there is no second try.
					cancelTimer();
					buzzerBeaterFinishedWithSuccess(false);
				}
			}
		});

		final View choice2 = findViewById(R.id.buzzer_beater_choice2);
		final TextView choice2Text = (TextView) choice2.findViewById(R.id.birthday_bash_table_item_text);
		choice2Text.setText(question.getLetterRandom(1));
		choice2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				choice2.setEnabled(false);
				choice2.setVisibility(View.INVISIBLE);
				Thread t = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						if (appData.isAudioOn())
							appData.getMediaManager().playChooseLetter();
					}
				});
				t.start();
				lastSelected++;

				if (question.getLetterCorrect(lastSelected).equals(choice2Text.getText().toString()))
				{
					letterCount--;
					setLetter(choice2Text.getText().toString(), namebox1, namebox2, namebox3, namebox4);
					if (letterCount == 0)
					{ // win
						cancelTimer();
						buzzerBeaterFinishedWithSuccess(true);
					}
				}
				else
				{ // false
					cancelTimer();
					buzzerBeaterFinishedWithSuccess(false);
				}
			}
		});

		final View choice3 = findViewById(R.id.buzzer_beater_choice3);
		final TextView choice3Text = (TextView) choice3.findViewById(R.id.birthday_bash_table_item_text);
		choice3Text.setText(question.getLetterRandom(2));
		choice3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				choice3.setEnabled(false);
				choice3.setVisibility(View.INVISIBLE);
				Thread t = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						if (appData.isAudioOn())
							appData.getMediaManager().playChooseLetter();
					}
				});
				t.start();
				lastSelected++;

				if (question.getLetterCorrect(lastSelected).equals(choice3Text.getText().toString()))
				{
					letterCount--;
					setLetter(choice3Text.getText().toString(), namebox1, namebox2, namebox3, namebox4);
					if (letterCount == 0)
					{ // win
						cancelTimer();
						buzzerBeaterFinishedWithSuccess(true);
					}
				}
				else
				{ // false
					cancelTimer();
					buzzerBeaterFinishedWithSuccess(false);
				}
			}
		});

		final View choice4 = findViewById(R.id.buzzer_beater_choice4);
		final TextView choice4Text = (TextView) choice4.findViewById(R.id.birthday_bash_table_item_text);
		choice4Text.setText(question.getLetterRandom(3));
		choice4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				choice4.setEnabled(false);
				choice4.setVisibility(View.INVISIBLE);
				Thread t = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						if (appData.isAudioOn())
							appData.getMediaManager().playChooseLetter();
					}
				});
				t.start();
				lastSelected++;

				if (question.getLetterCorrect(lastSelected).equals(choice4Text.getText().toString()))
				{
					letterCount--;
					setLetter(choice4Text.getText().toString(), namebox1, namebox2, namebox3, namebox4);
					if (letterCount == 0)
					{ // win
						cancelTimer();
						buzzerBeaterFinishedWithSuccess(true);
					}
				}
				else
				{ // false
					cancelTimer();
					buzzerBeaterFinishedWithSuccess(false);
				}
			}
		});
		// Choices 1 to 4 are always shown; buttons 5 and 6 are wired only when the question has
		// more than 4 and more than 5 letters. For example, getLettersCount() 5 shows choices 1 to
		// 5 and hides choice6 with GONE.
		if (question.getLettersCount() > 4)
		{
			final View choice5 = findViewById(R.id.buzzer_beater_choice5);
			final TextView choice5Text = (TextView) choice5.findViewById(R.id.birthday_bash_table_item_text);
			choice5Text.setText(question.getLetterRandom(4));
			choice5.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					choice5.setEnabled(false);
					choice5.setVisibility(View.INVISIBLE);
					Thread t = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							if (appData.isAudioOn())
								appData.getMediaManager().playChooseLetter();
						}
					});
					t.start();
					// Same handling as choices 1 to 4; lastSelected and letterCount are shared by
					// all buttons, so a tap on any button advances one common position.
					lastSelected++;

					if (question.getLetterCorrect(lastSelected).equals(choice5Text.getText().toString()))
					{
						letterCount--;
						setLetter(choice5Text.getText().toString(), namebox1, namebox2, namebox3, namebox4);
						if (letterCount == 0)
						{ // win
							cancelTimer();
							buzzerBeaterFinishedWithSuccess(true);
						}
					}
					else
					{ // false
						cancelTimer();
						buzzerBeaterFinishedWithSuccess(false);
					}
				}
			});
			if (question.getLettersCount() > 5)
			{
				final View choice6 = findViewById(R.id.buzzer_beater_choice6);
				final TextView choice6Text = (TextView) choice6.findViewById(R.id.birthday_bash_table_item_text);
				choice6Text.setText(question.getLetterRandom(5));
				choice6.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						choice6.setEnabled(false);
						choice6.setVisibility(View.INVISIBLE);
						Thread t = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								if (appData.isAudioOn())
									appData.getMediaManager().playChooseLetter();
							}
						});
						t.start();
						lastSelected++;

						if (question.getLetterCorrect(lastSelected).equals(choice6Text.getText().toString()))
						{
							letterCount--;
							setLetter(choice6Text.getText().toString(), namebox1, namebox2, namebox3, namebox4);
							if (letterCount == 0)
							{ // win
								cancelTimer();
								buzzerBeaterFinishedWithSuccess(true);
							}
						}
						else
						{ // false
							cancelTimer();
							buzzerBeaterFinishedWithSuccess(false);
						}
					}
				});
			}
			else
			{
				// Hidden with GONE so the unused slot takes no space in the layout.
				View choice6 = findViewById(R.id.buzzer_beater_choice6);
				choice6.setVisibility(View.GONE);
			}
		}
		else
		{
			View choice5 = findViewById(R.id.buzzer_beater_choice5);
			choice5.setVisibility(View.GONE);
			View choice6 = findViewById(R.id.buzzer_beater_choice6);
			choice6.setVisibility(View.GONE);
		}

		// timer for the question
		timerView = (ImageView) findViewById(R.id.timerImageView);
		timerText = (TextView) findViewById(R.id.timerTextView);
		// 10000L ms is a 10-second countdown, created here so it exists before the posted start
		// below runs.
		initializeCountDownTimerForMillis(10000L);

		// Posted so the countdown start and the ticking sound run later on the UI thread, after
		// onCreate returns.
		timerView.post(new Runnable()
		{
			@Override
			public void run()
			{
				timerCountDown.start();
				if (appData.isAudioOn())
					appData.getMediaManager().playTicking();
			}
		});

		scoreBoard = findViewById(R.id.buzzer_beater_score_board);

		refreshScoreBoard();

		answerContainer = (LinearLayout) findViewById(R.id.buzzerbeater_question_answer_container);
		animateAchievementDropdown();
	}

	// this is applied when an option is selected
	private void setLetter(String letter, TextView namebox1, TextView namebox2, TextView namebox3, TextView namebox4)
	{
		// Replaces the first underscore in the first row that still has one; e.g. rows "J_N" and
		// "_OE" with letter "A" give "JAN" and leave row 2 unchanged. Does nothing once no row
		// contains an underscore.
		if (namebox1.getText().toString().indexOf("_") != -1)
			namebox1.setText(namebox1.getText().toString().replaceFirst("_", letter));
		else if (namebox2.getText().toString().indexOf("_") != -1)
			namebox2.setText(namebox2.getText().toString().replaceFirst("_", letter));
		else if (namebox3.getText().toString().indexOf("_") != -1)
			namebox3.setText(namebox3.getText().toString().replaceFirst("_", letter));
		else if (namebox4.getText().toString().indexOf("_") != -1)
			namebox4.setText(namebox4.getText().toString().replaceFirst("_", letter));
	}

	/**
	 * Maps the outcome to the inherited result views: true shows the correct view, false the wrong
	 * one.
	 */
	private void buzzerBeaterFinishedWithSuccess(boolean yesOrNo)
	{
		if (yesOrNo)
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

}
