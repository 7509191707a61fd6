package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's TapjoyFeaturedAppNotifier: told the outcome of
 * TapjoyConnect.getFeaturedApp.
 */
public interface TapjoyFeaturedAppNotifier {
	void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject);
	void getFeaturedAppResponseFailed(String error);
}
