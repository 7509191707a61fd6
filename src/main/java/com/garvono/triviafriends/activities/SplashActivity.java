package com.garvono.triviafriends.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.utils.MainApplicationClass;
import com.garvono.triviafriends.utils.MediaManager;
import com.garvono.triviafriends.utils.SharedPreferencesManager;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen: sets up shared audio and Tapjoy, shows the version, then opens HomeActivity. The
 * Tapjoy callbacks below bring the Tapjoy point total in line with the locally stored coin count.
 */
public class SplashActivity extends Activity implements TapjoyNotifier, TapjoySpendPointsNotifier, TapjoyAwardPointsNotifier {
	
	// Instances
	private SharedPreferencesManager preferencesManager;
	private Timer splashTimer;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferencesManager = new SharedPreferencesManager(this);
		MainApplicationClass appData = (MainApplicationClass)getApplication();
		
		// Setup Audio
		appData.setMediaManager(new MediaManager(getApplicationContext()));
		appData.setNewActivityStarted(false);
		
		// Set Tapjoy
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		// Ask for the points, so getUpdatePoints syncs them with the stored coins
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
		
		// Layout
		setContentView(R.layout.activity_splash);
		// Requests a 32-bit window format, the same setting TFActivity applies for the other
		// screens.
		getWindow().getAttributes().format = PixelFormat.RGBA_8888;
		
		// Set version name
		String appVersionNumber = "0.0.0";
		// On any failure, or when versionName is null, the screen shows the default "v0.0.0" or
		// "vnull" instead of failing.
		try{
			appVersionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (Exception e){}
		((TextView)findViewById(R.id.splash_app_version_text)).setText("v"+appVersionNumber);
		
		// Launch home screen after a few seconds
		splashTimer = new Timer();
		// Fires once after 1500 ms on the Timer's own thread. It opens the home screen unless a
		// Tapjoy callback has already done so.
		splashTimer.schedule(new TimerTask() {
            public void run() {
				launchGame();
				splashTimer.cancel();
            }
        }, 1500);
	}
	
	@Override
    protected void onDestroy() {
		// A splash left before its timer fires opens no home screen.
		splashTimer.cancel();
		// Runs before super.onDestroy so the view tree is still reachable through findViewById.
		unbindDrawables(findViewById(R.id.splash_rootview));
		super.onDestroy();
    }
	
	/******************************************************
	 * 
	 *              RECURSIVE UNBIND DRAWABLES
	 * 
	 ******************************************************/
	
	protected void unbindDrawables(View view) {
		// Clearing the callback drops the drawable's reference back to its view. Children are
		// handled first, then detached, so the whole tree can be collected.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup)view).getChildAt(i));
			}
			((ViewGroup)view).removeAllViews();
		}
	}
	
	/******************************************************
	 * 
	 *              TAPJOY CALLBACK METHODS
	 * 
	 ******************************************************/
	
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Synchronize coins
		int storedCoins = preferencesManager.loadIntegerPreferences("appCoins2", 30);
		
		// Stored coins come from "appCoins2", with a default of 30 when nothing is saved. Local
		// coins are treated as the true count. If Tapjoy reports 50 against 30 stored, 20 are
		// spent; if it reports 10, 20 are awarded. When the totals are equal nothing is sent, and
		// no launch happens from this path.
		if (pointTotal != storedCoins) {
			int difference = pointTotal-storedCoins;
			
			// There are more points!
			if (difference > 0) {
				if (TapjoyConnect.getTapjoyConnectInstance() != null)
					TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(difference, this);
			}
			
			// There are less points!
			else {
				if (TapjoyConnect.getTapjoyConnectInstance() != null)
					TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(Math.abs(difference), this);
			}
		}
	}
	
	/**
	 * Every later Tapjoy outcome, success or failure, moves on to the home screen, so a sync
	 * problem never holds the splash.
	 */
	public void getUpdatePointsFailed(String error) {
		launchGame();
	}
	
	public void getAwardPointsResponse(String currencyName, int pointTotal) {
		launchGame();
	}
	
	public void getAwardPointsResponseFailed(String error) {
		launchGame();
	}
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		launchGame();
	}
	
	public void getSpendPointsResponseFailed(String error) {
		launchGame();
	}
	
	/******************************************************
	 * 
	 *                    NAVIGATION
	 * 
	 ******************************************************/
	
	private void launchGame() {
		// The timer and the Tapjoy callbacks all come here: home opens once
		if (isFinishing())
			return;
		// Start Main Menu Activity
		startActivity(new Intent(SplashActivity.this, HomeActivity.class));
		// Finishing removes the splash from the back stack.
		finish();
	}
	
}
