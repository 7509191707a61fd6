/*
 * Callback for one profile-picture download, giving the stored file's path on success or an error
 * code.
 */
package com.garvono.triviafriends.social;

/**
 * Told the path of a downloaded profile picture (FacebookManager.downloadProfilePictureForFriend).
 * Error code 3 means the picture could not be fetched or stored.
 */
public interface FacebookListenerForImageDownloading {
	void facebookImageDownloadSucceeded(String filePath);
	void facebookImageDownloadFailed(int errorCode);
}
