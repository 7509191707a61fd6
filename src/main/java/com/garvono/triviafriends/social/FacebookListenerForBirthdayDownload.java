/*
 * Callback for one friend's birthday lookup: success hands back that Friend with its birthday
 * filled in, failure an error code.
 */
package com.garvono.triviafriends.social;

import com.garvono.triviafriends.model.Friend;

/**
 * Told the friend with its birthday set (FacebookManager.downloadBirthdayForFriend). Error code 4
 * means the friend has no birthday with a year.
 */
public interface FacebookListenerForBirthdayDownload {
	void facebookBirthdayDownloadSucceeded(Friend friend);
	void facebookBirthdayDownloadFailed(int errorCode);
}
