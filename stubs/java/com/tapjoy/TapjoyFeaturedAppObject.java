package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's TapjoyFeaturedAppObject, the featured app an ad would show. The
 * app only passes it along, and no featured app is ever answered here, so it carries nothing.
 */
public class TapjoyFeaturedAppObject {
}
