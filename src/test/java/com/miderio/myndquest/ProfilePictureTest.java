/*
 * Drives the profile-picture flow on the user's own profile: the explanation dialog and permission
 * request, a gallery pick and a camera capture each cropped and uploaded, a cancelled crop and
 * removal. Native graphics and the `DeviceMediaStore` shadow make bitmaps real pixel data and let
 * media-store reads decode the stored bytes. `profile` reaches the profile through the user
 * search, and `choose` taps the picture and picks a menu item. `cropAndUpload` runs the crop
 * library's own activity, returns its result to the profile and waits until the server's bytes for
 * the picture change.
 */
package com.miderio.myndquest;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.widget.*;

import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.*;

import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives real pixels, so JPEG compression, decoding and getPixel checks work.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ProfilePictureTest.DeviceMediaStore.class)
public class ProfilePictureTest extends AppTest {

	/**
	 * The extras of the permission request: the test reads the names the app asked for and answers
	 * with matching results.
	 */
	private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

	/** The media store reads the stored picture (Robolectric's answers a blank one). */
	@Implements(MediaStore.Images.Media.class)
	public static class DeviceMediaStore {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
			// Decodes whatever the resolver returns for the URI, so the crop sees the picture that
			// was actually written.
			return BitmapFactory.decodeStream(cr.openInputStream(uri));
		}
	}

	@Test
	public void myProfilePicture() throws Exception {
		String name = unique("Painter");
		long me = signIn(name);
		// The key under which the server keeps this user's uploaded picture.
		String pic = "user_profile_pics/" + me + ".jpg";
		// External storage is marked mounted before the picture flow starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProfileMainActivity p = profile(name);
		tapPicture(p);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The first tap explains why permissions are needed; its positive button leads to the
		// system request.
		assertTrue(shadowOf(ask).getMessage().toString().contains("to write to the External Storage, your Camera"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		answerPermissions(p, PERMISSION_GRANTED);

		// Pick: cropped square, at most 300 pixels, and uploaded.
		IntentForResult pick = choose(p, "Pick From Gallery");
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File f = new File(p.getCacheDir(), "beach.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 400 by 300 blue picture, wider than it is tall, so a square result shows that
			// cropping happened.
			bitmap(400, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Uri beach = Uri.fromFile(f);
		shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(beach));
		// The crop is expected to write the gallery pick to the pictures directory, under
		// MyndCast/ with the user's id as the name.
		File mine = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyndCast/" + me + ".jpg");
		Bitmap up = cropAndUpload(p, beach, Uri.fromFile(mine), pic);
		// Pixel (9, 9) is checked with a threshold because JPEG does not keep the exact colour.
		assertTrue(up.getWidth() == up.getHeight() && up.getWidth() <= 300 && Color.blue(up.getPixel(9, 9)) > 200);
		// The user record keeps only the file name, not the server path.
		assertEquals(me + ".jpg", server.users.get(me).picture);

		// Capture: the camera's thumbnail, kept in the media store, is cropped there and uploaded.
		IntentForResult snap = choose(p, "Capture Picture");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, snap.intent.getAction());
		// Reads and writes of this media-store URI are backed by an in-memory buffer.
		Uri stored = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
		ByteArrayOutputStream media = new ByteArrayOutputStream();
		shadowOf(p.getContentResolver()).registerOutputStreamSupplier(stored, () -> {
			// Each new write starts from an empty buffer, so the stored image is replaced rather
			// than appended to.
			media.reset();
			return media;
		});
		shadowOf(p.getContentResolver()).registerInputStreamSupplier(stored, () -> new ByteArrayInputStream(media.toByteArray()));
		// The camera returns a 160 by 300 red thumbnail in "data", which the app keeps at the
		// media-store URI.
		shadowOf(p).receiveResult(snap.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(160, Color.RED)));
		// For a capture the crop reads and writes the same URI.
		up = cropAndUpload(p, stored, stored, pic);
		assertTrue(up.getWidth() == up.getHeight() && Color.red(up.getPixel(9, 9)) > 200);

		// A crop the user cancels uploads nothing.
		byte[] kept = server.pictures.get(pic);
		shadowOf(p).receiveResult(choose(p, "Pick From Gallery").intent, Activity.RESULT_OK, new Intent().setData(beach));
		// A cancelled crop comes back with no data.
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		tasksDone();
		assertSame(kept, server.pictures.get(pic));

		// Removing deletes the picture on the server and clears the user's picture name.
		choose(p, "Remove");
		waitFor(() -> !server.pictures.containsKey(pic) && server.users.get(me).picture.isEmpty());
	}

	@Test
	public void myProfilePicturePermissionDenied() throws Exception {
		String name = unique("Shy");
		signIn(name);
		ProfileMainActivity p = profile(name);
		tapPicture(p);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Nothing is granted, and the app reports this with a toast.
		answerPermissions(p, PERMISSION_DENIED);
		assertEquals("Some or All of the Permissions Denied by User are needed to complete this action!", lastToast());
		tapPicture(p);
		// After a refusal, a second tap shows a different dialog, titled "Permissions Required".
		assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Permissions Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** A profile as the app opens it: the user-search result for the name. */
	private static ProfileMainActivity profile(String name) throws Exception {
		// The name is unique, so the search lists exactly one user.
		SearchUserActivity search = start(SearchUserActivity.class, new Intent().putExtra("query", name));
		ListView list = (ListView) search.findViewById(android.R.id.list);
		waitFor(() -> list.getCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ProfileMainActivity p = start(ProfileMainActivity.class, nextStarted(search));
		// The profile is ready once its list has an adapter.
		waitFor(() -> ((ListView) p.findViewById(R.id.list)).getAdapter() != null);
		return p;
	}

	private static void tapPicture(ProfileMainActivity p) {
		p.findViewById(R.id.ivUserImage).performClick();
		// Runs the work posted to the main looper, so dialogs and started activities exist before
		// they are read.
		idle();
	}

	/** The system's permission screen answers the app's request for storage and camera. */
	private static void answerPermissions(ProfileMainActivity p, int answer) {
		idle();
		IntentForResult req = shadowOf(p).getNextStartedActivityForResult();
		String[] names = req.intent.getStringArrayExtra(NAMES);
		// Permissions are granted in the application only when the answer is a grant; the results
		// array has two entries, one for each of the two permissions asked.
		if (answer == PERMISSION_GRANTED) shadowOf(p.getApplication()).grantPermissions(names);
		shadowOf(p).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra(NAMES, names).putExtra(RESULTS, new int[] {answer, answer}));
	}

	/** Picks an item of the picture's menu; returns the activity it started. */
	private static IntentForResult choose(ProfileMainActivity p, String item) {
		tapPicture(p);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++)
			if (menu.getListView().getItemAtPosition(i).toString().equals(item)) shadowOf(menu).clickOnItem(i);
		idle();
		return shadowOf(p).getNextStartedActivityForResult();
	}

	/** Runs the crop screen the app started, returns its result; the picture the server then holds. */
	private static Bitmap cropAndUpload(ProfileMainActivity p, Uri source, Uri output, String pic) throws Exception {
		IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(source, crop.intent.getData());
		assertEquals(output, crop.intent.getParcelableExtra("output"));
		// setup takes the crop activity through its lifecycle until it is showing.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		// Done is clicked again on each check until the crop activity finishes, since it may not
		// be ready at first.
		waitFor(() -> {
			cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
			return cropper.isFinishing();
		});
		// The old array is kept so the wait below compares by identity and sees the new upload.
		byte[] old = server.pictures.get(pic);
		shadowOf(p).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// Waits for a non-null array that is a different object from the old one.
		waitFor(() -> server.pictures.get(pic) != null && server.pictures.get(pic) != old);
		return BitmapFactory.decodeByteArray(server.pictures.get(pic), 0, server.pictures.get(pic).length);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bitmap bitmap(int width, int color) {
		// The height is always 300 and the width comes from the caller, so 400 gives 400 by 300
		// and 160 gives 160 by 300.
		Bitmap b = Bitmap.createBitmap(width, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}
}
