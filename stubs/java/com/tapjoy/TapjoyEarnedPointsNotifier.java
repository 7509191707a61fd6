package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's TapjoyEarnedPointsNotifier: told the points the user earned by
 * completing offers.
 */
public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
