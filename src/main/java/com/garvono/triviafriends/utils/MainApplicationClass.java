/*
 * Keeps process-wide game state in the Android Application object so every activity reads the same
 * values. That state covers the current user, the friend list and five ranked friends, lists for
 * life-saver and coin-up rounds, remaining hints, audio on/off, the shared MediaManager, and
 * one-shot flags for unlocks and shown achievements. onCreate starts ACRA crash reporting and
 * resets the flags and last-type markers before any activity runs. Nothing here is saved, so all
 * values start over when the process restarts. Setters store the given references, so a list its
 * caller changes later changes here too. logHeap is a static debug helper that prints memory
 * figures.
 */
package com.garvono.triviafriends.utils;

import android.app.Application;
import android.os.Debug;
import android.util.Log;

import com.garvono.triviafriends.model.Friend;
import com.garvono.triviafriends.model.User;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class MainApplicationClass extends Application {

	/**
	 * Held as Object, so callers must cast it back to whatever type they stored.
	 */
	private Object firstQuestion;
	private boolean isAudioOn;
	/**
	 * The five unlock flags are reset to false in onCreate and change only through their setters.
	 */
	private boolean barelyFriendsJustUnlocked;
	private boolean acquaintanceJustUnlocked;
	private boolean goodPalsJustUnlocked;
	private boolean closeFriendsJustUnlocked;
	private boolean bffJustUnlocked;

	/**
	 * Not set in onCreate, so it starts as the Java default false.
	 */
	private boolean newActivityStarted;

	/**
	 * Reset to false on each process start, so an achievement can be shown again after a restart.
	 */
	private boolean friend1AchievementShowed;
	private boolean friend2AchievementShowed;
	private boolean friend3AchievementShowed;
	private boolean friend4AchievementShowed;
	private boolean friend5AchievementShowed;

	/**
	 * Both start at -1 after onCreate; if passed to the GeneraUtils type lookups, -1 falls to
	 * their default activities.
	 */
	private int lastCoinUpType;
	private int lastLifeSaverType;

	/**
	 * Null until setMediaManager is called; nothing in this class creates it.
	 */
	private MediaManager mediaManager;

	/**
	 * The user and friend fields stay null until set, so code that runs after a process restart
	 * sees null.
	 */
	private User user;
	private ArrayList<Friend> friends;
	private Friend barelyFriend;
	private Friend acquaintance;
	private Friend goodPal;
	private Friend closeFriend;
	private Friend bff;

	/**
	 * Starts at 0, the Java default, because onCreate does not set it.
	 */
	private int remainingHintNumber;

	private ArrayList<Friend> friendsForLifeSaver;
	private ArrayList<Friend> friendsForCoinUp;

	@Override
	public void onCreate() {

		// Runs before the other startup steps, so crash reporting is already active while they
		// execute.
		ACRA.init(this);

		this.setAudioOn(true);
		this.barelyFriendsJustUnlocked = false;
		this.acquaintanceJustUnlocked = false;
		this.goodPalsJustUnlocked = false;
		this.closeFriendsJustUnlocked = false;
		this.bffJustUnlocked = false;

		this.setLastCoinUpType(-1);
		this.setLastLifeSaverType(-1);

		this.setFriend1AchievementShowed(false);
		this.setFriend2AchievementShowed(false);
		this.setFriend3AchievementShowed(false);
		this.setFriend4AchievementShowed(false);
		this.setFriend5AchievementShowed(false);

		super.onCreate();

	}

	/**
	 * Logs native heap and Java runtime memory in megabytes for the given class; 1048576 is 1024 ×
	 * 1024 bytes. The first log line uses an empty tag.
	 */
	public static void logHeap(Class clazz) {
		// Native figures are divided as doubles, so 3,670,016 bytes prints as 3.50.
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize())
				/ new Double(1048576);
		Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
		Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Log.d("",
				"debug. =================================" + clazz.getName());
		// The regex dots match any character; in practice the package prefix is stripped, so
		// com.garvono.triviafriends.activities.X logs as .activities.X.
		Log.d("APP",
				"debug.heap native: allocated " + df.format(allocated)
						+ "MB of " + df.format(available) + "MB ("
						+ df.format(free) + "MB free) in ["
						+ clazz.getName().replaceAll("com.garvono.triviafriends", "") + "]");

		// Runtime values are divided as longs before being wrapped, so they are whole megabytes:
		// 13,000,000 bytes gives 12 and prints as 12.00.
		Log.d("APP",
				"debug.memory: allocated: "
						+ df.format(new Double(Runtime.getRuntime()
								.totalMemory() / 1048576))
						+ "MB of "
						+ df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576))
						+ "MB ("
						+ df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576))
						+ "MB free)");
	}

	/**
	 * This pair and each later getter and setter read or replace one field with no checks or side
	 * effects.
	 */
	public boolean isFriend1AchievementShowed() {
		return friend1AchievementShowed;
	}

	public void setFriend1AchievementShowed(boolean friend1AchievementShowed) {
		this.friend1AchievementShowed = friend1AchievementShowed;
	}

	public boolean isFriend2AchievementShowed() {
		return friend2AchievementShowed;
	}

	public void setFriend2AchievementShowed(boolean friend2AchievementShowed) {
		this.friend2AchievementShowed = friend2AchievementShowed;
	}

	public boolean isFriend3AchievementShowed() {
		return friend3AchievementShowed;
	}

	public void setFriend3AchievementShowed(boolean friend3AchievementShowed) {
		this.friend3AchievementShowed = friend3AchievementShowed;
	}

	public boolean isFriend4AchievementShowed() {
		return friend4AchievementShowed;
	}

	public void setFriend4AchievementShowed(boolean friend4AchievementShowed) {
		this.friend4AchievementShowed = friend4AchievementShowed;
	}

	public boolean isFriend5AchievementShowed() {
		return friend5AchievementShowed;
	}

	public void setFriend5AchievementShowed(boolean friend5AchievementShowed) {
		this.friend5AchievementShowed = friend5AchievementShowed;
	}

	public Object getFirstQuestion() {
		return firstQuestion;
	}

	public void setFirstQuestion(Object firstQuestion) {
		this.firstQuestion = firstQuestion;
	}

	public boolean isAudioOn() {
		return isAudioOn;
	}

	public void setAudioOn(boolean isAudioOn) {
		this.isAudioOn = isAudioOn;
	}

	public User getCurrentUser() {
		return user;
	}

	public void setCurrentUser(User user) {
		this.user = user;
	}

	/**
	 * Returns the stored list itself, so changes through it affect every reader.
	 */
	public ArrayList<Friend> getFriends() {
		return friends;
	}

	public void setFriends(ArrayList<Friend> friends) {
		this.friends = friends;
	}

	public Friend getBarelyFriend() {
		return barelyFriend;
	}

	public void setBarelyFriend(Friend barelyFriend) {
		this.barelyFriend = barelyFriend;
	}

	public Friend getAcquaintance() {
		return acquaintance;
	}

	public void setAcquaintance(Friend acquaintance) {
		this.acquaintance = acquaintance;
	}

	public Friend getGoodPal() {
		return goodPal;
	}

	public void setGoodPal(Friend goodPal) {
		this.goodPal = goodPal;
	}

	public Friend getCloseFriend() {
		return closeFriend;
	}

	public void setCloseFriend(Friend closeFriend) {
		this.closeFriend = closeFriend;
	}

	public Friend getBff() {
		return bff;
	}

	public void setBff(Friend bff) {
		this.bff = bff;
	}

	public void setRemainingHintNumber(int remainingHintNumber) {
		this.remainingHintNumber = remainingHintNumber;
	}

	public int getRemainingHintNumber() {
		return remainingHintNumber;
	}

	public ArrayList<Friend> getFriendsForLifeSaver() {
		return friendsForLifeSaver;
	}

	public void setFriendsForLifeSaver(ArrayList<Friend> friendsForLifeSaver) {
		this.friendsForLifeSaver = friendsForLifeSaver;
	}

	public ArrayList<Friend> getFriendsForCoinUp() {
		return friendsForCoinUp;
	}

	public void setFriendsForCoinUp(ArrayList<Friend> friendsForCoinUp) {
		this.friendsForCoinUp = friendsForCoinUp;
	}

	public boolean isBarelyFriendsJustUnlocked() {
		return barelyFriendsJustUnlocked;
	}

	public void setBarelyFriendsJustUnlocked(
			boolean barelyFriendsJustUnlocked) {
		this.barelyFriendsJustUnlocked = barelyFriendsJustUnlocked;
	}

	public boolean isAcquaintanceJustUnlocked() {
		return acquaintanceJustUnlocked;
	}

	public void setAcquaintanceJustUnlocked(boolean acquaintanceJustUnlocked) {
		this.acquaintanceJustUnlocked = acquaintanceJustUnlocked;
	}

	public boolean isGoodPalsJustUnlocked() {
		return goodPalsJustUnlocked;
	}

	public void setGoodPalsJustUnlocked(boolean goodPalsJustUnlocked) {
		this.goodPalsJustUnlocked = goodPalsJustUnlocked;
	}

	public boolean isCloseFriendsJustUnlocked() {
		return closeFriendsJustUnlocked;
	}

	public void setCloseFriendsJustUnlocked(boolean closeFriendsJustUnlocked) {
		this.closeFriendsJustUnlocked = closeFriendsJustUnlocked;
	}

	public boolean isBffJustUnlocked() {
		return bffJustUnlocked;
	}

	public void setBffJustUnlocked(boolean bffJustUnlocked) {
		this.bffJustUnlocked = bffJustUnlocked;
	}

	public MediaManager getMediaManager() {
		return mediaManager;
	}

	public void setMediaManager(MediaManager mediaManager) {
		this.mediaManager = mediaManager;
	}

	public int getLastCoinUpType() {
		return lastCoinUpType;
	}

	public void setLastCoinUpType(int lastCoinUpType) {
		this.lastCoinUpType = lastCoinUpType;
	}

	public int getLastLifeSaverType() {
		return lastLifeSaverType;
	}

	public void setLastLifeSaverType(int lastLifeSaverType) {
		this.lastLifeSaverType = lastLifeSaverType;
	}

	public boolean isNewActivityStarted() {
		return newActivityStarted;
	}

	public void setNewActivityStarted(boolean newActivityStarted) {
		this.newActivityStarted = newActivityStarted;
	}

}
