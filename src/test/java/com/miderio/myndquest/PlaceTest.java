/*
 * Drives the place screens: adding a fortress from the near list's floating button (marker drag,
 * name, category and sub-category, then the server's stored record), the ways an add is refused,
 * and renaming, moving, reporting, abandoning and deleting from the check-in screen. The helpers
 * come from MainScreenTest, including its static `sent`, which `openAdd` and `openCheckIn` set to
 * the intent they opened; `back` later returns the finished screen's result against that intent.
 * Places live on the shared test server, so `addPlace` hides every active place for its run and
 * makes the same ones active again in `finally`.
 */
package com.miderio.myndquest;

import android.app.*;
import android.content.*;
import android.widget.*;

import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.util.*;

import gameserver.GameServer;

import static com.miderio.myndquest.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlaceTest extends AppTest {

	/**
	 * The toast shown both for a blank name and for a blank category.
	 */
	private static final String BLANK = "Do not leave name or category blank";

	@Test
	public void addPlace() throws Exception {
		long me = signIn(unique("Founder"));
		double lat = moveDevice();
		// The places active at the start are remembered, so the `finally` block reactivates
		// exactly these and no others.
		List<GameServer.Place> listed = new ArrayList<>();
		for (GameServer.Place x : server.places.values()) if (x.active) listed.add(x);
		try {
			for (GameServer.Place x : listed) x.active = false; // from an empty near list
			MainActivity main = openMain(null);
			assertTrue(texts(main.findViewById(android.R.id.empty)).contains("No fortresses nearby yet.\nAdd one with the + button!"));
			AddLocationActivity add = openAdd(main);
			// Saved now because later opens overwrite `sent`, and the main screen's result must be
			// matched to this add request.
			Intent toAdd = sent;
			GoogleMap map = map(add, R.id.map);
			// The marker starts exactly at the device's latitude, so the delta is 0.
			assertEquals(lat, map.getMarkers().get(0).getPosition().latitude, 0);
			// Dragging moves the place 0.001 north, and that latitude is expected in the stored
			// record.
			map.dragMarker(map.getMarkers().get(0), new LatLng(lat + 0.001, LNG));
			String name = unique("Castle");
			type(add, R.id.etAddName, name);
			CategoryActivity cat = openCategories(add);
			// The map menu item on the category list opens a help dialog, which is checked and
			// closed before a category is picked.
			shadowOf(cat).clickMenuItem(R.id.action_map_cat);
			Dialog help = dialog();
			assertTrue(text(help, R.id.tvDialog).startsWith("- Does something cost money?"));
			click(help, R.id.bCloseDialog);
			// Row 8 shows as DINING and is stored as category 9; row 0 in the refusal test is
			// stored as 1.
			pickCategory(add, cat, 8);
			assertEquals("DINING", text(add, R.id.bAddCategory));
			// The sub-category spinner appears only once that category's sub-categories have
			// loaded; its entry at index 2 is stored as 902.
			waitFor(() -> view(add, R.id.subCatSpinner).isShown());
			((Spinner) view(add, R.id.subCatSpinner)).setSelection(2);

			click(add, R.id.bAddLocation);
			waitFor(add::isFinishing);
			// The id one below nextPlace is read as the place just added.
			GameServer.Place x = server.places.get(server.nextPlace - 1);
			// The trailing space in "1 Main St " matches the geocoded text that openAdd waits for.
			assertEquals(Arrays.asList(name, me, 9L, 902L, lat + 0.001, "1 Main St ", "Springfield"),
					Arrays.asList(x.name, x.creator, x.catId, x.subCatId, x.lat, x.address, x.city));
			// On success the add screen opens the new place's check-in screen, which starts out
			// powerful.
			CheckInActivity c = start(CheckInActivity.class, nextStarted(add));
			assertEquals(Arrays.asList(name, "Status: Powerful"), Arrays.asList(text(c, R.id.tvCheckInLocName), text(c, R.id.tvHitPointsPower)));
			// Returning the add screen's result makes the main screen reload, so the new place and
			// its sub-category label appear.
			back(main, toAdd, add);
			waitFor(() -> rows(main).containsAll(Arrays.asList(name, "Cafe")));
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("No items will be available"));
		} finally {
			// Runs even when an assertion fails, so the other tests still find their places.
			for (GameServer.Place x : listed) x.active = true;
		}
	}

	/** Blank name or category (on a new screen too, after an earlier choice) and no location fix are refused. */
	@Test
	public void addPlaceRefusals() throws Exception {
		signIn(unique("Refused"));
		MainActivity main = openMain(null);
		// The count is taken first, so the check below proves that none of the refused tries added
		// a place.
		int places = server.places.size();
		AddLocationActivity add = openAdd(main);
		click(add, R.id.bAddLocation);
		assertEquals(BLANK, lastToast());
		// A category alone is not enough while the name is still blank.
		pickCategory(add, openCategories(add), 0);
		click(add, R.id.bAddLocation);
		assertEquals(BLANK, lastToast());
		type(add, R.id.etAddName, unique("Nowhere"));
		// Zero coordinates are read as no location fix, and the add is refused before anything is
		// sent.
		MainActivity.mLatitude = MainActivity.mLongitude = 0;
		click(add, R.id.bAddLocation);
		assertEquals("Your location is not locked on! Please turn on GPS or restart app", lastToast());
		// The coordinates are restored so that later add screens have a fix again.
		MainActivity.mLatitude = LAT;
		MainActivity.mLongitude = LNG;
		// The category picked on the earlier screen does not carry over, so this screen refuses
		// again.
		add = openAdd(main);
		type(add, R.id.etAddName, unique("Nameless"));
		click(add, R.id.bAddLocation);
		assertEquals(BLANK, lastToast());
		assertEquals(places, server.places.size());

		// A reply without the new place's id opens no check-in: the screen stays for another try.
		AddLocationActivity diner = openAdd(main);
		type(diner, R.id.etAddName, unique("Diner"));
		pickCategory(diner, openCategories(diner), 8);
		waitFor(() -> view(diner, R.id.subCatSpinner).isShown());
		((Spinner) view(diner, R.id.subCatSpinner)).setSelection(2);
		// From here the server answers add_location.php with this page instead of a normal reply.
		server.failing.put("add_location.php", "<html>Internal Server Error</html>");
		click(diner, R.id.bAddLocation);
		waitForToast("Sorry! The location could not be added. Please try again.");
		assertFalse(diner.isFinishing());
		// Another category, its sub-categories not to be had: the one picked before is not saved with it.
		server.failing.put("get_subcats.php", "");
		pickCategory(diner, openCategories(diner), 0);
		// The sub-category request must finish before normal replies return, so it is the one that
		// sees the empty body.
		tasksDone();
		server.failing.clear();
		click(diner, R.id.bAddLocation);
		waitFor(diner::isFinishing);
		GameServer.Place x = server.places.get(server.nextPlace - 1);
		// Exactly one place was added, with category 1 for row 0 and sub-category 0, so the
		// earlier pick of 902 was dropped.
		assertEquals(Arrays.asList(places + 1, 1L, 0L), Arrays.asList(server.places.size(), x.catId, x.subCatId));
	}

	@Test
	public void managePlace() throws Exception {
		String me = unique("Keeper"), name = unique("Fort");
		long id = signIn(me);
		double lat = moveDevice();
		// Both places are the user's own, 0.001 and 0.002 north of the device.
		GameServer.Place a = place(id, unique("Keep"), lat + 0.001, 9, 0), b = place(id, unique("Gone"), lat + 0.002, 9, 0);
		// Waiting for the farther place means both rows are listed.
		MainActivity main = openMain(b.name);
		CheckInActivity c = openCheckIn(main, a.name);
		rename(c, ""); // refused: no new name for the row
		assertEquals("Name can not be blank", lastToast());
		// The refused rename sets no result, so the main screen has nothing to reload.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
		rename(c, name);
		waitForToast("Place name has been updated");
		// `a` is the server's own record, so a successful rename shows up in it directly.
		assertEquals(name, a.name);
		back(main, sent, c);
		waitFor(() -> rows(main).contains(name));

		c = openCheckIn(main, name);
		GoogleMap map = map(c, R.id.checkMap);
		map.dragMarker(map.getMarkers().get(0), new LatLng(lat + 0.003, LNG));
		waitForToast("Location Updated.");
		// Exact equality holds because both sides compute the same sum.
		waitFor(() -> a.lat == lat + 0.003);
		back(main, sent, c);
		openCheckIn(main, name);
		// The check-in intent passes the latitude as text, and it now carries the moved value.
		assertEquals(String.valueOf(lat + 0.003), sent.getStringExtra("latitude"));

		c = openCheckIn(main, name);
		// Row 1 reads "Wrong Location", yet the server records reason 2 for it.
		assertEquals("Wrong Location", report(c, 1));
		assertEquals("Reported...", lastToast());
		waitFor(() -> server.reports.contains(a.num + ":2"));
		shadowOf(c).clickMenuItem(R.id.action_abandon);
		// Abandoning asks for confirmation first; after that a dialog announces that the user has
		// left.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> view(dialog(), R.id.tvDialog) != null);
		assertEquals(me + " has left " + name + "! The Barbarians will have their day.", text(dialog(), R.id.tvDialog));
		assertEquals("Controlled by Barbarians!", text(c, R.id.tvCheckInFoundInfo));
		// An owner of 0 is what the row shows as controlled by Barbarians.
		assertEquals(0, a.owner);
		back(main, sent, c);
		waitFor(() -> rows(main).contains("Controlled by Barbarians"));

		// Row 6 asks for deletion, and the server then marks the place inactive.
		assertEquals("Request Deletion", report(openCheckIn(main, b.name), 6));
		assertEquals("Location will be hidden until approved for deletion.", lastToast());
		waitFor(() -> !b.active);
	}

	/** The add screen, from the near list's floating button, once its address is geocoded. */
	private static AddLocationActivity openAdd(MainActivity main) throws Exception {
		// The floating button starts the add screen for a result, and `sent` keeps that intent for
		// `back`.
		click(main, R.id.button_floating_action);
		sent = started(main);
		AddLocationActivity add = start(AddLocationActivity.class, sent);
		// The screen is ready only once the geocoded address is shown.
		waitFor(() -> text(add, R.id.tvNewAddress).equals("1 Main St "));
		return add;
	}

	private static CategoryActivity openCategories(AddLocationActivity add) throws Exception {
		click(add, R.id.bAddCategory);
		// Started with the intent the add screen sent, so the result can be matched to that
		// request.
		CategoryActivity cat = start(CategoryActivity.class, started(add));
		waitFor(() -> ((ListView) cat.findViewById(android.R.id.list)).getAdapter() != null);
		return cat;
	}

	private static void pickCategory(AddLocationActivity add, CategoryActivity cat, int row) {
		((ListView) cat.findViewById(android.R.id.list)).performItemClick(null, row, row);
		// The category screen's own intent is the request key, so its result lands back on the add
		// screen.
		back(add, cat.getIntent(), cat);
	}

	private static void rename(CheckInActivity c, String name) {
		// The edit menu item opens a dialog holding the name field and the update button.
		shadowOf(c).clickMenuItem(R.id.action_place_name_edit);
		type(dialog(), R.id.etUpdateName, name);
		click(dialog(), R.id.bUpdateName);
	}

	/** Reports the place for the reason in the given row; returns that reason. */
	private static Object report(CheckInActivity c, int row) {
		shadowOf(c).clickMenuItem(R.id.action_report_place);
		AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		// The reason's text is read after the click and returned for the caller to compare.
		shadowOf(reasons).clickOnItem(row);
		return reasons.getListView().getItemAtPosition(row);
	}

	private static GoogleMap map(Activity a, int id) throws Exception {
		// A one-element array lets the callback hand the map out of the lambda.
		GoogleMap[] map = new GoogleMap[1];
		((MapFragment) a.getFragmentManager().findFragmentById(id)).getMapAsync(g -> map[0] = g);
		// getMapAsync reports later, so the map is waited for.
		waitFor(() -> map[0] != null);
		return map[0];
	}
}
