package com.miderio.myndquest;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;

import gameserver.GameServer;

import static com.miderio.myndquest.MainScreenTest.*;
import static org.junit.Assert.*;

public class CheckInTest extends AppTest {

	@Test
	public void checkIn() throws Exception {
		String me = unique("Raider"), lord = unique("Lord");
		signIn(me);
		double lat = moveDevice();
		GameServer.Place p = place(register(lord), unique("Keep"), lat, 9, 902), abbey = place(p.owner, unique("Abbey"), lat, 8, 0);
		p.hitPoints = 4;
		MainActivity main = openMain(abbey.name);
		CheckInActivity c = openCheckIn(main, p.name);
		assertEquals(p.name + "|Cafe|Status: Weak|PILLAGE!", text(c, R.id.tvCheckInLocName) + "|" + text(c, R.id.tvCheckInCatName)
				+ "|" + text(c, R.id.tvHitPointsPower) + "|" + text(c, R.id.bCheckIn));
		assertTrue(text(c, R.id.tvCheckInFoundInfo).endsWith("\nControlled by " + lord));
		click(c, R.id.bCheckIn);
		close(R.id.tvDialog, "You pillaged " + p.name + "! Its hit points are down to 2.");
		close(R.id.tvDialog, "GeoQuest complete: Dining! Your first check-in at a Dining place.");
		assertFalse(dialog().isShowing());
		assertEquals("Status: CRITICAL!", text(c, R.id.tvHitPointsPower));

		click(c, R.id.bCheckIn);
		close(R.id.tvDialog, "You captured " + p.name + "! It is yours to defend now.");
		assertEquals("Status: Normal|DEFEND", text(c, R.id.tvHitPointsPower) + "|" + text(c, R.id.bCheckIn));
		assertTrue(text(c, R.id.tvCheckInFoundInfo).endsWith("\nMaintained by " + me));
		assertEquals(server.userByName(me).num, p.owner);
		back(main, sent, c);
		waitFor(() -> rows(main).contains("Controlled by " + me));

		c = openCheckIn(main, p.name); // a defence, with the item every third check-in brings
		click(c, R.id.bCheckIn);
		close(R.id.tvDialog, "You strengthened the defenses of " + p.name + ". Hit points: 12 of 16.");
		Dialog item = close(R.id.tvItemDialogNotification, "A gift for your visit to " + p.name + "!");
		assertEquals("A Gift!|" + server.items.get(server.nextItem - 1).i_s_name, text(item, R.id.tvItemDialogTitle) + "|" + text(item, R.id.tvItemDialogItem));
		assertEquals("Status: Powerful", text(c, R.id.tvHitPointsPower));
		back(main, sent, c);
		openCheckIn(main, p.name);
		assertEquals(12, sent.getIntExtra("hit_points", 0));

		c = openCheckIn(main, abbey.name); // a sanctuary: no pillage
		assertEquals("SANCTUARY", text(c, R.id.bCheckIn));
		assertTrue(text(c, R.id.tvCheckInFoundInfo).endsWith("\nSanctuary maintained by " + lord));
		click(c, R.id.bCheckIn);
		close(R.id.tvDialog, "You found sanctuary at " + abbey.name + ".");
		assertEquals(15, abbey.hitPoints);
	}

	/**
	 * Status by hit points: 12 and up Powerful, 7-11 Normal, 3-6 Weak, below 3 CRITICAL!, none at a sanctuary (8).
	 * In range (both buttons on) up to 5.1 miles for categories 12 and 27, 2.1 for 7, 1.1 for 16, 1.0 for 17, else 0.5.
	 */
	@Test
	public void statusBandsAndRangeByCategory() throws Exception {
		long lord = register(unique("Lord"));
		signIn(unique("Scout"));
		double lat = moveDevice();
		Object[][] cases = {{12, 5.0, 16, "Powerful", true}, {12, 5.2, 12, "Powerful", false}, {27, 5.0, 11, "Normal", true},
				{27, 5.2, 7, "Normal", false}, {7, 2.0, 6, "Weak", true}, {7, 2.2, 3, "Weak", false}, {16, 1.05, 2, "CRITICAL!", true},
				{16, 1.15, 0, "CRITICAL!", false}, {17, 0.95, 4, "Weak", true}, {17, 1.05, 9, "Normal", false},
				{9, 0.45, 1, "CRITICAL!", true}, {9, 0.55, 13, "Powerful", false}, {8, 0.45, 2, null, true}, {8, 0.55, 2, null, false}};
		GameServer.Place[] places = new GameServer.Place[cases.length];
		for (int i = 0; i < cases.length; i++) { // a degree of latitude is 69.09 miles
			places[i] = place(lord, unique("Place"), lat + (double) cases[i][1] / 69.0934, (int) cases[i][0], 0);
			places[i].hitPoints = (int) cases[i][2];
		}
		MainActivity main = openMain(null);
		for (int i = 0; i < cases.length; i++) {
			CheckInActivity c = openCheckIn(main, places[i].name);
			assertEquals(cases[i][3] == null ? "" : "Status: " + cases[i][3], text(c, R.id.tvHitPointsPower));
			assertEquals(cases[i][3] == null ? View.GONE : View.VISIBLE, view(c, R.id.pbPowerLevel).getVisibility());
			assertEquals("case " + i, cases[i][4], view(c, R.id.bCheckIn).isEnabled());
			assertEquals("case " + i, cases[i][4], view(c, R.id.bItemsPlace).isEnabled());
		}
	}

	/** Waits for the dialog that shows the text, and closes it. */
	private static Dialog close(int id, String text) throws Exception {
		waitFor(() -> dialog().isShowing() && view(dialog(), id) != null && text.equals(text(dialog(), id)));
		Dialog d = dialog();
		click(d, R.id.bCloseDialog);
		return d;
	}
}
