/*
 * Checks a user's stored records against five friend tiers, saves tier unlocks and one-time
 * achievement flags, and empties a pictures folder in the app's internal storage. Every read and
 * write goes through one SharedPreferencesManager, and each key starts with the current user's id,
 * so each user has separate records and flags. solveTopFriendUnlocks compares best-ever records
 * with each tier's thresholds and sets "just unlocked" flags on the application object.
 * checkForUnlockedOptions calls it first, then turns those flags and one game's results into a map
 * of messages to tier numbers. The per-tier status methods repeat the same thresholds, so changing
 * a threshold means editing every copy of it.
 */
package com.garvono.triviafriends.utils;

import android.content.Context;

import com.garvono.triviafriends.model.GameStatus;

import java.io.File;
import java.util.HashMap;

public class DataManager {
	/**
	 * Created once in the constructor and shared by every method, so all keys are read from and
	 * written to the same preference store.
	 */
	private SharedPreferencesManager preferencesManager;
	
	public DataManager(Context ctx){
		preferencesManager = new SharedPreferencesManager(ctx);
	}

	
	/**
	 * Tier thresholds as score, level, streak, last requirement: 3000/2/3/1 life saver, 6000/3/7/1
	 * coin up, 10000/5/10/2 life savers, 20000/7/12/3 coin ups, 50000/9/15/5 life savers. Each
	 * tier is tested on its own, so a higher tier can unlock while a lower one stays locked. For
	 * example, with score 6500, level 3, streak 7, 0 life savers and 1 coin up, Barely Friends
	 * fails on life savers but Acquaintance unlocks.
	 */
	public void solveTopFriendUnlocks(MainApplicationClass mainApp){
		//get user stats
		long highestScore = preferencesManager.loadLongPreferences(mainApp.getCurrentUser().getId()+"_high_score_score1", 0L);
		// The level defaults to 1 rather than 0, so a user with no saved level fails every tier's
		// level test, since the lowest required level is 2.
		int highestLevel = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_highestLevelReached1", 1);
		// These three are best-ever records from earlier games, read from keys this class never
		// writes, not values from the current game.
		int correctQuestionsInARow = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_largestCorrectAnswerCount", 0);
		int correctLifeSavers = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_largestCorrectLifeSaverCount", 0);
		int correctCoinUps = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_largestCorrectCoinUp", 0);
		String barelyFriendsPreference = mainApp.getCurrentUser().getId()+"_barelyFriendsUnlocked";
		// Once the stored flag is true, the whole block is skipped, so the setter on the
		// application object runs only in the call that first saves the unlock.
		if(!preferencesManager.loadPreferences(barelyFriendsPreference, false)){
			if(highestScore>=3000L&&highestLevel>=2&&correctQuestionsInARow >= 3&&correctLifeSavers>=1){
				preferencesManager.savePreferences(barelyFriendsPreference, true);
				mainApp.setBarelyFriendsJustUnlocked(true);
			}
		}
		// The key text must match exactly wherever else this unlock flag is read, including its
		// spelling, or that reader will see a separate, never-set flag.
		String acquaintanceFriendsPreference = mainApp.getCurrentUser().getId()+"_acquintanceUnlocked";
		if(!preferencesManager.loadPreferences(acquaintanceFriendsPreference, false)){
			if(highestScore>=6000L&&highestLevel>=3&&correctQuestionsInARow >= 7&&correctCoinUps>=1){
				preferencesManager.savePreferences(acquaintanceFriendsPreference, true);
				mainApp.setAcquaintanceJustUnlocked(true);
			}
		}
		String goodFriendsPreference = mainApp.getCurrentUser().getId()+"_goodPalsUnlocked";
		if(!preferencesManager.loadPreferences(goodFriendsPreference, false)){
			if(highestScore>=10000L&&highestLevel>=5&&correctQuestionsInARow >= 10&&correctLifeSavers>=2){
				preferencesManager.savePreferences(goodFriendsPreference, true);
				mainApp.setGoodPalsJustUnlocked(true);
			}
		}
		String closeFriendsPreference = mainApp.getCurrentUser().getId()+"_closeFriendsUnlocked";
		if(!preferencesManager.loadPreferences(closeFriendsPreference, false)){
			if(highestScore>=20000L&&highestLevel>=7&&correctQuestionsInARow >= 12&&correctCoinUps>=3){
				preferencesManager.savePreferences(closeFriendsPreference, true);
				mainApp.setCloseFriendsJustUnlocked(true);
			}
		}
		String bffPreference = mainApp.getCurrentUser().getId()+"_bffUnlocked";
		if(!preferencesManager.loadPreferences(bffPreference, false)){
			if(highestScore>=50000L&&highestLevel>=9&&correctQuestionsInARow >= 15&&correctLifeSavers>=5){
				preferencesManager.savePreferences(bffPreference, true);
				mainApp.setBffJustUnlocked(true);
			}
		}
		
	
	}
	
	/**
	 * Returns a new four-element array in fixed order: index 0 score, 1 level, 2 streak, 3 correct
	 * life savers. It only reads records and never saves or changes an unlock flag.
	 */
	public boolean[] getBarelyFriendUnlockStatus(MainApplicationClass mainApp){
		boolean metRequirements[] = {false, false, false, false};
		long highestScore = preferencesManager.loadLongPreferences(mainApp.getCurrentUser().getId()+"_high_score_score1", 0L);
		// Same default of 1 as in solveTopFriendUnlocks, so index 1 starts false for a new user
		// because the threshold is 2.
		int highestLevel = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_highestLevelReached1", 1);
		int correctQuestionsInARow = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_largestCorrectAnswerCount", 0);
		int correctLifeSavers = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_largestCorrectLifeSaverCount", 0);
		if(highestScore>=3000L)
			metRequirements[0] = true;
		if(highestLevel>=2)
			metRequirements[1] = true;
		if(correctQuestionsInARow >= 3)
			metRequirements[2] = true;
		if(correctLifeSavers>=1)
			metRequirements[3] = true;
		return metRequirements;
		
	}
	/**
	 * Same index order, but index 3 is the coin-up record (at least 1), matching the Acquaintance
	 * test in solveTopFriendUnlocks.
	 */
	public boolean[] getAcquaintanceUnlockStatus(MainApplicationClass mainApp){
		boolean metRequirements[] = {false, false, false, false};
		long highestScore = preferencesManager.loadLongPreferences(mainApp.getCurrentUser().getId()+"_high_score_score1", 0L);
		int highestLevel = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_highestLevelReached1", 1);
		int correctQuestionsInARow = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_largestCorrectAnswerCount", 0);
		int correctCoinUps = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_largestCorrectCoinUp", 0);
		if(highestScore>=6000L)
			metRequirements[0] = true;
		if(highestLevel>=3)
			metRequirements[1] = true;
		if(correctQuestionsInARow >= 7)
			metRequirements[2] = true;
		if(correctCoinUps>=1)
			metRequirements[3] = true;
		return metRequirements;
		
	}
	/**
	 * Thresholds 10000, 5, 10 and 2 life savers; they must stay equal to the Good Pals test in
	 * solveTopFriendUnlocks, or the displayed status and the real unlock will disagree.
	 */
	public boolean[] getGoodPalUnlockStatus(MainApplicationClass mainApp){
		boolean metRequirements[] = {false, false, false, false};
		long highestScore = preferencesManager.loadLongPreferences(mainApp.getCurrentUser().getId()+"_high_score_score1", 0L);
		int highestLevel = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_highestLevelReached1", 1);
		int correctQuestionsInARow = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_largestCorrectAnswerCount", 0);
		int correctLifeSavers = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_largestCorrectLifeSaverCount", 0);
		if(highestScore>=10000L)
			metRequirements[0] = true;
		if(highestLevel>=5)
			metRequirements[1] = true;
		if(correctQuestionsInARow >= 10)
			metRequirements[2] = true;
		if(correctLifeSavers>=2)
			metRequirements[3] = true;
		return metRequirements;
		
	}
	
	/**
	 * Index 3 here checks for at least 3 coin ups; the other three indexes follow the same order
	 * as the other status methods.
	 */
	public boolean[] getCloseFriendUnlockStatus(MainApplicationClass mainApp){
		boolean metRequirements[] = {false, false, false, false};
		long highestScore = preferencesManager.loadLongPreferences(mainApp.getCurrentUser().getId()+"_high_score_score1", 0L);
		int highestLevel = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_highestLevelReached1", 1);
		int correctQuestionsInARow = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_largestCorrectAnswerCount", 0);
		int correctCoinUps = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_largestCorrectCoinUp", 0);
		if(highestScore>=20000L)
			metRequirements[0] = true;
		if(highestLevel>=7)
			metRequirements[1] = true;
		if(correctQuestionsInARow >= 12)
			metRequirements[2] = true;
		if(correctCoinUps>=3)
			metRequirements[3] = true;
		return metRequirements;
		
	}
	/**
	 * The highest tier; every threshold here is the largest of the five tiers for its index.
	 */
	public boolean[] getBffUnlockStatus(MainApplicationClass mainApp){
		boolean metRequirements[] = {false, false, false, false};
		long highestScore = preferencesManager.loadLongPreferences(mainApp.getCurrentUser().getId()+"_high_score_score1", 0L);
		int highestLevel = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_highestLevelReached1", 1);
		int correctQuestionsInARow = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_largestCorrectAnswerCount", 0);
		int correctLifeSavers = preferencesManager.loadIntegerPreferences(mainApp.getCurrentUser().getId()+"_largestCorrectLifeSaverCount", 0);
		if(highestScore>=50000L)
			metRequirements[0] = true;
		if(highestLevel>=9)
			metRequirements[1] = true;
		if(correctQuestionsInARow >= 15)
			metRequirements[2] = true;
		if(correctLifeSavers>=5)
			metRequirements[3] = true;
		return metRequirements;
		
	}
	
	/**
	 * Each map key is a message text and its value is the tier number as a string, "1" to "5".
	 * Every message is distinct, so no entry overwrites another. A HashMap does not keep insertion
	 * order, so callers iterating it get no tier ordering. An empty map means nothing new was
	 * reached.
	 */
	public HashMap<String, String> checkForUnlockedOptions(GameStatus gameStat, MainApplicationClass mainApp){
		HashMap<String, String> unlockedOptions = new HashMap<String, String>();
		
		//check which friend tiers were just unlocked
		solveTopFriendUnlocks(mainApp);
		// The "showed" flag is set right after the message is added, so later calls skip this tier
		// while that flag stays true, even though the "just unlocked" flag is not cleared here.
		if(mainApp.isBarelyFriendsJustUnlocked()&&!mainApp.isFriend1AchievementShowed()){
			unlockedOptions.put("Barely Friends Unlocked", "1");
			mainApp.setFriend1AchievementShowed(true);
		}
		if(mainApp.isAcquaintanceJustUnlocked()&&!mainApp.isFriend2AchievementShowed()){
			unlockedOptions.put("Acquaintances Unlocked", "2");
			mainApp.setFriend2AchievementShowed(true);
		}
		if(mainApp.isGoodPalsJustUnlocked()&&!mainApp.isFriend3AchievementShowed()){
			unlockedOptions.put("Good Pals Unlocked", "3");
			mainApp.setFriend3AchievementShowed(true);
		}
		if(mainApp.isCloseFriendsJustUnlocked()&&!mainApp.isFriend4AchievementShowed()){
			unlockedOptions.put("Close Friends Unlocked", "4");
			mainApp.setFriend4AchievementShowed(true);
		}
		if(mainApp.isBffJustUnlocked()&&!mainApp.isFriend5AchievementShowed()){
			unlockedOptions.put("BFF Unlocked", "5");
			mainApp.setFriend5AchievementShowed(true);
		}
		
		
		//single-game achievements, each reported only once per user
		long score = gameStat.getScore();

		// Each achievement has its own per-user flag, saved right after its message is added, so
		// it is reported at most once. One game can produce several tiers at once: a first game
		// scoring 12000 adds the 3000, 6000 and 10000 point messages, tagged "1", "2" and "3".
		if(score>=3000L&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementBarelyFriendsOption1", false)){
			unlockedOptions.put("Get 3000 Points In One Game", "1");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementBarelyFriendsOption1", true);
		}
		if(gameStat.getLevel()>=2&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementBarelyFriendsOption2", false)){
			unlockedOptions.put("Reach Level 2", "1");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementBarelyFriendsOption2", true);
		}
		// The in-a-row count comes from the game's own streak getter, not the stored
		// largest-streak record.
		if(gameStat.getCorrectQuestionsInARowInOneGame()>=3&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementBarelyFriendsOption3", false)){
			unlockedOptions.put("Get 3 Questions Correct In A Row", "1");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementBarelyFriendsOption3", true);
		}
		if(gameStat.getCorrectLifeSavers()>=1&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementBarelyFriendsOption4", false)){
			unlockedOptions.put("Get 1 Life Saver Question Correct In One Game", "1");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementBarelyFriendsOption4", true);
		}
		// Acquaintance achievements carry the value "2"; only the fourth one checks coin ups,
		// matching that tier's unlock rule.
		if(score>=6000L&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementAcquaintanceOption1", false)){
			unlockedOptions.put("Get 6000 Points In One Game", "2");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementAcquaintanceOption1", true);
		}
		if(gameStat.getLevel()>=3&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementAcquaintanceOption2", false)){
			unlockedOptions.put("Reach Level 3", "2");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementAcquaintanceOption2", true);
		}
		if(gameStat.getCorrectQuestionsInARowInOneGame()>=7&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementAcquaintanceOption3", false)){
			unlockedOptions.put("Get 7 Questions Correct In A Row", "2");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementAcquaintanceOption3", true);
		}
		if(gameStat.getCorrectCoinUps()>=1&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementAcquaintanceOption4", false)){
			unlockedOptions.put("Get 1 Coin Up Question Correct In One Game", "2");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementAcquaintanceOption4", true);
		}
		// Good Pals achievements carry "3"; their thresholds match the Good Pals values in
		// solveTopFriendUnlocks.
		if(score>=10000L&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementGoodPalsOption1", false)){
			unlockedOptions.put("Get 10000 Points In One Game", "3");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementGoodPalsOption1", true);
		}
		if(gameStat.getLevel()>=5&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementGoodPalsOption2", false)){
			unlockedOptions.put("Reach Level 5", "3");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementGoodPalsOption2", true);
		}
		if(gameStat.getCorrectQuestionsInARowInOneGame()>=10&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementGoodPalsOption3", false)){
			unlockedOptions.put("Get 10 Questions Correct In A Row", "3");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementGoodPalsOption3", true);
		}
		if(gameStat.getCorrectLifeSavers()>=2&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementGoodPalsOption4", false)){
			unlockedOptions.put("Get 2 Life Saver Questions Correct In One Game", "3");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementGoodPalsOption4", true);
		}
		// Close Friends achievements carry "4"; the fourth again checks coin ups, here at least 3.
		if(score>=20000L&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementCloseFriendsOption1", false)){
			unlockedOptions.put("Get 20000 Points In One Game", "4");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementCloseFriendsOption1", true);
		}
		if(gameStat.getLevel()>=7&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementCloseFriendsOption2", false)){
			unlockedOptions.put("Reach Level 7", "4");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementCloseFriendsOption2", true);
		}
		if(gameStat.getCorrectQuestionsInARowInOneGame()>=12&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementCloseFriendsOption3", false)){
			unlockedOptions.put("Get 12 Questions Correct In A Row", "4");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementCloseFriendsOption3", true);
		}
		if(gameStat.getCorrectCoinUps()>=3&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementCloseFriendsOption4", false)){
			unlockedOptions.put("Get 3 Coin Up Questions Correct In One Game", "4");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementCloseFriendsOption4", true);
		}
		// BFF achievements carry "5" and use the largest threshold of each kind.
		if(score>=50000L&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementBffOption1", false)){
			unlockedOptions.put("Get 50000 Points In One Game", "5");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementBffOption1", true);
		}
		if(gameStat.getLevel()>=9&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementBffOption2", false)){
			unlockedOptions.put("Reach Level 9", "5");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementBffOption2", true);
		}
		if(gameStat.getCorrectQuestionsInARowInOneGame()>=15&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementBffOption3", false)){
			unlockedOptions.put("Get 15 Questions Correct In A Row", "5");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementBffOption3", true);
		}
		if(gameStat.getCorrectLifeSavers()>=5&&!preferencesManager.loadPreferences(mainApp.getCurrentUser().getId()+"_achievementBffOption4", false)){
			unlockedOptions.put("Get 5 Life Saver Questions Correct In One Game", "5");
			preferencesManager.savePreferences(mainApp.getCurrentUser().getId()+"_achievementBffOption4", true);
		}
		
		// The stored achievement flags have already been saved for every entry here, so the
		// messages will not come back on a later call.
		return unlockedOptions;
	}
	/**
	 * Returns true for any existing path, whether a file or a directory, because only File.exists
	 * is checked.
	 */
	public boolean directoryExistsAtPath(String path)
	{
	    boolean exists = false;
	    File file = new File(path);
	    if(file.exists())
	    {
	        exists = true;
	    }
	    return exists;
	}
	public void deletePictureFolder(Context applicationContext){
		// The folder is the "pictures" subfolder of the app's internal files directory.
		String dir = applicationContext.getFilesDir() + "/"+"pictures";
		// Starts true so an existing folder goes straight to the deletion step; it becomes false
		// only if creating a missing folder fails.
		boolean success = true;
		if (!directoryExistsAtPath(dir))
        {
            // Creates the folder when it is missing, so a fresh folder ends up present and empty
            // rather than absent.
            success = (new File(dir)).mkdirs();
        }
		if (success) {
    	    File pictureFolder = new File(dir);
    	    // If a plain file already has this name, isDirectory is false and nothing is deleted.
    	    if(pictureFolder.isDirectory()){
    	        String[] children = pictureFolder.list();
    	        for (int i = 0; i < children.length; i++) {
    	            // Deletes each direct entry by name; the pictures folder itself is kept, and
    	            // nested entries inside a subfolder are not walked.
    	            new File(pictureFolder, children[i]).delete();
    	        }
    	    }
    	}

	}
}
