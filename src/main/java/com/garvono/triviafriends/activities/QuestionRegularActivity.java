/*
 * Shows one four-choice trivia question with a countdown, a pause button and a hint button,
 * reading the question and the hint count from the shared appData. onCreate loads the question
 * first and then builds the views. The four choices fade in one after another, and only when the
 * last fade ends do the timer start, the ticking play and the controls become enabled. Tapping a
 * choice disables every control, plays a crumple animation on that button and, 300 ms later,
 * cancels the timer and shows the inherited correct or wrong answer view. The hint hides two wrong
 * choices, lowers the shared hint count and works at most once per screen.
 */
package com.garvono.triviafriends.activities;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.model.Question;
import com.garvono.triviafriends.model.QuestionRegular;

import java.util.Random;

public class QuestionRegularActivity extends QuestionActivity {

	/**
	 * Assigned in initializeNonViews, which onCreate runs before initializeViews, so every view
	 * setup and click handler below can read it.
	 */
	private QuestionRegular question;
	private ImageButton pauseButton;
	private ImageButton hintButton;
	private Button regularQuestionChoice1;
	private Button regularQuestionChoice2;
	private Button regularQuestionChoice3;
	private Button regularQuestionChoice4;
	private Animation fadeInAnimationForChoiceButton1;
	private Animation fadeInAnimationForChoiceButton2;
	private Animation fadeInAnimationForChoiceButton3;
	private Animation fadeInAnimationForChoiceButton4;
	/**
	 * Becomes true after the first hint tap and is never reset, so this activity instance allows
	 * one hint at most.
	 */
	private boolean hintTapped = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_regular);

		// Must stay in this order: initializeViews reads the question field that
		// initializeNonViews sets.
		initializeNonViews();
		initializeViews();

	}

	// ----------- Android Life Cycle -----------//
	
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
		unbindDrawables(findViewById(R.id.regular_rootview));
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	// ------------------------------------------//

	@Override
	public void launchCreenHide() {

	}

	/**
	 * Initialize Non-View elements
	 */
	@Override
	public void initializeNonViews() {
		super.initializeNonViews();
		// 20000 ms is a 20-second countdown; it is only prepared here and is started later, when
		// the last choice has faded in.
		initializeCountDownTimerForMillis(20000L);
		// The current question of getCurrentUser() must be a QuestionRegular, or this cast throws.
		question = (QuestionRegular)this.appData.getCurrentUser().getCurrentQuestion();
	}

	/**
	 * Initialize View elements.
	 */
	private void initializeViews() {
		TextView regularQuestionText = (TextView) findViewById(R.id.regular_question_text);
		regularQuestionText.setText(question.getQuestionText());

		// Apply rotating animation
		RotateAnimation animation = (RotateAnimation) AnimationUtils.loadAnimation(this,
				R.anim.regular_question_rotate);
		animation.setFillAfter(true);
		regularQuestionText.setAnimation(animation);

		// ------------------- Choices -------------------//
		/**
		 * Choice Button 1
		 */
		regularQuestionChoice1 = (Button) findViewById(R.id.regular_question_choice_button_1);
		regularQuestionChoice1.setText(question.getPossibleAnswer1());
		// The crumple_switch background is read back as an AnimationDrawable on the next line, so
		// that resource must be a frame animation or the cast throws.
		regularQuestionChoice1.setBackgroundResource(R.drawable.crumple_switch);
		final AnimationDrawable choice1CrumpleAnimation = (AnimationDrawable) regularQuestionChoice1.getBackground();
		
		regularQuestionChoice1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Disabling all six controls first means no other choice, hint or pause tap can
				// land during the 300 ms before the answer is judged.
				setButtonsEnabled(false);
				// The text is cleared just before the frames start so the crumple shows on a blank
				// button.
				regularQuestionChoice1.post(new Runnable() {

					@Override
					public void run() 
					{
						regularQuestionChoice1.setText("");
						choice1CrumpleAnimation.start();
					}
				});
				
				// The delay is counted from the click, so the crumple plays for about 300 ms; the
				// timer keeps running until cancelTimer is called at the end of that delay.
				regularQuestionChoice1.postDelayed(new Runnable() {
					
					@Override
					public void run() 
					{
						// Removing the callback detaches the drawable from the button, so it no
						// longer asks the view to redraw or schedule frames.
						choice1CrumpleAnimation.setCallback(null);
						cancelTimer();
						regularQuestionAnsweredWithChoice(question.getPossibleAnswer1());
					}
				}, 300);
			}
		});

		/**
		 * Choice Button 2
		 */
		regularQuestionChoice2 = (Button) findViewById(R.id.regular_question_choice_button_2);
		// Choices 2 to 4 repeat the choice 1 pattern, each with its own possible answer and
		// crumple drawable.
		regularQuestionChoice2.setText(question.getPossibleAnswer2());
		regularQuestionChoice2.setBackgroundResource(R.drawable.crumple_switch);
		final AnimationDrawable choice2CrumpleAnimation = (AnimationDrawable) regularQuestionChoice2.getBackground();
		
		regularQuestionChoice2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				setButtonsEnabled(false);
				regularQuestionChoice2.post(new Runnable() {

					@Override
					public void run() 
					{
						regularQuestionChoice2.setText("");
						choice2CrumpleAnimation.start();
					}
				});
				
				regularQuestionChoice2.postDelayed(new Runnable() {
					
					@Override
					public void run() 
					{
						choice2CrumpleAnimation.setCallback(null);
						cancelTimer();
						regularQuestionAnsweredWithChoice(question.getPossibleAnswer2());
					}
				}, 300);
				
			}
		});

		/**
		 * Choice Button 3
		 */
		regularQuestionChoice3 = (Button) findViewById(R.id.regular_question_choice_button_3);
		regularQuestionChoice3.setText(question.getPossibleAnswer3());
		regularQuestionChoice3.setBackgroundResource(R.drawable.crumple_switch);
		final AnimationDrawable choice3CrumpleAnimation = (AnimationDrawable) regularQuestionChoice3.getBackground();
		
		regularQuestionChoice3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				setButtonsEnabled(false);
				regularQuestionChoice3.post(new Runnable() {

					@Override
					public void run() 
					{
						regularQuestionChoice3.setText("");
						choice3CrumpleAnimation.start();
					}
				});
				
				regularQuestionChoice3.postDelayed(new Runnable() {
					
					@Override
					public void run() 
					{
						choice3CrumpleAnimation.setCallback(null);
						cancelTimer();
						regularQuestionAnsweredWithChoice(question.getPossibleAnswer3());
					}
				}, 300);
				
			}
		});

		/**
		 * Choice Button 4
		 */
		regularQuestionChoice4 = (Button) findViewById(R.id.regular_question_choice_button_4);
		regularQuestionChoice4.setText(question.getPossibleAnswer4());
		regularQuestionChoice4.setBackgroundResource(R.drawable.crumple_switch);
		final AnimationDrawable choice4CrumpleAnimation = (AnimationDrawable) regularQuestionChoice4.getBackground();
		
		regularQuestionChoice4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				
				setButtonsEnabled(false);
				regularQuestionChoice4.post(new Runnable() {

					@Override
					public void run() 
					{
						regularQuestionChoice4.setText("");
						choice4CrumpleAnimation.start();
					}
				});
				
				regularQuestionChoice4.postDelayed(new Runnable() {
					
					@Override
					public void run() 
					{
						choice4CrumpleAnimation.setCallback(null);
						cancelTimer();
						regularQuestionAnsweredWithChoice(question.getPossibleAnswer4());
					}
				}, 300);
				
			}
		});

		// ---------- Animating Choices  ----------//
		/**
		 * Fade in Animation for Choice 1
		 */
		fadeInAnimationForChoiceButton1 = AnimationUtils.loadAnimation(this,
				R.anim.view_visibility_fade_in);
		// The fades run as a chain: each lasts 700 ms (setDuration overrides the resource's
		// duration), and its end listener starts the next button's fade. With four buttons the
		// choices are fully shown after 4 × 700 = 2800 ms. Fill-after keeps each button at its
		// faded-in state.
		fadeInAnimationForChoiceButton1.setFillAfter(true);
		fadeInAnimationForChoiceButton1.setDuration(700);
		fadeInAnimationForChoiceButton1.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				regularQuestionChoice2.startAnimation(fadeInAnimationForChoiceButton2);
			}

		});

		/**
		 * Fade in Animation for Choice 2
		 */
		fadeInAnimationForChoiceButton2 = AnimationUtils.loadAnimation(this,
				R.anim.view_visibility_fade_in);
		fadeInAnimationForChoiceButton2.setFillAfter(true);
		fadeInAnimationForChoiceButton2.setDuration(700);
		fadeInAnimationForChoiceButton2.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				regularQuestionChoice3.startAnimation(fadeInAnimationForChoiceButton3);
			}

		});

		/**
		 * Fade in Animation for Choice 3
		 */
		fadeInAnimationForChoiceButton3 = AnimationUtils.loadAnimation(this,
				R.anim.view_visibility_fade_in);
		fadeInAnimationForChoiceButton3.setFillAfter(true);
		fadeInAnimationForChoiceButton3.setDuration(700);
		fadeInAnimationForChoiceButton3.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// This listener reads the field only when fade 3 ends, long after it was assigned
				// further down, so the late assignment is not a problem.
				regularQuestionChoice4.startAnimation(fadeInAnimationForChoiceButton4);
			}

		});

		/**
		 * Pause button
		 */
		pauseButton = (ImageButton) findViewById(R.id.regular_question_pause_button);
		pauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{

				showPauseView();
			}
		});

		/**
		 * Use Hint button
		 */
		final TextView hintText = (TextView) findViewById(R.id.regular_question_hint_multiplier);
		// The count lives in appData, so hints spent on one question carry over to the next.
		hintText.setText(Integer.toString(this.appData.getRemainingHintNumber()));
		// One fade-out instance serves both buttons that a hint hides.
		final Animation fadeOutAnimationForChoiceButton = AnimationUtils.loadAnimation(this, R.anim.view_visibility_fade_out);
		hintButton = (ImageButton) findViewById(R.id.regular_question_hint_button);
		hintButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{

				// Remaining hints
				int count = appData.getRemainingHintNumber();
				// No hints left, or a hint was already used this round: only tell the user.
				if(count == 0)
				{
					Toast.makeText(QuestionRegularActivity.this, "No more hints left for you!", 
							Toast.LENGTH_SHORT).show();
				}
				else if(hintTapped)
				{
					Toast.makeText(QuestionRegularActivity.this, "No more hints this round!", 
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The lower count goes back to appData and to the label before anything is
					// hidden; for example, 3 becomes 2.
					count--;
					QuestionRegularActivity.this.appData.setRemainingHintNumber(count);
					hintText.setText(Integer.toString(count));
					// Passing 1 uses the default branch of the picker. The correct button's index
					// is excluded, so the two indices (each 0 to 3) always name two different
					// wrong buttons. The correct choice and one wrong choice stay visible.
					int[] randomNumbers = hintButtonTappedForQuestionType(1, 
							getCorrectAnswerButtonNumber(question));
					switch(randomNumbers[0])
					{
					case 0:
						regularQuestionChoice1.startAnimation(fadeOutAnimationForChoiceButton);
						// Disabling matters because the fade-out only changes how the button is
						// drawn; without it, a hidden choice could still be tapped.
						regularQuestionChoice1.setEnabled(false);
						break;
					case 1:
						regularQuestionChoice2.startAnimation(fadeOutAnimationForChoiceButton);
						regularQuestionChoice2.setEnabled(false);
						break;
					case 2:
						regularQuestionChoice3.startAnimation(fadeOutAnimationForChoiceButton);
						regularQuestionChoice3.setEnabled(false);
						break;
					case 3:
						regularQuestionChoice4.startAnimation(fadeOutAnimationForChoiceButton);
						regularQuestionChoice4.setEnabled(false);
						break;
					}
					
					switch(randomNumbers[1])
					{
					case 0:
						regularQuestionChoice1.startAnimation(fadeOutAnimationForChoiceButton);
						regularQuestionChoice1.setEnabled(false);
						break;
					case 1:
						regularQuestionChoice2.startAnimation(fadeOutAnimationForChoiceButton);
						regularQuestionChoice2.setEnabled(false);
						break;
					case 2:
						regularQuestionChoice3.startAnimation(fadeOutAnimationForChoiceButton);
						regularQuestionChoice3.setEnabled(false);
						break;
					case 3:
						regularQuestionChoice4.startAnimation(fadeOutAnimationForChoiceButton);
						regularQuestionChoice4.setEnabled(false);
						break;
					}
				}
				
				// This is set on every tap, even when no hints remain. Since the zero check comes
				// first, that toast still wins on later taps.
				hintTapped = true;
			}
		});

		/**
		 * Start to countdown and play ticking.
		 */
		this.timerView = (ImageView) findViewById(R.id.regular_question_timer_image);
		this.timerText = (TextView) findViewById(R.id.regular_question_timer_text);
		// Controls stay off during the 2800 ms fade chain, so nothing can be answered, paused or
		// hinted before the timer runs.
		this.setButtonsEnabled(false);
		fadeInAnimationForChoiceButton4 = AnimationUtils.loadAnimation(this, R.anim.view_visibility_fade_in);
		fadeInAnimationForChoiceButton4.setFillAfter(true);
		fadeInAnimationForChoiceButton4.setDuration(700);
		fadeInAnimationForChoiceButton4.setAnimationListener(new Animation.AnimationListener() 
		{
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) 
			{
				// Posting to timerView runs the start on the UI thread after the end callback
				// returns. Ticking plays only if audio is on and a media manager exists.
				QuestionRegularActivity.this.timerView.post(new Runnable(){

					@Override
					public void run() 
					{
						timerCountDown.start();
						if(QuestionRegularActivity.this.appData.isAudioOn() && QuestionRegularActivity.this.appData.getMediaManager() != null)
							QuestionRegularActivity.this.appData.getMediaManager().playTicking();
						
						QuestionRegularActivity.this.setButtonsEnabled(true);
					}
				});
				
			}
		});
		
		// Only the first fade is started directly; the other three follow through the listeners.
		// All four animations are assigned by this point.
		regularQuestionChoice1.startAnimation(fadeInAnimationForChoiceButton1);

		/**
		 * Dropdown
		 */
		this.dropdownView = findViewById(R.id.regular_achievement_dropdown);
		// The inherited dropdownView, scoreBoard and answerContainer fields are assigned here, and
		// scoreBoard is set before the inherited refresh and dropdown calls run.
		this.scoreBoard = findViewById(R.id.regular_questions_score_board);
		refreshScoreBoard();

		this.answerContainer = (LinearLayout) findViewById(R.id.regular_question_answer_container);

		animateAchievementDropdown();
	}

	/**
	 * Regular question has been answered with a choice. 
	 * 
	 * @param choice
	 */
	private void regularQuestionAnsweredWithChoice(String choice) 
	{
		// The check re-reads the current question from appData instead of using the field and
		// compares by exact text. For example, if the choice is "Paris" and the correct answer is
		// "Paris", the correct view is shown; "paris" would go to the wrong view.
		if (choice.equals(((Question)this.appData.getCurrentUser().getCurrentQuestion()).getCorrectAnswer())) {
			showCorrectAnswerView();
		} 
		else 
		{
			showWrongAnswerView();
		}
	}

	/**
	 * Picks two distinct button indices (0-3), neither of them the correct answer, to be hidden.
	 * For hint type 2 an empty pair is returned.
	 * 
	 * @param whichHint : Hint type.
	 * @param answer : Index of the correct choice, which must not be chosen to be hidden.
	 */
	private int[] hintButtonTappedForQuestionType(int whichHint, int answer) 
	{
		switch (whichHint) 
		{
		default:
			// Redraws until a value passes: the first draw may not be the answer, and the second
			// may not be the answer or the first pick. For example, with answer 2, draws 2 then 0
			// give 0 first, and draws 0, 2, 3 give 3 second, so the result is {0, 3}. With the
			// answer in 0 to 3, at least two values stay eligible, so each loop ends.
			Random randomGenerator = new Random();
			boolean randomGeneratorSucceeded = false;
			int[] result = new int[2];
			result[0] = -1;
			// First random output
			while (!randomGeneratorSucceeded) {
				int num = randomGenerator.nextInt(4);
				if (num == answer) {
					continue;
				} else {
					result[0] = num;
					randomGeneratorSucceeded = true;
				}
			}

			// Second random output
			randomGeneratorSucceeded = false;
			result[1] = -1;
			while (!randomGeneratorSucceeded) {
				int num = randomGenerator.nextInt(4);
				if (num == answer || num == result[0]) {
					continue;
				} else {
					result[1] = num;
					randomGeneratorSucceeded = true;
				}
			}
			return result;
		case 2:
			// Java zero-fills the array, so this returns {0, 0}, which the caller's switches would
			// read as button 1.
			return new int[2];
		}
	}

	/**
	 * Return the button number of which the correct answer is located.<br/>
	 * 0 for button_1<br/>
	 * 1 for button_2<br/>
	 * 2 for button_3<br/>
	 * 3 for button_4<br/>
	 * 
	 * @param q : Question type must be QuestionRegular. 
	 */
	protected int getCorrectAnswerButtonNumber(QuestionRegular q)
	{
		// The answers are checked in button order, and the first exact text match wins. If none of
		// the first three match, the result is 3 without checking the fourth. For example, with
		// answers "A", "B", "C", "D" and correct answer "C", the result is 2.
		int num = -1;
		if(q.getPossibleAnswer1().equals(q.getCorrectAnswer()))
		{
			num = 0;
		}
		else if(q.getPossibleAnswer2().equals(q.getCorrectAnswer()))
		{
			num = 1;
		}
		else if(q.getPossibleAnswer3().equals(q.getCorrectAnswer()))
		{
			num = 2;
		}
		else
		{
			num = 3;
		}
		return num;
	}

	/**
	 * Enables or disables the 4 answer buttons and the pause and hint buttons.
	 * 
	 * @param mode : Enabled or not.
	 */
	private void setButtonsEnabled(boolean mode) 
	{
		// Called with false on every choice tap and before the fade chain, and with true once the
		// timer starts; the hint handler disables single buttons on its own.
		this.regularQuestionChoice1.setEnabled(mode);
		this.regularQuestionChoice2.setEnabled(mode);
		this.regularQuestionChoice3.setEnabled(mode);
		this.regularQuestionChoice4.setEnabled(mode);
		this.pauseButton.setEnabled(mode);
		this.hintButton.setEnabled(mode);
	}

}
