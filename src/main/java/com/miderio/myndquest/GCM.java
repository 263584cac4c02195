package com.miderio.myndquest;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers the device for push messages and tells the server which user it belongs to.
 */
public class GCM {

	private static final String TAG = "GCM";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String SENDER_ID = "myndquest";
	private final Context context;
	private final GoogleCloudMessaging gcm;

	public GCM(Context context) {
		this.context = context.getApplicationContext();
		gcm = GoogleCloudMessaging.getInstance(this.context);
	}

	/**
	 * Registers in the background, only when no registration id is kept yet.
	 */
	public void register(final long userId) {
		if (PreferenceManager.getDefaultSharedPreferences(context).getString(PROPERTY_REG_ID, "").length() > 0)
			return;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String regId = gcm.register(SENDER_ID);
					Map<String, String> map = new HashMap<String, String>();
					map.put("regId", regId);
					map.put("user", String.valueOf(userId));
					MyndQuest.getData("gcm/register.php", map, context);
					PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PROPERTY_REG_ID, regId).apply();
				} catch (IOException e) {
					Log.e(TAG, "Registration failed", e);
				}
				return null;
			}
		}.execute();
	}

	public void unRegister(final long userId) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					gcm.unregister();
					Map<String, String> map = new HashMap<String, String>();
					map.put("user", String.valueOf(userId));
					MyndQuest.getData("gcm/unregister.php", map, context);
				} catch (IOException e) {
					Log.e(TAG, "Unregistration failed", e);
				}
				return null;
			}
		}.execute();
	}

	public void clearRegistrationId(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PROPERTY_REG_ID).apply();
	}
}
