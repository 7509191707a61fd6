/*
 * Runs a "Who Am I" trivia round: it downloads a friend's profile picture, shows it under thirty
 * overlay views, and offers four name buttons. All controls stay disabled until the download
 * listener succeeds. It then decodes the image, enables the controls and starts two 10-second
 * countdowns: the inherited question timer and creenCountDown, which hides one random overlay per
 * tick so the picture is revealed bit by bit. Tapping a name plays a 230 ms crumple animation,
 * cancels the timer and checks that name against the current question's correct answer. One hint
 * per round fades out two random wrong buttons. The pause button, the back key and onPause (unless
 * a new activity is starting) cancel the overlay timer, and launchCreenHide restarts it with the
 * time left.
 */
package com.garvono.triviafriends.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.model.Question;
import com.garvono.triviafriends.model.QuestionWhoAmI;
import com.garvono.triviafriends.social.FacebookListenerForImageDownloading;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * @class QuestionWhoAmIActivity
 * @abstract
 * This is the controller class for the Who Am I question type
 */
public class QuestionWhoAmIActivity extends QuestionActivity {

	/*
	 * Controller Data - Local Data
	 */
	private boolean hintTapped = false;
	/**
	 * Decoded from the downloaded picture file in the success callback, and recycled in onDestroy.
	 */
	private Bitmap imageBitmap;
	private QuestionWhoAmI question;
	private CountDownTimer creenCountDown;
	/**
	 * Ids of the overlays that are still visible; each tick of creenCountDown removes the id it
	 * hides, so no overlay is picked twice.
	 */
	private ArrayList<Integer> creenIds = new ArrayList<Integer>();
	/**
	 * Starts equal to the thirty ids added in onCreate and drops by one per tick, so a restarted
	 * countdown spreads the remaining overlays over the remaining time.
	 */
	private int creensToHide = 30;
	
	/*
	 * Controller Views
	 */
	private ImageButton pauseButton;
	private ImageButton hintButton;
	private Button choice1;
	private Button choice2;
	private Button choice3;
	private Button choice4;
    private ProgressBar progressIndicator;
	

    /*
     * Interfaces 
     */
	private FacebookListenerForImageDownloading facebookImageDownloadListener = new FacebookListenerForImageDownloading() {

		// Runs once the picture is on disk; only from here are the controls enabled and the timers
		// started, so nothing can be answered before the image shows.
		public void facebookImageDownloadSucceeded(String filePath) {
			// We're done with the progress indicator now
			progressIndicator.setVisibility(View.GONE);
			
			// Initialize the downloaded image bitmap
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Turns off dithering and lets the decoder use purgeable, shareable pixel memory for
			// the bitmap.
			options.inDither = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			
			File file = new File(filePath);
			imageBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			
			// Place it into the view
			((ImageView) findViewById(R.id.who_am_i_user_image_placeholder)).setImageBitmap(imageBitmap);
			((ImageView) findViewById(R.id.who_am_i_user_image_placeholder)).setBackgroundColor(getResources().getColor(R.color.black));
			
			// Because the image is loaded, enable all the button controls for the user
			choice1.setEnabled(true);
			// This re-enables the controls that setButtonsEnabled(false) turned off at the end of
			// initializeViews.
			choice2.setEnabled(true);
			choice3.setEnabled(true);
			choice4.setEnabled(true);
			pauseButton.setEnabled(true);
			hintButton.setEnabled(true);
			
			// Make UI element for the question visible
			timerView.setVisibility(View.VISIBLE);
			timerText.setVisibility(View.VISIBLE);
			
			// Start the countdown timers
			initializeCountDownTimerForMillis(10000);
			// Posting to the view's message queue makes the question timer start on the UI thread,
			// after the messages already queued there.
			timerView.post(new Runnable() {public void run()
			{
				timerCountDown.start();
			}});
			startCreenHide(10000);
			// The ticking sound plays only when audio is switched on.
			if(appData.isAudioOn()){
				appData.getMediaManager().playTicking();
			}
		}

		// On failure only the error dialog is shown, and every control stays disabled.
		public void facebookImageDownloadFailed(int error) {
			// Show the dialog
			showFacebbokErrorDialog();
		}
	};
	
	/*
	 * Activity Lifecycle
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_who_am_i);

        // The order of these ids does not matter, because startCreenHide picks from the list at
        // random.
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_1_1));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_1_2));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_1_3));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_1_4));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_1_5));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_1_6));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_2_1));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_2_2));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_2_3));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_2_4));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_2_5));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_2_6));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_3_1));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_3_2));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_3_3));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_3_4));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_3_5));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_3_6));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_4_1));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_4_2));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_4_3));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_4_4));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_4_5));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_4_6));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_5_1));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_5_2));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_5_3));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_5_4));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_5_5));
        creenIds.add(new Integer(R.id.who_am_i_photo_creen_5_6));
        
        // initializeNonViews starts the picture download before the views are set up. The
        // listener's success callback then uses the buttons and timer views that initializeViews
        // assigns.
        initializeNonViews();
        initializeViews();
    }
	
	public void onStart()
	{
		super.onStart();
	}
	
	public void onStop()
	{
		super.onStop();
	}
	
	public void onPause()
	{
		// When willStartNewActivity is set, the overlay timer is left running; otherwise it is
		// cancelled so it does not keep hiding overlays while the screen is away.
		if(!willStartNewActivity && creenCountDown != null) {
			this.creenCountDown.cancel();
		}
		super.onPause();
	}
	
	public void onResume()
	{
		super.onResume();
	}
	
	public void onDestroy()
    {
    	// The bitmap's pixel memory is freed before the view tree's drawables are unbound.
    	if (imageBitmap != null) {
    		imageBitmap.recycle();
    	}
    	imageBitmap = null;
    	
	    unbindDrawables(findViewById(R.id.who_am_i_rootview));
	    super.onDestroy();
    }

	
	/*
	 * Utilities - Initialization
	 */
	
	/* (non-Javadoc)
	 * @see com.garvono.triviafriends.activities.QuestionActivity#initializeNonViews()
	 */
	public void initializeNonViews()
	{
		super.initializeNonViews();
		// The cast requires the user's current question to be a QuestionWhoAmI; any other type
		// throws ClassCastException.
		question = (QuestionWhoAmI) appData.getCurrentUser().getCurrentQuestion();
		
		facebookManager.downloadProfilePictureForFriend(question.getFriendId(),"",
		facebookImageDownloadListener,getApplicationContext());
	}
	
	/**
	 * @method initializeViews
	 * @abstract
	 * Called in the <code>onCreate</code> lifecycle method of the activity.
	 * Assigns values to the views within this activity
	 */
	private void initializeViews()
	{
		progressIndicator = (ProgressBar) findViewById(R.id.who_am_i_progress_indicator);

        // Initialize the dropdown which contains the achievement info
		dropdownView = findViewById(R.id.who_am_i_achievement_dropdown);
		
		// Initialize Choice Buttons
        // Choice #1
		choice1 = (Button) findViewById(R.id.who_am_i_choice_button_1);
        choice1.setText(question.getPossibleAnswer1());
        choice1.setBackgroundResource(R.drawable.crumple_switch);
        // The cast works only because crumple_switch, set just above, is loaded as an
        // AnimationDrawable background.
        final AnimationDrawable choice1CrumpleAnimation = (AnimationDrawable) choice1.getBackground();  
        choice1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabling every control at once stops a second answer, a hint or a pause during
				// the 230 ms animation.
				setButtonsEnabled(false);
				choice1.post(new Runnable() {
					public void run() {
						choice1.setText("");
			        	choice1CrumpleAnimation.start();
					}});
				// After 230 ms, roughly the length of the crumple, the animation callback is
				// dropped, the question timer is cancelled and the answer is judged.
				choice1.postDelayed(new Runnable() {
					public void run() {
						choice1CrumpleAnimation.setCallback(null);
						cancelTimer();
						whoAmIAnsweredWithChoice(question.getPossibleAnswer1());
			        }
				    }, 230);
			}
		});
        
		// Choice #2
        choice2 = (Button) findViewById(R.id.who_am_i_choice_button_2);
        choice2.setText(question.getPossibleAnswer2());
        choice2.setBackgroundResource(R.drawable.crumple_switch);
        final AnimationDrawable choice2CrumpleAnimation = (AnimationDrawable) choice2.getBackground();  
        choice2.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		setButtonsEnabled(false);
				choice2.post(new Runnable() {
					public void run() {
						choice2.setText("");
			        	choice2CrumpleAnimation.start();
					}});
				choice2.postDelayed(new Runnable() {
					public void run() {
						choice2CrumpleAnimation.setCallback(null);
						cancelTimer();
						whoAmIAnsweredWithChoice(question.getPossibleAnswer2());
			        }
				    }, 230);
			}
		});
        
		// Choice #3
        choice3 = (Button) findViewById(R.id.who_am_i_choice_button_3);
        choice3.setText(question.getPossibleAnswer3());
        choice3.setBackgroundResource(R.drawable.crumple_switch);
        final AnimationDrawable choice3CrumpleAnimation = (AnimationDrawable) choice3.getBackground();  
        choice3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setButtonsEnabled(false);
				choice3.post(new Runnable() {
					public void run() {
						choice3.setText("");
			        	choice3CrumpleAnimation.start();
					}});
				choice3.postDelayed(new Runnable() {
					public void run() {
						choice3CrumpleAnimation.setCallback(null);
						cancelTimer();
						whoAmIAnsweredWithChoice(question.getPossibleAnswer3());
				    }
				    }, 230);
            }
		});
         
		// Choice #4
        choice4 = (Button) findViewById(R.id.who_am_i_choice_button_4);
        choice4.setText(question.getPossibleAnswer4());
        choice4.setBackgroundResource(R.drawable.crumple_switch);
        final AnimationDrawable choice4CrumpleAnimation = (AnimationDrawable) choice4.getBackground();  
        choice4.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		setButtonsEnabled(false);
				choice1.post(new Runnable() {
					public void run() {
						choice4.setText("");
			        	choice4CrumpleAnimation.start();
					}});
				choice4.postDelayed(new Runnable() {
					public void run() {
						choice4CrumpleAnimation.setCallback(null);
						cancelTimer();
						whoAmIAnsweredWithChoice(question.getPossibleAnswer4());
			        }
				    }, 230);
			}
		});

        
        // Pause button
        pauseButton = (ImageButton) findViewById(R.id.who_am_i_pause_button);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pauseButtonTapped();
            }});
        
        // Timing UI stuff
        timerView = (ImageView) findViewById(R.id.timerImageView);
		timerText = (TextView) findViewById(R.id.timerTextView);
		timerView.setVisibility(View.INVISIBLE);
        timerText.setVisibility(View.INVISIBLE);
        
        // Hint Buttons
		// Initialize the hint button
		final TextView hintText = (TextView) findViewById(R.id.regular_question_hint_multiplier);

		// Shows the user's hint count left over from earlier questions.
		hintText.setText(Integer.toString(appData.getRemainingHintNumber()));
		
		// Fade out the choice buttons that are wrong
		final Animation fadeOutAnimationForChoiceButton = AnimationUtils.loadAnimation(this, R.anim.view_visibility_fade_out);
		// fillAfter keeps the faded state once the animation ends, so hidden wrong buttons stay
		// invisible.
		fadeOutAnimationForChoiceButton.setFillAfter(true);
		hintButton = (ImageButton) findViewById(R.id.regular_question_hint_button);
		hintButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Is there more hints left?
				int count = appData.getRemainingHintNumber();
				
				// There are three outcomes: no hints left shows a toast; a hint already used this
				// round shows another toast; otherwise one hint is spent and two wrong buttons
				// fade out and are disabled.
				if (count == 0)
					Toast.makeText(QuestionWhoAmIActivity.this, "No more hints left for you!", Toast.LENGTH_SHORT)
						.show();
				else if (hintTapped == true)
					Toast.makeText(QuestionWhoAmIActivity.this, "No more hints this round!", Toast.LENGTH_SHORT)
						.show();
				else {
					// Update the number of hints
					appData.setRemainingHintNumber(--count);
					hintText.setText(Integer.toString(count));					
					
					// Get affected buttons
					int[] randomNumbers = hintButtonTappedForQuestionType(3,
							getCorrectAnswerButtonNumber(question));

					// Animate
					switch (randomNumbers[0]) {
					// Indexes 0 to 3 map to choice1 to choice4, the same numbering that
					// getCorrectAnswerButtonNumber uses.
					case 0:
						choice1.startAnimation(fadeOutAnimationForChoiceButton);
						choice1.setEnabled(false);
						break;
					case 1:
						choice2.startAnimation(fadeOutAnimationForChoiceButton);
						choice2.setEnabled(false);
						break;
					case 2:
						choice3.startAnimation(fadeOutAnimationForChoiceButton);
						choice3.setEnabled(false);
						break;
					case 3:
						choice4.startAnimation(fadeOutAnimationForChoiceButton);
						choice4.setEnabled(false);
						break;
					default:
						break;
					}
					switch (randomNumbers[1]) {
					case 0:
						choice1.startAnimation(fadeOutAnimationForChoiceButton);
						choice1.setEnabled(false);
						break;
					case 1:
						choice2.startAnimation(fadeOutAnimationForChoiceButton);
						choice2.setEnabled(false);
						break;
					case 2:
						choice3.startAnimation(fadeOutAnimationForChoiceButton);
						choice3.setEnabled(false);
						break;
					case 3:
						choice4.startAnimation(fadeOutAnimationForChoiceButton);
						choice4.setEnabled(false);
						break;
					default:
						break;
					}					
				}
				// This is set after every tap, including the toast cases, so each question allows
				// at most one spent hint.
				hintTapped = true;
			}});

        // Score View
        scoreBoard = findViewById(R.id.who_am_i_score_board);
        refreshScoreBoard();
        
        // AnswerContainer
        answerContainer = (LinearLayout) findViewById(R.id.whoami_question_answer_container);
        
        animateAchievementDropdown();
        setButtonsEnabled(false);
		
	}
	
	
	/*
	 * Utilities - Game Logic
	 */
	
	/**
	 * @method whoAmIAnsweredWithChoice
	 * @abstract
	 * Accepts the choice of button input from the user. Verifies with the local Question model
	 * object to determine whether or not the answer got is correct or not, and shows the
	 * correct or wrong answer view accordingly.
	 * @param answer String containing the answer the user gave for the question
	 */
	private void whoAmIAnsweredWithChoice(String answer)
	{
		// An exact string match against the stored question's correct answer decides between the
		// two result views.
		if(answer.equals(((Question) appData.getCurrentUser().getCurrentQuestion()).getCorrectAnswer()))
		{
			showCorrectAnswerView();
		} else {
			showWrongAnswerView();
		}
	}
	
	/**
	 * @method pauseButtonTapped
	 * @abstract
	 * Called when the pause button is tapped
	 */
	private void pauseButtonTapped()
	{
		// Only the overlay timer is cancelled here; launchCreenHide later restarts it from
		// millisLeftFromCountDown.
		creenCountDown.cancel();
		showPauseView();
	}
	
	// Picks two distinct wrong buttons to fade out; type 2 picks none
	private int[] hintButtonTappedForQuestionType(int questionType,int answerButtonId)
	{
		// Draws random indexes until they differ from the answer, and the second also from the
		// first. For example, with the answer at 2, draws of 2 then 0 give buttons[0] = 0, and
		// draws of 2, 0, 3 give buttons[1] = 3. For type 2 the array keeps its default {0, 0}.
		int[] buttons = new int [2];
		if (questionType != 2) {
			boolean done = false;
			Random generator = new Random();
			while (!done) {
				int randomButton = generator.nextInt(4);
				if (randomButton != answerButtonId) {
					if (randomButton != answerButtonId) {
						done = true;
						buttons[0] = randomButton;
					}
				}
			}
			done = false;
			while (!done) {
				int randomButton = generator.nextInt(4);
				if (randomButton != answerButtonId) {
					if (randomButton != answerButtonId) {
						if (randomButton != buttons[0]) {
							done = true;
							buttons[1] = randomButton;
						}
					}
				}
			}			
		}
		return buttons;
	}
	
	/**
	 * @method getCorrectAnswerButtonNumber
	 * @abstract
	 * Called by the <code>hintButtonTappedForQuestionType</code> method
	 * Given a question, it returns the integers corresponding to which button is the correct one,
	 * as follows:
	 * - Button 1 is 0
	 * - Button 2 is 1
	 * - Button 3 is 2
	 * - Button 4 is 3
	 * @param question
	 * @return int indicating which button is the correct button
	 */
	protected int getCorrectAnswerButtonNumber(QuestionWhoAmI question) {
		// The first possible answer equal to the correct one wins. When none match, the method
		// falls through to 3.
		if (question.getPossibleAnswer1().equals(question.getCorrectAnswer())) {
			return 0;
		} else if (question.getPossibleAnswer2().equals(question.getCorrectAnswer())) {
			return 1;
		} else if (question.getPossibleAnswer3().equals(question.getCorrectAnswer())) {
			return 2;
		} else {
			return 3;
		}
	}
	
	public void startCreenHide(long milliseconds) {
		final Random randomizer = new Random();
		
		// Tick interval is milliseconds / creensToHide; for example 10000 / 30 gives one overlay
		// every 333 ms. A restart with 6000 ms and 18 overlays left also gives 333 ms.
		creenCountDown = new CountDownTimer(milliseconds, milliseconds / creensToHide) {
			public void onTick(long millisUntilFinished) {
				try {
					// Find a random creen, set it hidden and remove from future randomizations
					int currentCreen = randomizer.nextInt(creenIds.size());
					((ImageView) findViewById(creenIds.get(currentCreen))).setVisibility(View.INVISIBLE);
					// Because currentCreen is an int, this calls remove(int index) and drops that
					// list position, not a matching Integer value.
					creenIds.remove(currentCreen);
					
					creensToHide--;
				} catch (Exception e) {
					// If the list is already empty, nextInt(0) throws IllegalArgumentException; it
					// is caught and printed here.
					e.printStackTrace();
				}			
			}

			// Hides whatever overlays are still listed, so the picture is fully shown at the end
			// even if some ticks were skipped.
			public void onFinish() {
				try {
					// Hide all creens
					for (int i = 0; i < creenIds.size(); i++) {
						((ImageView) findViewById(creenIds.get(i))).setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		creenCountDown.start();
	}
	
	public void launchCreenHide() {
		// creenIds and creensToHide keep their values across a cancel, so the restart only hides
		// overlays that are still showing.
		startCreenHide(millisLeftFromCountDown);
	}
	
	
	/*
	 * Standard Button / UI Lifecycle Behaviors
	 */
	
	/**
	 * For standard back button usage
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back cancels the overlay timer and shows the exit dialog. Returning true consumes the
    	// key, so the activity is not closed directly.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (creenCountDown != null) {
                creenCountDown.cancel();
            }
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Toggles all six controls together: the four answer buttons, pause and hint.
	 */
	private void setButtonsEnabled(boolean isEnabled)
	{
		choice1.setEnabled(isEnabled);
		choice2.setEnabled(isEnabled);
		choice3.setEnabled(isEnabled);
		choice4.setEnabled(isEnabled);
		pauseButton.setEnabled(isEnabled);
		hintButton.setEnabled(isEnabled);
	}

}
