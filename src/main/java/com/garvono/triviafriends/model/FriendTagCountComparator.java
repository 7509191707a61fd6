package com.garvono.triviafriends.model;

import java.util.Comparator;

public class FriendTagCountComparator implements Comparator<Friend> {
	
	public FriendTagCountComparator (){
		
	}
	
    @Override
    public int compare(Friend object1, Friend object2) {
        
        int n1 = object1.getTagCount();
        int n2 = object2.getTagCount();
        
        
        // Ascending by tag count, so fewer tags come first and equal counts compare as 0.
        return n1 > n2?1:n1< n2?-1:0;
    }
}
