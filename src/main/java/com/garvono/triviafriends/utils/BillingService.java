/*
 * Android service that creates the store's billing client when the service is created, checks once
 * whether billing is supported, and registers itself with BillingHelper; on destroy it
 * unregisters. Support is kept in a field, so any later change in store support is only seen after
 * the service is created again.
 */
package com.garvono.triviafriends.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.MarketBillingService;

/**
 * Started by StoreActivity. Connects to the store's billing service and registers itself with
 * BillingHelper, which sends the purchase requests through it, until it is stopped.
 */
public class BillingService extends Service {
	
	private MarketBillingService marketService;
	private boolean billingSupported;
	
	@Override
	public void onCreate() {
		super.onCreate();
		marketService = new MarketBillingService();
		billingSupported = marketService.checkBillingSupported();
		BillingHelper.setService(this);
	}
	
	@Override
	public void onDestroy() {
		// Unregisters before the base teardown, so BillingHelper.isBillingSupported turns false as
		// the service goes away.
		BillingHelper.setService(null);
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}
	
	boolean isBillingSupported() {
		return billingSupported;
	}
	
	/**
	 * The store answers on its own thread; the answer goes to BillingHelper.
	 */
	void requestPurchase(String productId) {
		// Each request gets its own listener, which passes the answer on unchanged together with
		// its product id.
		marketService.requestPurchase(productId, new MarketBillingService.PurchaseListener() {
			public void onPurchaseStateChange(String productId, int purchaseState) {
				BillingHelper.purchaseStateChanged(productId, purchaseState);
			}
		});
	}
	
}
