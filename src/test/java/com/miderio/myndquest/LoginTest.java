/*
 * Drives the sign-in screen under Robolectric against the test game server: a launch resolved
 * through the manifest's MAIN/LAUNCHER intent, name-and-password login, Google sign-in with a
 * supplied picker result, the no-network alert and the e-mail-my-login dialog. `launch` starts the
 * screen the way the device launcher would, and `waitForMain` waits for it to finish and hand over
 * to MainActivity. All tests share the application context, so login state kept in its preferences
 * by PrefActivity is what each assertion reads. Each user or address comes from `unique`, so tests
 * do not collide on the shared server.
 */
package com.miderio.myndquest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import gameserver.GameServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, sign in by name and password or with Google, e-mail my login. */
public class LoginTest extends AppTest {

	/**
	 * The Robolectric application; PrefActivity's login state and the default preferences are both
	 * read through it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** The launcher screen, started as the device's launcher starts it. */
	private LoginActivity launch() {
		// setPackage limits the query to this app's own activities, and get(0) takes the first
		// match, which the next lines require to be LoginActivity.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		assertEquals(LoginActivity.class.getName(), name);
		return start(LoginActivity.class, main);
	}

	/**
	 * Login replies arrive asynchronously, so tests wait on isFinishing rather than checking it
	 * once.
	 */
	private static void waitForFinish(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** Waits until the activity has gone on to the main screen and returns the intent it sent. */
	private static Intent waitForMain(Activity a) throws Exception {
		// Finishing comes first: the next-started intent is read only after the sign-in flow has
		// completed.
		waitForFinish(a);
		// The intent is returned so a caller can open MainActivity with exactly what the login
		// screen sent.
		Intent i = nextStarted(a);
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Sets the field's text directly, with no key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void start() throws Exception {
		// The manifest's application class must be MyndQuest, and before any screen runs the
		// distance unit preference already holds "0".
		assertTrue(app instanceof MyndQuest);
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("distance_option", null));
		LoginActivity a = launch();
		assertEquals("Welcome to MyndQuest", a.getSupportActionBar().getTitle());
		assertTrue(texts(a.getWindow().getDecorView()).contains("SIGN IN WITH GOOGLE"));
		// With nobody signed in, the login screen starts nothing and stays open.
		assertNull(nextStarted(a));
		assertFalse(a.isFinishing());

		// Once a user is signed in, a fresh launch skips the form and goes straight on to the main
		// screen.
		signIn(unique("starter"));
		Intent main = waitForMain(launch());
		assertEquals("Home", start(MainActivity.class, main).getSupportActionBar().getTitle());
	}

	@Test
	public void startWithoutNetwork() throws Exception {
		// A null active network is how the app sees no connection, and it answers with the alert
		// read below.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoginActivity a = launch();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Internet Detected!", shadowOf(d).getTitle().toString());
		assertFalse(a.isFinishing());
		// Pressing the alert's positive button closes the login screen.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForFinish(a);
	}

	@Test
	public void signInWithPassword() throws Exception {
		String name = unique("walker");
		// The user exists only on the server; the app learns its id and name from the login reply,
		// which the preference checks below compare.
		GameServer.User u = server.addUser(name, name + "@mail.example", "secret1");
		LoginActivity a = launch();
		type(a, R.id.loginUsername, name);
		type(a, R.id.loginPassword, "secret1");
		a.findViewById(R.id.btnLogin).performClick();
		waitForMain(a);
		assertEquals("You are signed in!", lastToast());
		assertTrue(PrefActivity.getUserLoggedInStatus(app));
		assertEquals(u.num, PrefActivity.getLoggedInUserId(app));
		assertEquals(name, PrefActivity.getLoggedInUserName(app));
	}

	@Test
	public void signInWithWrongPassword() throws Exception {
		String name = unique("walker");
		server.addUser(name, name + "@mail.example", "secret1");
		LoginActivity a = launch();
		type(a, R.id.loginUsername, name);
		type(a, R.id.loginPassword, "secret2");
		a.findViewById(R.id.btnLogin).performClick();
		// The failure toast comes after an asynchronous reply, so it is waited for; the screen
		// stays open and nothing is stored.
		waitForToast("Wrong Password or Username.");
		assertNull(nextStarted(a));
		assertFalse(a.isFinishing());
		assertFalse(PrefActivity.getUserLoggedInStatus(app));
	}

	@Test
	public void signInWithGoogle() throws Exception {
		String name = unique("googler"), gId = "g" + name, email = name + "@gmail.example";
		LoginActivity a = launch();
		a.findViewById(R.id.sign_in_button).performClick();
		// The Google button asks for a result, and the test answers that request itself rather
		// than running a real account picker.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The result carries the id, address, name and photo URL that the app passes on to the
		// server.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				GoogleSignInAccount.toResultIntent(gId, email, name, "http://photos.example/" + name + ".jpg"));
		waitForMain(a);
		assertEquals("You are signed in!", lastToast());
		// The server created the account from the Google data, so each field is compared with what
		// was sent.
		GameServer.User u = server.userByName(name);
		assertEquals(gId, u.gId);
		assertEquals(email, u.email);
		assertEquals("http://photos.example/" + name + ".jpg", u.picture);
		assertEquals(u.num, PrefActivity.getLoggedInUserId(app));
		assertEquals(email, PrefActivity.getSharedPreferences(app).getString(PrefActivity.PREF_LOGGEDIN_USER_EMAIL, null));

		// Signed out again (as Settings does), the user disconnects the account from the sign-in screen.
		PrefActivity.clearLoggedInUserName(app);
		// With the name cleared, launching again shows the sign-in form rather than moving on.
		LoginActivity b = launch();
		b.findViewById(R.id.tvDisconnectAccount).performClick();
		// Only the start of the toast is checked, and disconnecting the account closes the screen.
		assertTrue(lastToast().startsWith("Google Account Disconnected."));
		assertTrue(b.isFinishing());
	}

	@Test
	public void signInWithGoogleRefused() {
		LoginActivity a = launch();
		a.findViewById(R.id.sign_in_button).performClick();
		// A cancelled picker with an empty intent must leave the user signed out on the same
		// screen.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
		assertEquals("There was a problem signing into your Google account!", lastToast());
		assertFalse(a.isFinishing());
		assertFalse(PrefActivity.getUserLoggedInStatus(app));
	}

	/** Opens the forgot-login dialog, types the address and presses send. */
	private static Dialog emailLogin(LoginActivity a, String email) {
		// The link opens a plain Dialog, which getLatestDialog picks up as the most recent one.
		a.findViewById(R.id.tvEmailLogin).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etAddEmail)).setText(email);
		d.findViewById(R.id.bSendLogin).performClick();
		return d;
	}

	@Test
	public void emailMyLogin() throws Exception {
		final String email = unique("forgetful") + "@mail.example";
		Dialog d = emailLogin(launch(), email);
		assertEquals("Enter Email Address", shadowOf(d).getTitle().toString());
		assertEquals("Your Login is being emailed to you!", lastToast());
		assertFalse(d.isShowing());
		// The request list is read while holding the server object's lock.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (server) {
					return server.loginEmailRequests.contains(email);
				}
			}
		});
	}

	@Test
	public void emailMyLoginChecks() throws Exception {
		// An empty address is refused, and the dialog stays open for another try.
		Dialog d = emailLogin(launch(), "");
		assertEquals("Please add something first.", lastToast());
		assertTrue(d.isShowing());
		// The first address has no '@' and the second has no dot after it; both are refused and
		// the dialog stays open.
		for (String bad : new String[]{"nobody.example", "nobody@example"}) {
			((EditText) d.findViewById(R.id.etAddEmail)).setText(bad);
			d.findViewById(R.id.bSendLogin).performClick();
			assertEquals("Not a valid email address.", lastToast());
			assertTrue(d.isShowing());
		}
	}
}
