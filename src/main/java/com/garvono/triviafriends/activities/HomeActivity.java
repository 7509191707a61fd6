/*
 * Runs the home screen: it signs the player in to Facebook, loads their profile, friends and five
 * tier friends, and starts the trivia game. Sign-in starts at the end of initializeViews and moves
 * through a chain of listener callbacks. Authentication fades in a loading overlay, then the user
 * is loaded, then the friend list (at least 50 friends are needed), then the significant other,
 * then the five tier friends whose pictures are downloaded. When all five pictures have arrived,
 * the overlay fades out and the back key works again. The coin count is kept in appData and saved
 * to preferences under "appCoins2"; Tapjoy earnings add to it and each game start takes 10. Fields
 * such as the image-arrival flags, the retry counters and facebookDownloadsFinished carry state
 * between these callbacks.
 */
package com.garvono.triviafriends.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.model.Friend;
import com.garvono.triviafriends.model.GameStatus;
import com.garvono.triviafriends.model.QuestionBuzzerBeater;
import com.garvono.triviafriends.model.User;
import com.garvono.triviafriends.social.FacebookListenerAuthentication;
import com.garvono.triviafriends.social.FacebookListenerForImageDownloading;
import com.garvono.triviafriends.social.FacebookListenerQuestionRequest;
import com.garvono.triviafriends.social.FacebookListenerRequest;
import com.garvono.triviafriends.social.FacebookManager;
import com.garvono.triviafriends.utils.Constants;
import com.garvono.triviafriends.utils.DataManager;
import com.garvono.triviafriends.utils.GeneraUtils;
import com.garvono.triviafriends.utils.SharedPreferencesManager;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.io.File;
import java.util.ArrayList;

/**
 * The four Tapjoy notifier interfaces route featured-app, point-balance, earned-point and spend
 * responses here. Only the featured-app and earned-point callbacks act on them.
 */
public class HomeActivity extends TFActivity implements TapjoyFeaturedAppNotifier, TapjoyNotifier, TapjoyEarnedPointsNotifier, TapjoySpendPointsNotifier{
	
	private static final boolean UNLOCK_DIALOG = false;

	/**
	 * Stores the coin count under "appCoins2" and per-user unlock flags under keys built from the
	 * user id plus a tier suffix such as "_bffUnlocked".
	 */
	private SharedPreferencesManager preferenceManager;
	/**
	 * Carries out every Facebook step: authorize, logout, user, friend list, significant other,
	 * tier friends, profile pictures and question downloads. Each result comes back through one of
	 * the listener fields at the end of this class.
	 */
	private FacebookManager facebookManager;
	/**
	 * Works out tier unlocks and unlock status arrays from appData, and deletes the downloaded
	 * picture folder in onDestroy.
	 */
	private DataManager dataManager;

	/**
	 * Frame animation on the loading overlay image. It is started in initializeViews, and its
	 * frames are detached when the overlay finishes fading out.
	 */
	private AnimationDrawable imageChangeAnimation;
	/**
	 * The logo's frame animation. onResume replaces it each time, and detachAnimationsWhileOnPause
	 * reads its frames, so it must have been set by an onResume before a pause or destroy.
	 */
	private AnimationDrawable animation;

	/**
	 * Set when onResume requests the picture of a newly unlocked friend. The next image success
	 * then clears it instead of running the loading-complete step.
	 */
	private boolean currentlyCheckingUnlockStatus = false;
	/**
	 * Stays true until the first overlay fade-out ends, so the Tapjoy featured-app request is made
	 * only once per activity instance.
	 */
	private boolean loadingGameView = true;

	//TextViews
	private TextView usernameText;
	private TextView coinCountText;

	//ImageViews
	private ImageView logoView;
	private ImageView achievementPopoutBackground;

	//ImageButtons
	private ImageButton logoutButton;
	private ImageButton soundToggleButton;
	private ImageButton garvoNoButton;
	private ImageButton myScoresButton;
	private ImageButton playButton;
	private ImageButton storeButton;

	//Layouts
	private View barelyFriendView;
	private View acquaintanceView;
	private View goodPalView;
	private View closeFriendView;
	private View bffView;
	private View achievementPopout;
	private View achievementPopoutCloseButton;

	private LinearLayout loadGameContainer;
	private View loadGameView;


	private LinearLayout achievementPopoutContainer;

	/**
	 * Counts null or failed user loads. When it passes 9, on the tenth, retrying stops and an
	 * error dialog is shown.
	 */
	private int userDownloadFailCount = 0;
	/**
	 * Reset to 0 on each play tap and on each successful question. It drives the retry stages in
	 * the question listener.
	 */
	private int questionDownloadFailCount;

	/**
	 * False while the sign-in chain is still loading, and while it is false the back key is
	 * swallowed. It becomes true when all five tier pictures have arrived, and false again after
	 * logout.
	 */
	private boolean facebookDownloadsFinished = false;

	/**
	 * One arrival flag per tier, set by the image listener when that tier's picture download
	 * succeeds. All five are cleared together once the set is complete, so the next full round
	 * starts from zero.
	 */
	private boolean imageDownloadedBarelyFriends;
	private boolean imageDownloadedAcquintances;
	private boolean imageDownloadedGoodPals;
	private boolean imageDownloadedCloseFriends;
	private boolean imageDownloadedBff;

	/**
	 * The picture shown in the unlock popup, kept in a field so the popup's close button can
	 * recycle it.
	 */
	private Bitmap unlockDialogBitmap;


	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		// The content view must be set before any findViewById call below.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_home);

		// Looked up ahead of the other views, so it is set before initializeViews starts the
		// Facebook sign-in whose callbacks write the coin count into it.
		coinCountText = (TextView)this.findViewById(R.id.text_view_coins);

		// Must come first: initializeViews uses facebookManager, and its click handlers use
		// preferenceManager.
		initializeNonViews();
		initializeViews();
	}

	//***************************************************************//
	//--					Life Cycle Methods					   --//
	//***************************************************************//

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
		super.onPause();
		// closeProgressDialog and closeAlertDialog close the dialogs this class stores in the
		// inherited progressDialog and alertDialog fields, so they are not left attached to a
		// paused window.
		closeProgressDialog();
		closeAlertDialog();
		detachAnimationsWhileOnPause();
		// Saves the coins on every pause, using the same key that the user loader reads with a
		// default of 30. Any exception from reading the current user, for example before sign-in
		// has set one, is printed and the pause continues.
		try
		{
			this.preferenceManager.saveIntegerPreferences("appCoins2", appData.getCurrentUser().getGameStatus().getCoins());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onResume()
	{
		super.onResume();
		try
		{
			// Refreshes coins that other screens may have changed, lets dataManager resolve tier
			// unlocks, then downloads pictures for any tier flagged as just unlocked. Any
			// exception, for example before a user exists, is ignored so the logo animation below
			// still starts.
			coinCountText.setText(""+appData.getCurrentUser().getGameStatus().getCoins());
			this.dataManager.solveTopFriendUnlocks(appData);
			this.checkTopFriendsUnlockStatus();
			appData.getCurrentUser().getGameStatus().resetGameStatus();
		}
		catch(Exception e)
		{
		}

		// Clearing and then setting the background gives a fresh AnimationDrawable on each resume,
		// since onPause detached the callbacks of the previous one's frames.
		logoView.setBackgroundDrawable(null);
		logoView.setBackgroundResource(R.drawable.home_activity_logo_switch);
		animation = (AnimationDrawable)logoView.getBackground();
		// Started through post so the animation begins after the view is attached, rather than
		// during onResume itself.
		logoView.post(new Runnable() {
			public void run() {
				animation.start();
			}
		});

		// The Tapjoy instance may be null when it was never connected, so every Tapjoy call in
		// this class is guarded the same way.
		if(TapjoyConnect.getTapjoyConnectInstance() != null)
		{
			TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
		}
	} 

	public void onDestroy()
	{
		if(appData != null && appData.getMediaManager() != null)
		{
			appData.getMediaManager().stopMainTheme();
		}

		// Detaches drawable callbacks and unbinds the view tree so the drawables no longer point
		// back at views of this activity.
		detachAnimationsWhileOnPause();
		loadGameView.setBackgroundDrawable(null);
		imageChangeAnimation.setCallback(null);
		unbindDrawables(findViewById(R.id.home_rootview));

		try
		{
			// Removes the downloaded profile pictures, so a later launch downloads them again. A
			// failure is only printed so destruction continues.
			dataManager.deletePictureFolder(getApplicationContext());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		super.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the login screen's result to facebookManager so the authorization flow can report
		// to facebookAuthenticationListener.
		facebookManager.authorizeScreenDismissed(requestCode, resultCode, data);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the back press, so the user cannot leave while the loading
		// overlay and sign-in chain are unfinished.
		if((keyCode == KeyEvent.KEYCODE_BACK) && !facebookDownloadsFinished)
		{
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	//***************************************************************//
	//--				TapJoy Protocol Methods					   --//
	//***************************************************************//

	public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject)
	{
		// Reached after the single featured-app request made in closeLoadingGameView, and shows
		// that app as a full-screen ad.
		TapjoyConnect.getTapjoyConnectInstance().showFeaturedAppFullScreenAd();
	}

	public void getFeaturedAppResponseFailed(String error)
	{

	}

	public void getUpdatePoints(String currencyName, int pointTotal)
	{

	}

	public void getUpdatePointsFailed(String error)
	{

	}

	public void earnedTapPoints(final int amount)
	{
		// Tapjoy may call this off the main thread, so the toast and the view update are posted to
		// the UI thread.
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				try
				{
					// Adds the earned amount, saves it at once under "appCoins2" and shows the new
					// total. For example, 30 coins plus 5 earned saves and shows 35. Any
					// exception, such as no user yet, drops the update silently.
					Toast.makeText(HomeActivity.this, "You have just earned " + amount + "coins by completing TapJoy actions!", Toast.LENGTH_LONG).show();
					appData.getCurrentUser().addCoins(amount);
					preferenceManager.saveIntegerPreferences("appCoins2", appData.getCurrentUser().getGameStatus().getCoins());
					coinCountText.setText(""+appData.getCurrentUser().getGameStatus().getCoins());
				}
				catch(Exception e)
				{
				}
			}
		});
	}

	public void getSpendPointsResponse(String currencyName, int pointTotal)
	{

	}

	public void getSpendPointsResponseFailed(String error)
	{

	}

	//***************************************************************//
	//--					Custom Methods						   --//
	//***************************************************************//

	private void initializeNonViews()
	{
		// Each new home screen restores the hint allowance to 3.
		this.appData.setRemainingHintNumber(3);
		this.preferenceManager = new SharedPreferencesManager(this);
		this.facebookManager = new FacebookManager(getApplicationContext());
		this.dataManager = new DataManager(this);
		// All tier pictures start as not yet downloaded, so the loading-complete check cannot pass
		// until five successes arrive.
		this.imageDownloadedBarelyFriends = false;
		this.imageDownloadedAcquintances = false;
		this.imageDownloadedGoodPals = false;
		this.imageDownloadedCloseFriends = false;
		this.imageDownloadedBff = false;
	}

	private void initializeViews()
	{
		this.usernameText = (TextView)this.findViewById(R.id.text_view_start);

		this.logoView = (ImageView)this.findViewById(R.id.home_logo);

		this.logoutButton = (ImageButton)this.findViewById(R.id.imagebutton_facebook_logout);
		this.logoutButton.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				logoutButtonTapped();
			}
		});
		this.soundToggleButton = (ImageButton)this.findViewById(R.id.imagebutton_sound_toggle);
		// The icon is chosen from the current audio state, and soundToggleButtonTapped keeps the
		// same mapping after each flip.
		if(appData.isAudioOn())
		{
			soundToggleButton.setImageResource(R.drawable.button_sound_off);
		}
		else
		{
			soundToggleButton.setImageResource(R.drawable.button_sound_on);
		}
		this.soundToggleButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				soundToggleButtonTapped(); 				
			}
		});
		this.garvoNoButton = (ImageButton)this.findViewById(R.id.imagebutton_mention_mobile);
		this.garvoNoButton.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				garvoNoButtonTapped();					
			}
		});
		this.myScoresButton = (ImageButton)this.findViewById(R.id.imagebutton_my_scores);
		this.myScoresButton.setOnClickListener(new View.OnClickListener() {								
			@Override
			public void onClick(View v) {
				myScoresButtonTapped();
			}
		});
		this.playButton = (ImageButton)this.findViewById(R.id.imagebutton_play);
		this.playButton.setOnClickListener(new View.OnClickListener() {								
			@Override
			public void onClick(View v) {
				playButtonTapped();
			}
		});
		this.storeButton = (ImageButton)this.findViewById(R.id.imagebutton_coins);
		this.storeButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				coinsButtonTapped();
			}
		});

		// Tier numbers 1 to 5 (Barely Friends, Acquaintances, Good Pals, Close Friends, BFF) are
		// shared by showUnlockedFriendDialog and showAchievementPopoutForFriendType. An unlocked
		// tier opens the friend's picture popup; a locked one shows its achievement checklist. The
		// preference keys here must match the ones read in the image listener.
		this.barelyFriendView = findViewById(R.id.home_barely_friends_button);
		((TextView)barelyFriendView.findViewById(R.id.home_friend_button_title)).setText("Barely Friends");
		this.barelyFriendView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(preferenceManager.loadPreferences(appData.getCurrentUser().getId() + "_barelyFriendsUnlocked", false))
				{
					showUnlockedFriendDialog(1);
				}
				else
				{
					thumbnailTappedForFriendType(1);
				}
			}
		});

		// Same pattern as tier 1. The key spelling "_acquintanceUnlocked" is also used in the
		// image listener.
		this.acquaintanceView = findViewById(R.id.home_aquaintence_button);
		((TextView)acquaintanceView.findViewById(R.id.home_friend_button_title)).setText("Acquaintances");
		this.acquaintanceView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(preferenceManager.loadPreferences(appData.getCurrentUser().getId() + "_acquintanceUnlocked", false))
				{
					showUnlockedFriendDialog(2);
				}
				else
				{
					thumbnailTappedForFriendType(2);
				}
			}
		});

		// Tier 3 follows the same unlocked-or-checklist pattern.
		this.goodPalView = findViewById(R.id.home_good_pals_button);
		((TextView)this.goodPalView.findViewById(R.id.home_friend_button_title)).setText("Good Pals");
		this.goodPalView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(preferenceManager.loadPreferences(appData.getCurrentUser().getId() + "_goodPalsUnlocked", false))
				{
					showUnlockedFriendDialog(3);
				}
				else
				{
					thumbnailTappedForFriendType(3);
				}
			}
		});

		// Tier 4 follows the same unlocked-or-checklist pattern.
		this.closeFriendView = findViewById(R.id.home_close_friends_button);
		((TextView)closeFriendView.findViewById(R.id.home_friend_button_title)).setText("Close Friends");
		this.closeFriendView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(preferenceManager.loadPreferences(appData.getCurrentUser().getId() + "_closeFriendsUnlocked", false))
				{
					showUnlockedFriendDialog(4);
				}
				else
				{
					thumbnailTappedForFriendType(4);
				}
			}
		});

		// Tier 5 follows the same unlocked-or-checklist pattern.
		this.bffView = findViewById(R.id.home_bff_button);
		((TextView)this.bffView.findViewById(R.id.home_friend_button_title)).setText("BFF");
		this.bffView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(preferenceManager.loadPreferences(appData.getCurrentUser().getId() + "_bffUnlocked", false))
				{
					showUnlockedFriendDialog(5);
				}
				else
				{
					thumbnailTappedForFriendType(5);
				}
			}
		});

		// The popout is shown by making this container visible and hidden by setting it to GONE.
		this.achievementPopoutContainer = (LinearLayout)this.findViewById(R.id.home_achievement_popout_container);
		this.achievementPopout = this.findViewById(R.id.home_achievement_popout);
		this.achievementPopoutBackground = (ImageView)achievementPopout.findViewById(R.id.achievement_popout_background);
		this.achievementPopoutCloseButton = (ImageButton)achievementPopout.findViewById(R.id.achievement_popout_close_button);
		this.achievementPopoutCloseButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				closeAchievementPopout();
			}
		});

		loadGameContainer = (LinearLayout)this.findViewById(R.id.home_load_game_container);
		loadGameView = this.findViewById(R.id.home_load_game);
		ImageView loadGameImage= (ImageView)loadGameView.findViewById(R.id.load_game_image);
		// The overlay image's background is taken as a frame animation and started through post,
		// like the logo.
		imageChangeAnimation = (AnimationDrawable)loadGameImage.getBackground(); 
		loadGameImage.post(new Runnable() {
			public void run() {
				imageChangeAnimation.start();
			}
		});		

		// Sign-in is started last, so every view and listener that its callbacks touch already
		// exists.
		facebookManager.authorizeFacebook(this, facebookAuthenticationListener, getApplicationContext());
	}

	private void detachAnimationsWhileOnPause()
	{
		// Removing each frame's callback and the logo background's callback stops these drawables
		// from holding the view while the activity is paused or destroyed.
		int frameCount = animation.getNumberOfFrames();
		for(int cnt = 0; cnt < frameCount; cnt ++)
		{
			animation.getFrame(cnt).setCallback(null);
		}
		logoView.getBackground().setCallback(null);
	}

	private void showLoadingGameView()
	{
		// A 700 ms fade-in. setFillAfter keeps the overlay at its final, fully shown state after
		// the animation ends.
		Animation fadeInView = AnimationUtils.loadAnimation(this, R.anim.view_visibility_fade_in);
		fadeInView.setDuration(700);
		fadeInView.setFillAfter(true);
		loadGameContainer.startAnimation(fadeInView);
	}

	private void closeLoadingGameView()
	{		
		Animation fadeOutView = AnimationUtils.loadAnimation(this, R.anim.view_visibility_fade_out);
		// A 300 ms fade-out kept at its end state. The work in onAnimationEnd runs only once the
		// overlay is no longer visible.
		fadeOutView.setDuration(300);
		fadeOutView.setFillAfter(true);
		fadeOutView.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The faded-out container stays in the layout, so it stops taking clicks and taps
				// can reach the home buttons under it.
				loadGameContainer.setClickable(false);

				int frameCount = imageChangeAnimation.getNumberOfFrames();
				for(int cnt = 0; cnt < frameCount; cnt ++)
				{
					imageChangeAnimation.getFrame(cnt).setCallback(null);
				}
				((ImageView)loadGameView.findViewById(R.id.load_game_image)).getBackground().setCallback(null);
				if(appData != null && appData.getMediaManager() != null)
				{
					// Applies the saved audio setting once loading is done.
					appData.getMediaManager().toggleAudioForState(appData.isAudioOn());
				}
				if(loadingGameView)
				{
					if(TapjoyConnect.getTapjoyConnectInstance() != null)
					{
						// Asked only on the first fade-out, guarded by loadingGameView, with a
						// display count of 50. The reply arrives in getFeaturedAppResponse.
						TapjoyConnect.getTapjoyConnectInstance().setFeaturedAppDisplayCount(50);
						TapjoyConnect.getTapjoyConnectInstance().getFeaturedApp(HomeActivity.this);
					}
					loadingGameView = false;
				}
			}
		});
		loadGameContainer.startAnimation(fadeOutView);
	}

	//	----------------------------------------------------------------------------
	//	Button Selectors
	//	----------------------------------------------------------------------------

	private void logoutButtonTapped()
	{
		// The dialog stays up until facebookLogoutSucceeded or facebookLogoutFailed closes it.
		progressDialog = ProgressDialog.show(this, null, "Logging out...");
		facebookManager.logoutFacebook(facebookAuthenticationListener, getApplicationContext());
	}

	private void soundToggleButtonTapped()
	{
		// Flips the setting, passes it to the media manager, then updates the icon with the same
		// mapping used in initializeViews.
		appData.setAudioOn(!appData.isAudioOn());
		appData.getMediaManager().toggleAudioForState(appData.isAudioOn());

		if(appData.isAudioOn())
		{
			soundToggleButton.setImageResource(R.drawable.button_sound_off);
		}
		else
		{
			soundToggleButton.setImageResource(R.drawable.button_sound_on);
		}
	}

	private void garvoNoButtonTapped()
	{
		// Passes false for this browser launch, whereas the in-app screens opened below pass true.
		appData.setNewActivityStarted(false);
		Intent garvoNoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.kGarvoNoURL));
		startActivity(garvoNoIntent);
	}

	private void myScoresButtonTapped()
	{
		appData.setNewActivityStarted(true);
		Intent i = new Intent(this, ScoresActivity.class);
		startActivity(i);
	}

	private void playButtonTapped()
	{
		// Playing needs at least 10 coins, the same amount launchGame takes. For example, 9 coins
		// shows the not-enough-coins popup. The question type comes from the current level and
		// question number.
		if(appData.getCurrentUser().getGameStatus().getCoins() >= 10)
		{
			progressDialog = ProgressDialog.show(this, null, "Loading first question...");
			questionDownloadFailCount = 0;
			this.facebookManager.loadQuestionForTypeFriendId(GeneraUtils.getQuestionTypeForLevel(this.appData.getCurrentUser().getGameStatus().getLevel(), this.appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber()), this.appData.getFriends(), this.facebookQuestionDownloadListener);
		}
		else
		{
			showNotEnoughCoinsPopup();
		}
	}

	private void coinsButtonTapped()
	{
		appData.setNewActivityStarted(true);
		Intent i = new Intent(this, StoreActivity.class);
		startActivity(i);
	}

	private void thumbnailTappedForFriendType(int type)
	{
		showAchievementPopoutForFriendType(type);
	}

	private void launchGame()
	{
		if(TapjoyConnect.getTapjoyConnectInstance() != null)
		{
			// The 10 coins are spent both on Tapjoy, when connected, and on the local count. For
			// example, 30 coins becomes 20.
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(10, this);
		}		
		appData.getCurrentUser().addCoins(-10);

		// Buzzer-beater questions open their own activity. Every other question opens the activity
		// class mapped from the same level and question-number type used for the download.
		if(!(appData.getCurrentUser().getCurrentQuestion() instanceof QuestionBuzzerBeater))
		{
			appData.setNewActivityStarted(true);
			Intent startQuestionActivity = new Intent(this, GeneraUtils.getQuestionActivityClassForQuestionType(GeneraUtils.getQuestionTypeForLevel(this.appData.getCurrentUser().getGameStatus().getLevel(), this.appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber())));
			startActivity(startQuestionActivity);
		}
		else
		{
			appData.setNewActivityStarted(true);
			Intent i = new Intent(this, QuestionBuzzerBeaterActivity.class);
			startActivity(i);
		}
	}

	private void showAchievementPopoutForFriendType(int type)
	{
		// Picks the tier's popout background and its unlock status array. Entry i of the array
		// sets the check or x mark on option view i+1.
		boolean unlockStatus[] = null;

		switch(type)
		{
		case 1:
			achievementPopoutBackground.setImageResource(R.drawable.background_barelyfriends_popout);
			unlockStatus = dataManager.getBarelyFriendUnlockStatus(appData);
			break;
		case 2:
			achievementPopoutBackground.setImageResource(R.drawable.background_acquaintances_popout);
			unlockStatus = dataManager.getAcquaintanceUnlockStatus(appData);
			break;
		case 3:
			achievementPopoutBackground.setImageResource(R.drawable.background_goodpals_popout);
			unlockStatus = dataManager.getGoodPalUnlockStatus(appData);
			break;
		case 4:
			achievementPopoutBackground.setImageResource(R.drawable.background_closefriends_popout);
			unlockStatus = dataManager.getCloseFriendUnlockStatus(appData);
			break;
		case 5:
			achievementPopoutBackground.setImageResource(R.drawable.background_bff_popout);
			unlockStatus = dataManager.getBffUnlockStatus(appData);
			break;
		default:
			break;
		}

		int viewIds[] = {R.id.achievement_popout_option1, R.id.achievement_popout_option2, R.id.achievement_popout_option3, R.id.achievement_popout_option4};

		for(int cnt = 0; cnt < unlockStatus.length; cnt ++)
		{
			if(unlockStatus[cnt])
			{
				((ImageView)achievementPopout.findViewById(viewIds[cnt])).setImageResource(R.drawable.image_achievemenet_poput_check_mark);
			}
			else
			{
				((ImageView)achievementPopout.findViewById(viewIds[cnt])).setImageResource(R.drawable.image_achievemenet_poput_x_mark);
			}
		}

		// The close button hides this container again through closeAchievementPopout.
		achievementPopoutContainer.setVisibility(View.VISIBLE);
	}

	private void closeAchievementPopout()
	{
		achievementPopoutContainer.setVisibility(View.GONE);
	}

	//	----------------------------------------------------------------------------
	//	Dialog Methods
	//	----------------------------------------------------------------------------

	private void showAuthenticationErrorDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("There was a problem while logging in to Facebook. Please try again!").setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				facebookManager.authorizeFacebook(HomeActivity.this, facebookAuthenticationListener, getApplicationContext());
			}
		}).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				finish();
			}
		});
		alertDialog = builder.create();
		// Not cancelable, so the user must choose either to try signing in again or to exit the
		// activity.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	private void showNotEnoughCoinsPopup()
	{
		// Both click listeners are set again each time the popup opens. The store button opens the
		// store and hides the popup.
		final LinearLayout popupContainer = (LinearLayout)this.findViewById(R.id.home_no_coins_container);

		final View popup = (View)this.findViewById(R.id.home_no_coins);

		popupContainer.setVisibility(View.VISIBLE);

		((ImageView)popup.findViewById(R.id.not_enough_popout_close_button)).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				popupContainer.setVisibility(View.GONE);
			}
		});

		((ImageView)popup.findViewById(R.id.not_enough_popout_store_button)).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				appData.setNewActivityStarted(true);
				startActivity(new Intent(HomeActivity.this, StoreActivity.class));
				popupContainer.setVisibility(View.GONE);
			}
		});
	}

	private void showUnlockedFriendDialog(int friendType)
	{
		final LinearLayout unlockedContainer = (LinearLayout)this.findViewById(R.id.home_unlock_container);

		View unlockedPopout = (View)this.findViewById(R.id.home_unlock);

		unlockedContainer.setVisibility(View.VISIBLE);

		ImageView placeHolder = (ImageView)unlockedPopout.findViewById(R.id.unlocked_place_holder);
		TextView unlockedType = (TextView)unlockedPopout.findViewById(R.id.unlocked_friend_type);
		TextView unlockedName = (TextView)unlockedPopout.findViewById(R.id.unlocked_friend_name);
		// Cleared before loading so the close button never recycles a bitmap from an earlier
		// opening.
		unlockDialogBitmap = null;

		Button closeButton = (Button)unlockedPopout.findViewById(R.id.unlocked_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				unlockedContainer.setVisibility(View.GONE);
				if(unlockDialogBitmap != null)
				{
					// Recycling frees the bitmap's pixel memory when the popup closes.
					unlockDialogBitmap.recycle();
				}
			}
		});

		boolean directoryIsGood = true;
		// Pictures live in the app's files directory under "pictures". If the folder is missing
		// and cannot be created, photoLocation stays null.
		String pictureDirectory = getApplicationContext().getFilesDir() + "/pictures";
		if(!directoryExistsAtPath(pictureDirectory))
		{
			File dirPicture = new File(pictureDirectory);
			if(!dirPicture.mkdirs())
			{
				directoryIsGood = false;
			}
		}

		String photoLocation = null;
		String name = null;
		String friendTypeName = null;
		switch (friendType) 
		{
		case 1:
			if(directoryIsGood)
			{
				// The file name is the friend id plus the same suffix passed to
				// downloadProfilePictureForFriend, with ".png". The other cases follow the same
				// pattern.
				photoLocation = pictureDirectory + "/" + appData.getBarelyFriend().getId() + "_BARELY_FRIENDS" + ".png";
			}
			name = appData.getBarelyFriend().getName();
			friendTypeName = "Barely Friends UNLOCKED";
			break;
		case 2:
			if(directoryIsGood)
			{
				photoLocation = pictureDirectory + "/" + appData.getAcquaintance().getId() + "_AQUAINTENCE" + ".png";
			}
			name = appData.getAcquaintance().getName();
			friendTypeName = "Acquaintance UNLOCKED";
			break;
		case 3:
			if(directoryIsGood)
			{
				photoLocation = pictureDirectory + "/" + appData.getGoodPal().getId() + "_GOOD_PALS" + ".png";
			}
			name = appData.getGoodPal().getName();
			friendTypeName = "Good Pals UNLOCKED";
			break;
		case 4:
			if(directoryIsGood)
			{
				photoLocation = pictureDirectory + "/" + appData.getCloseFriend().getId() + "_CLOSE_FRIENDS" + ".png";
			}
			name = appData.getCloseFriend().getName();
			friendTypeName = "Close Friends UNLOCKED";
			break;
		case 5:
			if(directoryIsGood)
			{
				photoLocation = pictureDirectory + "/" + appData.getBff().getId() + "_BFF" + ".png";
			}
			name = appData.getBff().getName();
			friendTypeName = "BFF UNLOCKED";
			break;
		default:
			break;
		}

		try
		{
			// Uses the same decode options as the image listener. A decode failure is printed, and
			// the name and tier are still filled in.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			unlockDialogBitmap = BitmapFactory.decodeFile(photoLocation, options);
			placeHolder.setImageBitmap(unlockDialogBitmap);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		unlockedName.setText(name);
		unlockedType.setText(friendTypeName);
	}

	public boolean directoryExistsAtPath(String path)
	{
		File dir = new File(path);
		return dir.exists();
	}

	private void checkTopFriendsUnlockStatus()
	{
		// Each just-unlocked flag is cleared before its picture is requested, so a tier triggers
		// only one download. currentlyCheckingUnlockStatus marks that a download was started
		// outside the sign-in round.
		if(appData.isBarelyFriendsJustUnlocked())
		{
			appData.setBarelyFriendsJustUnlocked(false);
			this.currentlyCheckingUnlockStatus = true;
			facebookManager.downloadProfilePictureForFriend(appData.getBarelyFriend().getId(), "_BARELY_FRIENDS", facebookImageDownloadListener, getApplicationContext());
		}
		if(appData.isAcquaintanceJustUnlocked())
		{
			appData.setAcquaintanceJustUnlocked(false);
			this.currentlyCheckingUnlockStatus = true;
			facebookManager.downloadProfilePictureForFriend(appData.getAcquaintance().getId(), "_AQUAINTENCE", facebookImageDownloadListener, getApplicationContext());
		}
		if(appData.isGoodPalsJustUnlocked())
		{
			appData.setGoodPalsJustUnlocked(false);
			this.currentlyCheckingUnlockStatus = true;
			facebookManager.downloadProfilePictureForFriend(appData.getGoodPal().getId(), "_GOOD_PALS", facebookImageDownloadListener, getApplicationContext());
		}
		if(appData.isCloseFriendsJustUnlocked())
		{
			appData.setCloseFriendsJustUnlocked(false);
			this.currentlyCheckingUnlockStatus = true;
			facebookManager.downloadProfilePictureForFriend(appData.getCloseFriend().getId(), "_CLOSE_FRIENDS", facebookImageDownloadListener, getApplicationContext());
		}
		if(appData.isBffJustUnlocked())
		{
			appData.setBffJustUnlocked(false);
			this.currentlyCheckingUnlockStatus = true;
			facebookManager.downloadProfilePictureForFriend(appData.getBff().getId(), "_BFF", facebookImageDownloadListener, getApplicationContext());
		}
	}

	private void showLessThanFiftyFriendDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable. OK fades out the overlay and logs out, and the logout listener then
		// starts sign-in again.
		builder.setMessage("You don't have enough friends. In order to play the game you need at least 50! Please try again later!").setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				closeLoadingGameView();
				facebookManager.logoutFacebook(facebookAuthenticationListener, HomeActivity.this);
			}
		});
		alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}


	/**
	 * Returns every tier to its locked look, with the picture hidden, the lock shown and the
	 * default title, so the next user does not see the previous user's friends.
	 */
	private void lockFriends()
	{
		((ImageView)this.barelyFriendView.findViewById(R.id.imageview_placeholder_4)).setVisibility(View.INVISIBLE);
		((ImageView)this.barelyFriendView.findViewById(R.id.imageview_thumbnail_lock_4)).setVisibility(View.VISIBLE);
		((TextView)this.barelyFriendView.findViewById(R.id.home_friend_button_title)).setText("Barely Friends");

		((ImageView)this.acquaintanceView.findViewById(R.id.imageview_placeholder_4)).setVisibility(View.INVISIBLE);
		((ImageView)this.acquaintanceView.findViewById(R.id.imageview_thumbnail_lock_4)).setVisibility(View.VISIBLE);
		((TextView)this.acquaintanceView.findViewById(R.id.home_friend_button_title)).setText("Acquaintances");

		((ImageView)this.goodPalView.findViewById(R.id.imageview_placeholder_4)).setVisibility(View.INVISIBLE);
		((ImageView)this.goodPalView.findViewById(R.id.imageview_thumbnail_lock_4)).setVisibility(View.VISIBLE);
		((TextView)this.goodPalView.findViewById(R.id.home_friend_button_title)).setText("Good Pals");

		((ImageView)this.closeFriendView.findViewById(R.id.imageview_placeholder_4)).setVisibility(View.INVISIBLE);
		((ImageView)this.closeFriendView.findViewById(R.id.imageview_thumbnail_lock_4)).setVisibility(View.VISIBLE);
		((TextView)this.closeFriendView.findViewById(R.id.home_friend_button_title)).setText("Close Friends");

		((ImageView)this.bffView.findViewById(R.id.imageview_placeholder_4)).setVisibility(View.INVISIBLE);
		((ImageView)this.bffView.findViewById(R.id.imageview_thumbnail_lock_4)).setVisibility(View.VISIBLE);
		((TextView)this.bffView.findViewById(R.id.home_friend_button_title)).setText("BFF");
	}


	//***************************************************************//
	//--				Facebook Listener Methods				   --//
	//***************************************************************//

	private FacebookListenerAuthentication facebookAuthenticationListener = new FacebookListenerAuthentication()
	{
		public void facebookAuthenticationSucceeded()
		{
			// Shows the loading overlay and starts the chain with the user download.
			showLoadingGameView();
			facebookManager.loadUser(facebookRequestListener);
		}

		public void facebookAuthenticationCanceled()
		{
			// Cancelling does not leave the screen: authorization is requested again straight
			// away.
			facebookManager.authorizeFacebook(HomeActivity.this, facebookAuthenticationListener, getApplicationContext());
		}
		public void facebookAuthenticationFailed(int errorCode)
		{
			showAuthenticationErrorDialog();
		}
		public void facebookLogoutSucceeded()
		{
			// Locks the tiers, blocks the back key again, stops the theme and starts a new sign-in
			// for the next account.
			lockFriends();
			facebookDownloadsFinished = false;
			closeProgressDialog();
			appData.setNewActivityStarted(false);
			appData.getMediaManager().stopMainTheme();
			facebookManager.authorizeFacebook(HomeActivity.this, facebookAuthenticationListener, getApplicationContext());
		}
		public void facebookLogoutFailed(int errorCode)
		{
			closeProgressDialog();
			// Error code 1 shows the no-internet dialog, and any other code shows the general
			// Facebook error. The other failure callbacks use the same split.
			switch(errorCode)
			{
			case 1:
				showNoInternetConnectionDialog();
				break;
			default:
				showFacebbokErrorDialog();
				break;
			}

		}
	};

	private FacebookListenerRequest facebookRequestListener = new FacebookListenerRequest()
	{
		public void facebookUserDownloadSucceeded(User user)
		{
			// A null user counts as a failure. For example, nine null results are each retried,
			// and the tenth shows the error dialog.
			if(user == null)
			{
				userDownloadFailCount ++;
				if(userDownloadFailCount > 9)
				{
					showFacebbokErrorDialog();
					return;
				}
				facebookManager.loadUser(facebookRequestListener);
			}
			else
			{
				usernameText.setText(user.getName());
				appData.setCurrentUser(user);
				// The game status is built from the saved coins, or 30 when none are saved, before
				// the coin text below reads it.
				appData.getCurrentUser().setGameStatus(new GameStatus(preferenceManager.loadIntegerPreferences("appCoins2", 30)));
				facebookManager.loadFriendList(facebookRequestListener);
				coinCountText.setText(""+appData.getCurrentUser().getGameStatus().getCoins());
			}
		}
		public void facebookUserDownloadFailed(int errorCode)
		{
			userDownloadFailCount ++;
			if(userDownloadFailCount > 9)
			{
				if(errorCode == 1)
				{
					showNoInternetConnectionDialog();
				}
				else
				{
					showFacebbokErrorDialog();
				}
				return;
			}
			facebookManager.loadUser(facebookRequestListener);
		}
		public void facebookFriendListDownloadSucceeded(final ArrayList<Friend> friends)
		{
			// The list is stored before the size check. With, say, 49 friends the dialog appears
			// and the chain stops here.
			appData.setFriends(friends);

			if(friends.size() < 50)
			{
				showLessThanFiftyFriendDialog();
				return;
			}

			facebookManager.loadSignificantOther(facebookRequestListener);
		}
		public void facebookFriendListDownloadFailed(int errorCode)
		{
			if(errorCode == 1)
			{
				showNoInternetConnectionDialog();
			}
			else
			{
				showFacebbokErrorDialog();
			}
		}
		public void facebookSignificantOtherDownloadSucceeded(Friend friend)
		{
			// The significant other is passed together with the stored friend list so the five
			// tier friends can be chosen.
			facebookManager.loadHomeActivityFriendsFromList(appData.getFriends(), friend, facebookRequestListener);
		}
		public void facebookSignificantOtherDownloadFailed(int errorCode)
		{
			if(errorCode == 1)
			{
				showNoInternetConnectionDialog();
			}
			else
			{
				showFacebbokErrorDialog();
			}
		}
		public void facebookHomeScreenFriendsDownloadSucceeded(ArrayList<Friend> friends)
		{
			// Entries 0 to 4 are taken as the tiers in order. Each picture request carries the
			// suffix that the image listener and the unlock popup use to identify the tier.
			appData.setBarelyFriend(friends.get(0));
			facebookManager.downloadProfilePictureForFriend(friends.get(0).getId(), "_BARELY_FRIENDS", facebookImageDownloadListener, getApplicationContext());
			appData.setAcquaintance(friends.get(1));
			facebookManager.downloadProfilePictureForFriend(friends.get(1).getId(), "_AQUAINTENCE", facebookImageDownloadListener, getApplicationContext());
			appData.setGoodPal(friends.get(2));
			facebookManager.downloadProfilePictureForFriend(friends.get(2).getId(), "_GOOD_PALS", facebookImageDownloadListener, getApplicationContext());
			appData.setCloseFriend(friends.get(3));
			facebookManager.downloadProfilePictureForFriend(friends.get(3).getId(), "_CLOSE_FRIENDS", facebookImageDownloadListener, getApplicationContext());
			appData.setBff(friends.get(4));
			facebookManager.downloadProfilePictureForFriend(friends.get(4).getId(), "_BFF", facebookImageDownloadListener, getApplicationContext());
		} 
		public void facebookHomeScreenFriendsDownloadFailed(int errorCode)
		{
			if(errorCode == 1)
			{
				showNoInternetConnectionDialog();
			}
			else
			{
				showFacebbokErrorDialog();
			}
		}
	};

	private FacebookListenerForImageDownloading facebookImageDownloadListener = new FacebookListenerForImageDownloading() {
		public void facebookImageDownloadSucceeded(String fileName)
		{
			Bitmap bitmap;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			// The tier is found from the suffix in the downloaded file's path. Every success marks
			// its tier as arrived, but only an unlocked tier decodes the image and shows the
			// friend's picture and name.
			if(fileName.contains("_BARELY_FRIENDS"))
			{
				imageDownloadedBarelyFriends = true;
				if(preferenceManager.loadPreferences(appData.getCurrentUser().getId() + "_barelyFriendsUnlocked", false))
				{
					bitmap = BitmapFactory.decodeFile(fileName, options);
					((ImageView)barelyFriendView.findViewById(R.id.imageview_placeholder_4)).setImageBitmap(bitmap);
					((ImageView)barelyFriendView.findViewById(R.id.imageview_placeholder_4)).setBackgroundColor(getResources().getColor(R.color.black));
					((ImageView)barelyFriendView.findViewById(R.id.imageview_placeholder_4)).setVisibility(View.VISIBLE);
					((ImageView)barelyFriendView.findViewById(R.id.imageview_thumbnail_lock_4)).setVisibility(View.INVISIBLE);
					((TextView)barelyFriendView.findViewById(R.id.home_friend_button_title)).setText(appData.getBarelyFriend().getName());
				}
			}
			else if(fileName.contains("_AQUAINTENCE"))
			{
				imageDownloadedAcquintances = true;
				if(preferenceManager.loadPreferences(appData.getCurrentUser().getId() + "_acquintanceUnlocked", false))
				{
					bitmap = BitmapFactory.decodeFile(fileName, options);
					((ImageView)acquaintanceView.findViewById(R.id.imageview_placeholder_4)).setImageBitmap(bitmap);
					((ImageView)acquaintanceView.findViewById(R.id.imageview_placeholder_4)).setBackgroundColor(getResources().getColor(R.color.black));
					((ImageView)acquaintanceView.findViewById(R.id.imageview_placeholder_4)).setVisibility(View.VISIBLE);
					((ImageView)acquaintanceView.findViewById(R.id.imageview_thumbnail_lock_4)).setVisibility(View.INVISIBLE);
					((TextView)acquaintanceView.findViewById(R.id.home_friend_button_title)).setText(appData.getAcquaintance().getName());
				}
			}
			else if(fileName.contains("_GOOD_PALS"))
			{
				imageDownloadedGoodPals = true;
				if(preferenceManager.loadPreferences(appData.getCurrentUser().getId() + "_goodPalsUnlocked", false))
				{
					bitmap = BitmapFactory.decodeFile(fileName, options);
					((ImageView)goodPalView.findViewById(R.id.imageview_placeholder_4)).setImageBitmap(bitmap);
					((ImageView)goodPalView.findViewById(R.id.imageview_placeholder_4)).setBackgroundColor(getResources().getColor(R.color.black));
					((ImageView)goodPalView.findViewById(R.id.imageview_placeholder_4)).setVisibility(View.VISIBLE);
					((ImageView)goodPalView.findViewById(R.id.imageview_thumbnail_lock_4)).setVisibility(View.INVISIBLE);
					((TextView)goodPalView.findViewById(R.id.home_friend_button_title)).setText(appData.getGoodPal().getName());
				}
			}
			else if(fileName.contains("_CLOSE_FRIENDS"))
			{
				imageDownloadedCloseFriends = true;
				if(preferenceManager.loadPreferences(appData.getCurrentUser().getId() + "_closeFriendsUnlocked", false))
				{
					bitmap = BitmapFactory.decodeFile(fileName, options);
					((ImageView)closeFriendView.findViewById(R.id.imageview_placeholder_4)).setImageBitmap(bitmap);
					((ImageView)closeFriendView.findViewById(R.id.imageview_placeholder_4)).setBackgroundColor(getResources().getColor(R.color.black));
					((ImageView)closeFriendView.findViewById(R.id.imageview_placeholder_4)).setVisibility(View.VISIBLE);
					((ImageView)closeFriendView.findViewById(R.id.imageview_thumbnail_lock_4)).setVisibility(View.INVISIBLE);
					((TextView)closeFriendView.findViewById(R.id.home_friend_button_title)).setText(appData.getCloseFriend().getName());
				}
			}
			else if(fileName.contains("_BFF"))
			{
				imageDownloadedBff = true;
				if(preferenceManager.loadPreferences(appData.getCurrentUser().getId() + "_bffUnlocked", false))
				{
					bitmap = BitmapFactory.decodeFile(fileName, options);
					((ImageView)bffView.findViewById(R.id.imageview_placeholder_4)).setImageBitmap(bitmap);
					((ImageView)bffView.findViewById(R.id.imageview_placeholder_4)).setBackgroundColor(getResources().getColor(R.color.black));
					((ImageView)bffView.findViewById(R.id.imageview_placeholder_4)).setVisibility(View.VISIBLE);
					((ImageView)bffView.findViewById(R.id.imageview_thumbnail_lock_4)).setVisibility(View.INVISIBLE);
					((TextView)bffView.findViewById(R.id.home_friend_button_title)).setText(appData.getBff().getName());
				}
			}
			// Loading ends only when all five tiers have arrived and no unlock download is
			// pending. For example, at sign-in the fifth success fades out the overlay and clears
			// the flags. A download started from onResume instead goes to the else branch and
			// clears currentlyCheckingUnlockStatus.
			if(!currentlyCheckingUnlockStatus && imageDownloadedBarelyFriends && imageDownloadedAcquintances && imageDownloadedGoodPals && imageDownloadedCloseFriends && imageDownloadedBff)
			{
				facebookDownloadsFinished = true;
				closeLoadingGameView();
				imageDownloadedBarelyFriends = false;
				imageDownloadedAcquintances = false;
				imageDownloadedGoodPals = false;
				imageDownloadedBff = false;
				imageDownloadedCloseFriends = false;
			}
			else
			{
				currentlyCheckingUnlockStatus = false;
			}
		}
		public void facebookImageDownloadFailed(int errorCode)
		{
			// No arrival flag is set on failure, so the loading-complete check cannot pass from a
			// failed download.
			if(errorCode == 1)
			{
				showNoInternetConnectionDialog();
			}
			else
			{
				showFacebbokErrorDialog();
			}
		}
	};


	private FacebookListenerQuestionRequest facebookQuestionDownloadListener = new FacebookListenerQuestionRequest() {
		@Override
		public void facebookQuestionDownloadSucceeded(Object question) {
			if(question != null)
			{
				// A non-null question resets the retry counter, is stored on the user, and starts
				// the game after the progress dialog closes.
				questionDownloadFailCount = 0;
				appData.getCurrentUser().setCurrentQuestion(question);
				closeProgressDialog();
				launchGame();
			}
			else
			{
				questionDownloadFailCount ++;
				// Worked numbers, for null results and failures alike: retries 1 to 39 ask for the
				// level's question type, retries 40 to 45 ask for type 2, and the 46th shows an
				// error dialog.
				if(questionDownloadFailCount < 40)
				{
					facebookManager.loadQuestionForTypeFriendId(GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(), appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber()), appData.getFriends(), facebookQuestionDownloadListener);
				}
				else if(questionDownloadFailCount > 45)
				{
					showFacebbokErrorDialog();
				}
				else
				{
					facebookManager.loadQuestionForTypeFriendId(2, appData.getFriends(), facebookQuestionDownloadListener);
				}
			}
		}

		@Override
		public void facebookQuestionDownloadFailed(int errorCode) {
			// Failures advance the same counter as null results, through the same stages.
			questionDownloadFailCount ++;
			if(questionDownloadFailCount < 40)
			{
				facebookManager.loadQuestionForTypeFriendId(GeneraUtils.getQuestionTypeForLevel(appData.getCurrentUser().getGameStatus().getLevel(), appData.getCurrentUser().getGameStatus().getCurrentQuestionNumber()), appData.getFriends(), facebookQuestionDownloadListener);
			}
			else if(questionDownloadFailCount > 45)
			{
				// Only after the 46th attempt does the error code choose which dialog to show.
				switch (errorCode) {
				case 1:
					showNoInternetConnectionDialog();
					break;
				default:
					showFacebbokErrorDialog();
					break;
				}
			}
			else
			{
				facebookManager.loadQuestionForTypeFriendId(2, appData.getFriends(), facebookQuestionDownloadListener);
			}
			
		}
	};


}
