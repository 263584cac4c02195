package com.miderio.myndquest;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import gameserver.GameServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Items at a place (drop, swap, the 4-item limit) and my items with the droppable switch. */
public class ItemsTest extends AppTest {

	@Test
	public void itemsAtPlace() throws Exception {
		String name = unique("Ida");
		long me = signIn(name), other = register(unique("Otto"));
		GameServer.Place place = keep(me, LAT);
		GameServer.Item theirs = dropped(other, place);
		GameServer.Item first = server.issueItem(me, place), second = server.issueItem(me, place);

		ItemsAtPlaceActivity items = itemsAt(place);
		ListView list = loaded(items);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(list).contains(theirs.i_s_name));

		// Drop: the menu opens my droppable items; picking one drops it here.
		shadowOf(items).clickMenuItem(R.id.action_drop);
		pick(items, first);
		assertEquals(place.num, first.place);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(list).toString().contains(name + " dropped this"));

		// Swap: picking their row, then one of mine, leaves mine there and gives me theirs.
		clickRow(list, 0);
		pick(items, second);
		waitFor(() -> theirs.holder == me);
		assertEquals(place.num, second.place);
		assertEquals(0, theirs.place);
		assertFalse(texts(list).contains(theirs.i_s_name));
		assertEquals(2, list.getAdapter().getCount());

		// A second swap in the same visit: the rows are what the server says the place holds.
		GameServer.Item third = server.issueItem(me, place);
		clickRow(list, 0);
		pick(items, third);
		waitFor(() -> third.place == place.num && shown(list).equals(heldAt(place)));
		assertEquals(2, shown(list).size());

		// A swap answered with an error page leaves the rows as the screen had them.
		GameServer.Item fourth = server.issueItem(me, place);
		server.failing.put("item_swap.php", "<html>Internal Server Error</html>");
		clickRow(list, 0);
		pick(items, fourth);
		tasksDone();
		assertEquals(2, shown(list).size());
		assertTrue(texts(list).contains(fourth.i_s_name));

		// The drop screen is gone before its request goes out: the item is dropped all the same.
		GameServer.Item fifth = server.issueItem(me, place);
		shadowOf(items).clickMenuItem(R.id.action_drop);
		ActivityController<DropItemActivity> drop = Robolectric.buildActivity(DropItemActivity.class, nextStarted(items)).setup();
		ListView mine = loaded(drop.get());
		CountDownLatch busy = new CountDownLatch(1);
		AsyncTask.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		int row = 0;
		while (((Item) mine.getItemAtPosition(row)).ii_i_num != fifth.ii_i_num) row++;
		clickRow(mine, row);
		drop.pause().stop().destroy();
		busy.countDown();
		waitFor(() -> fifth.place == place.num);
	}

	@Test
	public void itemLimitAtPlace() throws Exception {
		long me = signIn(unique("Ida")), other = register(unique("Otto"));
		GameServer.Place place = keep(me, LAT);
		GameServer.Item theirs = dropped(other, place);
		dropped(other, place);
		dropped(other, place);
		GameServer.Item first = server.issueItem(me, place), second = server.issueItem(me, place);
		ItemsAtPlaceActivity items = itemsAt(place);
		ListView list = loaded(items);

		// With 3 there, a 4th may be dropped; with 4 the drop screen does not open.
		shadowOf(items).clickMenuItem(R.id.action_drop);
		pick(items, first);
		assertEquals(4, list.getAdapter().getCount());
		shadowOf(items).clickMenuItem(R.id.action_drop);
		assertEquals("This location item limit has been reached!", lastToast());
		assertNull(nextStarted(items));

		// A swap at a full place still goes through: the server takes the drop once the swap frees a slot.
		clickRow(list, 0);
		pick(items, second);
		waitFor(() -> theirs.holder == me && second.place == place.num);
		assertEquals(4, server.items.values().stream().filter(i -> i.place == place.num).count());
	}

	@Test
	public void myItems() throws Exception {
		long me = signIn(unique("Ida"));
		GameServer.Place place = keep(me, LAT);
		GameServer.Item item = server.issueItem(me, place);
		ListView list = section(main(), 2).getListView();
		assertTrue(texts(list).containsAll(Arrays.asList(item.i_s_name, item.ii_s_issue_id, "Place of Origin: " + place.name)));

		CheckBox droppable = (CheckBox) list.getChildAt(0).findViewById(R.id.cbDroppable);
		assertTrue(droppable.isChecked());
		droppable.performClick();
		waitFor(() -> item.ui_i_is_archived == 1);
		assertFalse(droppable.isChecked());
		droppable.performClick();
		waitFor(() -> item.ui_i_is_archived == 0);
	}

	// ----- helpers

	/** An item of the user's, dropped at the place through the server's page. */
	private static GameServer.Item dropped(long user, GameServer.Place place) {
		GameServer.Item it = server.issueItem(user, place);
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_num", String.valueOf(user));
		map.put("place_num", String.valueOf(place.num));
		map.put("issued_item_num", String.valueOf(it.ii_i_num));
		MyndQuest.getData("drop_an_item.php", map, RuntimeEnvironment.getApplication());
		return it;
	}

	/** Each row's item and issue, as the screen shows them. */
	private static List<String> shown(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) out.add(String.join(" ", texts(list.getChildAt(i)).subList(0, 2)));
		return out;
	}

	/** The items the server holds at the place, each as its row shows it. */
	private static List<String> heldAt(GameServer.Place place) {
		List<String> out = new ArrayList<String>();
		for (GameServer.Item i : server.items.values()) if (i.place == place.num) out.add(i.i_s_name + " " + i.ii_s_issue_id);
		return out;
	}

	/** Main screen, My places (drawer 3), the place's row, then its View Items button. */
	private static ItemsAtPlaceActivity itemsAt(GameServer.Place place) throws Exception {
		MainActivity main = main();
		ListView places = section(main, 3).getListView();
		clickRow(places, rowOf(places, place.name));
		CheckInActivity checkIn = start(CheckInActivity.class, nextStarted(main));
		checkIn.findViewById(R.id.bItemsPlace).performClick();
		return start(ItemsAtPlaceActivity.class, nextStarted(checkIn));
	}

	private static ListView loaded(Activity a) throws Exception {
		final android.app.ListFragment f = (android.app.ListFragment) a.getFragmentManager().findFragmentById(R.id.main_frag_no_drawer);
		waitFor(() -> f.getListView().getAdapter() != null);
		return f.getListView();
	}

	/** On the drop screen the items activity opened, picks the item; its result goes back. */
	private static void pick(ItemsAtPlaceActivity items, final GameServer.Item item) throws Exception {
		Intent request = nextStarted(items);
		DropItemActivity drop = start(DropItemActivity.class, request);
		ListView list = loaded(drop);
		final Object shown = list.getAdapter();
		clickRow(list, rowOf(list, item.i_s_name));
		assertTrue(drop.isFinishing());
		waitFor(() -> list.getAdapter() != shown);
		shadowOf(items).receiveResult(request, shadowOf(drop).getResultCode(), shadowOf(drop).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
