package com.miderio.myndquest;

import android.app.*;
import android.content.*;
import android.location.*;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.*;

import gameserver.GameServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

	/** The intent the screen opened last (check-in, add) was started with. */
	static Intent sent;

	@Test
	public void mainScreen() throws Exception {
		long me = signIn(unique("Main"));
		// An empty first reply still takes the loading panel away.
		server.failing.put("get_locations.php", "");
		MainActivity empty = start(MainActivity.class, new Intent());
		tasksDone();
		assertEquals(View.GONE, empty.findViewById(R.id.pb).getVisibility());
		server.failing.clear();

		double lat = moveDevice();
		String alpha = unique("Alpha"), bravo = unique("Bravo"), charlie = unique("Charlie");
		place(me, alpha, lat + 0.01, 9, 902);
		place(me, bravo, lat + 0.02, 12, 0);
		MainActivity main = openMain(bravo);
		assertEquals(Arrays.asList(alpha, "Cafe", "0.7 mi (Springfield, Illinois)"), rows(main).subList(0, 3));
		type(main, R.id.etSearchPlaces, bravo);
		waitFor(() -> bravo.equals(rows(main).get(0)) && !rows(main).contains(alpha));

		// pull to refresh; the layout calls its listener when a view animation ends, which Robolectric never reports
		place(me, charlie, lat, 9, 0);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout);
		for (int y = 0; y <= 800; y += 40)
			swipe.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 0 ? MotionEvent.ACTION_DOWN : y < 800 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 9, y, 0));
		assertTrue(swipe.isRefreshing());
		((SwipeRefreshLayout.OnRefreshListener) section(main)).onRefresh();
		waitFor(() -> !swipe.isRefreshing() && charlie.equals(rows(main).get(0)));
		assertEquals("", text(main, R.id.etSearchPlaces));

		// the drawer
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		assertEquals(10, drawer.getAdapter().getCount());
		String[] titles = {"Home", "Activity", "Plunder", "Fortresses", "GeoQuests", "Friends", "", "Settings", "About", "Help"};
		Class<?>[] sections = {NearLocationFragment.class, MyActivityFragment.class, MyItemsFragment.class, MyPlacesFragment.class,
				MyAchievementsFragment.class, MyFriendsFragment.class, null, SettingsActivity.class, AboutActivity.class, HelpActivity.class};
		for (int i = 0; i < 10; i++) {
			int k = i;
			View row = drawer.getAdapter().getView(i, null, drawer);
			assertEquals(titles[i], String.join("", texts(row)));
			drawer.performItemClick(row, i, i);
			if (i < 6) {
				waitFor(() -> sections[k].isInstance(section(main)) && ((ListFragment) section(main)).getListView().getAdapter() != null);
				assertEquals(titles[i], main.getSupportActionBar().getTitle());
			} else if (i > 6) {
				ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
				assertEquals(sections[i].getName(), started.intent.getComponent().getClassName());
				assertEquals(i == 7 ? 7 : -1, started.requestCode);
			}
		}
		// Scrolled through in a short drawer, each row keeps its look: the divider's view serves only the divider.
		for (int i : new int[] {6, 0, 2, 9}) {
			drawer.setSelection(i);
			drawer.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
			drawer.layout(0, 0, 300, 120);
			for (int k = 0; k < drawer.getChildCount(); k++)
				assertEquals(titles[drawer.getFirstVisiblePosition() + k], String.join("", texts(drawer.getChildAt(k))));
		}

		// map and user search from the action bar
		shadowOf(main).clickMenuItem(R.id.action_map);
		assertEquals(MapLocationsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		((SearchView) main.findViewById(R.id.action_search)).setQuery("Alp", true);
		Intent search = nextStarted(main);
		assertEquals(SearchUserActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("Alp", search.getStringExtra("query"));
	}

	/** Rows give the distance in the settings' unit (kilometres stored, then miles chosen), "Nearby" within 0.05. */
	@Test
	public void distanceUnitsInRows() throws Exception {
		long me = signIn(unique("Units"));
		double lat = moveDevice();
		String far = unique("Far"), here = unique("Here");
		place(me, far, lat + 0.01, 9, 0);
		place(me, here, lat, 9, 0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("distance_option", "1").commit();
		MainActivity main = openMain(far);
		assertEquals(Arrays.asList(here, "Dining", "Nearby"), rows(main).subList(0, 3));
		assertEquals("1.1 km (Springfield, Illinois)", rows(main).get(6));
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 7, 7);
		prefs.edit().putString("distance_option", "0").commit();
		shadowOf(main).receiveResult(started(main), 30, new Intent());
		waitFor(() -> rows(main).contains("0.7 mi (Springfield, Illinois)"));
	}

	private static android.support.v4.app.Fragment section(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	// ----- shared with PlaceTest and CheckInTest

	/** Moves the device to a spot of its own (on LNG), so that its places come first in the near list. */
	static double moveDevice() {
		double lat = -60 + Math.random() * 120;
		deviceAt(lat);
		return lat;
	}

	static GameServer.Place place(long owner, String name, double lat, long cat, long subCat) {
		return server.addPlace(owner, name, lat, LNG, cat, subCat, "", "Springfield", "Illinois", "");
	}

	/** The main screen as the launcher opens it for a signed-in user, once it lists the named place (or any). */
	static MainActivity openMain(String shown) throws Exception {
		MainActivity main = start(MainActivity.class, nextStarted(start(LoginActivity.class, null)));
		waitFor(() -> near(main).getAdapter() != null && (shown == null || rows(main).contains(shown)));
		// the list loads twice (onActivityCreated and onResume): the second load is awaited too
		tasksDone();
		return main;
	}

	static ListView near(MainActivity main) {
		return (ListView) main.findViewById(android.R.id.list);
	}

	static List<String> rows(MainActivity main) {
		return texts(near(main));
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void click(Object screen, int id) {
		view(screen, id).performClick();
	}

	static void type(Object screen, int id, String text) {
		((TextView) view(screen, id)).setText(text);
	}

	static String text(Object screen, int id) {
		return ((TextView) view(screen, id)).getText().toString();
	}

	static View view(Object screen, int id) {
		return screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
	}

	/** Taps the place's row in the near list and opens the check-in screen it asks for. */
	static CheckInActivity openCheckIn(MainActivity main, String name) {
		for (int i = 0; i < near(main).getCount() - 1; i++)
			if (name.equals(((Place) near(main).getItemAtPosition(i)).p_s_name)) near(main).performItemClick(null, i, i);
		sent = started(main);
		return start(CheckInActivity.class, sent);
	}

	static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** The started screen finishes: its result goes back to the one that asked for it. */
	static void back(Activity caller, Intent asked, Activity done) {
		done.finish();
		shadowOf(caller).receiveResult(asked, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}
}
