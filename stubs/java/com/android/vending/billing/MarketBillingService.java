package com.android.vending.billing;

/**
 * Stand-in for the store's in-app billing service (Google Play in-app billing, which the app
 * reaches from its own BillingService). Billing is always supported. Every purchase request is
 * answered on a background thread, as the store would, and unpaid (CANCELED) unless a test has
 * called setAnswersPaidForTests(true); the app never calls it.
 */
public class MarketBillingService {
	
	// Purchase states of the answer
	public static final int PURCHASED = 0;
	public static final int CANCELED = 1;
	
	private static volatile boolean answersPaid = false;
	
	/**
	 * Told the store's answer to a purchase request.
	 */
	public interface PurchaseListener {
		void onPurchaseStateChange(String productId, int purchaseState);
	}
	
	/**
	 * For tests only: makes later purchase requests answer PURCHASED (true) or CANCELED (false).
	 */
	public static void setAnswersPaidForTests(boolean paid) {
		answersPaid = paid;
	}
	
	public boolean checkBillingSupported() {
		return true;
	}
	
	public void requestPurchase(final String productId, final PurchaseListener listener) {
		final int purchaseState = answersPaid ? PURCHASED : CANCELED;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				listener.onPurchaseStateChange(productId, purchaseState);
			}
		}, "MarketBilling");
		thread.setDaemon(true);
		thread.start();
	}
	
}
