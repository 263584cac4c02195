/*
 * Drives the signed-in user's profile sections and another user's profile screen against the test
 * server held by the base class. Each test sets up users, friendships, places and check-ins by
 * posting straight to the server's pages through post, then opens screens and reads the rows they
 * show. When befriend is called in both directions the two users become friends; a single call
 * leaves a pending request. Screens load asynchronously, so each read first waits for an adapter
 * to appear or be replaced, and rows runs the main looper before it reads.
 */
package com.miderio.myndquest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My activity feed, places, geoquests and friends, and another user's profile. */
public class ProfileTest extends AppTest {

	@Test
	public void myActivityFeed() throws Exception {
		long me = signIn(unique("Ida"));
		String fName = unique("Fay");
		long fay = register(fName), stranger = register(unique("Sam"));
		befriend(fay, me);
		befriend(me, fay);
		long place = found(fay, 1);
		checkIn(me, place);
		// The stranger is neither a friend nor the signed-in user, so his check-in must stay out
		// of the feed asserted below.
		checkIn(stranger, place);
		String pName = server.places.get(place).name;

		MainActivity main = main();
		ListFragment feed = section(main, 1);
		ListView list = feed.getListView();
		// Newest first: my later check-in reads as pillaging and Fay's earlier one as founding.
		// The place name is taken from the server's record because found gave it a unique name.
		assertEquals(Arrays.asList("You pillaged " + pName, fName + " founded " + pName), rows(list, R.id.tvRowMyActivity));

		// Pull to refresh shows what happened since, and ends the spinner.
		checkIn(fay, place);
		// The refresh installs a new adapter, so a change of identity against this one signals
		// that fresh data arrived.
		final Object before = list.getAdapter();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout);
		// Set by hand because onRefresh is called directly rather than through a swipe; the test
		// then checks that the feed turns it off.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) feed).onRefresh();
		waitFor(() -> list.getAdapter() != before);
		assertEquals(fName + " defended " + pName, rows(list, R.id.tvRowMyActivity).get(0));
		assertFalse(swipe.isRefreshing());

		// A row opens the place's check-in, its picture the user's profile.
		clickRow(list, 2);
		// After the refresh the rows are Fay defended, You pillaged, Fay founded, so row 2 is
		// Fay's founding entry; both its row and its picture lead to her.
		Intent checkIn = nextStarted(main);
		assertEquals(place, checkIn.getLongExtra("location_id", 0));
		assertEquals(pName, text(start(CheckInActivity.class, checkIn), R.id.tvCheckInLocName));
		list.getChildAt(2).findViewById(R.id.ivRowMyActivityProfilePic).performClick();
		Intent profile = nextStarted(main);
		assertEquals(fay, profile.getLongExtra("user_num", 0));
		assertEquals(fName, start(ProfileMainActivity.class, profile).getSupportActionBar().getTitle());
	}

	@Test
	public void myPlaces() throws Exception {
		long me = signIn(unique("Ida"));
		// south of the equator (Hobart): a negative latitude is a location fix too
		deviceAt(-42.88);
		// far sits 0.1 degree of latitude north, about 11.1 km or 6.9 miles, which matches the
		// distance text expected below; near sits on the device fix and reads as Nearby.
		GameServer.Place near = keep(me, -42.88), far = keep(me, -42.88 + 0.1);
		// Lowering far's hit points on the server's record makes it the Weak one while near stays
		// Powerful.
		far.hitPoints = 4;
		MainActivity main = main();
		ListView list = section(main, 3).getListView();
		// Exactly the two kept places, no more.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(list).containsAll(Arrays.asList(near.name, "Nearby", "Powerful", far.name, "6.9 mi (Springfield)", "Weak")));

		clickRow(list, rowOf(list, near.name));
		CheckInActivity checkIn = start(CheckInActivity.class, nextStarted(main));
		assertEquals(near.name, text(checkIn, R.id.tvCheckInLocName));
		// The place is mine, so the check-in button offers to defend it.
		assertEquals("DEFEND", text(checkIn, R.id.bCheckIn));
	}

	@Test
	public void myPlacesNeedLocationFix() throws Exception {
		// A place exists so that row 0 can be clicked; with no last known fix and the cached
		// latitude zeroed, the click must toast instead of opening the check-in.
		keep(signIn(unique("Ida")), LAT);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// mLatitude is static, so it is reset before the main screen starts and no earlier test's
		// fix carries over.
		MainActivity.mLatitude = 0;
		MainActivity main = main();
		clickRow(section(main, 3).getListView(), 0);
		assertEquals("There was a problem!  Please refresh location!", lastToast());
		assertNull(nextStarted(main));
	}

	@Test
	public void myGeoquests() throws Exception {
		long me = signIn(unique("Ida")), other = register(unique("Otto"));
		// Checking in at places of category 1 and 2, founded by someone else, gives one geoquest
		// row each, in the order asserted.
		checkIn(me, found(other, 1));
		checkIn(me, found(other, 2));
		assertEquals(Arrays.asList("Commercial", "Residential"), rows(section(main(), 4).getListView(), R.id.tvRowMyAchiementPlace));
		// A reply that is not a list (an error page) shows none.
		server.failing.put("my_achievements.php", "<html>Internal Server Error</html>");
		assertEquals(0, section(main(), 4).getListView().getAdapter().getCount());
	}

	@Test
	public void myFriends() throws Exception {
		long me = signIn(unique("Ida"));
		String aName = unique("Ann"), bName = unique("Bob");
		long ann = register(aName), bob = register(bName);
		befriend(ann, me);
		befriend(me, ann);
		befriend(me, bob);
		MainActivity main = main();
		ListView list = section(main, 5).getListView();
		assertEquals(Arrays.asList(aName, bName), rows(list, R.id.tvRowMyFriendsName));
		assertEquals(Arrays.asList("", "Pending\nApproval"), rows(list, R.id.tvRowMyFriendsStatus));

		clickRow(list, 0);
		Intent profile = nextStarted(main);
		assertEquals(ann, profile.getLongExtra("user_num", 0));
		assertEquals(aName, start(ProfileMainActivity.class, profile).getSupportActionBar().getTitle());
	}

	@Test
	public void anotherUsersProfile() throws Exception {
		String myName = unique("Ida"), oName = unique("Olga"), xName = unique("Xan");
		long me = signIn(myName), olga = register(oName), xan = register(xName);
		befriend(olga, me);
		befriend(me, olga);
		befriend(xan, olga);
		befriend(olga, xan);
		// Olga's place is category 1 and Xan's is category 2. Only Olga checks in, so her
		// geoquests list Commercial alone and her feed holds the founding and the check-in, both
		// at pName.
		long place = found(olga, 1), xPlace = found(xan, 2);
		checkIn(olga, place);
		// An item issued to Olga at her place, expected in her plunder list.
		GameServer.Item item = server.issueItem(olga, server.places.get(place));
		String pName = server.places.get(place).name;

		// A friend's profile: status, feed, and her places, items (not mine to switch), geoquests and friends.
		MainActivity main = main();
		ListView friends = section(main, 5).getListView();
		clickRow(friends, rowOf(friends, oName));
		ProfileMainActivity profile = profile(nextStarted(main));
		assertEquals("WE'RE FRIENDS", status(profile));
		assertFalse(profile.findViewById(R.id.llNotFriends).isShown());
		assertEquals(Arrays.asList(pName, pName), rows(feed(profile), R.id.tvProfileActivityPlace));
		assertTrue(texts(list(open(profile, R.id.bProfileFortresses))).contains(pName));
		ListView items = list(open(profile, R.id.bProfilePlunder));
		assertTrue(texts(items).contains(item.i_s_name));
		// The first row's droppable checkbox stays hidden on a profile that is not mine.
		assertFalse(items.getChildAt(0).findViewById(R.id.cbDroppable).isShown());
		assertEquals(Arrays.asList("Commercial"), rows(list(open(profile, R.id.bProfileGeoQuests)), R.id.tvRowMyAchiementPlace));
		ProfileButtonActivity hers = open(profile, R.id.bProfileFriends);
		ListView herFriends = list(hers);
		// Her friends in the order asserted: me, then Xan, so row 1 below is Xan.
		assertEquals(Arrays.asList(myName, xName), rows(herFriends, R.id.tvRowMyFriendsName));

		// Her friend, not mine: the not-friends panel instead of his feed; the button asks, he accepts.
		clickRow(herFriends, 1);
		Intent toXan = nextStarted(hers);
		ProfileMainActivity stranger = profile(toXan);
		assertEquals("ADD FRIEND", status(stranger));
		assertTrue(stranger.findViewById(R.id.llNotFriends).isShown());
		// Not friends: the feed stays empty even though Xan founded a place.
		assertEquals(Arrays.asList(), rows(feed(stranger), R.id.tvProfileActivityPlace));
		stranger.findViewById(R.id.bProfileFriendStatus).performClick();
		// The request is sent in the background; the label changes once the reply lands.
		waitFor(() -> status(stranger).equals("REQUEST SENT"));
		// Xan accepts from his side. The same intent, opened again, now loads him as a friend with
		// his founding in the feed.
		befriend(xan, me);
		ProfileMainActivity friend = profile(toXan);
		assertEquals("WE'RE FRIENDS", status(friend));
		assertEquals(Arrays.asList(server.places.get(xPlace).name), rows(feed(friend), R.id.tvProfileActivityPlace));
	}

	// ----- helpers

	private static String post(String page, String... kv) {
		// Arguments come as key, value pairs in turn; an odd count makes the last key read past
		// the end and throw.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
		return MyndQuest.getData(page, map, RuntimeEnvironment.getApplication());
	}

	/** The friend button on the other's profile, pressed by the given user. */
	private static void befriend(long by, long other) {
		post("profile_friend_button.php", "logged_in_user_num", String.valueOf(by), "friend_user_num", String.valueOf(other));
	}

	/** A place the user adds through the server's page; returns its number. */
	private static long found(long user, long cat) throws Exception {
		// Every place gets the shared test coordinates and a fixed address; only the owner, the
		// unique name and the category vary.
		String reply = post("add_location.php", "user", String.valueOf(user), "name", unique("Keep"), "lat", String.valueOf(LAT), "long", String.valueOf(LNG),
				"cat_id", String.valueOf(cat), "sub_cat_id", "0", "address", "1 Main St", "city", "Springfield", "admin_area", "Illinois", "country", "United States");
		// The reply is a JSON array whose first object carries the new place's number.
		return new org.json.JSONArray(reply).getJSONObject(0).getLong("new_place_id");
	}

	private static void checkIn(long user, long place) {
		// The category is looked up in the server's record, so the place must already be known to
		// the server.
		post("check_in.php", "user", String.valueOf(user), "place", String.valueOf(place), "cat_id", String.valueOf(server.places.get(place).catId));
	}
	private static ProfileMainActivity profile(Intent intent) throws Exception {
		final ProfileMainActivity p = start(ProfileMainActivity.class, intent);
		// Returned only after its feed adapter is set, so callers can read rows at once.
		waitFor(() -> p.adapter != null);
		return p;
	}

	private static ListView feed(ProfileMainActivity profile) {
		return (ListView) profile.findViewById(R.id.list);
	}

	private static ProfileButtonActivity open(ProfileMainActivity profile, int button) {
		profile.findViewById(button).performClick();
		// The screen is built from the intent the button fired.
		return start(ProfileButtonActivity.class, nextStarted(profile));
	}

	private static ListView list(ProfileButtonActivity screen) throws Exception {
		final ListFragment f = (ListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.main_frag_no_drawer);
		// The fragment's list gets its adapter after loading; reading earlier would see no rows.
		waitFor(() -> f.getListView().getAdapter() != null);
		return f.getListView();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String status(Activity profile) {
		return text(profile, R.id.bProfileFriendStatus);
	}

	private static List<String> rows(ListView list, int id) {
		// Runs pending main-thread work first so the latest adapter's rows are laid out.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<String>();
		// Only laid-out children are read, and rows without the given view are skipped, so a list
		// with no matching rows yields an empty list.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null) out.add(((TextView) v).getText().toString());
		}
		return out;
	}

}
