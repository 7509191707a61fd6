/*
 * Turns JSON text from a social profile API into the app's models: the signed-in user, the friend
 * list, a significant other, birthdays, quick-fact strings and several kinds of trivia question.
 * Most methods build an org.json object from the string, read fixed keys, and turn parse failures
 * into a null result rather than an exception, so callers must test for null. The question
 * builders share one pattern: read fourteen profile fields through the private parse helpers into
 * a map, give that map to GeneraUtils for a quick fact, then ask GeneraUtils for three wrong
 * answers and for an order in which to place them with the correct one.
 * getQuestionForListOfFriendsFromJsonStringAndType sends a question number to the matching
 * builder. getHomeActivityFriendsFromJsonString ranks friends by how often their id appears in
 * feed text.
 */
package com.garvono.triviafriends.utils;

import com.garvono.triviafriends.model.Friend;
import com.garvono.triviafriends.model.FriendTagCountComparator;
import com.garvono.triviafriends.model.QuestionBirthdayBash;
import com.garvono.triviafriends.model.QuestionBuzzerBeater;
import com.garvono.triviafriends.model.QuestionCoinUpSiblings;
import com.garvono.triviafriends.model.QuestionLifeSaverMutual;
import com.garvono.triviafriends.model.QuestionLifeSaverWallposts;
import com.garvono.triviafriends.model.QuestionRegular;
import com.garvono.triviafriends.model.QuestionWhoAmI;
import com.garvono.triviafriends.model.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so calls share no state except the Friend objects and
 * lists that callers pass in. getHomeActivityFriendsFromJsonString,
 * getCoinUpSiblingsFromJsonString and getBirthdayFromJsonString change those objects in place.
 */
public class JsonParser {

    /**
    * Returns the user parsed from json string
    *
    * @param  {string}  json which contains user information
    * @return {user} filled in User model (can be null)
    */
    public static User getUserFromJsonString(String json){
        User user = null;
        try {
            // Expects an object with string fields name and id. If either is missing, or the text
            // is not a JSON object, the catch below returns null instead of a half-filled User.
            JSONObject jsonObject = new JSONObject(json);
            user = new User();
            user.setName(jsonObject.getString("name"));
            user.setId(jsonObject.getString("id"));
        } catch (JSONException e) {
            user = null;
        }
        
        return user;
    }
    
    /**
    * Returns the user's friend list parsed from json string
    *
    * @param  {string}  json string that contains user's friend list information
    * @return {ArrayList<Friend>} filled in Friend model (can be null)
    */
    public static ArrayList<Friend> getFriendListFromJsonString(String json){
        // Stays null when the text or its data array cannot be read. An empty data array gives an
        // empty list, not null, so callers can tell "no friends" apart from "bad input".
        ArrayList<Friend> myFriends = null;
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            myFriends = new ArrayList<Friend>();
            // Each entry in data is read on its own. An entry that is not a JSON object makes
            // getJSONObject throw out of this loop to the outer catch, and then the whole result
            // becomes null.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectThisFriend = jsonArray.getJSONObject(i);
                // Set by either inner catch, so a friend that lacks an id or a name is dropped
                // without affecting the others. For example, three entries where one has no name
                // give a list of two.
                boolean problemParsingFriend = false;
                Friend friend = new Friend();
                try {
                    friend.setId(jsonObjectThisFriend.getString("id"));
                } catch (JSONException e) {
                    problemParsingFriend = true;
                }
                try {
                    friend.setName(jsonObjectThisFriend.getString("name"));
                } catch (JSONException e) {
                    problemParsingFriend = true;
                }
                if (problemParsingFriend == false) {
                    myFriends.add(friend);
                }
            }
        } catch (JSONException e) {
            myFriends = null;
        }
        
        return myFriends;
    }
    
    /**
    * Returns five of the user's friends picked by their tag count in the json string
    *
    * @param  {ArrayList<Friend>} friends which contains Friend model instances of user's friends
    * @param  {string}  json string that contains user's feeds information
    * @return {ArrayList<Friend>} filled in Friend model
    */
    public static ArrayList<Friend> getHomeActivityFriendsFromJsonString(String json,ArrayList<Friend> friends, Friend significantOtherFriend){
        
        // The five picks are added to the result in the order one, two, three, four, five.
        Friend friendOne = null;
        Friend friendTwo = null;
        Friend friendThree = null;
        Friend friendFour = null;
        Friend friendFive = null;
        
        // tempFriends is the same list object as friends, so the tag counts set below and the sort
        // are visible to the caller after this method returns.
        ArrayList<Friend> tempFriends = friends;
        // Each friend's tag count is the number of times its id occurs anywhere in the feed text,
        // as counted by getTagCountForFriendInJsonString. The whole json string is scanned once
        // per friend, so the cost grows with friends times text length.
        for (int i = 0; i < friends.size(); i++){
            
            tempFriends.get(i).setTagCount(getTagCountForFriendInJsonString(json, friends.get(i)));
            
        }
        
        // FriendTagCountComparator decides the order. The picks below take friends two to five
        // from the end of that order and friend one from the front.
        Collections.sort(tempFriends, new FriendTagCountComparator());
        
        // Without a significant other, the last four entries are taken directly, which needs at
        // least four friends. With fewer, get throws IndexOutOfBoundsException, and this method
        // has no catch for it.
        if (significantOtherFriend == null){
            
            friendFive = tempFriends.get(tempFriends.size()-1);
            friendFour = tempFriends.get(tempFriends.size()-2);
            friendThree = tempFriends.get(tempFriends.size()-3);
            friendTwo = tempFriends.get(tempFriends.size()-4);
            
            // Friend one is the first entry from the front whose tag count is non-zero, or the
            // very first entry when every count is zero. Example: counts in list order 0, 0, 3, 5,
            // 8, 9, 12 give index 2, the friend with count 3.
            int firstTaggedIndex = -1;
            for (int i = 0; i < tempFriends.size(); i++){
                if (tempFriends.get(i).getTagCount() != 0){
                    firstTaggedIndex = i;
                    break;
                }
            }
            
            if (firstTaggedIndex != -1){
                friendOne = tempFriends.get(firstTaggedIndex);
            } else {
                friendOne = tempFriends.get(0);
            }
            
        } else {
            
            // With a significant other, that friend takes slot five. Slots four, three and two are
            // filled by walking down from the end and skipping any entry with the significant
            // other's id. Example: ids in list order A, B, C, D, E with significant other D give
            // four E, three C and two B.
            friendFive = significantOtherFriend;
            int indexCounter = tempFriends.size() - 1;
            // indexCounter carries on from one loop to the next, so each loop starts just below
            // the previous pick and no entry is taken twice for slots two to four. The list must
            // hold enough other entries, or indexCounter falls below zero and get throws.
            while (friendFour == null){
                if (tempFriends.get(indexCounter).getId().equals(significantOtherFriend.getId())){
                    indexCounter--;
                } else {
                    friendFour = tempFriends.get(indexCounter);
                    indexCounter--;
                }
            }
            
            while (friendThree == null){
                if (tempFriends.get(indexCounter).getId().equals(significantOtherFriend.getId())){
                    indexCounter--;
                } else {
                    friendThree = tempFriends.get(indexCounter);
                    indexCounter--;
                }
            }
            
            while (friendTwo == null){
                if (tempFriends.get(indexCounter).getId().equals(significantOtherFriend.getId())){
                    indexCounter--;
                } else {
                    friendTwo = tempFriends.get(indexCounter);
                    indexCounter--;
                }
            }
            
            // Friend one is chosen exactly as in the branch without a significant other: the first
            // non-zero tag count from the front, or index 0.
            int firstTaggedIndex = -1;
            for (int i = 0; i < tempFriends.size(); i++){
                if (tempFriends.get(i).getTagCount() != 0){
                    firstTaggedIndex = i;
                    break;
                }
            }
            
            if (firstTaggedIndex != -1){
                friendOne = tempFriends.get(firstTaggedIndex);
            } else {
                friendOne = tempFriends.get(0);
            }
            
        }
        
        // Every slot has been assigned on both paths by this point, so the list always has five
        // entries.
        ArrayList<Friend> result = new ArrayList<Friend>();
        result.add(friendOne);
        result.add(friendTwo);
        result.add(friendThree);
        result.add(friendFour);
        result.add(friendFive);
        
        return result;
    }
    
    /**
    * Returns the user's significant other parsed from json string
    *
    * @param  {string}  json string that contains user's information
    * @return {friend} filled in Friend model (can be null)
    */
    public static Friend getSignificantOtherFromJsonString(String json){
        Friend result = null;
        
        try {
            // Reads significant_other.id and significant_other.name. A missing object or field, or
            // any other exception, leaves the result null.
            JSONObject jsonObjectForSignificantOther = new JSONObject(json).getJSONObject("significant_other");
            result = new Friend();
            result.setId(jsonObjectForSignificantOther.getString("id"));
            result.setName(jsonObjectForSignificantOther.getString("name"));
        } catch (Exception e) {
            result = null;
        }
        
        return result;
    }
    
    /**
    * Returns the friend's tag count
    *
    * @param  {string}  json string that contains user's feeds information   
    * @param  {friend} it is an instance of the Friend model
    * @return {int} number of times the friend's id occurs in the json string
    */
    public static int getTagCountForFriendInJsonString(String json, Friend friend){
        // Splitting the json text on the id gives one more piece than there are occurrences, as
        // long as the text does not end with the id. Example: id 42 in x42y42z splits into x, y
        // and z, giving 2. split treats the id as a regular expression, which matches literally
        // for ids made only of letters and digits.
        String[] pieces = json.split(friend.getId());
        int result = pieces.length-1;
        // split drops trailing empty strings, so text made of nothing but repetitions of the id
        // returns an empty array, and length minus one would be -1. This clamps that case to 0.
        if (result == -1){
            result = 0;
        }
        return result;
    }
    
    /**
    * Returns a question for the friend from the list of friends with the given number
    *
    * @param  {friend} it is an instance of the Friend model
    * @param  {List<Friend>} friends which is the list of user's friends
    * @param  {string} json which contains the friend's information
    * @param  {int} questionNumber which is the type of the question to be parsed
    * @return {Object} which is one of the question models (can be null)
    */
    public static Object getQuestionForListOfFriendsFromJsonStringAndType(Friend friend, List<Friend> friends, String json, int questionNumber){
        
        // Stays null when the chosen builder cannot produce a question, for example when the
        // friend's profile lacks the fields that question needs.
        Object result = null;
        
        // Numbers 2, 3 and 4 each go to their own builder. 1, 5 to 35 and every other number,
        // including zero and negatives, go to getRegularQuestionForJsonString with the same
        // number, which picks the question text.
        switch(questionNumber){
            case 1:  {

                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 2:  {
                
                // The buzzer beater takes no friends list. It sets only the friend's name and a
                // quick fact.
                result = getBuzzerBeaterFromJsonString(friend, json);
                
                break;
            }
            case 3:  {
                
                result = getWhoAmIFromJsonString(friend, json, friends);
                
                break;
            }
            case 4:  {
                
                // Birthday bash builds an age question from the birthday field in json, so it
                // needs no friends list.
                result = getBirthdayBashFromJsonString(friend, json);
                
                break;
            }
            case 5:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 6:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 7:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 8:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 9:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 10:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 11:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 12:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 13:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 14:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 15:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 16:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 17:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 18:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 19:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 20:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 21:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 22:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 23:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 24:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 25:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 26:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 27:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 28:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 29:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 30:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 31:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 32:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 33:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 34:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            case 35:  {
                
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
            default:   {
                
                // Numbers outside 1 to 35 land here. getRegularQuestionForJsonString then uses its
                // own default case, the quote question.
                result = getRegularQuestionForJsonString(friend, json, friends, questionNumber);
                
                break;
            }
        }
        
        return result;
    }
    
    /**
    * Returns a buzzer beater question for the friend from the given json string
    *
    * @param  {friend} it is an instance of the Friend model
    * @param  {string} json which contains the friend's information
    * @return {Object} filled in QuestionBuzzerBeater model (can be null)
    */
    private static Object getBuzzerBeaterFromJsonString(Friend friend, String json){
        // Stays null if json is not an object, if building the quick fact throws, or if any other
        // exception occurs in the block below.
        QuestionBuzzerBeater result = null;
        
        try {
            
            JSONObject jsonObject = new JSONObject(json);
            // Each helper returns null when its field is absent or its name is empty, so the map
            // below can hold null values.
            String hometown = parseJsonObjectForKey(jsonObject, "hometown");
            String location = parseJsonObjectForKey(jsonObject, "location");
            String education = parseEducation(jsonObject);
            String interests = parseObjectInArrayType(jsonObject, "interests");
            String activities = parseObjectInArrayType(jsonObject, "activities");
            String movies = parseObjectInArrayType(jsonObject, "movies");
            String music = parseObjectInArrayType(jsonObject, "music");
            String significant_other = parseJsonObjectForKey(jsonObject, "significant_other");
            String work = parseWork(jsonObject);
            String television = parseObjectInArrayType(jsonObject, "television");
            String poltical = null;
            // political is read as a plain string, not as an object with a name. If it is missing,
            // the empty catch leaves it null, and the rest of the parse goes on.
            try {
                poltical = jsonObject.getString("political");
            } catch (Exception e) {}
            String checkins = parseObjectInArrayType(jsonObject, "checkins");
            String quote = parseQuote(jsonObject);
            String book = parseObjectInArrayType(jsonObject, "books");
            
            // The key names label the fields for the quick fact. The book value is stored under
            // book, though it is read from the books field.
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("hometown", hometown);
            data.put("location", location);
            data.put("education", education);
            data.put("interests", interests);
            data.put("activities", activities);
            data.put("movies", movies);
            data.put("music", music);
            data.put("significant_other", significant_other);
            data.put("work", work);
            data.put("television", television);
            data.put("political", poltical);
            data.put("checkins", checkins);
            data.put("quote", quote);
            data.put("book", book);
            
            result = new QuestionBuzzerBeater();
            result.setFriendName(friend.getName());
            
            // Non-empty fact text is appended right after the friend's name. An empty string
            // stores null, not the bare name. If GeneraUtils returned null instead, equals would
            // throw and the catch would make the whole result null.
            String quickFact = GeneraUtils.getQuickFactQuestionFromDataMap(data);
            if (!quickFact.equals("")) {
                result.setQuickFact(friend.getName()+quickFact);
            } else {
                result.setQuickFact(null);
            }
            
        } catch (Exception e) {
            result = null;
        }
        
        return result;
    }
    
    /**
    * Returns a birthday bash question for the friend from the given json string
    *
    * @param  {friend} it is an instance of the Friend model
    * @param  {string} json which contains the friend's information
    * @return {Object} filled in QuestionBirthdayBash model (can be null)
    */
    private static Object getBirthdayBashFromJsonString(Friend friend, String json){
        // Stays null when the birthday is missing or not in mm/dd/yyyy form, or when any later
        // step throws.
        QuestionBirthdayBash result = null;
        
        try {
            
            JSONObject jsonObject = new JSONObject(json);
            String hometown = parseJsonObjectForKey(jsonObject, "hometown");
            String location = parseJsonObjectForKey(jsonObject, "location");
            String education = parseEducation(jsonObject);
            String interests = parseObjectInArrayType(jsonObject, "interests");
            String activities = parseObjectInArrayType(jsonObject, "activities");
            String movies = parseObjectInArrayType(jsonObject, "movies");
            String music = parseObjectInArrayType(jsonObject, "music");
            String significant_other = parseJsonObjectForKey(jsonObject, "significant_other");
            String work = parseWork(jsonObject);
            String television = parseObjectInArrayType(jsonObject, "television");
            String poltical = null;
            try {
                poltical = jsonObject.getString("political");
            } catch (Exception e) {}
            String checkins = parseObjectInArrayType(jsonObject, "checkins");
            String quote = parseQuote(jsonObject);
            String book = parseObjectInArrayType(jsonObject, "books");
            
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("hometown", hometown);
            data.put("location", location);
            data.put("education", education);
            data.put("interests", interests);
            data.put("activities", activities);
            data.put("movies", movies);
            data.put("music", music);
            data.put("significant_other", significant_other);
            data.put("work", work);
            data.put("television", television);
            data.put("political", poltical);
            data.put("checkins", checkins);
            data.put("quote", quote);
            data.put("book", book);
            
            result = new QuestionBirthdayBash();
            result.setName(friend.getName());
            // yearsPastSinceDate reads fixed positions of an mm/dd/yyyy string. A birthday without
            // a year is too short for substring(6), so that throws, the catch below turns the
            // question into null, and such friends get no birthday question. The age is stored as
            // text and parsed back just below.
            result.setCorrectAnswer(""+yearsPastSinceDate(jsonObject.getString("birthday")));
            
            String quickFact = GeneraUtils.getQuickFactQuestionFromDataMap(data);
            if (!quickFact.equals("")) {
                result.setQuickFact(friend.getName()+quickFact);
            } else {
                result.setQuickFact(null);
            }
            result.setFriendId(friend.getId());
            // The wrong answers are drawn from age minus 7 to age plus 7, with the correct age
            // passed as the last argument. For age 30 the range is 23 to 37.
            int age = Integer.parseInt(result.getCorrectAnswer());
            int[] possibleAnswersRaw = GeneraUtils.getRandomOrderNumbersWithUpperLimitAndTotalSizeOf(age-7, age+7, 3, age);
            
            // Slots 0 to 2 hold the wrong answers and slot 3 the correct one. The order array from
            // the next call decides which slot each of the four answer fields shows.
            String[] possibleAnswers = new String[4];
            possibleAnswers[0] = ""+possibleAnswersRaw[0];
            possibleAnswers[1] = ""+possibleAnswersRaw[1];
            possibleAnswers[2] = ""+possibleAnswersRaw[2];
            possibleAnswers[3] = result.getCorrectAnswer();
            // Asks for four numbers in 0 to 3. Answer field k shows possibleAnswers[order[k]], so
            // if the order holds each index once, all four answers appear and the correct one
            // lands in a random field. Example: order 2, 3, 0, 1 puts the correct age in the
            // second field.
            int[] possibleAnswersOrder = GeneraUtils.getRandomOrderNumbersWithUpperLimitAndTotalSizeOf(0, 3, 4, null, null);
            
            for (int i = 0; i < possibleAnswers.length; i++){
                
            }
            
            result.setPossibleAnswer1(possibleAnswers[possibleAnswersOrder[0]]);
            result.setPossibleAnswer2(possibleAnswers[possibleAnswersOrder[1]]);
            result.setPossibleAnswer3(possibleAnswers[possibleAnswersOrder[2]]);
            result.setPossibleAnswer4(possibleAnswers[possibleAnswersOrder[3]]);
            
            
        } catch (Exception e) {
            result = null;
        }
        
        return result;
    }
    
    /**
    * Returns a "who am I" question for the friend from the given json string
    *
    * @param  {friend} it is an instance of the Friend model
    * @param  {string} json which contains the friend's information
    * @param  {List<Friend>} friends which is the list of user's friends
    * @return {Object} filled in QuestionWhoAmI model (can be null)
    */
    private static Object getWhoAmIFromJsonString(Friend friend,String json, List<Friend> friends){
        // Stays null if parsing fails, if the quick fact is null, or if a drawn index falls
        // outside friends.
        QuestionWhoAmI result = null;
        
        try {
            
            JSONObject jsonObject = new JSONObject(json);
            String hometown = parseJsonObjectForKey(jsonObject, "hometown");
            String location = parseJsonObjectForKey(jsonObject, "location");
            String education = parseEducation(jsonObject);
            String interests = parseObjectInArrayType(jsonObject, "interests");
            String activities = parseObjectInArrayType(jsonObject, "activities");
            String movies = parseObjectInArrayType(jsonObject, "movies");
            String music = parseObjectInArrayType(jsonObject, "music");
            String significant_other = parseJsonObjectForKey(jsonObject, "significant_other");
            String work = parseWork(jsonObject);
            String television = parseObjectInArrayType(jsonObject, "television");
            String poltical = null;
            try {
                poltical = jsonObject.getString("political");
            } catch (Exception e) {}
            String checkins = parseObjectInArrayType(jsonObject, "checkins");
            String quote = parseQuote(jsonObject);
            String book = parseObjectInArrayType(jsonObject, "books");
            
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("hometown", hometown);
            data.put("location", location);
            data.put("education", education);
            data.put("interests", interests);
            data.put("activities", activities);
            data.put("movies", movies);
            data.put("music", music);
            data.put("significant_other", significant_other);
            data.put("work", work);
            data.put("television", television);
            data.put("political", poltical);
            data.put("checkins", checkins);
            data.put("quote", quote);
            data.put("book", book);
            
            result = new QuestionWhoAmI();
            // The correct answer is the friend's own name. The wrong choices come from other
            // entries of friends by index.
            result.setCorrectAnswer(friend.getName());
            
            String quickFact = GeneraUtils.getQuickFactQuestionFromDataMap(data);
            if (!quickFact.equals("")) {
                result.setQuickFact(friend.getName()+quickFact);
            } else {
                result.setQuickFact(null);
            }
            result.setFriendId(friend.getId());
            // Draws three indices in 0 to friends.size() minus 1, passing the correct name and the
            // list as well. Each index is turned into a name just below, so an index outside the
            // list makes get throw and the catch return null.
            int[] possibleAnswersRaw = GeneraUtils.getRandomOrderNumbersWithUpperLimitAndTotalSizeOf(0, friends.size() - 1, 3, result.getCorrectAnswer(), friends);
            
            String[] possibleAnswers = new String[4];
            possibleAnswers[0] = friends.get(possibleAnswersRaw[0]).getName();
            possibleAnswers[1] = friends.get(possibleAnswersRaw[1]).getName();
            possibleAnswers[2] = friends.get(possibleAnswersRaw[2]).getName();
            possibleAnswers[3] = result.getCorrectAnswer();
            // Same placement scheme as the birthday question: field k shows
            // possibleAnswers[order[k]].
            int[] possibleAnswersOrder = GeneraUtils.getRandomOrderNumbersWithUpperLimitAndTotalSizeOf(0, 3, 4, null, null);
            
            result.setPossibleAnswer1(possibleAnswers[possibleAnswersOrder[0]]);
            result.setPossibleAnswer2(possibleAnswers[possibleAnswersOrder[1]]);
            result.setPossibleAnswer3(possibleAnswers[possibleAnswersOrder[2]]);
            result.setPossibleAnswer4(possibleAnswers[possibleAnswersOrder[3]]);
            
            
        } catch (Exception e) {
            result = null;
        }
        
        return result;
    }
    
    /**
    * Returns a regular question for the friend from the given json string and question number
    *
    * @param  {friend} it is an instance of the Friend model
    * @param  {string} json which contains the friend's information
    * @param  {List<Friend>} friends which is the list of user's friends
    * @param  {int} questionNumber which is the type of the question to be parsed
    * @return {Object} filled in QuestionRegular model (null if the needed data is missing)
    */
    private static Object getRegularQuestionForJsonString(Friend friend, String json, List<Friend> friends, int questionNumber){
        // null comes back either by an explicit return, when the chosen question's required fields
        // are missing, or through the catch, when parsing, the quick fact or drawing answers
        // throws.
        QuestionRegular result = null;
        
        try {
            
            JSONObject jsonObject = new JSONObject(json);
            result = new QuestionRegular();
            // The correct answer is always the friend's own name. The question number changes only
            // which profile fields appear in the question text.
            result.setCorrectAnswer(friend.getName());
            
            String hometown = parseJsonObjectForKey(jsonObject, "hometown");
            String location = parseJsonObjectForKey(jsonObject, "location");
            String education = parseEducation(jsonObject);
            String interests = parseObjectInArrayType(jsonObject, "interests");
            String activities = parseObjectInArrayType(jsonObject, "activities");
            String movies = parseObjectInArrayType(jsonObject, "movies");
            String music = parseObjectInArrayType(jsonObject, "music");
            String significant_other = parseJsonObjectForKey(jsonObject, "significant_other");
            String work = parseWork(jsonObject);
            String television = parseObjectInArrayType(jsonObject, "television");
            String poltical = null;
            try {
                poltical = jsonObject.getString("political");
            } catch (Exception e) {}
            String checkins = parseObjectInArrayType(jsonObject, "checkins");
            String quote = parseQuote(jsonObject);
            String book = parseObjectInArrayType(jsonObject, "books");
            
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("hometown", hometown);
            data.put("location", location);
            data.put("education", education);
            data.put("interests", interests);
            data.put("activities", activities);
            data.put("movies", movies);
            data.put("music", music);
            data.put("significant_other", significant_other);
            data.put("work", work);
            data.put("television", television);
            data.put("political", poltical);
            data.put("checkins", checkins);
            data.put("quote", quote);
            data.put("book", book);
            
            // Each case lists the fields it needs and returns null at once if any of them is null.
            // It then removes those keys from data and builds the text, so the quick fact is made
            // without the fields already shown in the question.
            switch(questionNumber){
                // Example: with hometown, location, education and interests all present, those
                // four keys are removed and ten keys remain in data for the quick fact.
                case 1: {
                    if (hometown != null && location != null && education != null && interests != null){
                        data.remove("hometown");
                        data.remove("location");
                        data.remove("education");
                        data.remove("interests");
                        
                        result.setQuestionText("Who's hometown is "+hometown+", lives in "+location+", studied at "+education+" and is interested in "+interests+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                // Same as case 1, but it uses activities in place of interests.
                case 5: {
                    if (hometown != null && location != null && education != null && activities != null){
                        data.remove("hometown");
                        data.remove("location");
                        data.remove("education");
                        data.remove("activities");
                        
                        result.setQuestionText("Who's hometown is "+hometown+", lives in "+location+", studied at "+education+" and favorite activity is "+activities+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                // Needs three fields. Location is left in data, so it can still show up in the
                // quick fact.
                case 6: {
                    if (hometown != null && education != null && movies != null){
                        data.remove("hometown");
                        data.remove("education");
                        data.remove("movies");
                        
                        result.setQuestionText("Who's hometown is "+hometown+", studied at "+education+" and likes the movie "+movies+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                case 7: {
                    if (location != null && education != null && music != null){
                        data.remove("location");
                        data.remove("education");
                        data.remove("music");
                        
                        result.setQuestionText("Who lives in "+location+", studied at "+education+" and likes music by "+music+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                // Needs only significant_other. After its removal, thirteen keys feed the quick
                // fact.
                case 8: {
                    if (significant_other != null){
                        data.remove("significant_other");
                        
                        result.setQuestionText("Who is in a relatioship with "+significant_other+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                // Cases 9 and 15 need the same two fields and build the same question text.
                case 9: {
                    if (significant_other != null && interests != null){
                        data.remove("significant_other");
                        data.remove("interests");
                        
                        result.setQuestionText("Who is in a relationship with "+significant_other+" and is interested in "+interests+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                // Combines location, education and work. work is the first employer's name from
                // parseWork.
                case 10: {
                    if (location != null && education != null && work != null){
                        data.remove("location");
                        data.remove("education");
                        data.remove("work");
                        
                        result.setQuestionText("Who lives in "+location+", studied at "+education+" and has worked at "+work+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                case 11: {
                    if (location != null && television != null && music != null){
                        data.remove("location");
                        data.remove("television");
                        data.remove("music");
                        
                        result.setQuestionText("Who lives in "+location+", likes the TV Show "+television+" and likes music by "+music+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                case 12: {
                    if (hometown != null && significant_other != null){
                        data.remove("hometown");
                        data.remove("significant_other");
                        
                        result.setQuestionText("Who's hometown is "+hometown+" and is in a relationship with "+significant_other+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                // political is the only field read as a plain string. Cases 13, 20 and 26 return
                // null whenever that key is absent.
                case 13: {
                    if (hometown != null && location != null && poltical != null){
                        data.remove("hometown");
                        data.remove("location");
                        data.remove("political");
                        
                        result.setQuestionText("Who's hometown is "+hometown+", lives in "+location+" and political views are "+poltical+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                // checkins is the name of the first entry in the checkins data array, as read by
                // parseObjectInArrayType.
                case 14: {
                    if (location != null && education != null && checkins != null){
                        data.remove("location");
                        data.remove("education");
                        data.remove("checkins");
                        
                        result.setQuestionText("Who lives in "+location+", studied at "+education+" and has checked into "+checkins+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                // Same fields and same text as case 9.
                case 15: {
                    if (significant_other != null && interests != null){
                        data.remove("significant_other");
                        data.remove("interests");
                        
                        result.setQuestionText("Who is in a relationship with "+significant_other+" and is interested in "+interests+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                case 16: {
                    if (location != null && interests != null && television != null){
                        data.remove("location");
                        data.remove("interests");
                        data.remove("television");
                        
                        result.setQuestionText("Who lives in "+location+", likes the TV Show "+television+" and is interested in "+interests+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                case 17: {
                    if (location != null && checkins != null){
                        data.remove("location");
                        data.remove("checkins");
                        
                        result.setQuestionText("Who lives in "+location+" and has checked into "+checkins+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                case 18: {
                    if (education != null && movies != null){
                        data.remove("education");
                        data.remove("movies");
                        
                        result.setQuestionText("Who studied at "+education+" and likes the movie "+movies+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                // The quote is only the part of quotes before its first CRLF, as cut by
                // parseQuote, and it is wrapped in escaped double quotes in the text.
                case 19: {
                    if (quote != null){
                        data.remove("quote");
                        
                        result.setQuestionText("Whose favorite quote is \""+quote+"\"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                case 20: {
                    if (location != null && work != null && poltical != null){
                        data.remove("location");
                        data.remove("work");
                        data.remove("political");
                        
                        result.setQuestionText("Who lives in "+location+", worked at "+work+" and political views are "+poltical+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                case 21: {
                    if (location != null && interests != null){
                        data.remove("location");
                        data.remove("interests");
                        
                        result.setQuestionText("Who lives in "+location+" and is interested in "+interests+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                case 22: {
                    if (interests != null && checkins != null){
                        data.remove("interests");
                        data.remove("checkins");
                        
                        result.setQuestionText("Who is interested in "+interests+" and has checked into "+checkins+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                case 23: {
                    if (interests != null && music != null){
                        data.remove("interests");
                        data.remove("music");
                        
                        result.setQuestionText("Who likes music by "+music+" and is interested in "+interests+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                case 24: {
                    if (hometown != null && interests != null){
                        data.remove("hometown");
                        data.remove("interests");
                        
                        result.setQuestionText("Who's hometown is "+hometown+" and is interested in "+interests+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                // There is no case 25 here, so number 25 goes to the default quote question.
                case 26: {
                    if (interests != null && poltical != null){
                        data.remove("interests");
                        data.remove("political");
                        
                        result.setQuestionText("Who's interested in "+interests+" and political views are "+poltical+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                case 27: {
                    if (location != null && quote != null){
                        data.remove("location");
                        data.remove("quote");
                        
                        result.setQuestionText("Who lives in "+location+" and favorite quote is \""+quote+"\"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                // Reads the first entry of books, stored in data under book, which is the key
                // removed here.
                case 28: {
                    if (book != null){
                        data.remove("book");
                        
                        result.setQuestionText("Whose favorite book is "+book+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                case 29: {
                    if (location != null && activities != null){
                        data.remove("location");
                        data.remove("activities");
                        
                        result.setQuestionText("Who lives in "+location+" and favorite activity is "+activities+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                case 30: {
                    if (interests != null && movies != null){
                        data.remove("interests");
                        data.remove("movies");
                        
                        result.setQuestionText("Who's interested in "+interests+" and likes the movie "+movies+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                // There is no case 31 here, so number 31 also goes to the default quote question.
                case 32: {
                    if (interests != null && book != null){
                        data.remove("interests");
                        data.remove("book");
                        
                        result.setQuestionText("Who's interested in "+interests+" and favorite book is "+book+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                case 33: {
                    if (music != null){
                        data.remove("music");
                        
                        result.setQuestionText("Who likes music by "+music+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                case 34: {
                    if (television != null){
                        data.remove("television");
                        
                        result.setQuestionText("Whose favorite TV Show is "+television+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                case 35: {
                    if (checkins != null){
                        data.remove("checkins");
                        
                        result.setQuestionText("Who has checked into "+checkins+"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
                // Any number without its own case, such as 2, 3, 4, 25, 31 or anything outside 1
                // to 35, gets the quote question, the same as case 19.
                default: {
                    if (quote != null){
                        data.remove("quote");
                        
                        result.setQuestionText("Whose favorite quote is \""+quote+"\"?");
                        result.setQuickFact(GeneraUtils.getQuickFactQuestionFromDataMap(data));
                    } else {
                        return null;
                    }
                    break;
                }
            }
            
            // Each case above set the quick fact from the reduced map, so here it is prefixed with
            // the correct answer's name. An empty fact becomes null, and a null fact makes equals
            // throw into the catch.
            String quickFact = result.getQuickFact();
            if (!quickFact.equals("")) {
                result.setQuickFact(result.getCorrectAnswer()+quickFact);
            } else {
                result.setQuickFact(null);
            }
            
            int[] possibleAnswersRaw = GeneraUtils.getRandomOrderNumbersWithUpperLimitAndTotalSizeOf(0, friends.size() - 1, 3, friend.getName(), friends);
            
            String[] possibleAnswers = new String[4];
            possibleAnswers[0] = friends.get(possibleAnswersRaw[0]).getName();
            possibleAnswers[1] = friends.get(possibleAnswersRaw[1]).getName();
            possibleAnswers[2] = friends.get(possibleAnswersRaw[2]).getName();
            possibleAnswers[3] = result.getCorrectAnswer();
            int[] possibleAnswersOrder = GeneraUtils.getRandomOrderNumbersWithUpperLimitAndTotalSizeOf(0, 3, 4, null, null);
            
            result.setPossibleAnswer1(possibleAnswers[possibleAnswersOrder[0]]);
            result.setPossibleAnswer2(possibleAnswers[possibleAnswersOrder[1]]);
            result.setPossibleAnswer3(possibleAnswers[possibleAnswersOrder[2]]);
            result.setPossibleAnswer4(possibleAnswers[possibleAnswersOrder[3]]);
            
            
        } catch (Exception e) {
            result = null;
        }
        
        return result;
    }
    
    /**
    * Returns a mutual friends question for the friend from the given json strings
    *
    * @param  {string} json which contains the mutual friends list
    * @param  {List<Friend>} friends which is the list of user's friends
    * @param  {friend} it is an instance of the Friend model
    * @param  {string} friendReadJson which contains the friend's information
    * @return {Object} filled in QuestionLifeSaverMutual model (can be null)
    */
    public static Object getLifeSaverMutualFromJsonString(String json, List<Friend> friends, Friend friend, String friendReadJson){
        
        // Stays null if either json string fails to parse, if the friend is not found in friends,
        // or if drawing answers throws.
        QuestionLifeSaverMutual result = null;
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The count of entries in the data array is the correct answer. The entries themselves
            // are not read. Example: a data array of 12 entries gives the answer 12.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            
            result = new QuestionLifeSaverMutual();
            result.setCorrectAnswer(""+jsonArray.length());
            result.setFriendId(friend.getId());
            // The lookup Friend carries only the id, so finding it with indexOf depends on how
            // Friend defines equality. If there is no match, indexOf returns -1, get throws, and
            // the catch returns null.
            Friend lookupFriend = new Friend();
            lookupFriend.setId(friend.getId());
            result.setFriendName(friends.get(friends.indexOf(lookupFriend)).getName());
            result.setQuestionText("How many mutual friends do you have with "+result.getFriendName()+"?");
            result.setQuickFact(result.getFriendName()+" was born on July 17, 1984.");
            
            int correctAnswerNumber = Integer.parseInt(result.getCorrectAnswer());
            // The wrong answers range 20 either side of the count, with the lower end cut off at
            // 0. Example: 25 mutual friends gives 5 to 45, and 12 gives 0 to 32.
            int lowerBound = 0;
            int upperBound = correctAnswerNumber+20;
            
            if ((correctAnswerNumber-20)>0){
                lowerBound = correctAnswerNumber-20;
            }
            
            int[] possibleAnswersRaw = GeneraUtils.getRandomOrderNumbersWithUpperLimitAndTotalSizeOf(lowerBound, upperBound, 3, Integer.parseInt(result.getCorrectAnswer()));
            
            String[] possibleAnswers = new String[4];
            possibleAnswers[0] = ""+possibleAnswersRaw[0];
            possibleAnswers[1] = ""+possibleAnswersRaw[1];
            possibleAnswers[2] = ""+possibleAnswersRaw[2];
            possibleAnswers[3] = ""+correctAnswerNumber;
            // Field k shows possibleAnswers[order[k]], as in the other builders.
            int[] possibleAnswersOrder = GeneraUtils.getRandomOrderNumbersWithUpperLimitAndTotalSizeOf(0, 3, 4, -1);
            
            result.setPossibleAnswer1(possibleAnswers[possibleAnswersOrder[0]]);
            result.setPossibleAnswer2(possibleAnswers[possibleAnswersOrder[1]]);
            result.setPossibleAnswer3(possibleAnswers[possibleAnswersOrder[2]]);
            result.setPossibleAnswer4(possibleAnswers[possibleAnswersOrder[3]]);
            
            // friendReadJson is parsed only after the answers are set, but a parse failure here
            // still makes the catch discard the whole question.
            JSONObject friendJsonObject = new JSONObject(friendReadJson);
            
            String hometown = parseJsonObjectForKey(friendJsonObject, "hometown");
            String location = parseJsonObjectForKey(friendJsonObject, "location");
            String education = parseEducation(friendJsonObject);
            String interests = parseObjectInArrayType(friendJsonObject, "interests");
            String activities = parseObjectInArrayType(friendJsonObject, "activities");
            String movies = parseObjectInArrayType(friendJsonObject, "movies");
            String music = parseObjectInArrayType(friendJsonObject, "music");
            String significant_other = parseJsonObjectForKey(friendJsonObject, "significant_other");
            String work = parseWork(friendJsonObject);
            String television = parseObjectInArrayType(friendJsonObject, "television");
            String poltical = null;
            try {
                poltical = friendJsonObject.getString("political");
            } catch (Exception e) {}
            String checkins = parseObjectInArrayType(friendJsonObject, "checkins");
            String quote = parseQuote(friendJsonObject);
            String book = parseObjectInArrayType(friendJsonObject, "books");
            
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("hometown", hometown);
            data.put("location", location);
            data.put("education", education);
            data.put("interests", interests);
            data.put("activities", activities);
            data.put("movies", movies);
            data.put("music", music);
            data.put("significant_other", significant_other);
            data.put("work", work);
            data.put("television", television);
            data.put("political", poltical);
            data.put("checkins", checkins);
            data.put("quote", quote);
            data.put("book", book);
            
            // This replaces the quick fact set above with one built from the friend's own profile.
            // An empty fact leaves null.
            String quickFact = GeneraUtils.getQuickFactQuestionFromDataMap(data);
            if (!quickFact.equals("")) {
                result.setQuickFact(friend.getName()+quickFact);
            } else {
                result.setQuickFact(null);
            }
            
        } catch (Exception e) {
            result = null;
        }
        
        return result;
    }
    
    /**
    * Returns a wall posts question for a random poster from the given json string
    *
    * @param  {string} json which contains the user's wall posts
    * @param  {string} userId which is the id of the user, whose own posts are skipped
    * @return {Object} filled in QuestionLifeSaverWallposts model (can be null)
    */
    public static Object getLifeSaverWallpostsFromJsonString(String json, String userId){
        
        QuestionLifeSaverWallposts result = null;
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            
            // Used only to pick a random post index below.
            Random rand = new Random();
            
            JSONObject selectedFriendJSONObject = new JSONObject();
            
            // If data is empty, or every post in it comes from userId, the result stays null.
            boolean otherPoster = false;
            for(int i = 0; jsonArray != null && i < jsonArray.length() && !otherPoster; i++) {
                otherPoster = jsonArray.getJSONObject(i).getJSONObject("from").getString("id").compareTo(userId) != 0;
            }
            if(otherPoster) {
                // Keeps drawing random posts until one is not from userId; the check above makes
                // sure that at least one post in data is.
                do {
                    selectedFriendJSONObject = jsonArray.getJSONObject(rand.nextInt(jsonArray.length()));
                } while(selectedFriendJSONObject.getJSONObject("from").getString("id").compareTo(userId) == 0);
                
                // The id and name both come from the from object of the drawn post.
                String selectedFriendId = selectedFriendJSONObject.getJSONObject("from").getString("id");
                String selectedFriendName = selectedFriendJSONObject.getJSONObject("from").getString("name");
                JSONObject lastWallpostJSON = new JSONObject();
                
                // Scans data from the start and keeps the first post by the chosen poster, which
                // may not be the post drawn above. Its text becomes the last post shown with the
                // question.
                for(int i = 0; i < jsonArray.length(); i++) {
                    if(jsonArray.getJSONObject(i).getJSONObject("from").getString("id").compareTo(selectedFriendId) == 0 ) {
                        lastWallpostJSON = jsonArray.getJSONObject(i);
                        break;
                    }
                }
                
                String lastPost;
                // A post without message falls back to its name field. If that is missing as well,
                // JSONException reaches the outer catch and the result is null.
                try {
                    lastPost = lastWallpostJSON.getString("message");
                } catch (Exception e){
                    lastPost = lastWallpostJSON.getString("name");
                }
                
                
                // The answer counts every occurrence of the poster's id anywhere in the raw json
                // text, using the same split approach as getTagCountForFriendInJsonString.
                // Example: an id that appears only in the from objects of 4 posts gives 4.
                String[] wallpostsArray = json.split(selectedFriendId);
                
                result = new QuestionLifeSaverWallposts();
                result.setCorrectAnswer(""+(wallpostsArray.length-1));
                result.setQuestionText("How many times has "+selectedFriendName+" posted on your wall?");
                result.setQuickFact(selectedFriendName+ " was born on July 17, 1984.");
                result.setFriendId(selectedFriendId);
                result.setLastPost(lastPost);
                
                int correctAnswerNumber = Integer.parseInt(result.getCorrectAnswer());
                // Unlike the mutual friends question, the lower end here is 1. Example: 5 posts
                // gives a range of 1 to 25, and 30 posts gives 10 to 50.
                int lowerBound = 1;
                int upperBound = correctAnswerNumber+20;
                
                if ((correctAnswerNumber-20)>0){
                    lowerBound = correctAnswerNumber-20;
                }
                
                int[] possibleAnswersRaw = GeneraUtils.getRandomOrderNumbersWithUpperLimitAndTotalSizeOf(lowerBound, upperBound, 3, Integer.parseInt(result.getCorrectAnswer()));
                
                String[] possibleAnswers = new String[4];
                possibleAnswers[0] = ""+possibleAnswersRaw[0];
                possibleAnswers[1] = ""+possibleAnswersRaw[1];
                possibleAnswers[2] = ""+possibleAnswersRaw[2];
                possibleAnswers[3] = ""+correctAnswerNumber;
                
                int[] possibleAnswersOrder = GeneraUtils.getRandomOrderNumbersWithUpperLimitAndTotalSizeOf(0, 3, 4, null, null);
                
                result.setPossibleAnswer1(possibleAnswers[possibleAnswersOrder[0]]);
                result.setPossibleAnswer2(possibleAnswers[possibleAnswersOrder[1]]);
                result.setPossibleAnswer3(possibleAnswers[possibleAnswersOrder[2]]);
                result.setPossibleAnswer4(possibleAnswers[possibleAnswersOrder[3]]);
            }
            
            
            
        } catch (JSONException e1) {
            result = null;
        }
        
        return result;
    }
    
    /**
    * Returns the question for the friends parsed from json string
    *
    * @param  {string}  json which contains the friends' birthdays keyed by friend id
    * @param  {ArrayList<Friend>} friends is the ArrayList of friends for the related user
    * @return {questionCoinUpSiblings} filled in QuestionCoinUpSiblings model (can be null)
    */
    public static Object getCoinUpSiblingsFromJsonString(String json, ArrayList<Friend> friends){
        
        // json is expected to map each friend's id to an object with a birthday in mm/dd/yyyy. The
        // loop sets birthdays in place on the caller's Friend objects.
        QuestionCoinUpSiblings result = null;
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            
            for (Friend friend : friends){
                
                // A friend with no entry, or a birthday shorter than the fixed format, throws. The
                // empty catch then leaves the result null, but friends handled earlier in the loop
                // keep their new birthdays.
                JSONObject friendObj = jsonObject.getJSONObject(friend.getId());
                
                String birthday = friendObj.getString("birthday");
                
                // The parts are read at fixed positions. Example: 07/04/1990 gives month 07, day
                // 04 and year 1990, and the month is lowered to 6 below for GregorianCalendar.
                String month = birthday.substring(0,2);
                
                String day = birthday.substring(3,5);
                
                String year = birthday.substring(6);
                
                int yearInt = Integer.parseInt(year);
                
                int dayInt = Integer.parseInt(day);
                
                int monthInt = Integer.parseInt(month);
                
                monthInt--;
                
                friend.setBirthday(new GregorianCalendar(yearInt, monthInt, dayInt));
                
            }
            
            // Built only after every friend in the list has a birthday, and it receives the same
            // list that the loop updated.
            result = new QuestionCoinUpSiblings(friends);
            
        } catch (Exception e) {
        }
        
        return result;
    }
    
    /**
    * Returns the user's quick fact parsed from json string
    *
    * @param  {string}  firstName is the name of the related user
    * @param  {string}  json string that contains user's information
    * @return {String} the name followed by the quick fact (can be null)
    */
    public static String getQuickFact(String firstName, String json){
        
        // Empty json returns null without parsing. Text that fails to parse also ends in null
        // through the empty catch.
        if (json.length() != 0){
            
            try {
                
                JSONObject jsonObject = new JSONObject(json);
                String hometown = parseJsonObjectForKey(jsonObject, "hometown");
                String location = parseJsonObjectForKey(jsonObject, "location");
                String education = parseEducation(jsonObject);
                String interests = parseObjectInArrayType(jsonObject, "interests");
                String activities = parseObjectInArrayType(jsonObject, "activities");
                String movies = parseObjectInArrayType(jsonObject, "movies");
                String music = parseObjectInArrayType(jsonObject, "music");
                String significant_other = parseJsonObjectForKey(jsonObject, "significant_other");
                String work = parseWork(jsonObject);
                String television = parseObjectInArrayType(jsonObject, "television");
                String poltical = null;
                try {
                    poltical = jsonObject.getString("political");
                } catch (Exception e) {}
                String checkins = parseObjectInArrayType(jsonObject, "checkins");
                String quote = parseQuote(jsonObject);
                String book = parseObjectInArrayType(jsonObject, "books");
                
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("hometown", hometown);
                data.put("location", location);
                data.put("education", education);
                data.put("interests", interests);
                data.put("activities", activities);
                data.put("movies", movies);
                data.put("music", music);
                data.put("significant_other", significant_other);
                data.put("work", work);
                data.put("television", television);
                data.put("political", poltical);
                data.put("checkins", checkins);
                data.put("quote", quote);
                data.put("book", book);
                
                // Unlike the question builders, an empty fact is not turned into null here, so the
                // result can be just firstName.
                String quickFact = firstName + GeneraUtils.getQuickFactQuestionFromDataMap(data);
                
                return quickFact;
                
            } catch (Exception e){}
        }
        
        return null;
    }
    
    /**
    * Returns the name of the object stored under the given key
    *
    * @param  {jsonObject}  json Object which is the user's information
    * @param  {String} key string which is the key for information to be parsed
    * @return {String} the name (can be null)
    */
    private static String parseJsonObjectForKey(JSONObject jsonObject, String key){
        // Expects key to map to an object with a name string. An absent key, an absent name, a
        // non-object value or an empty name all give null, because every exception is caught.
        String result = null;
        
        try {
            
            JSONObject object = jsonObject.getJSONObject(key);
            String name = object.getString("name");
            
            if (name.length() != 0){
                result = name;
            }
            
        } catch (Exception e){
            
        }
        
        return result;
    }
    
    /**
    * Returns the name of the first entry in the data array stored under the given key
    *
    * @param  {jsonObject}  json Object which is the user's information
    * @param  {String} key string which is the key for information to be parsed
    * @return {String} the name (can be null)
    */
    private static String parseObjectInArrayType(JSONObject jsonObject, String key){
        String result = null;
        
        try {
            
            // Expects key to map to an object holding a data array, and reads only element 0. An
            // empty array makes getJSONObject(0) throw JSONException, which gives null. Example:
            // movies with three entries returns the first entry's name.
            JSONArray array = jsonObject.getJSONObject(key).getJSONArray("data");
            JSONObject object = array.getJSONObject(0);
            String name = object.getString("name");
            
            if (name.length() != 0){
                result = name;
            }
            
        } catch (JSONException e){
            
        }
        
        return result;
    }
    
    /**
    * Returns the user's education information parsed from json string
    *
    * @param  {jsonObject}  json Object which is the user's information
    * @return {String} name of the last listed school (can be null)
    */
    private static String parseEducation(JSONObject jsonObject){
        String result = null;
        
        try {
            
            JSONArray array = jsonObject.getJSONArray("education");
            
            // Takes the last element of education, not the first. An empty array asks for index
            // -1, which throws JSONException and gives null.
            JSONObject object = array.getJSONObject(array.length() - 1);
            JSONObject school = object.getJSONObject("school");
            
            String name = school.getString("name");
            
            if (name.length() != 0){
                result = name;
            }
            
        } catch (JSONException e){
            
        }
        
        return result;
    }
    
    /**
    * Returns the user's work information parsed from json string
    *
    * @param  {jsonObject}  json Object which is the user's information
    * @return {String} name of the first listed employer (can be null)
    */
    private static String parseWork(JSONObject jsonObject){
        String result = null;
        
        try {
            
            JSONArray array = jsonObject.getJSONArray("work");
            
            // Takes element 0 of work and its employer's name. An empty array or a missing
            // employer gives null.
            JSONObject object = array.getJSONObject(0);
            JSONObject employer = object.getJSONObject("employer");
            
            String name = employer.getString("name");
            
            if (name.length() != 0){
                result = name;
            }
            
        } catch (JSONException e){
            
        }
        
        return result;
    }
    
    /**
    * Returns the user's favorite quote information parsed from json string
    *
    * @param  {jsonObject}  json Object which is the user's information
    * @return {String} first line of the quotes (can be null)
    */
    private static String parseQuote(JSONObject jsonObject){
        String result = null;
        
        try {
            
            String quotes = jsonObject.getString("quotes");
            
            // Keeps only the text before the first CRLF pair. Example: "Stay hungry" CRLF "Stay
            // foolish" gives "Stay hungry". A quote that starts with CRLF becomes empty and so
            // null. A lone line feed without a carriage return is not a cut point.
            if (quotes.indexOf("\r\n") != -1){
                quotes = quotes.substring(0, quotes.indexOf("\r\n"));
            }
            
            if (quotes.length() != 0){
                result = quotes;
            }
            
        } catch (JSONException e){
            
        }
        
        return result;
    }
    
    /**
    * Returns the number of months bewteen two gregorianCoalendar object
    *
    * @param  {g1}  first GregorianCalendar
    * @param  {g2}  second GregorianCalendar
    * @return {int} number of months between two GregorianCalendar
    */
    public static int getMonths(GregorianCalendar g1, GregorianCalendar g2) {
        // Counts whole calendar months from the earlier date to the later one, whatever the order
        // of the arguments.
        int elapsed = 0;
        GregorianCalendar earlier, later;
        
        // Equal dates fall into the else branch and reduce to the same month, so the result is 0.
        // The calendars are cloned because their fields are changed below, which leaves the
        // caller's calendars untouched.
        if (g2.after(g1)) {
            later = (GregorianCalendar) g2.clone();
            earlier = (GregorianCalendar) g1.clone();
        } else {
            later = (GregorianCalendar) g1.clone();
            earlier = (GregorianCalendar) g2.clone();
        }
        
        // The time-of-day fields are cleared and the day set to the 1st before stepping, so the
        // comparison is made on these reduced calendars rather than on the exact instants passed in.
        earlier.clear(Calendar.MILLISECOND);
        earlier.clear(Calendar.SECOND);
        earlier.clear(Calendar.MINUTE);
        earlier.set(Calendar.HOUR_OF_DAY, 0);
        earlier.set(Calendar.DAY_OF_MONTH, 1);
        
        later.clear(Calendar.MILLISECOND);
        later.clear(Calendar.SECOND);
        later.clear(Calendar.MINUTE);
        later.set(Calendar.HOUR_OF_DAY, 0);
        later.set(Calendar.DAY_OF_MONTH, 1);
        
        // Counts one-month steps until earlier is no longer before later. For example, January 2020 to
        // March 2020 gives 2. The loop runs once per month, so the cost grows with the span.
        while (earlier.before(later)) {
            earlier.add(Calendar.MONTH, 1);
            elapsed++;
        }
        return elapsed;
    }
    
    /**
    * Returns the age of one person from her/his Birthday
    *
    * @param  {String}  dateString as mm/dd/yyyy
    * @return {int} full years passed since the date given
    */
    private static int yearsPastSinceDate(String dateString){
        
        // Fixed-width mm/dd/yyyy: characters from index 6 on are the year, and characters 3 and 4
        // are the day.
        int yearInt = Integer.parseInt(dateString.substring(6));
        
        int dayInt = Integer.parseInt(dateString.substring(3,5));
        
        // Calendar months are zero-based
        int monthInt = Integer.parseInt(dateString.substring(0,2)) - 1;
        
        GregorianCalendar friendsBirthday = new GregorianCalendar(yearInt, monthInt, dayInt);
        
        GregorianCalendar today = new GregorianCalendar();
        
        // Example: a birthday of 07/04/1990 counted to a day in October 2020 gives 363 months, and
        // integer division by 12 gives 30.
        int resultInMonths = getMonths(friendsBirthday, today);
        
        return resultInMonths/12;
        
    }
    
    /**
     * Sets the friend's birthday from a string split on slashes, so single-digit parts such as
     * 7/4/1990 work too. A value with other than three parts, a missing field or a bad number
     * leaves the birthday unchanged. The same Friend object that was passed in is always returned.
     */
    public static Friend getBirthdayFromJsonString(String json, Friend friend){
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            String birthDayString = jsonObject.getString("birthday");
            
            String[] splitted = birthDayString.split("/");
            if (splitted.length == 3){
                // Example: 12/25/1988 gives month 11, day 25 and year 1988.
                int monthInt = Integer.parseInt(splitted[0]) - 1;
                int dayInt = Integer.parseInt(splitted[1]);
                int yearInt = Integer.parseInt(splitted[2]);
                
                friend.setBirthday(new GregorianCalendar(yearInt, monthInt, dayInt));
            }
            
            
        } catch (Exception e) {}
        
        return friend;
    }
    
}
