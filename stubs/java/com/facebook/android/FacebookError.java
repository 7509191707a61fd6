package com.facebook.android;

/**
 * Stand-in for the Facebook Android SDK's FacebookError, named by the listeners. The stand-ins
 * never raise it: a Graph error comes back as its JSON body, and sign-in always succeeds.
 */
public class FacebookError extends RuntimeException {
}
