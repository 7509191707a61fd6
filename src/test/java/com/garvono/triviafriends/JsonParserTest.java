/*
 * Feeds hand-built Graph-style JSON strings to the static JsonParser methods and checks the Friend
 * lists and objects they return. Results are compared as joined strings made by the ids and
 * describe helpers, so one assertion checks both the content and the order. friends() supplies a
 * fixed friend list. photos() builds a photo feed with one tag per photo, so a friend's tag count
 * is the number of times their id is repeated.
 */
package com.garvono.triviafriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvono.triviafriends.model.Friend;
import com.garvono.triviafriends.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The parsing rules home's loading rests on: friend list, top friends by photo tags, significant other.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

	@Test
	public void friendListKeepsOnlyEntriesWithIdAndName() {
		// Entries lacking either id or name are dropped: "No Id" and the id-only "3" fall out, and
		// Ann and Bo stay in input order.
		List<Friend> friends = JsonParser.getFriendListFromJsonString(
				"{\"data\":[{\"id\":\"1\",\"name\":\"Ann\"},{\"name\":\"No Id\"},{\"id\":\"3\"},{\"id\":\"4\",\"name\":\"Bo\"}]}");
		assertEquals("1 Ann, 4 Bo", describe(friends));
		// An empty data array gives an empty list, not null, so callers can tell "no friends" from
		// a failed parse.
		assertTrue(JsonParser.getFriendListFromJsonString("{\"data\":[]}").isEmpty());
		// A response without a data array, such as an error object, gives null, and so does a data
		// array whose items are not objects.
		assertNull(JsonParser.getFriendListFromJsonString("{\"error\":{\"code\":803}}"));
		assertNull(JsonParser.getFriendListFromJsonString("{\"data\":[\"1\"]}"));
	}

	@Test
	public void topFriendsComeByTagCount() {
		// tagged 0 to 5 times: 101 never, 606 most
		String photos = photos("202", "303", "303", "404", "404", "404", "505", "505", "505", "505", "606", "606", "606", "606", "606");
		// The friend list's order (606, 101, 404, 202, 505, 303) differs from the result. The
		// order therefore comes from the tag counts, fewest first: 202 has 1, 303 has 2, 404 has
		// 3, 505 has 4 and 606 has 5. Friend 101 is never tagged and is left out.
		assertEquals("202, 303, 404, 505, 606", ids(JsonParser.getHomeActivityFriendsFromJsonString(photos, friends(), null)));
		// the significant other is the fifth, and is not picked again
		Friend other = new Friend();
		other.setId("505");
		// Friend 505 is taken out of the ranking and put last. Only four friends are then picked
		// by tags, keeping their ascending order, so the untagged 101 still stays out.
		assertEquals("202, 303, 404, 606, 505", ids(JsonParser.getHomeActivityFriendsFromJsonString(photos, friends(), other)));
	}

	@Test
	public void significantOtherIsReadFromTheProfile() {
		// The id and name come from the nested significant_other object, not from the profile's
		// own id "1".
		Friend other = JsonParser.getSignificantOtherFromJsonString("{\"id\":\"1\",\"significant_other\":{\"name\":\"Sam\",\"id\":\"9\"}}");
		assertEquals("9 Sam", other.getId() + " " + other.getName());
		// Without a significant_other field the result is null.
		assertNull(JsonParser.getSignificantOtherFromJsonString("{\"id\":\"1\"}"));
	}

	/**
	 * The ids are listed out of tag order so the ranking test can tell the tag order apart from
	 * the list order; each name is "F" plus the id.
	 */
	private static ArrayList<Friend> friends() {
		ArrayList<Friend> friends = new ArrayList<Friend>();
		for (String id : new String[] { "606", "101", "404", "202", "505", "303" }) {
			Friend friend = new Friend();
			friend.setId(id);
			friend.setName("F" + id);
			friends.add(friend);
		}
		return friends;
	}

	/** One photo per tag, as me/photos answers with fields=tags. */
	private static String photos(String... taggedIds) {
		StringBuilder json = new StringBuilder("{\"data\":[");
		// Photo ids run p0, p1, and so on, and a comma goes before every entry except the first,
		// so the array is valid JSON.
		for (int i = 0; i < taggedIds.length; i++)
			json.append(i == 0 ? "" : ",").append("{\"id\":\"p").append(i).append("\",\"tags\":{\"data\":[{\"id\":\"").append(taggedIds[i]).append("\"}]}}");
		return json.append("]}").toString();
	}

	/**
	 * Joins the ids with ", ", adding the separator only once the builder is non-empty; an empty
	 * list gives "".
	 */
	private static String ids(List<Friend> friends) {
		StringBuilder s = new StringBuilder();
		for (Friend friend : friends)
			s.append(s.length() == 0 ? "" : ", ").append(friend.getId());
		return s.toString();
	}

	/**
	 * Same join as ids, but each entry is the id and the name, for example "1 Ann".
	 */
	private static String describe(List<Friend> friends) {
		StringBuilder s = new StringBuilder();
		for (Friend friend : friends)
			s.append(s.length() == 0 ? "" : ", ").append(friend.getId() + " " + friend.getName());
		return s.toString();
	}
}
