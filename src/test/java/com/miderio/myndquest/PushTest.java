/*
 * Checks push messages end to end: signing in registers the device with the server, and each
 * message passes through the broadcast receiver and its intent service to become a system
 * notification. Friend requests and geoquests get their own notification ids. Every other message
 * stacks into notification 1 as an inbox, whose event list is kept in MyndQuest.events until that
 * notification is dismissed.
 */
package com.miderio.myndquest;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

	@Test
	public void push() throws Exception {
		// Signing in registers the device for the user.
		String name = unique("Herald");
		long me = register(name);
		// The sign-in form itself is used, so the device registration that follows a login is
		// exercised.
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.loginUsername)).setText(name);
		((EditText) login.findViewById(R.id.loginPassword)).setText("secret");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(login::isFinishing);
		start(MainActivity.class, nextStarted(login));
		// Registration finishes in the background after the main screen starts, hence the wait.
		waitFor(() -> "reg-com.miderio.myndquest-myndquest".equals(server.registrations.get(me)));

		// Friend: notification 2, opening Friends. Geoquest: 3, opening Activity.
		ShadowNotificationManager nm = shadowOf((NotificationManager) login.getSystemService(Context.NOTIFICATION_SERVICE));
		push("Hermit wants to be your friend!");
		assertEquals("Hermit wants to be your friend!", text(nm.getNotification(2)));
		assertEquals("Friends", opened(nm.getNotification(2)));
		push("You completed the Park GeoQuest!");
		assertEquals("You completed the Park GeoQuest!", text(nm.getNotification(3)));
		assertEquals("Activity", opened(nm.getNotification(3)));

		// Other messages: notification 1, an inbox once there are several.
		push("Your fortress was pillaged!");
		assertEquals("Your fortress was pillaged!", text(nm.getNotification(1)));
		assertEquals("Activity", opened(nm.getNotification(1)));
		push("Your fortress was captured!");
		Notification n = nm.getNotification(1);
		assertArrayEquals(new CharSequence[] {"Your fortress was pillaged!", "Your fortress was captured!"}, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
		assertEquals("Recent MyndQuest Notifications", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
		// Seven more make nine events in all: n.number counts all nine, while the summary reports
		// two beyond those listed.
		for (int i = 3; i <= 9; i++) push("Event " + i);
		n = nm.getNotification(1);
		assertEquals("+2 more MyndQuest events...", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
		assertEquals(9, n.number);
		// Only three notifications exist, because repeated messages replace notification 1 instead
		// of adding new ones.
		assertEquals(3, nm.size());

		// Dismissing it clears the list: the next message stands alone.
		n.deleteIntent.send();
		// The delete intent is handled on the main thread, so the looper runs before the event
		// list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MyndQuest.events.isEmpty());
		push("Your fortress was defended!");
		assertNull(nm.getNotification(1).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
		assertEquals("Your fortress was defended!", text(nm.getNotification(1)));
	}

	/** A push message arrives: GCM's broadcast, then the service its receiver starts, until it lets the device sleep. */
	private static void push(String message) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("message", message));
		// Lets the receiver run so it starts the service, whose intent is then taken from the
		// queue of started services.
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The wake lock is released once the service is done, so this waits out the notification
		// work.
		waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Taps the notification: the main screen's section it opens. */
	private static String opened(Notification n) {
		return start(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).getSupportActionBar().getTitle().toString();
	}
}
