/*
 * Holds the one running BillingService in a static field, which the service sets on creation and
 * clears on destruction, and passes the store's purchase answers on to the UI. Each answer is
 * stored in latestPurchase before the completed handler gets an empty message with code 0, so the
 * handler reads the answer from that field.
 */
package com.garvono.triviafriends.utils;

import android.content.Context;
import android.os.Handler;

import com.android.vending.billing.MarketBillingService;

/**
 * Static access to the running BillingService. When the store answers a purchase request,
 * latestPurchase is set and an empty message goes to the completed handler.
 */
public class BillingHelper {
	
	/**
	 * The store's latest purchase answer; null until the first one arrives.
	 */
	public static Purchase latestPurchase;
	
	private static BillingService service;
	private static Handler completedHandler;
	
	public static void setCompletedHandler(Handler handler) {
		completedHandler = handler;
	}
	
	/**
	 * False until BillingService is connected, and when the store does not support billing.
	 */
	public static boolean isBillingSupported() {
		// Checks the service first because it is null before the service's onCreate and after its
		// onDestroy.
		return service != null && service.isBillingSupported();
	}
	
	/**
	 * Callers check isBillingSupported first, so the service is running.
	 */
	public static void requestPurchase(Context context, String productId) {
		service.requestPurchase(productId);
	}
	
	public static void stopService() {
		if (service != null)
			service.stopSelf();
	}
	
	/**
	 * Package-private; BillingService calls it with itself on create and with null on destroy.
	 */
	static void setService(BillingService billingService) {
		service = billingService;
	}
	
	static void purchaseStateChanged(String productId, int purchaseState) {
		latestPurchase = new Purchase(productId, purchaseState);
		// With no handler registered, the answer is still kept in latestPurchase.
		if (completedHandler != null)
			completedHandler.sendEmptyMessage(0);
	}
	
	/**
	 * A product and its purchase state as the store answered it.
	 */
	public static class Purchase {
		public final String productId;
		public final int purchaseState;
		
		public Purchase(String productId, int purchaseState) {
			this.productId = productId;
			this.purchaseState = purchaseState;
		}
		
		public boolean isPurchased() {
			// Every state other than PURCHASED counts as not purchased.
			return purchaseState == MarketBillingService.PURCHASED;
		}
	}
	
}
