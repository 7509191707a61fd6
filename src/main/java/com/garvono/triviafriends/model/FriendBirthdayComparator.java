package com.garvono.triviafriends.model;

import java.util.Comparator;
import java.util.GregorianCalendar;

public class FriendBirthdayComparator implements Comparator<Friend> {
	
	public FriendBirthdayComparator (){
		
	}
	
    @Override
    public int compare(Friend c1, Friend c2) {
        
        GregorianCalendar d1 = c1.getBirthday();
        GregorianCalendar d2 = c2.getBirthday();
        
        // Ascending sort by this puts the earliest birthday, so the oldest friend, first. Equal
        // dates compare as 0.
        return d1.after(d2)?1:d1.before(d2)?-1:0;
    }
}
