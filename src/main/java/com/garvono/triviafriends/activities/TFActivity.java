package com.garvono.triviafriends.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.garvono.triviafriends.utils.FlurryManager;
import com.garvono.triviafriends.utils.MainApplicationClass;

/**
 * 
 * This class represents the base Activity from which all TFActivities extend.
 *
 */
public class TFActivity extends Activity {

	// Instances
	public MainApplicationClass appData;
	/**
	 * Both dialogs are closed in onPause and onDestroy. Subclasses keep their references here so
	 * that happens.
	 */
	public ProgressDialog progressDialog;
	public AlertDialog alertDialog;
	/**
	 * -1 means no dialog, 1 means the no-connection dialog and 2 means the Facebook error dialog.
	 */
	public int alertDialogType;
	public boolean progressDialogWasShowing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Use a 32-bit window pixel format
		getWindow().getAttributes().format = PixelFormat.RGBA_8888;

		// Initialize data members
		initData();

		// Log Memory
		MainApplicationClass.logHeap(getClass());

		// Stop audio
		try{
			// Every new screen stops audio. Errors are ignored so a missing media manager does not
			// stop start-up.
			appData.getMediaManager().stopAudio();
		}
		catch (Exception e){ }
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts a Flurry session on each onStart; onStop ends it.
		FlurryManager.startSession(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryManager.endSession(this);
	}

	@Override
	public void onPause() {
		// Dialogs are closed before super.onPause so no dialog window outlives the activity.
		closeProgressDialog();
		closeAlertDialog();

		// Pause audio (if not in activity)
		if (!appData.isNewActivityStarted()) {
			try{
				if (appData.isAudioOn())
					appData.getMediaManager().pause();
			}
			catch (Exception e){}
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Log Memory
		MainApplicationClass.logHeap(getClass());

		try{
			// Mirrors onPause: audio resumes only when audio is on and no activity switch is in
			// progress.
			if (!appData.isNewActivityStarted() && appData.isAudioOn())
				appData.getMediaManager().resume();
		}
		catch (Exception e){}
	}

	@Override
	public void onDestroy() {
		closeProgressDialog();
		closeAlertDialog();

		// Log Memory
		MainApplicationClass.logHeap(getClass());

		super.onDestroy();
	}

	/******************************************************
	 * 
	 *                   INITIALIZATIONS
	 * 
	 ******************************************************/

	// This method initializes data members

	private void initData() {
		// Runs in onCreate before any subclass code, so subclasses can use appData right after
		// super.onCreate.
		appData = (MainApplicationClass)getApplication();
		alertDialogType = -1;
		progressDialogWasShowing = false;
	}

	// This method recursively unbinds drawables for a view

	public void unbindDrawables(View view) {
		// Clears each background drawable's callback, recursing into child views, then removes all
		// children.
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
	 *           CONNECTIVITY SERVICE METHODS
	 * 
	 ******************************************************/

	/**
	 * This method prompts the user with a dialog in the case where no internet connection is available.
	 */
	public void showNoInternetConnectionDialog() {
		// Runs on the UI thread, so it can be called from a background thread. The dialog can't be
		// cancelled, so OK is the only way out, and OK closes the screen.
		runOnUiThread(new Runnable() {
			public void run() {
				// Create a dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(TFActivity.this);
				builder.setMessage("No Internet connection is currently available. Please connect to a network and try again!")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});
				alertDialog = builder.create();
				alertDialog.setCancelable(false);
				alertDialogType = 1;
				alertDialog.show();
			}
		});
	}

	/**
	 * This method prompts the user with a dialog in the case where facebook communication cannot be originated.
	 */
	public void showFacebbokErrorDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Create a dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(TFActivity.this);
				builder.setMessage("There was a problem communicating with the Facebook servers. Please try again!")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});
				alertDialog = builder.create();
				alertDialog.setCancelable(false);
				alertDialogType = 2;
				alertDialog.show();
			}
		});
	}

	/**
	 * This method closes any existing alert dialog if showing.
	 */
	public void closeAlertDialog() {
		// Does nothing when no dialog exists or it is already hidden.
		if (alertDialog != null)
			if (alertDialog.isShowing()) {
				alertDialog.cancel();
			}
	}

	/**
	 * This method closes any existing progress dialog if showing.
	 */
	public void closeProgressDialog() {
		if (progressDialog != null)
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
	}

}
