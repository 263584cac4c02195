/*
 * Covers user search with its recent-search history, and the map of nearby places. Search goes
 * through the SearchView in the main screen's action bar; results open profiles, and queries are
 * stored in the app's suggestion provider until cleared in the settings. The map test adds places
 * directly on the server around the shared test position. It checks each marker's owner text and
 * colour, that scrolling loads new places without duplicating old ones, and that info windows open
 * check-ins.
 */
package com.miderio.myndquest;

import android.app.*;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v7.widget.SearchView;
import android.view.*;
import android.widget.*;

import com.androidmapsextensions.*;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives marker icon bitmaps real pixels for the getPixel checks below.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchMapTest extends AppTest {

	@Test
	public void searchUsers() throws Exception {
		signIn(unique("Seeker"));
		String other = unique("Hermit");
		long num = register(other);
		MainActivity main = start(MainActivity.class, new Intent());
		SearchUserActivity none = search(main, unique("Nobody"));
		// No match: the list is empty and the empty view is shown.
		assertEquals(0, ((ListView) none.findViewById(android.R.id.list)).getCount());
		assertEquals(View.VISIBLE, none.findViewById(android.R.id.empty).getVisibility());

		SearchUserActivity search = search(main, other);
		ListView list = (ListView) search.findViewById(android.R.id.list);
		assertEquals(1, list.getCount());
		assertEquals(other, ((TextView) list.getChildAt(0).findViewById(R.id.SearchItem)).getText().toString());
		// The row is clicked with the user's number as its id; the profile it opens must carry
		// that number.
		list.performItemClick(list.getChildAt(0), 0, num);
		Intent open = nextStarted(search);
		assertEquals(num, open.getLongExtra("user_num", 0));
		assertEquals(other, start(ProfileMainActivity.class, open).getSupportActionBar().getTitle());

		// Queries are kept among the recent searches until cleared from the settings.
		waitFor(() -> recent().equals(none.getIntent().getStringExtra("query") + " " + other));
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 7, 7);
		// Drawer row 7, clicked just above, is the settings screen; its preferences form a list
		// once the looper has run.
		Activity s = start(SettingsActivity.class, nextStarted(main));
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment f = (PreferenceFragment) s.getFragmentManager().findFragmentById(R.id.main_frag_no_drawer);
		ListView prefs = (ListView) f.getView().findViewById(android.R.id.list);
		// Clicks the row whose item is the search_history preference itself.
		for (int i = 0; i < prefs.getCount(); i++)
			if (prefs.getItemAtPosition(i) == f.findPreference("search_history")) prefs.performItemClick(prefs.getChildAt(i), i, i);
		assertEquals("Search History Cleared", lastToast());
		assertEquals("", recent());
	}

	@Test
	public void mapView() throws Exception {
		String me = unique("Cartographer"), other = unique("Rival");
		long mine = signIn(me), rival = register(other);
		// Offsets are degrees of latitude north of the shared position; owner 0 has no user and
		// shows as Barbarians.
		String keep = place(mine, "Keep", 0.001), tower = place(rival, "Tower", 0.002), ruin = place(0, "Ruin", -0.001);
		MainActivity main = start(MainActivity.class, new Intent());
		shadowOf(main).clickMenuItem(R.id.action_map);
		MapLocationsActivity m = start(MapLocationsActivity.class, nextStarted(main));
		android.support.v4.app.Fragment f = m.getSupportFragmentManager().findFragmentByTag("near_locations_map");
		GoogleMap map = ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.spotsMap)).getExtendedMap();
		// The device marker comes first, at the exact test position.
		Marker you = map.getMarkers().get(0);
		assertEquals("YOU", you.getTitle());
		assertTrue(you.getPosition().latitude == LAT && you.getPosition().longitude == LNG && you.getIcon().hue == 240f);
		// Places arrive after a server request; the ruin's marker appearing means the load has
		// finished.
		waitFor(() -> marker(map, ruin) != null);
		assertEquals(me, marker(map, keep).getSnippet());
		assertEquals(other, marker(map, tower).getSnippet());
		assertEquals("Barbarians", marker(map, ruin).getSnippet());
		// Icon colour follows the owner: green for mine, black for another user's, red for
		// Barbarians, matching the map key checked below.
		assertEquals(Color.parseColor("#007733"), marker(map, keep).getIcon().bitmap.getPixel(1, 1));
		assertEquals(Color.BLACK, marker(map, tower).getIcon().bitmap.getPixel(1, 1));
		assertEquals(Color.RED, marker(map, ruin).getIcon().bitmap.getPixel(1, 1));

		// Scrolling adds the places added since, and no place twice.
		String camp = place(rival, "Camp", 0.02);
		// A camera move by the user, 0.02 degrees north onto the camp, at zoom 12.
		map.moveCameraByUser(new LatLng(LAT + 0.02, LNG), 12);
		waitFor(() -> marker(map, camp) != null);
		// The keep was already on the map, so the reload must not add a second marker with its
		// title.
		assertEquals(1, map.getMarkers().stream().filter(x -> keep.equals(x.getTitle())).count());

		// An info window opens the place's check-in; YOU's opens nothing.
		map.clickInfoWindow(you);
		assertNull(nextStarted(m));
		map.clickInfoWindow(marker(map, ruin));
		CheckInActivity c = start(CheckInActivity.class, nextStarted(m));
		assertEquals(ruin, ((TextView) c.findViewById(R.id.tvCheckInLocName)).getText().toString());
		assertEquals("Controlled by Barbarians!", ((TextView) c.findViewById(R.id.tvCheckInFoundInfo)).getText().toString());

		shadowOf(m).clickMenuItem(R.id.action_map_key);
		Dialog key = ShadowDialog.getLatestDialog();
		assertEquals("KEY:\n\nBlue:  You Are Here\nRed: Barbarian\nGreen: Your Fortresses\nBlack: Everyone Else", ((TextView) key.findViewById(R.id.tvDialog)).getText().toString());
		key.findViewById(R.id.bCloseDialog).performClick();
		assertFalse(key.isShowing());
	}

	/** Submits a query in the main screen's action-bar search; opens the results screen it starts. */
	private static SearchUserActivity search(MainActivity main, String query) throws Exception {
		// Runs pending work so the action bar menu, with its SearchView, exists.
		shadowOf(Looper.getMainLooper()).idle();
		// Submitting the query starts the results screen.
		find(main.getWindow().getDecorView()).setQuery(query, true);
		SearchUserActivity s = start(SearchUserActivity.class, nextStarted(main));
		// Results load asynchronously, and the adapter appears when they do.
		waitFor(() -> ((ListView) s.findViewById(android.R.id.list)).getAdapter() != null);
		return s;
	}

	private static SearchView find(View v) {
		// Depth-first search of the view tree; returns the first SearchView found, or null if
		// there is none.
		if (v instanceof SearchView) return (SearchView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i)) != null) return find(((ViewGroup) v).getChildAt(i));
		return null;
	}

	/** The recent searches, oldest first. */
	private static String recent() {
		StringBuilder s = new StringBuilder();
		Uri uri = Uri.parse("content://" + MyCustomSuggestionProvider.AUTHORITY + "/suggestions");
		// Sorted by the provider's date column, so oldest first. Each query is prefixed with a
		// space and the leading one is trimmed, giving an empty string when there are no queries.
		try (Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] {"query"}, null, null, "date")) {
			while (c.moveToNext()) s.append(' ').append(c.getString(0));
		}
		return s.toString().trim();
	}

	private static String place(long owner, String name, double north) {
		name = unique(name);
		// Category 1, sub-category 0; the name is made unique so the marker can be found by its
		// title.
		server.addPlace(owner, name, LAT + north, LNG, 1, 0, "1 Main St", "Springfield", "Illinois", "United States");
		return name;
	}

	private static Marker marker(GoogleMap map, String title) {
		// The first marker with exactly this title, or null, which the waits treat as not loaded
		// yet.
		for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
		return null;
	}
}
