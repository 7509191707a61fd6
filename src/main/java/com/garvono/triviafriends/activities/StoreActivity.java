/*
 * Sells coin packs through in-app billing and opens Tapjoy offers for free coins. Creating the
 * screen starts the billing service and registers mTransactionHandler with BillingHelper. Each
 * pack button records indexToBuy before buyCoins asks for the purchase; when BillingHelper later
 * messages the handler, it reads BillingHelper.latestPurchase and indexToBuy to credit the coins,
 * award the same number of Tapjoy points and refresh the coin label. Each resume registers for
 * Tapjoy earned-points callbacks, which add coins on the UI thread, and destroying the screen
 * stops the billing service.
 */
package com.garvono.triviafriends.activities;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvono.triviafriends.R;
import com.garvono.triviafriends.utils.BillingHelper;
import com.garvono.triviafriends.utils.BillingService;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;

/**
 * indexToBuy starts at -1, meaning no pack is chosen; buttons set 1 to 4 for 50, 100, 1000 and
 * 10000 coins, and the handler also handles 0 with a remove-ads message.
 */
public class StoreActivity extends TFActivity implements TapjoyEarnedPointsNotifier, TapjoyNotifier, TapjoyAwardPointsNotifier {
	
	// Variables
	private int indexToBuy = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout
		setContentView(R.layout.activity_store);
		// Repeats the 32-bit window format that TFActivity.onCreate already set, now after the
		// layout is in place.
		getWindow().getAttributes().format = PixelFormat.RGBA_8888;
		
		// Initialize Non Views
		initializeNonViews();
		
		// Initialize Views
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
	public void onResume() {
		super.onResume();
		// Skips both calls when no Tapjoy instance exists; otherwise each resume asks for the
		// points total, which getUpdatePoints ignores, and makes this activity the earned-points
		// notifier again.
		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
			TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
		}
	}
	
	@Override
	public void onDestroy() {
		// Unbind Drawables
		unbindDrawables(findViewById(R.id.store_rootview));
		// Stops the billing service that initializeNonViews started, before the base class closes
		// its dialogs.
		BillingHelper.stopService();
		super.onDestroy();
	}
	
	/******************************************************
	 * 
	 *          TAPJOY METHODS TO AWARD COINS
	 * 
	 ******************************************************/
	
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// -----
		// Nothing to do here as far as we are concerned
		// -----
	}
	
	public void getUpdatePointsFailed(String error) {
		// -----
		// Nothing to do here as far as we are concerned
		// -----
	}
	
	/**
	 * Called by Tapjoy with the number of points just earned; for example 20 shows the toast and
	 * adds 20 coins to the current user.
	 */
	public void earnedTapPoints(final int amount) {
		// Posting to the UI thread lets the toast and the label update run there, whatever thread
		// Tapjoy calls from.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(StoreActivity.this, "You have just earned "+amount+" coins by completing TapJoy actions!", Toast.LENGTH_LONG).show();
				// Any exception here, such as a missing current user, is printed and dropped, so
				// the toast has already shown but the label may keep its old count.
				try{
					appData.getCurrentUser().addCoins(amount);
					((TextView)findViewById(R.id.store_coins)).setText(""+appData.getCurrentUser().getGameStatus().getCoins());
				}catch(Exception e){e.printStackTrace();}
			}
		});
	}
	
	public void getAwardPointsResponse(String currencyName, int pointTotal) {
		// -----
		// Nothing to do here as far as we are concerned
		// -----
	}
	
	public void getAwardPointsResponseFailed(String error) {
		// -----
		// Nothing to do here as far as we are concerned
		// -----
	}
	
	/******************************************************
	 * 
	 *                  PURCHASE HANDLER
	 * 
	 ******************************************************/
	
	public Handler mTransactionHandler = new Handler() {
		
		// Credits only when the latest purchase reports purchased and a pack was chosen. For
		// example, with indexToBuy 2 it adds 100 coins, awards 100 Tapjoy points and shows the new
		// total.
		public void handleMessage(Message msg) {
			
			// Package purchased. Enable the content!
			if (BillingHelper.latestPurchase.isPurchased() && indexToBuy > -1) {
				
				if (indexToBuy == 0) {
					// Remove ads
					Toast.makeText(getBaseContext(), "You have successfully removed ads!", Toast.LENGTH_SHORT).show();
				}
				else if (indexToBuy == 1) {
					// 50 coins
					Toast.makeText(getBaseContext(), "You have successfully bought 50 coins!", Toast.LENGTH_SHORT).show();
					// Awarding the same amount in Tapjoy raises its balance along with the stored
					// coins.
					appData.getCurrentUser().addCoins(50);
					// Tapjoy
					if (TapjoyConnect.getTapjoyConnectInstance() != null)
						TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(50, StoreActivity.this);
				}
				else if (indexToBuy == 2) {
					// 100 coins
					Toast.makeText(getBaseContext(), "You have successfully bought 100 coins!", Toast.LENGTH_SHORT).show();
					appData.getCurrentUser().addCoins(100);
					// Tapjoy
					if (TapjoyConnect.getTapjoyConnectInstance() != null)
						TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(100, StoreActivity.this);
				}
				else if (indexToBuy == 3) {
					// 1000 coins
					Toast.makeText(getBaseContext(), "You have successfully bought 1000 coins!", Toast.LENGTH_SHORT).show();
					appData.getCurrentUser().addCoins(1000);
					// Tapjoy
					if (TapjoyConnect.getTapjoyConnectInstance() != null)
						TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(1000, StoreActivity.this);
				}
				else if (indexToBuy == 4) {
					// 10000 coins
					Toast.makeText(getBaseContext(), "You have successfully bought 10000 coins!", Toast.LENGTH_SHORT).show();
					appData.getCurrentUser().addCoins(10000);
					// Tapjoy
					if (TapjoyConnect.getTapjoyConnectInstance() != null)
						TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(10000, StoreActivity.this);
				}
				((TextView)findViewById(R.id.store_coins)).setText(""+appData.getCurrentUser().getGameStatus().getCoins());
			}
			
		}
		
	};
	
	/******************************************************
	 * 
	 *                    INITIALIZATIONS
	 * 
	 ******************************************************/
	
	private void initializeNonViews() {
		// Start billing service
		startService(new Intent(this, BillingService.class));
		// Handler
		BillingHelper.setCompletedHandler(mTransactionHandler);
		// Other
		appData.setNewActivityStarted(false);
	}
	
	private void initializeViews() {
		// Coins
		((TextView)findViewById(R.id.store_coins)).setText(appData.getCurrentUser().getGameStatus().getCoins()+"");
		
		// Back Button
		((ImageButton)findViewById(R.id.store_back_button)).setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				finish();
			}
		});
		
		// Free Coins From TapJoy
		((ImageButton)findViewById(R.id.buttonStorePack1)).setOnClickListener(new OnClickListener() {
			// Turns on Tapjoy logging and opens its offer wall; coins from finished offers come
			// back through earnedTapPoints.
			public void onClick(final View v) {
				
				TapjoyLog.enableLogging(true);
				// Tapjoy ads
				if (TapjoyConnect.getTapjoyConnectInstance() != null)
					TapjoyConnect.getTapjoyConnectInstance().showOffers();
			}
		});
		
		// 50 Coins
		((ImageButton)findViewById(R.id.buttonStorePack2)).setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// indexToBuy must be set before the request, because mTransactionHandler reads it
				// when the purchase completes.
				indexToBuy = 1;
				buyCoins("50coins");
			}
		});
		
		// 100 Coins
		((ImageButton)findViewById(R.id.buttonStorePack3)).setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				indexToBuy = 2;
				buyCoins("100coins");
			}
		});
		
		// 1000 Coins
		((ImageButton)findViewById(R.id.buttonStorePack4)).setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				indexToBuy = 3;
				buyCoins("1000coins");
			}
		});
		
		// 10000 Coins
		((ImageButton)findViewById(R.id.buttonStorePack5)).setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				indexToBuy = 4;
				buyCoins("10000coins");
			}
		});
	}
	
	/******************************************************
	 * 
	 *                    IN APP BILLING
	 * 
	 ******************************************************/
	
	public void buyCoins(String packName) {
		// When billing is not supported no request is made and only a toast is shown, though
		// indexToBuy keeps the pack chosen by the button.
		if (BillingHelper.isBillingSupported()) {
			// The product id is this prefix plus the pack name. For example, "50coins" gives
			// "com.garvono.triviafriends.item.tfa50coins".
			BillingHelper.requestPurchase(this,"com.garvono.triviafriends.item.tfa"+packName);
		} else {
			// Show the error to the user
			Toast.makeText(getBaseContext(), "There was a problem while communicating with the in-app billing servers. Please try again later!", Toast.LENGTH_SHORT).show();
		}
	}
	
}
