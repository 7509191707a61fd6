/*
 * Orders friends by birthday, earliest date first, so an ascending sort puts the oldest friend
 * first; birthdays at the same instant compare as 0.
 */
package com.garvono.triviafriends.model;

import java.util.Comparator;
import java.util.GregorianCalendar;

public class FriendBirthdayComparator implements Comparator<Friend> {
	
	public FriendBirthdayComparator (){
		
	}
	
    @Override
    public int compare(Friend friend1, Friend friend2) {
        
        GregorianCalendar birthday1 = friend1.getBirthday();
        GregorianCalendar birthday2 = friend2.getBirthday();
        
        return birthday1.after(birthday2)?1:birthday1.before(birthday2)?-1:0;
    }
}
