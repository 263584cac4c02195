/*
 * Exercises account registration from the sign-in screen: the privacy policy link, the checks the
 * form makes before sending, the message for each code the server answers, and the failure when no
 * network is up. open and submit are shared by all four tests, and open always goes through the
 * Create Account menu item. Success shows as the activity finishing and the server holding the new
 * user; failures leave the screen open and add no user.
 */
package com.miderio.myndquest;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Register (and the privacy policy), with the form's local checks and the server's codes. */
public class RegisterTest extends AppTest {

	/** The register screen, opened from the sign-in screen's Create Account item. */
	private static RegisterActivity open() {
		LoginActivity login = start(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(texts(login.getWindow().getDecorView()).contains("Create Account"));
		shadowOf(login).clickMenuItem(R.id.action_create);
		Intent i = nextStarted(login);
		assertEquals(RegisterActivity.class.getName(), i.getComponent().getClassName());
		return start(RegisterActivity.class, i);
	}

	/** Fills the form (username, email, password, confirmation) and presses Register Now. */
	private static void submit(RegisterActivity a, String... form) {
		int[] ids = {R.id.etRegUsername, R.id.etRegEmail, R.id.etRegPasswordOne, R.id.etRegPasswordTwo};
		// Fills the four fields from the first four strings; any extra entries are ignored, which
		// lets the server-code cases carry their expected message as a fifth element.
		for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(form[i]);
		a.findViewById(R.id.bRegisterNow).performClick();
	}

	@Test
	public void register() throws Exception {
		RegisterActivity a = open();
		assertEquals("Register New Account", a.getSupportActionBar().getTitle());
		a.findViewById(R.id.bPrivacyPolicy).performClick();
		Intent i = nextStarted(a);
		assertEquals(PrivacyPolicyActivity.class.getName(), i.getComponent().getClassName());
		PrivacyPolicyActivity pp = start(PrivacyPolicyActivity.class, i);
		assertTrue(((TextView) pp.findViewById(R.id.tvPrivacyPolicyWords)).getText().toString().startsWith("PRIVACY POLICY"));
		// The up button, given as a menu item, must close the policy screen.
		pp.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(pp.isFinishing());

		String name = unique("newbie");
		submit(a, name, name + "@mail.example", "abc123", "abc123");
		waitForToast("Thank you, please sign in now...");
		assertTrue(a.isFinishing());
		GameServer.User u = server.userByName(name);
		assertEquals(name + "@mail.example", u.email);
		assertEquals("abc123", u.password);
	}

	@Test
	public void registerLocalChecks() throws Exception {
		RegisterActivity a = open();
		String name = unique("hasty");
		String[] form = {name, name + "@mail.example", "abc123", "abc123"};
		// Blanks one field at a time; each attempt must stop before any dialog is shown, so
		// nothing is sent.
		for (int blank = 0; blank < form.length; blank++) {
			String[] f = form.clone();
			f[blank] = "";
			submit(a, f);
			assertEquals("Please fill in top 5 fields", lastToast());
			assertNull(ShadowDialog.getLatestDialog());
		}
		// Five characters is one short of the six-character minimum.
		submit(a, name, name + "@mail.example", "abc12", "abc12");
		assertEquals("Password must be at least 6 char's long.", lastToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(server.userByName(name));
		assertFalse(a.isFinishing());
	}

	@Test
	public void registerServerCodes() throws Exception {
		String taken = unique("taken");
		server.addUser(taken, taken + "@mail.example", "abc123");
		String name = unique("second");
		// Each row holds username, email, password, confirmation, then the expected toast. All
		// fields are filled and passwords are six characters long, so the local checks above catch
		// none of them.
		String[][] cases = {
				{name, name + "@mail.example", "abc123", "abc124", "Your passwords do not match."},
				{name, name + "@mail", "abc123", "abc123", "That email address is not valid, silly."},
				{taken, name + "@mail.example", "abc123", "abc123", "That username already exists."},
				{name, taken + "@mail.example", "abc123", "abc123", "That email address is already being used."},
				{"   ", name + "@mail.example", "abc123", "abc123", "There was an error, please try again."}};
		RegisterActivity a = open();
		// Comparing the user count before and after shows that no case created an account.
		int users = server.users.size();
		for (String[] c : cases) {
			submit(a, c);
			waitForToast(c[4]);
			assertFalse(a.isFinishing());
		}
		assertEquals(users, server.users.size());
	}

	@Test
	public void registerWithoutReply() throws Exception {
		RegisterActivity a = open();
		// With no active network the request gets no reply, and the form must stay open.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String name = unique("offline");
		submit(a, name, name + "@mail.example", "abc123", "abc123");
		waitForToast("There was a problem registering.");
		assertFalse(a.isFinishing());
		assertNull(server.userByName(name));
	}
}
