package com.garvono.triviafriends.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.garvono.triviafriends.model.Friend;
import com.garvono.triviafriends.model.QuestionCoinUpBirthday;
import com.garvono.triviafriends.model.QuestionCoinUpSiblings;
import com.garvono.triviafriends.model.QuestionLifeSaverOldToYoung;
import com.garvono.triviafriends.model.QuestionLifeSaverWallposts;
import com.garvono.triviafriends.model.User;
import com.garvono.triviafriends.utils.Constants;
import com.garvono.triviafriends.utils.GeneraUtils;
import com.garvono.triviafriends.utils.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Class used for Facebook communication
 * 
 */
public class FacebookManager {
	
	/* Reference to a Facebook object */
	private Facebook facebook;
	
	/* Reference to a handler that runs synch with UI thread */
	private Handler handler;
	
	/* Reference to a random object used for various tasks */
	private Random randomGenerator;
	
	/* Reference to the number of times an image download had been tried. When it reaches 10 failures, it gives up */
	private int failCount;
	
	/* Reference to a listener that will return results from downloading the birthday for an array of friends */
	private FacebookListenerForBirthdayDownload bdayListener;
	
	/* Constructor. Gets a context to access the session store and inits a Facebook object */
	public FacebookManager(Context context) {
		this.failCount = 0;
		this.bdayListener = null;
	
		this.facebook = new Facebook(Constants.kFacebookAppId);
		// Restoring the stored session before any call lets isSessionValid skip the login dialog
		// on later launches.
		FacebookSessionStore.restore(this.facebook, context);
		// new Handler() binds to the Looper of the constructing thread. Every callback posted
		// through it runs on that thread, so construct the manager on the UI thread.
		this.handler = new Handler();
		this.randomGenerator = new Random();
	}

	/**
	 * Authorizes the user to grant access to basic permissions with Facebook
	 * @param activity activity that is scheduled to start the Facebook connection process
	 * @param authenticationListener listener that gets informed of the status of this operation
	 * @param context context used to save the Facebook session
	 */
	public void authorizeFacebook(Activity activity, final FacebookListenerAuthentication authenticationListener, final Context context) {
		// Error code 1 means no connection. Code 2 means the dialog or the request failed.
		if (isInternetConnectionAvailable()) {
			// An already valid session reports success immediately and synchronously, without
			// opening the dialog.
			if (this.facebook.isSessionValid())
			{
				authenticationListener.facebookAuthenticationSucceeded();
			} else {
				this.facebook.authorize(activity, Constants.PERMISSIONS, new DialogListener() {
					
					public void onComplete(Bundle values) {
						// The session is saved before the listener is told, so a FacebookManager
						// built afterwards restores it.
						FacebookSessionStore.save(FacebookManager.this.facebook, context);
						authenticationListener.facebookAuthenticationSucceeded();
					}
					
					public void onFacebookError(FacebookError e) {
						authenticationListener.facebookAuthenticationFailed(2);
					}
					
					public void onError(DialogError e) {
						authenticationListener.facebookAuthenticationFailed(2);
					}
					
					public void onCancel() {
						authenticationListener.facebookAuthenticationCanceled();
					}
				});
			}
		} else {
			authenticationListener.facebookAuthenticationFailed(1);
		}
	}
	
	/**
	 * Method called to inform the FacebookManager that the screen that called the authorization has finished.
	 * @param requestCode request code of the finished screen
	 * @param resultCode result code of the finished screen
	 * @param data object to be used by Facebook to forward the response
	 */
	public void authorizeScreenDismissed(int requestCode, int resultCode, Intent data) {
		// The authorize DialogListener is completed through this callback when authorization runs
		// in another activity. The activity's onActivityResult must forward its arguments here.
		this.facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	/**
	 * Logs the user out of Facebook
	 * @param authenticationListener listener that gets informed of the status of this operation
	 * @param context context used for logging out and clearing the stored session
	 */
	public void logoutFacebook(final FacebookListenerAuthentication authenticationListener,final Context context) {
		if (isInternetConnectionAvailable()) {
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(this.facebook);
			asyncRunner.logout(context, new RequestListener() {
				
				public void onMalformedURLException(MalformedURLException e, Object state) {
					authenticationListener.facebookLogoutFailed(2);
				}
				
				public void onIOException(IOException e, Object state) {
					authenticationListener.facebookLogoutFailed(2);
				}
				
				public void onFileNotFoundException(FileNotFoundException e, Object state) {
					authenticationListener.facebookLogoutFailed(2);
				}
			
				public void onFacebookError(FacebookError e, Object state) {
					authenticationListener.facebookLogoutFailed(2);
				}
				
				public void onComplete(String response, Object state) {
					// The stored session is cleared before the listener is informed, so a new
					// manager cannot restore the logged-out session.
					FacebookSessionStore.clear(context);
					// The listener is informed on the main thread (UI) and not in this separate thread
					FacebookManager.this.handler.post(new Runnable() {
						
						public void run() {
							authenticationListener.facebookLogoutSucceeded();
						}
					});
				}
			});
		} else {
			authenticationListener.facebookLogoutFailed(1);
		}
	}
	
	/**
	 * Loads the complete friend list of the current logged in user
	 * @param requestListener listener that gets informed of the status of this operation
	 */
	public void loadFriendList (final FacebookListenerRequest requestListener) {
		if (isInternetConnectionAvailable()) {
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(this.facebook);
			asyncRunner.request("me/friends", new RequestListener() {
				
				public void onMalformedURLException(MalformedURLException e,
						Object state) {
					requestListener.facebookFriendListDownloadFailed(2);
				}
				
				public void onIOException(IOException e, Object state) {
					requestListener.facebookFriendListDownloadFailed(2);
				}
				
				public void onFileNotFoundException(FileNotFoundException e,
						Object state) {
					requestListener.facebookFriendListDownloadFailed(2);
				}
				
				public void onFacebookError(FacebookError e, Object state) {
					requestListener.facebookFriendListDownloadFailed(2);
				}
				
				public void onComplete(String response, Object state) {
					// Parsing happens on the runner's thread. A null list from the parser is
					// reported as failure code 2 on the UI thread.
					final ArrayList<Friend> friends = JsonParser.getFriendListFromJsonString(response);
					
					// The listener is informed on the main thread (UI) and not in this separate thread
					FacebookManager.this.handler.post(new Runnable() {
						
						public void run() {
							// If the friends array is null, we are having en error
							if (friends != null)
								requestListener.facebookFriendListDownloadSucceeded(friends);
							else
								requestListener.facebookFriendListDownloadFailed(2);
						}
					});
				}
			});
		} else {
			requestListener.facebookFriendListDownloadFailed(1);
		}
	}
	
	/**
	 * Loads a list of friends who are tagged and need to be displayed on the home activity screen
	 * @param allFriends array with complete friends
	 * @param significantOther significant other of the current logged in user
	 * @param requestListener listener that gets informed of the status of this operation
	 */
	public void loadHomeActivityFriendsFromList(final ArrayList<Friend> allFriends, final Friend significantOther, final FacebookListenerRequest requestListener) {
		if (isInternetConnectionAvailable()) {
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(this.facebook);
			Bundle params = new Bundle();
	        // Only photo tags are requested, since they are all the parser uses from each photo.
	        params.putString("fields", "tags");
			
			asyncRunner.request("me/photos", params, new RequestListener() {
				
				public void onMalformedURLException(MalformedURLException e,
						Object state) {
					requestListener.facebookHomeScreenFriendsDownloadFailed(2);
				}
				
				public void onIOException(IOException e, Object state) {
					requestListener.facebookHomeScreenFriendsDownloadFailed(2);
				}
				
				public void onFileNotFoundException(FileNotFoundException e,
						Object state) {
					requestListener.facebookHomeScreenFriendsDownloadFailed(2);
				}
				
				public void onFacebookError(FacebookError e, Object state) {
					requestListener.facebookHomeScreenFriendsDownloadFailed(2);
				}
				public void onComplete(String response, Object state) {
					// The parser matches the photo tags against allFriends and is given
					// significantOther, so both must be loaded first.
					final ArrayList<Friend> friends = JsonParser.getHomeActivityFriendsFromJsonString(response, allFriends, significantOther);
					
					// The listener is informed on the main thread (UI) and not in this separate thread
					FacebookManager.this.handler.post(new Runnable() {
						
						public void run() {
							// If the friends array is null, we are having en error
							if (friends != null)
								requestListener.facebookHomeScreenFriendsDownloadSucceeded(friends);
							else
								requestListener.facebookHomeScreenFriendsDownloadFailed(2);
						}
					});
				}
				
			});
		} else {
			requestListener.facebookHomeScreenFriendsDownloadFailed(1);
		}
	}
	
	/**
	 * Loads the significant other of the current logged in user
	 * @param requestListener listener that gets informed of the status of this operation
	 */
	public void loadSignificantOther(final FacebookListenerRequest requestListener) {
		if (isInternetConnectionAvailable()) {
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(this.facebook);
			
			Bundle bundle = new Bundle();
			// Only the significant_other field is fetched for this lookup.
			bundle.putString("fields", "significant_other");
			asyncRunner.request("me", bundle, new RequestListener() {
				
				public void onMalformedURLException(MalformedURLException e,
						Object state) {
					requestListener.facebookSignificantOtherDownloadFailed(2);
				}
				
				public void onIOException(IOException e, Object state) {
					requestListener.facebookSignificantOtherDownloadFailed(2);
				}
				
				public void onFileNotFoundException(FileNotFoundException e,
						Object state) {
					requestListener.facebookSignificantOtherDownloadFailed(2);
				}
				
				public void onFacebookError(FacebookError e, Object state) {
					requestListener.facebookSignificantOtherDownloadFailed(2);
				}
				
				public void onComplete(String response, Object state) {
					// The parsed friend is passed on as success even when it is null, so the
					// listener must handle a missing significant other.
					final Friend friend = JsonParser.getSignificantOtherFromJsonString(response);
					
					// The listener is informed on the main thread (UI) and not in this separate thread
					FacebookManager.this.handler.post(new Runnable() {
						
						public void run() {
							requestListener.facebookSignificantOtherDownloadSucceeded(friend);
						}
					});
				}
			});
		} else {
			requestListener.facebookSignificantOtherDownloadFailed(1);
		}
	}
	
	/**
	 * Loads a user object
	 * @param requestListener listener that gets informed of the status of this operation
	 */
	public void loadUser(final FacebookListenerRequest requestListener) {
		if (isInternetConnectionAvailable()) {
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(this.facebook);
			// Without a fields parameter, the default fields of the profile are returned.
			asyncRunner.request("me", new RequestListener() {
				
				public void onMalformedURLException(MalformedURLException e,
						Object state) {
					requestListener.facebookUserDownloadFailed(2);
				}
				
				public void onIOException(IOException e, Object state) {
					requestListener.facebookUserDownloadFailed(2);
				}
				
				public void onFileNotFoundException(FileNotFoundException e,
						Object state) {
					requestListener.facebookUserDownloadFailed(2);
				}
				
				public void onFacebookError(FacebookError e, Object state) {
					requestListener.facebookUserDownloadFailed(2);
				}
				
				public void onComplete(String response, Object state) {
					final User user = JsonParser.getUserFromJsonString(response);
					
					FacebookManager.this.handler.post(new Runnable() {
					
						public void run() {
							// If the user returned is null, we are having an error
							if (user != null)
								requestListener.facebookUserDownloadSucceeded(user);
							else
								requestListener.facebookUserDownloadFailed(2);
						}
					});
				}
			});
		} else {
			requestListener.facebookUserDownloadFailed(1);
    	 }
	}
	
	/**
	 * Posts a text on the logged in user's wall
	 * @param postMessage message to post
	 * @param postListener listener that gets informed of the status of this operation
	 */
	public void postMessageOnWall(String postMessage, final FacebookListenerPost postListener) {
		if (isInternetConnectionAvailable()) {
			Bundle parameters = new Bundle();
			parameters.putString("message", postMessage);
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(this.facebook);
			
			// The trailing null is the state object passed back to each listener method, and none
			// of them uses it.
			asyncRunner.request("me/feed", parameters, "POST", new RequestListener() {
				
				public void onMalformedURLException(MalformedURLException e,
						Object state) {
					postListener.facebookPostFailed(2);
				}
				
				public void onIOException(IOException e, Object state) {
					postListener.facebookPostFailed(2);
				}
				
				public void onFileNotFoundException(FileNotFoundException e,
						Object state) {
					postListener.facebookPostFailed(2);
					
				}
				
				public void onFacebookError(FacebookError e, Object state) {
					postListener.facebookPostFailed(2);
				}
				
				public void onComplete(String response, Object state) {
					// An empty response or the literal "false" counts as failure. This listener is
					// called on the runner's thread, not through the handler.
					if (response != null && !response.equals("") && !response.equals("false"))
						postListener.facebookPostSucceeded();
					else
						postListener.facebookPostFailed(2);
				}
			}, null);
		} else {
			postListener.facebookPostFailed(1);
		}
	}
	
	/**
	 * Invites friends to use the app
	 * @param inviteListener listener that gets informed of the status of this operation
	 * @param context context used to show the invite dialog
	 */
	public void inviteFriends(final FacebookListenerInviteFriends inviteListener, Context context) {
		if (isInternetConnectionAvailable()) {
			Bundle parameters = new Bundle();
			// Every invite dialog opens with this fixed message.
			parameters.putString("message", "Come check out my app.");
			
			this.facebook.dialog(context, "apprequests", parameters, new DialogListener() {

				public void onFacebookError(FacebookError e) {
					inviteListener.facebookInviteFailed(2);
				}
				
				public void onError(DialogError e) {
					inviteListener.facebookInviteFailed(2);
				}
				
				public void onComplete(Bundle values) {
					Set<String> keys = values.keySet();
					// Only the first request id is checked. A dialog closed without sending a
					// request, and a cancel, inform the listener of nothing.
					if (keys.contains("request_ids[0]"))// A request id means that a message was actually sent
						inviteListener.facebookInviteSucceeded(null);
				}

				public void onCancel() {
				} 
			});
		}else {
			inviteListener.facebookInviteFailed(1);
		}
	}
	
	/**
	 * Loads a questions for a U vs. F type
	 * @param questionType type of question that is requested
	 * @param friends array with the user's friends
	 * @param requestListener listener that gets informed of the status of this operation
	 */
	public void loadQuestionForTypeFriendId(final int questionType, final ArrayList<Friend> friends, final FacebookListenerQuestionRequest requestListener) {
		if (isInternetConnectionAvailable()) {
			Bundle parameters = new Bundle();
			// The fields list limits the response to the profile facts the question parser reads.
			parameters.putString("fields", "hometown, location, education, " +
											"interests, name, birthday, " +
											"activities, movies, music, " +
											"significant_other, work, " +
											"television, political, checkins, quotes, books");
			
			// friends must not be empty, since the picked index is read from it.
			int index = GeneraUtils.generateRandomNumberWithinRange(0, friends.size() - 1, this.randomGenerator);
			final Friend friend = friends.get(index);
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(this.facebook);
			asyncRunner.request(friend.getId(), parameters,new RequestListener() {
				
				public void onMalformedURLException(MalformedURLException e,Object state) {
					requestListener.facebookQuestionDownloadFailed(2);
				}
				
				public void onIOException(IOException e, Object state) {
					// An IOException here reports code 1, the same code used for no connection.
					requestListener.facebookQuestionDownloadFailed(1);
				}
				
				public void onFileNotFoundException(FileNotFoundException e,Object state) {
					requestListener.facebookQuestionDownloadFailed(2);
				}
				
				public void onFacebookError(FacebookError e, Object state) {
					requestListener.facebookQuestionDownloadFailed(2);
				}
				
				public void onComplete(String response, Object state) {
					// The parser result is passed on as success even if it is null.
					final Object question = JsonParser.getQuestionForListOfFriendsFromJsonStringAndType(friend, friends, response, questionType);
					
					// The listener is informed on the main thread (UI) and not in this separate thread
					FacebookManager.this.handler.post(new Runnable() {
						
						public void run() {
							requestListener.facebookQuestionDownloadSucceeded(question);
						}
					});
				}
			});
		} else {
			requestListener.facebookQuestionDownloadFailed(1);
		}
	}
	
	/**
	 * Loads a life saver question for a mutual question
	 * @param friends array with the user's friends
	 * @param requestListener listener that gets informed of the status of this operation
	 */
	public void loadLifeSaverMutualQuestion(final ArrayList<Friend> friends, final FacebookListenerQuestionRequest requestListener) {
		if (isInternetConnectionAvailable()) {
			Random rand = new Random();
			
			// nextInt throws IllegalArgumentException for an empty list, so friends must hold at
			// least one entry.
			final Friend friend = friends.get(rand.nextInt(friends.size()));
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(this.facebook);
			asyncRunner.request("me/mutualfriends/" + friend.getId(),new RequestListener() {
				
				
				public void onMalformedURLException(MalformedURLException e,Object state) {
					requestListener.facebookQuestionDownloadFailed(2);
				}
				
				public void onIOException(IOException e, Object state) {
					requestListener.facebookQuestionDownloadFailed(2);
				}
				
				public void onFileNotFoundException(FileNotFoundException e,Object state) {
					requestListener.facebookQuestionDownloadFailed(2);
				}
				
				public void onFacebookError(FacebookError e, Object state) {
					requestListener.facebookQuestionDownloadFailed(2);
				}
				
				public void onComplete(String response, Object state) {
					// Either flag set to false suppresses the success callback.
					boolean validFriendListRequest = true;
					boolean validFriendDetailedObjectRequest = true;
					
					Bundle parameters = new Bundle();
					parameters.putString("fields", "hometown, location, education, " +
							"interests, name, birthday, " +
							"activities, movies, music, " +
							"significant_other, work, " +
							"television, political, checkins, quotes, books");
					
					String quickFactsJsonString = "";
					try {
						// This is a blocking call. It runs on the runner's background thread
						// because onComplete is already off the UI thread.
						quickFactsJsonString = FacebookManager.this.facebook.request(friend.getId(), parameters);
					} catch (MalformedURLException e) {
						requestListener.facebookQuestionDownloadFailed(2);
						validFriendListRequest = false;
						e.printStackTrace();
					} catch (IOException e) {
						requestListener.facebookQuestionDownloadFailed(2);
						validFriendDetailedObjectRequest = false;
						e.printStackTrace();
					}
					final Object question = JsonParser.getLifeSaverMutualFromJsonString(response, friends, friend, quickFactsJsonString);
					
					// If either exception above was caught, failure was already reported, so
					// success is not posted. The parser still ran, with an empty quick-facts
					// string.
					if (validFriendListRequest && validFriendDetailedObjectRequest) {
						// The listener is informed on the main thread (UI) and not in this separate thread
						FacebookManager.this.handler.post(new Runnable() {
							public void run() {
								requestListener.facebookQuestionDownloadSucceeded(question);
							}
						});
					}
				}
			});
		} else {
			requestListener.facebookQuestionDownloadFailed(1);
		}
	}
	
	/**
	 * Loads a life saver question for a wallposts question
	 * @param userId id of the logged in user
	 * @param friends array with the user's friends
	 * @param requestListener listener that gets informed of the status of this operation
	 */
	public void loadLifeSaverWallpostsQuestion(final String userId, final ArrayList<Friend> friends, final FacebookListenerQuestionRequest requestListener) {
		if (isInternetConnectionAvailable()) {
			Bundle params = new Bundle();
	        params.putString("fields", "id,name,from,message");
	        // The large limit asks for the whole feed in one page, up to 1000000 posts, so the
	        // parser sees every wall post.
	        params.putString("limit", "1000000");
	        
	        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(this.facebook);
	        asyncRunner.request("me/feed/", params, new RequestListener() {
				
	            public void onMalformedURLException(MalformedURLException e,Object state) {
					requestListener.facebookQuestionDownloadFailed(2);
				}
				
				public void onIOException(IOException e, Object state) {
					requestListener.facebookQuestionDownloadFailed(2);
				}
				
				public void onFileNotFoundException(FileNotFoundException e,Object state) {
					requestListener.facebookQuestionDownloadFailed(2);
				}
				
				public void onFacebookError(FacebookError e, Object state) {
					requestListener.facebookQuestionDownloadFailed(2);
				}
				
				public void onComplete(String response, Object state) {
					// The question is parsed before the quick-fact request because the quick fact
					// needs the friend id stored in the question.
					final Object question = JsonParser.getLifeSaverWallpostsFromJsonString(response, userId);
					
					Bundle parameters = new Bundle();
					parameters.putString("fields", "hometown, location, education, " +
							"interests, name, birthday, " +
							"activities, movies, music, " +
							"significant_other, work, " +
							"television, political, checkins, quotes, books");
					
					try {
						// The cast expects the parser to return a QuestionLifeSaverWallposts. Any
						// exception in this block reports code 2, for example a null or different
						// question, or a friend missing from friends (indexOf gives -1).
						String quickFactsJsonString = FacebookManager.this.facebook.request(((QuestionLifeSaverWallposts)question).getFriendId(), parameters);
						Friend friendToFind = new Friend();
						// The lookup relies on Friend.equals matching a Friend that has only its
						// id set.
						friendToFind.setId((((QuestionLifeSaverWallposts)question).getFriendId()));
						String name = friends.get(friends.indexOf(friendToFind)).getName();
						((QuestionLifeSaverWallposts)question).setQuickFact(JsonParser.getQuickFact(name, quickFactsJsonString));
						// An empty quick fact is stored as null, so consumers only need to test
						// for null.
						if (((QuestionLifeSaverWallposts)question).getQuickFact().equals("")) {
							((QuestionLifeSaverWallposts)question).setQuickFact(null);
						}
						
						// The listener is informed on the main thread (UI) and not in this separate thread
						FacebookManager.this.handler.post(new Runnable() {
							public void run() {
								requestListener.facebookQuestionDownloadSucceeded(question);
							}
						});
					} catch (Exception e) {
						requestListener.facebookQuestionDownloadFailed(2);
						e.printStackTrace();
					}
				}
	        });
		} else {
			requestListener.facebookQuestionDownloadFailed(1);
		}
	}
	
	/**
	 * Loads a life saver question for the old to young question
	 * @param friends array with the user's friends
	 * @param isOldToYoung flag saying if this is a from older to younger question or vice versa
	 * @param requestListener listener that gets informed of the status of this operation
	 */
	public void loadLifeSaverOldToYoungQuestion(final ArrayList<Friend> friends, final boolean isOldToYoung, final FacebookListenerQuestionRequest requestListener) {
		if (isInternetConnectionAvailable()) {
			// tempList collects friends whose birthdays have arrived. Four are needed to build the
			// question.
			final ArrayList<Friend> tempList = new ArrayList<Friend>();
			
			// Various variable initialization
			int[] friendIndexes = GeneraUtils.getRandomOrderNumbersWithUpperLimitAndTotalSizeOf(0, friends.size() - 1, 4, null, friends);
			
			//make the listener that will be called whenever we finished downloading the birthday for the friends object
			this.bdayListener = new FacebookListenerForBirthdayDownload() {
				
				public void facebookBirthdayDownloadSucceeded(Friend friend) {
					// If the temp list currently has 3 elements, then we had all the needed data; so the question can be built
					if (tempList.size() == 3) {
						tempList.add(friend);
						
						// get and store the quick fact for a randomly selected friend
						Bundle parameters = new Bundle();
						parameters.putString("fields", "hometown, location, education, " +
								"interests, name, birthday, " +
								"activities, movies, music, " +
								"significant_other, work, " +
								"television, political, checkins, quotes, books");
						
						// A fresh time-seeded Random picks which of the four friends supplies the
						// quick fact.
						Random rand = new Random(System.currentTimeMillis());
						Friend tempFriend = tempList.get(rand.nextInt(tempList.size()));
						// Birthday listeners are told on the UI thread, so the blocking quick-fact
						// request runs on a thread of its own; success is posted back to the UI thread.
						new Thread(new Runnable() {
							public void run() {
								try {
									String quickFactsJsonString = FacebookManager.this.facebook.request(tempFriend.getId(), parameters);
									QuestionLifeSaverOldToYoung question = new QuestionLifeSaverOldToYoung(tempList, isOldToYoung);
									question.setQuickFact(JsonParser.getQuickFact(tempFriend.getName(), quickFactsJsonString));
									// An empty quick fact becomes null, so the question either has a fact
									// or none.
									if (question.getQuickFact().equals("")) {
										question.setQuickFact(null);
									}
									
									FacebookManager.this.handler.post(new Runnable() {
										public void run() {
											requestListener.facebookQuestionDownloadSucceeded(question);
										}
									});
								} catch (Exception e) {
									requestListener.facebookQuestionDownloadFailed(2);
									e.printStackTrace();
								}
							}
						}).start();
					} else 
						tempList.add(friend);
				}
				
				public void facebookBirthdayDownloadFailed(int errorCode) {
					// the only special error we are waiting for in this case is error code 4 caused by not having birthday details for a friend
					if (errorCode == 4) {
						// Error code 4 means the friend has no birthday, so another friend is
						// drawn in their place. The draw skips every index in friendIndexes, so it
						// can only finish when friends has at least 5 entries.
						int newIndex = -1;
						boolean isOK = false;
						while(!isOK) {
							newIndex = GeneraUtils.generateRandomNumberWithinRange(0, friends.size() - 1, FacebookManager.this.randomGenerator);
							isOK = true;
							int index = 0;
							while(index < friendIndexes.length) {
								if (friendIndexes[index] == newIndex) {
									isOK = false;
									break;
								}
								
								index ++;
							}
						}
						
						downloadBirthdayForFriend(friends.get(newIndex), FacebookManager.this.bdayListener);
					} else
						requestListener.facebookQuestionDownloadFailed(errorCode);
				}
			};
			
			// get the birthday details for each of the 4 people taking part in this quiz
			for (int index = 0; index < 4; index ++ )
				downloadBirthdayForFriend(friends.get(friendIndexes[index]), FacebookManager.this.bdayListener);
		} else
			requestListener.facebookQuestionDownloadFailed(1);
	}
	
	/**
	 * Loads a coin up question for the birthday question type
	 * @param friends array with user's friends
	 * @param requestListener listener that gets informed of the status of this operation
	 */
	public void loadCoinUpBirthdayQuestion(final ArrayList<Friend> friends, final FacebookListenerQuestionRequest requestListener) {
		if (isInternetConnectionAvailable()) {
			// rand is captured by the listener below and reused for retries.
			Random rand = new Random(System.currentTimeMillis());
			final Friend friend = friends.get(rand.nextInt(friends.size()));
			
			downloadBirthdayForFriend(friend, new FacebookListenerForBirthdayDownload() {
				// This parameter shadows the outer friend. It is the parsed copy that carries the
				// birthday.
				public void facebookBirthdayDownloadSucceeded(Friend friend) {
					final QuestionCoinUpBirthday question = new QuestionCoinUpBirthday(friend);
					// get and store the quick fact for the selected friend
					Bundle parameters = new Bundle();
					parameters.putString("fields", "hometown, location, education, " +
							"interests, name, birthday, " +
							"activities, movies, music, " +
							"significant_other, work, " +
							"television, political, checkins, quotes, books");
					
					// Birthday listeners are told on the UI thread, so the blocking quick-fact request
					// runs on a thread of its own; success is posted back to the UI thread.
					new Thread(new Runnable() {
						public void run() {
							try {
								String quickFactsJsonString = FacebookManager.this.facebook.request(friend.getId(), parameters);
								question.setQuickFact(JsonParser.getQuickFact(friend.getName(), quickFactsJsonString));
								// An empty quick fact becomes null before the question is handed over.
								if (question.getQuickFact().equals("")) {
									question.setQuickFact(null);
								}
								
								FacebookManager.this.handler.post(new Runnable() {
									public void run() {
										requestListener.facebookQuestionDownloadSucceeded(question);
									}
								});
							} catch (Exception e) {
								requestListener.facebookQuestionDownloadFailed(2);
								e.printStackTrace();
							}
						}
					}).start();
					
				}
				
				public void facebookBirthdayDownloadFailed(int errorCode) {
					// the only special error we are waiting for in this case is error code 4 caused by not having birthday details for a friend
					if (errorCode == 4) {
						// Retries keep drawing at random and may pick the same friend again. They
						// continue for as long as the drawn friends lack a birthday.
						Friend friend = friends.get(rand.nextInt(friends.size()));
						downloadBirthdayForFriend(friend, this);
					} else
						requestListener.facebookQuestionDownloadFailed(errorCode);
				}
			});
		} else
			requestListener.facebookQuestionDownloadFailed(1);
	}
	
	/**
	 * Loads a coin up question for the siblings question type
	 * @param friends array with user's friends
	 * @param requestListener listener that gets informed of the status of this operation
	 */
	public void loadCoinUpSiblingsQuestion(final ArrayList<Friend> friends, final FacebookListenerQuestionRequest requestListener) {
		if (isInternetConnectionAvailable()) {
			final ArrayList<Friend> tempList = new ArrayList<Friend>();
			
			// Various variable initialization
			int[] friendIndexes = GeneraUtils.getRandomOrderNumbersWithUpperLimitAndTotalSizeOf(0, friends.size() - 1, 3, null, friends);
			
			// get the birthday details for each of the 3 people taking part in this quiz
			for (int index = 0; index < 3; index ++) {
				// All three downloads share tempList but each has its own listener.
				downloadBirthdayForFriend(friends.get(friendIndexes[index]), new FacebookListenerForBirthdayDownload() {
					
					public void facebookBirthdayDownloadSucceeded(Friend friend) {
						// If the temp list currently has 2 elements, then we had all the needed data; so the question can be built
						if (tempList.size() == 2) {
							tempList.add(friend);
							
							// get and store the quick fact for a randomly selected friend
							Bundle parameters = new Bundle();
							parameters.putString("fields", "hometown, location, education, " +
									"interests, name, birthday, " +
									"activities, movies, music, " +
									"significant_other, work, " +
									"television, political, checkins, quotes, books");
							
							// One of the three friends is chosen at random for the quick fact.
							Random rand = new Random(System.currentTimeMillis());
							Friend tempFriend = tempList.get(rand.nextInt(tempList.size()));
							// Birthday listeners are told on the UI thread, so the blocking quick-fact
							// request runs on a thread of its own; success is posted back to the UI thread.
							new Thread(new Runnable() {
								public void run() {
									try {
										String quickFactsJsonString = FacebookManager.this.facebook.request(tempFriend.getId(), parameters);
										QuestionCoinUpSiblings question = new QuestionCoinUpSiblings(tempList);
										question.setQuickFact(JsonParser.getQuickFact(tempFriend.getName(), quickFactsJsonString));
										if (question.getQuickFact().equals("")) {
											question.setQuickFact(null);
										}
										
										FacebookManager.this.handler.post(new Runnable() {
											public void run() {
												requestListener.facebookQuestionDownloadSucceeded(question);
											}
										});
									} catch (Exception e) {
										requestListener.facebookQuestionDownloadFailed(2);
										e.printStackTrace();
									}
								}
							}).start();
						} else
							tempList.add(friend);
					}
					
					public void facebookBirthdayDownloadFailed(int errorCode) {
						// the only special error we are waiting for in this case is error code 4 caused by not having birthday details for a friend
						if (errorCode == 4) {
							// Same replacement rule as in the old-to-young question. A free index
							// exists only when friends has at least 4 entries, and the replacement
							// reuses this listener so it shares tempList.
							int newIndex = -1;
							boolean isOK = false;
							while(!isOK) {
								newIndex = GeneraUtils.generateRandomNumberWithinRange(0, friends.size() - 1, FacebookManager.this.randomGenerator);
								isOK = true;
								for (int index = 0; index < friendIndexes.length; index++) {
									if (friendIndexes[index] == newIndex) {
										isOK = false;
										break;
									}
								}
							}
							downloadBirthdayForFriend(friends.get(newIndex), this);
						} else
							requestListener.facebookQuestionDownloadFailed(errorCode);
					}
				});
			}
		} else
			requestListener.facebookQuestionDownloadFailed(1);
	}
	
	/**
	 * Loads birthday details for a specified friend
	 * @param friend friend for which to load the birthday
	 * @param requestListener listener that gets informed of the status of this operation
	 */
	public void downloadBirthdayForFriend(final Friend friend, final FacebookListenerForBirthdayDownload requestListener) {
		if (isInternetConnectionAvailable()) {
			Bundle params = new Bundle();
			params.putString("fields", "birthday");
			
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(this.facebook);			
			asyncRunner.request(friend.getId(), params, new RequestListener() {
				
				public void onMalformedURLException(MalformedURLException e,
						Object state) {
					requestListener.facebookBirthdayDownloadFailed(2);
				}
				
				public void onIOException(IOException e, Object state) {
					requestListener.facebookBirthdayDownloadFailed(2);
				}
				
				public void onFileNotFoundException(FileNotFoundException e,
						Object state) {
					requestListener.facebookBirthdayDownloadFailed(2);
				}
				
				public void onFacebookError(FacebookError e, Object state) {
					requestListener.facebookBirthdayDownloadFailed(2);
				}
				
				// The parser result is dereferenced without a null check. A friend whose birthday
				// comes back null is reported as error code 4, which callers use to pick a
				// replacement friend.
				public void onComplete(String response, Object state) {
					final Friend parsedFriend = JsonParser.getBirthdayFromJsonString(response, friend);
					if (parsedFriend.getBirthday() == null) {
						// Both outcomes are posted to the handler, so birthday listeners run on
						// the thread that created this manager.
						FacebookManager.this.handler.post(new Runnable() {
							
							public void run() {
								requestListener.facebookBirthdayDownloadFailed(4);
							}
						});
					} else {
						// The listener is informed on the main thread (UI) and not in this separate thread
						FacebookManager.this.handler.post(new Runnable() {
							
							public void run() {
								requestListener.facebookBirthdayDownloadSucceeded(parsedFriend);
							}
						});
					}
				}
				
			});
		} else
			requestListener.facebookBirthdayDownloadFailed(1);
	}
	
	/**
	 * Loads a friend's profile picture
	 * @param friendId id of the friend for which to load the profile picture
	 * @param preferenceStorageType type of image, mutual friends or life saver, appended to the name of the saved file
	 * @param requestListener listener that gets informed of the status of this operation
	 * @param context context used to locate the app's files directory
	 */
	public void downloadProfilePictureForFriend(final String friendId, final String preferenceStorageType, final FacebookListenerForImageDownloading requestListener, final Context context) {
		if (isInternetConnectionAvailable()) {
			Bundle parameters = new Bundle();
			// "large" requests the large profile image size.
			parameters.putString("type", "large");
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(this.facebook);
			asyncRunner.request(friendId + "/picture", parameters, new RequestListener() {
				 
				public void onMalformedURLException(MalformedURLException e, Object state) {
					e.printStackTrace();
					requestListener.facebookImageDownloadFailed(2);
				}
			
				public void onIOException(IOException e, Object state) {
					// This counter is shared across every download made by this manager. Each
					// IOException re-issues the whole request, and the tenth counted failure
					// reports code 2 and resets it, as downloadFileAtUrlToPath does.
					FacebookManager.this.failCount ++;
					if (FacebookManager.this.failCount >= 10) {
						FacebookManager.this.failCount = 0;
						e.printStackTrace();
						requestListener.facebookImageDownloadFailed(2);
					}
					else
						downloadProfilePictureForFriend(friendId, preferenceStorageType, requestListener, context);
				}
			
				public void onFileNotFoundException(FileNotFoundException e,Object state) {
					e.printStackTrace();
					requestListener.facebookImageDownloadFailed(2);
				}
			
				public void onFacebookError(FacebookError e, Object state) {
					e.printStackTrace();
					requestListener.facebookImageDownloadFailed(2);
				}
			
				public void onComplete(final String response, Object state) {
					boolean isThereStorageAvailable = true;
					String homeDir = context.getFilesDir() + "/pictures";
					// If the directory is missing and cannot be made, the download is reported as
					// code 3. The downloads run on their own threads, so another one may have
					// made it meanwhile.
					if (FacebookManager.this.directoryExistsAtPath(homeDir) == false) {
						isThereStorageAvailable = new File(homeDir).mkdirs() || new File(homeDir).isDirectory();
					}
					if (isThereStorageAvailable) {
						// For example, friendId "123" with type "mutual" gives <files
						// dir>/pictures/123mutual.png. A later download for the same pair
						// overwrites the file.
						final String path = homeDir +"/"+ friendId + preferenceStorageType +".png";
						// The response string is used directly as the image URL.
						final String downloadCode = downloadFileAtUrlToPath(response, path);
						FacebookManager.this.handler.post(new Runnable() {
							
							public void run() {
								// Only the exact string "OK" from downloadFileAtUrlToPath counts
								// as success. Anything else is reported as code 3.
								if (downloadCode.equals("OK")) 
									requestListener.facebookImageDownloadSucceeded(path);
								else
									requestListener.facebookImageDownloadFailed(3);
							}
						});
					} else {
						FacebookManager.this.handler.post(new Runnable() {
							
							public void run() {
								requestListener.facebookImageDownloadFailed(3);
							}
						});
					}
				}
			});
		}
		else
			requestListener.facebookImageDownloadFailed(1);
	}
	
	/**
	 * Reports the status of the current Internet connection; the connection is always reported as available
	 * @return the status of the Internet connection
	 */
	public boolean isInternetConnectionAvailable() {
		return true;
	}
	
	/**
	 * Verifies if a directory exists at a certain path
	 * @param filePath path to the file that we are checking for
	 * @return true if directory exists, false otherwise
	 */
	public boolean directoryExistsAtPath(String filePath) {
		// exists() is also true for a regular file at this path. In that case mkdirs is skipped.
		File file = new File(filePath);
		return file.exists();
	}
	
	/**
	 * Downloads and stores a file at a specified local path
	 * @param url url of the file that we are trying to download
	 * @param pathToFile local path used to save the downloaded file
	 * @return OK if file saving succeeded, ERROR otherwise
	 */
	public String downloadFileAtUrlToPath (String url, String pathToFile) {
		String ret;
		
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 15000;
			// Each attempt waits at most 15000 ms (15 s) to connect and 15 s between received
			// data. Each retry gets its own limits.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 15000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpConnectionParams.setTcpNoDelay(httpParameters, true);
			
			// A new client is built for every attempt, so each retry starts a fresh connection.
			HttpClient client = new DefaultHttpClient(httpParameters);
			
			HttpGet get = new HttpGet(url);
			HttpResponse httpResponse = client.execute(get);
			Bitmap bitmap = null;
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			    HttpEntity entity = httpResponse.getEntity();
			    if (entity != null) {
			    	// Opening the stream creates or truncates the file before the body is read.
			    	File file = new File(pathToFile);
			    	FileOutputStream outputStream = new FileOutputStream(file);
			    	try {
			    		// The whole body is held in memory, decoded, and then re-encoded as PNG.
			    		byte[] bytes = EntityUtils.toByteArray(entity);
			    		bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			    		// The quality value 90 has no effect for PNG, because PNG is lossless.
			    		bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
			    	} finally {
			    		outputStream.close();
			    	}
			    }
			}
			
		    // Recycling frees the bitmap's pixel memory once the file has been written.
		    bitmap.recycle();
		    ret = "OK";
		} catch (Exception e) {
			// failCount is shared with the picture retries in downloadProfilePictureForFriend. It
			// is reset when it reaches 10. Starting from 0, nine recursive retries happen and the
			// tenth failure returns "ERROR". Any earlier failures leave fewer attempts.
			this.failCount ++;
			if (this.failCount >= 10) {
				this.failCount = 0;
				ret = "ERROR";
			}
			else
				ret = downloadFileAtUrlToPath(url, pathToFile);
		}
		return ret;
	}
}
