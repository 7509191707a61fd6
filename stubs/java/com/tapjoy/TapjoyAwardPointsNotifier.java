package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's TapjoyAwardPointsNotifier: told the outcome of
 * TapjoyConnect.awardTapPoints.
 */
public interface TapjoyAwardPointsNotifier {
	void getAwardPointsResponse(String currencyName, int pointTotal);
	void getAwardPointsResponseFailed(String error);
}
