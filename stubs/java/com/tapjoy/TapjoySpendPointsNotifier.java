package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's TapjoySpendPointsNotifier: told the outcome of
 * TapjoyConnect.spendTapPoints.
 */
public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);
	void getSpendPointsResponseFailed(String error);
}
