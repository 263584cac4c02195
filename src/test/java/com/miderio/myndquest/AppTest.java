package com.miderio.myndquest;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the game-server stand-in runs in-process and the app reaches it through
 * the proxy setting; the device stands at a fixed spot with a working network and geocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.DeviceGeocoder.class)
public abstract class AppTest {

	protected static GameServer server;
	protected static final double LAT = 40.7128, LNG = -74.0060;
	private static int users;
	/** What threw on a worker thread: on a device, the app crashed. */
	private static final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

	@BeforeClass
	public static void startServer() {
		if (server == null) server = GameServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@Before
	public void watchWorkers() {
		server.failing.clear();
		crashes.clear();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	@After
	public void noWorkerCrashed() {
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	@Before
	public void placeDevice() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		deviceAt(LAT);
		MainActivity.mLatitude = LAT;
		MainActivity.mLongitude = LNG;
		MainActivity.distance_units = "0";
		MyndQuest.events.clear();
	}

	/** Gives the device a fresh fix at the latitude (on LNG), which the main screen reads when it starts. */
	protected static void deviceAt(double lat) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(LNG);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** The device's geocoder: one address for any spot. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.US);
			a.setAddressLine(0, "1 Main St");
			a.setLocality("Springfield");
			a.setAdminArea("Illinois");
			a.setCountryName("United States");
			List<Address> list = new ArrayList<Address>();
			list.add(a);
			return list;
		}
	}

	/** A new user, registered and signed in through the server's pages, as LoginActivity keeps one. */
	protected static long signIn(String name) {
		Context c = RuntimeEnvironment.getApplication();
		long id = register(name);
		PrefActivity.setLoggedInUserId(c, id);
		PrefActivity.setUserLoggedInStatus(c, true);
		PrefActivity.setLoggedInUserName(c, name);
		MyndQuest.userLogin();
		return id;
	}

	/** A new user on the server (name made unique per call); returns its id. */
	protected static long register(String name) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", name);
		map.put("email", name + "@mail.example");
		map.put("password", "secret");
		map.put("passwordConfirm", "secret");
		MyndQuest.getData("register_user.php", map, RuntimeEnvironment.getApplication());
		map = new HashMap<String, String>();
		map.put("username", name);
		map.put("password", "secret");
		String reply = MyndQuest.getData("login.php", map, RuntimeEnvironment.getApplication());
		try {
			return new org.json.JSONObject(reply).getLong("user_id");
		} catch (org.json.JSONException e) {
			throw new AssertionError(reply);
		}
	}

	protected static String unique(String name) {
		return name + (++users) + System.nanoTime() % 100000;
	}

	/** Runs the main looper until the condition holds (tasks run on real threads). */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Waits until every task started so far has run. */
	protected static void tasksDone() throws Exception {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The activity started last by the given one. */
	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Every visible text under a view, in order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
			if (t != null) out.add(t.toString());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static MainActivity main() {
		return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** Picks a drawer row; returns the section's list fragment once loaded. */
	protected static ListFragment section(MainActivity main, int row) throws Exception {
		clickRow((ListView) main.findViewById(R.id.left_drawer), row);
		final ListFragment f = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		waitFor(() -> f.getListView().getAdapter() != null);
		return f;
	}

	protected static GameServer.Place keep(long owner, double lat) {
		return server.addPlace(owner, unique("Keep"), lat, LNG, 1, 0, "1 Main St", "Springfield", "Illinois", "United States");
	}

	protected static int rowOf(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return i;
		throw new AssertionError(text + " not in " + texts(list));
	}

	protected static void clickRow(ListView list, int row) {
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
