/*
 * Tests the settings, about and help screens reached from the main screen's drawer. Settings hand
 * results back to the main screen: 30 after a distance unit change and 31 on sign-out, which the
 * tests pass on by hand with receiveResult. Account edits go through dialogs whose outcome is read
 * from the toast that follows, and the server's user record is checked for what was actually
 * stored.
 */
package com.miderio.myndquest;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

	@Test
	public void settings() throws Exception {
		long me = signIn(unique("Tinker"));
		MainActivity main = start(MainActivity.class, new Intent());
		// Waits for push registration so that the sign-out below has a registration to remove.
		waitFor(() -> server.registrations.containsKey(me));
		Intent open = drawer(main, 7);
		SettingsActivity s = start(SettingsActivity.class, open);

		// Kilometres: result 30, and the main screen reads them afresh.
		click(s, "distance_option");
		// Item 1 of the unit choices is Kilometers.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30, shadowOf(s).getResultCode());
		assertEquals("Kilometers", fragment(s).findPreference("distance_option").getSummary());
		// Passing the result on makes the main screen read its distance units again.
		shadowOf(main).receiveResult(open, 30, null);
		assertEquals("1 km", MainActivity.distance_units + " " + MainActivity.distance_abbreviation);

		// Password, email and username reach the server.
		assertEquals("Account updated", edit(s, "Password", R.id.bChangePassword, R.id.etPass1, "newsecret", R.id.etPass2, "newsecret"));
		assertEquals("newsecret", server.users.get(me).password);
		assertEquals("Account updated", edit(s, "Email", R.id.bUpdateEmail, R.id.etUpdateEmail, "new@mail.example"));
		assertEquals("new@mail.example", server.users.get(me).email);
		String renamed = unique("Tinkerer");
		assertEquals("Account updated", edit(s, "Username", R.id.bChangeUsername, R.id.etUsername, renamed));
		assertEquals(renamed, server.users.get(me).username);
		// The new username is also kept on the device.
		assertEquals(renamed, PrefActivity.getLoggedInUserName(s));

		// Notifications off: a push message shows nothing.
		click(s, "notify");
		s.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(s.getPackageName()).putExtra("message", "Pillaged!"));
		shadowOf(Looper.getMainLooper()).idle();
		// Delivered as in PushTest: the receiver runs, then the service it started, then the wait
		// for the wake lock.
		Robolectric.buildService(GcmIntentService.class, shadowOf(s.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(0, shadowOf((NotificationManager) s.getSystemService(Activity.NOTIFICATION_SERVICE)).size());

		// Sign out: unregistered, result 31 closes the main screen, the sign-in screen stays.
		click(s, "Sign Out");
		assertEquals("You have Signed Out", lastToast());
		assertEquals(31, shadowOf(s).getResultCode());
		assertTrue(s.isFinishing() && !PrefActivity.getUserLoggedInStatus(s));
		// Sign-out removes the device registration on the server in the background.
		waitFor(() -> !server.registrations.containsKey(me));
		Intent login = nextStarted(s);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(main).receiveResult(open, 31, null);
		assertTrue(main.isFinishing());
		// Started after sign-out, the login screen stays put instead of forwarding to the main
		// screen.
		assertNull(nextStarted(start(LoginActivity.class, login)));
	}

	@Test
	public void settingsAccountChecks() throws Exception {
		String name = unique("Fussy"), taken = unique("Taken");
		long me = signIn(name);
		register(taken);
		SettingsActivity s = start(SettingsActivity.class, drawer(start(MainActivity.class, new Intent()), 7));
		// Mismatched passwords are rejected on the device.
		assertEquals("Passwords do not match", edit(s, "Password", R.id.bChangePassword, R.id.etPass1, "one", R.id.etPass2, "two"));
		// That password was not confirmed: the next change does not send it.
		assertEquals("Account updated", edit(s, "Email", R.id.bUpdateEmail, R.id.etUpdateEmail, name + "@new.example"));
		assertEquals("Fill out both fields", edit(s, "Password", R.id.bChangePassword, R.id.etPass1, "", R.id.etPass2, "two"));
		assertEquals("Email can not be blank", edit(s, "Email", R.id.bUpdateEmail, R.id.etUpdateEmail, ""));
		assertEquals("Fill out the field", edit(s, "Username", R.id.bChangeUsername, R.id.etUsername, ""));
		assertEquals("That username already exists.", edit(s, "Username", R.id.bChangeUsername, R.id.etUsername, taken));
		assertEquals(name, server.users.get(me).username);
		// None of the rejected edits reached the server: the username is unchanged and the
		// password is still secret.
		assertEquals("secret", server.users.get(me).password);

		// Left before the reply comes: the new username is still kept on the device.
		ActivityController<SettingsActivity> left = Robolectric.buildActivity(SettingsActivity.class, s.getIntent()).setup();
		String renamed = unique("Fusser");
		click(left.get(), "Username");
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etUsername)).setText(renamed);
		d.findViewById(R.id.bChangeUsername).performClick();
		left.pause().stop().destroy();
		// The reply still updates the stored username, read here through the first screen's
		// context.
		waitFor(() -> renamed.equals(PrefActivity.getLoggedInUserName(s)));
		assertEquals(renamed, server.users.get(me).username);
	}

	@Test
	public void aboutAndHelp() throws Exception {
		signIn(unique("Reader"));
		MainActivity main = start(MainActivity.class, new Intent());
		AboutActivity a = start(AboutActivity.class, drawer(main, 8));
		click(a, "open_source");
		Dialog licence = ShadowDialog.getLatestDialog();
		assertEquals("License Agreement", shadowOf(licence).getTitle());
		// The dialog's first text holds the licence.
		assertTrue(texts(licence.getWindow().getDecorView()).get(0).contains("Apache License, Version 2.0"));
		licence.findViewById(R.id.bOpenSource).performClick();
		assertFalse(licence.isShowing());
		click(a, "Contact");
		// Contact starts a chooser, with the email intent wrapped inside it.
		Intent mail = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		click(a, "dev_site");
		Intent site = nextStarted(a);
		assertEquals(Intent.ACTION_VIEW + " http://www.studio.example/android-apps/", site.getAction() + " " + site.getDataString());

		List<String> help = texts(start(HelpActivity.class, drawer(main, 9)).getWindow().getDecorView());
		// Thirteen texts, with the heading first and the friends question at index 11.
		assertEquals(13, help.size());
		assertEquals("HELP", help.get(0));
		assertEquals("How do friends work?", help.get(11));
	}

	/** Picks a row of the main screen's drawer; returns the intent it starts. */
	private static Intent drawer(MainActivity main, int row) {
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, row, row);
		// The row is clicked with no view; the screen it opens is read from the next started
		// intent.
		return nextStarted(main);
	}

	private static PreferenceFragment fragment(Activity a) {
		// Lets fragment transactions finish so the preference fragment is attached before the
		// lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.main_frag_no_drawer);
	}

	/** Clicks a preference's row in the screen's list. */
	private static void click(Activity a, String key) {
		PreferenceFragment f = fragment(a);
		ListView list = (ListView) f.getView().findViewById(android.R.id.list);
		// Rows are matched by preference identity; a key with no preference matches nothing, and
		// then no click happens.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) == f.findPreference(key)) list.performItemClick(list.getChildAt(i), i, i);
		// Runs the click's work so any dialog it opens is showing on return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills an account dialog, presses its button; returns the toast that follows. */
	private static String edit(Activity s, String key, int button, Object... fields) throws Exception {
		click(s, key);
		Dialog d = ShadowDialog.getLatestDialog();
		// fields holds view id and text pairs in turn.
		for (int i = 0; i < fields.length; i += 2) ((EditText) d.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		// The count is taken before the press, so the wait notices a new toast even when its text
		// matches the previous one.
		int toasts = ShadowToast.shownToastCount();
		d.findViewById(button).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// Every outcome, success or error, must close the dialog.
		assertFalse(d.isShowing());
		return lastToast();
	}
}
