/*
 * Callback for the four loads that fill the Home screen. Each load has a success method carrying
 * its data and a failure method carrying an error code, so one listener can follow all four loads
 * separately.
 */
package com.garvono.triviafriends.social;

import com.garvono.triviafriends.model.Friend;
import com.garvono.triviafriends.model.User;

import java.util.ArrayList;

/**
 * Told the outcome of the Home screen's loads: the user, the friend list, the significant other
 * (null when there is none) and the five friends of the Home tiles. Error code 1 means no
 * connection, 2 that the request or its parsing failed.
 */
public interface FacebookListenerRequest {
	void facebookUserDownloadSucceeded(User user);
	void facebookUserDownloadFailed(int errorCode);
	void facebookFriendListDownloadSucceeded(ArrayList<Friend> friends);
	void facebookFriendListDownloadFailed(int errorCode);
	void facebookSignificantOtherDownloadSucceeded(Friend friend);
	void facebookSignificantOtherDownloadFailed(int errorCode);
	void facebookHomeScreenFriendsDownloadSucceeded(ArrayList<Friend> friends);
	void facebookHomeScreenFriendsDownloadFailed(int errorCode);
}
