/*
 * Shows the signed-in user's best daily score, its date and the highest level reached, all read
 * from stored preferences, plus a back button and a button that opens an external web page.
 * onCreate lays out the screen and initializeViews wires the buttons, then fills the three text
 * views once through reloadViewData.
 */
package com.garvono.triviafriends.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.utils.Constants;
import com.garvono.triviafriends.utils.SharedPreferencesManager;

import java.util.Date;

public class ScoresActivity extends TFActivity {
	
	private TextView dailyBestDateText;
	private TextView dailyBestScoreText;
	private TextView highestLevelText;
	private ImageButton backButton;
	private ImageButton garvoNoButton;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scores);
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
	
	public void onDestroy()
	{
		// Unbinds the drawables under the root view before the activity is destroyed.
		unbindDrawables(findViewById(R.id.scores_rootview));
		super.onDestroy();
	}
	
	
	/*
	 * Utilities - Initialization
	 */
	
	private void initializeViews()
	{
		// Clears the shared new-activity flag now that this screen is showing.
		appData.setNewActivityStarted(false);
		
		dailyBestDateText	= (TextView) findViewById(R.id.my_scores_daily_best_date);
		dailyBestScoreText	= (TextView) findViewById(R.id.my_scores_daily_best_score);
		highestLevelText	= (TextView) findViewById(R.id.my_scores_highest_level);
		
		backButton = (ImageButton) findViewById(R.id.my_scores_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backButtonTapped();
			}
		});
		
		garvoNoButton = (ImageButton) findViewById(R.id.my_scores_garvono_button);
		garvoNoButton.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				garvoNoButtonTapped();	
			}
		});
		
		reloadViewData();
	}
	
	private void reloadViewData()
	{
		// Populate with contents stored in the preferences
			DateFormat df = new DateFormat();
			
			// Today's date in MM/dd/yyyy form is only the fallback for when no high-score date is
			// stored.
			String sDate = df.format("MM/dd/yyyy", new java.util.Date()).toString();
			SharedPreferencesManager prefs_manager = new SharedPreferencesManager(this);
			// Each key is the user id, a suffix and a trailing 1; for id "42" this gives
			// "42_high_score_date1".
			dailyBestDateText.setText("" +
									prefs_manager.loadPreferences(appData.getCurrentUser().getId()+"_high_score_date"+1, sDate));
		        
			
			// With no stored score the text shows 0, and the level line below likewise shows 0.
			dailyBestScoreText.setText("" +
									prefs_manager.loadLongPreferences(appData.getCurrentUser().getId()+"_high_score_score"+1, 0L));
			 
			
			highestLevelText.setText("" +
							prefs_manager.loadIntegerPreferences(appData.getCurrentUser().getId()+"_highestLevelReached"+1, 0));
	}
	
	
	/*
	 * Button Behaviors
	 */
	
	private void backButtonTapped()
	{
		finish();
	}

	private void garvoNoButtonTapped()
	{
		// Hands the URL in Constants.kGarvoNoURL to any app that handles ACTION_VIEW, usually a
		// browser.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.kGarvoNoURL)));
	}
		
}
