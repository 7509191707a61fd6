/*
 * Runs one life-saver question in which the player taps four friends in the order held in the
 * question's answer array. onCreate takes the question from the current user and starts four
 * profile picture downloads, then builds the friend views, each tagged with its index 0 to 3 and
 * disabled. The shared download listener matches each finished file path to a friend by id,
 * decodes and shows that picture, and once all four flags are set it enables the friends, shows
 * the timer and starts the countdown. Each tap advances the shared clickNumber and compares the
 * answer entry at that position with the tapped view's tag: a mismatch ends the question as wrong,
 * and a fourth correct tap ends it as right. onDestroy recycles the four bitmaps and unbinds the
 * layout's drawables.
 */
package com.garvono.triviafriends.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.model.Friend;
import com.garvono.triviafriends.model.QuestionLifeSaverOldToYoung;
import com.garvono.triviafriends.social.FacebookListenerForImageDownloading;

import java.io.File;

public class QuestionLifeSaverOldToYoungActivity extends
		QuestionLifeSaverActivity {

	private TextView questionText;

	private View friend1View;
	private View friend2View;
	private View friend3View;
	private View friend4View;

	/**
	 * Count of taps so far, less one: it starts at -1 so the first tap increments it to 0, the
	 * first index of getCorrectAnswer(). It is shared by all four click listeners, so the order of
	 * taps across views decides which answer entry each tap is checked against.
	 */
	private int clickNumber = -1;

	private QuestionLifeSaverOldToYoung question;

	/**
	 * Set by the download listener, one per friend slot; the friends are enabled and the countdown
	 * starts only once all four are true.
	 */
	private boolean downloadedImageForFriendL = false;
	private boolean downloadedImageForFriendI = false;
	private boolean downloadedImageForFriendF = false;
	private boolean downloadedImageForFriendE = false;

	/**
	 * The decoded pictures, held so onDestroy can recycle them; bitmap1 belongs to friend1View,
	 * and so on up to bitmap4 and friend4View.
	 */
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private Bitmap bitmap4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initializeViews, whose findViewById calls read from it.
		this.setContentView(R.layout.activity_lifesaver_old_to_young);

		// initializeNonViews must run first, because initializeViews reads names and question text
		// from the question it loads.
		initializeNonViews();
		initializeViews();
	}

	/**
	 * onStart, onStop, onPause and onResume only delegate to the superclass.
	 */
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

		// A bitmap that was never decoded is still null here and is skipped, so the others are
		// still recycled; the catch keeps any other error from stopping the view unbinding and
		// super.onDestroy below.
		try {
			if (bitmap1 != null)
				bitmap1.recycle();
			bitmap1 = null;
			if (bitmap2 != null)
				bitmap2.recycle();
			bitmap2 = null;
			if (bitmap3 != null)
				bitmap3.recycle();
			bitmap3 = null;
			if (bitmap4 != null)
				bitmap4.recycle();
			bitmap4 = null;
		} catch (Exception e) {

		}

		View rootView = (View) findViewById(R.id.life_saver_old_to_young_rootview);
		this.unbindDrawables(rootView);

		super.onDestroy();
	}

	@Override
	public void initializeNonViews() {
		super.initializeNonViews();

		// The cast requires the current user's life-saver question to be of the old-to-young kind,
		// and the four calls below read friends 0 to 3, so the list needs at least four entries.
		// The listener passed here is a field initialized at construction, so it already exists
		// when this runs.
		question = (QuestionLifeSaverOldToYoung) appData.getCurrentUser()
				.getLifeSaverQuestion();

		// Download the profile pictures for the friends
		facebookManager.downloadProfilePictureForFriend(question.getFriends()
				.get(0).getId(), "", facebookImageDownloadListener,
				getApplicationContext());
		facebookManager.downloadProfilePictureForFriend(question.getFriends()
				.get(1).getId(), "", facebookImageDownloadListener,
				getApplicationContext());
		facebookManager.downloadProfilePictureForFriend(question.getFriends()
				.get(2).getId(), "", facebookImageDownloadListener,
				getApplicationContext());
		facebookManager.downloadProfilePictureForFriend(question.getFriends()
				.get(3).getId(), "", facebookImageDownloadListener,
				getApplicationContext());

	}

	private void initializeViews() {

		questionText = (TextView) findViewById(R.id.lifesaver_old_to_young_textview_question);
		questionText.setText(question.getQuestionText());

		// // // FRIENDS INITIALIZATION // // //

		// Friend L
		friend1View = (View) findViewById(R.id.lifesaver_old_to_young_friend_L);
		// The tag is the friend's index as a string; onClick parses it back and compares it with
		// the expected index for the current tap.
		friend1View.setTag("0");
		TextView friend1Name = (TextView) friend1View
				.findViewById(R.id.lifesaver_old_to_young_textview_name);
		friend1Name.setText(question.getFriends().get(0).getName());
		friend1View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling this view after its tap keeps a second tap on the same friend from
				// advancing clickNumber again.
				friend1View.setEnabled(false);
				v.setClickable(false);
				clickNumber++;
				TextView overlay = (TextView) v
						.findViewById(R.id.lifesaver_old_to_young_textview_picture_overlay);
				// Example: with a correct answer of {2, 0, 3, 1}, the first tap must be
				// friend3View (tag "2"): clickNumber becomes 0, entry 0 is 2, so its overlay shows
				// "F" in green. If friend4View (tag "3") is tapped next, clickNumber is 1, entry 1
				// is 0, so it shows "X" in red and the question ends as wrong.
				if (question.getCorrectAnswer()[clickNumber] == Integer
						.parseInt((String) v.getTag())) {// Correct order
					overlay.setText("L");
					overlay.setBackgroundColor(getResources().getColor(
							R.color.lifesaver_old_to_young_transparent_green));

					// clickNumber 3 is the fourth tap, so reaching here means all four taps
					// matched their entries.
					if (clickNumber == 3) {
						// FINISH ACTIVITY WITH SUCCESS
						lifeSaverOldToYoungFinishedWithSuccess(true);
					}

				} else { // Wrong order
					overlay.setText("X");
					overlay.setBackgroundColor(getResources().getColor(
							R.color.lifesaver_old_to_young_transparent_red));

					// FINISH ACTIVITY WITHOUT SUCCESS
					lifeSaverOldToYoungFinishedWithSuccess(false);

				}
			}
		});

		// Friend I
		friend2View = (View) findViewById(R.id.lifesaver_old_to_young_friend_I);
		friend2View.setTag("1");
		TextView friend2Name = (TextView) friend2View
				.findViewById(R.id.lifesaver_old_to_young_textview_name);
		friend2Name.setText(question.getFriends().get(1).getName());
		// Same handling as friend L, with tag "1" and the letter "I" on a correct tap.
		friend2View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				friend2View.setEnabled(false);
				v.setClickable(false);
				clickNumber++;
				TextView overlay = (TextView) v
						.findViewById(R.id.lifesaver_old_to_young_textview_picture_overlay);
				if (question.getCorrectAnswer()[clickNumber] == Integer
						.parseInt((String) v.getTag())) {// Correct order
					overlay.setText("I");
					overlay.setBackgroundColor(getResources().getColor(
							R.color.lifesaver_old_to_young_transparent_green));

					if (clickNumber == 3) {
						// FINISH ACTIVITY WITH SUCCESS
						lifeSaverOldToYoungFinishedWithSuccess(true);
					}

				} else { // Wrong order
					overlay.setText("X");
					overlay.setBackgroundColor(getResources().getColor(
							R.color.lifesaver_old_to_young_transparent_red));

					// FINISH ACTIVITY WITHOUT SUCCESS
					lifeSaverOldToYoungFinishedWithSuccess(false);
				}
			}
		});

		// Friend F
		friend3View = (View) findViewById(R.id.lifesaver_old_to_young_friend_F);
		friend3View.setTag("2");
		TextView friend3Name = (TextView) friend3View
				.findViewById(R.id.lifesaver_old_to_young_textview_name);
		friend3Name.setText(question.getFriends().get(2).getName());
		// Same handling as friend L, with tag "2" and the letter "F".
		friend3View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				friend3View.setEnabled(false);
				v.setClickable(false);
				clickNumber++;
				TextView overlay = (TextView) v
						.findViewById(R.id.lifesaver_old_to_young_textview_picture_overlay);
				if (question.getCorrectAnswer()[clickNumber] == Integer
						.parseInt((String) v.getTag())) {// Correct order
					overlay.setText("F");
					overlay.setBackgroundColor(getResources().getColor(
							R.color.lifesaver_old_to_young_transparent_green));

					if (clickNumber == 3) {
						// FINISH ACTIVITY WITH SUCCESS
						lifeSaverOldToYoungFinishedWithSuccess(true);
					}

				} else { // Wrong order
					overlay.setText("X");
					overlay.setBackgroundColor(getResources().getColor(
							R.color.lifesaver_old_to_young_transparent_red));

					// FINISH ACTIVITY WITHOUT SUCCESS
					lifeSaverOldToYoungFinishedWithSuccess(false);

				}
			}
		});

		// Friend E
		friend4View = (View) findViewById(R.id.lifesaver_old_to_young_friend_E);
		friend4View.setTag("3");
		TextView friend4Name = (TextView) friend4View
				.findViewById(R.id.lifesaver_old_to_young_textview_name);
		friend4Name.setText(question.getFriends().get(3).getName());
		// Same handling as friend L, with tag "3" and the letter "E".
		friend4View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				friend4View.setEnabled(false);
				v.setClickable(false);
				clickNumber++;
				TextView overlay = (TextView) v
						.findViewById(R.id.lifesaver_old_to_young_textview_picture_overlay);
				if (question.getCorrectAnswer()[clickNumber] == Integer
						.parseInt((String) v.getTag())) {// Correct order
					overlay.setText("E");
					overlay.setBackgroundColor(getResources().getColor(
							R.color.lifesaver_old_to_young_transparent_green));

					if (clickNumber == 3) {
						// FINISH ACTIVITY WITH SUCCESS
						lifeSaverOldToYoungFinishedWithSuccess(true);
					}

				} else { // Wrong order
					overlay.setText("X");
					overlay.setBackgroundColor(getResources().getColor(
							R.color.lifesaver_old_to_young_transparent_red));

					// FINISH ACTIVITY WITHOUT SUCCESS
					lifeSaverOldToYoungFinishedWithSuccess(false);

				}
			}
		});

		scoreBoard = findViewById(R.id.lifesaver_old_to_young_score_board);
		refreshScoreBoard();

		// Disable the friends until their pictures are downloaded
		friend1View.setEnabled(false);
		friend2View.setEnabled(false);
		friend3View.setEnabled(false);
		friend4View.setEnabled(false);

		// // // END OF FRIENDS INITIALIZATION // // //

		// Setup timer
		timerView = (ImageView) findViewById(R.id.timerImageView);
		timerText = (TextView) findViewById(R.id.timerTextView);
		// The timer, like the four friend views disabled just above, stays hidden until the
		// listener has all four pictures.
		timerView.setVisibility(View.INVISIBLE);
		timerText.setVisibility(View.INVISIBLE);

		dropdownView = findViewById(R.id.lifesaver_old_to_young_achievement_dropdown);
		animateAchievementDropdown();
	}

	/**
	 * Picks the inherited correct or wrong answer view; it is called once with false on the first
	 * mismatched tap, or with true on the fourth matching tap.
	 */
	protected void lifeSaverOldToYoungFinishedWithSuccess(boolean success) {
		if (success) {
			showCorrectAnswerView();

		} else {
			showWrongAnswerView();

		}

	}

	/**
	 * The download callbacks update this activity's views and state, so one listener instance
	 * serves all four friends and tells them apart by the file path.
	 */
	private FacebookListenerForImageDownloading facebookImageDownloadListener = new FacebookListenerForImageDownloading() {
		@Override
		public void facebookImageDownloadSucceeded(String path) {

			// A picture that comes after the player left starts nothing.
			if (isFinishing()) {
				// A picture that arrives while the activity is finishing would otherwise be
				// decoded into views that are going away.
				return;
			}

			// A path is matched to the first friend whose id it contains. If none matches, the
			// loop ends with friendNumber equal to the list size (4 for four friends), the switch
			// below hits no case, and no picture or flag is set.
			boolean friendFound = false;
			Friend friend = new Friend();
			int friendNumber;
			// Find which friend the downloaded picture belongs to
			for (friendNumber=0;friendNumber <question.getFriends().size();friendNumber++){

				friend = question.getFriends().get(friendNumber);

				if (path.contains(friend.getId())) {
					friendFound = true;
					break;
				}
			}

			// Decode bitmap from FILE

			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			// inDither off decodes without dithering; inPurgeable and inInputShareable only take
			// effect on older Android releases, where they let the decoded pixels be dropped and
			// re-decoded under memory pressure.
			bitmapOptions.inDither = false;
			bitmapOptions.inPurgeable = true;
			bitmapOptions.inInputShareable = true;
			File pictureFile = new File(path);
			// friendNumber is the friend's list index, the same number used in the view tags and
			// in the bitmap and view field names.
			switch(friendNumber){
			case 0:
				bitmap1 = BitmapFactory.decodeFile(
						pictureFile.getAbsolutePath(), bitmapOptions);
				ImageView image = ((ImageView) friend1View
						.findViewById(R.id.lifesaver_old_to_young_imageview_picture_placeholder));
				image.setImageBitmap(bitmap1);
				image.setBackgroundColor(getResources().getColor(
						R.color.black));

				// Hide the progressBar that was showing up until now
				((ProgressBar) friend1View
						.findViewById(R.id.life_saver_old_to_young_item_progress))
						.setVisibility(View.INVISIBLE);

				// friendFound is true whenever the loop broke on a match, so reaching this case
				// after a match marks friend L's picture as ready.
				downloadedImageForFriendL = friendFound;
				break;
			case 1:
				bitmap2 = BitmapFactory.decodeFile(
						pictureFile.getAbsolutePath(), bitmapOptions);
				ImageView image2 = ((ImageView) friend2View
						.findViewById(R.id.lifesaver_old_to_young_imageview_picture_placeholder));
				image2.setImageBitmap(bitmap2);
				image2.setBackgroundColor(getResources().getColor(
						R.color.black));
				// Hide the progressBar that was showing up until now
				((ProgressBar) friend2View
						.findViewById(R.id.life_saver_old_to_young_item_progress))
						.setVisibility(View.INVISIBLE);

				downloadedImageForFriendI = friendFound;
				break;
			case 2:
				bitmap3 = BitmapFactory.decodeFile(
						pictureFile.getAbsolutePath(), bitmapOptions);
				ImageView image3 = ((ImageView) friend3View
						.findViewById(R.id.lifesaver_old_to_young_imageview_picture_placeholder));
				image3.setImageBitmap(bitmap3);
				image3.setBackgroundColor(getResources().getColor(
						R.color.black));
				// Hide the progressBar that was showing up until now
				((ProgressBar) friend3View
						.findViewById(R.id.life_saver_old_to_young_item_progress))
						.setVisibility(View.INVISIBLE);

				downloadedImageForFriendF = friendFound;
				break;
			case 3:
				bitmap4 = BitmapFactory.decodeFile(
						pictureFile.getAbsolutePath(), bitmapOptions);
				ImageView image4 = ((ImageView) friend4View
						.findViewById(R.id.lifesaver_old_to_young_imageview_picture_placeholder));
				image4.setImageBitmap(bitmap4);
				image4.setBackgroundColor(getResources().getColor(
						R.color.black));
				// Hide the progressBar that was showing up until now
				((ProgressBar) friend4View
						.findViewById(R.id.life_saver_old_to_young_item_progress))
						.setVisibility(View.INVISIBLE);

				downloadedImageForFriendE = friendFound;
				break;
			}



			// Start countdown if all friend pictures are downloaded
			if (downloadedImageForFriendL && downloadedImageForFriendI
					&& downloadedImageForFriendF && downloadedImageForFriendE) {
				// Enable the friends
				friend1View.setEnabled(true);
				// Enabling the friends only here means no tap can be counted before every picture
				// has been shown.
				friend2View.setEnabled(true);
				friend3View.setEnabled(true);
				friend4View.setEnabled(true);

				// Show the timer
				timerView.setVisibility(View.VISIBLE);
				// The timer becomes visible in the same step that starts the countdown, so its
				// display and the ticking begin together.
				timerText.setVisibility(View.VISIBLE);

				// Start the ticking and count down

				timerView.post(new Runnable() {

					// Posted to timerView, this runs on the UI thread after the current callback
					// returns; the ticking sound plays only when audio is on, while the inherited
					// timerCountDown starts either way.
					@Override
					public void run() {
						// Start ticking sound (if audio is on)
						if (appData.isAudioOn())
							appData.getMediaManager().playTicking();
						// Start countdown
						timerCountDown.start();
					}
				});

			}

		}

		@Override
		public void facebookImageDownloadFailed(int code) {
			// On a failed download the error dialog is shown; the ready flags stay as they were,
			// so within this class the friends stay disabled and the countdown does not start.
			showFacebbokErrorDialog();
		}

	};

}
