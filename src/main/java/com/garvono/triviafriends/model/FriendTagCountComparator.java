/*
 * Orders friends by getTagCount, fewest tags first, returning 1, -1 or 0, so sorting with it gives
 * ascending tag counts.
 */
package com.garvono.triviafriends.model;

import java.util.Comparator;

public class FriendTagCountComparator implements Comparator<Friend> {
	
	public FriendTagCountComparator (){
		
	}
	
    @Override
    public int compare(Friend friend1, Friend friend2) {
        
        int tagCount1 = friend1.getTagCount();
        int tagCount2 = friend2.getTagCount();
        
        
        return tagCount1 > tagCount2?1:tagCount1< tagCount2?-1:0;
    }
}
