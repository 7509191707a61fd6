package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's TapjoyNotifier: told the points balance asked for with
 * TapjoyConnect.getTapPoints.
 */
public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);
	void getUpdatePointsFailed(String error);
}
