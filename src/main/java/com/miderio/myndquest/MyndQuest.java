/*
 * Application class that holds the server URLs, font names and process-wide login state, with
 * static helpers for talking to the server. getData builds a POST body of "&key=value" pairs. The
 * body holds the logged-in user id, app and device details, MainActivity's distance unit and
 * coordinates, and the caller's map entries. getData sends it to a script under the app or GCM
 * prefix and returns the reply as one string. getJSONMessage reads such a reply as a success flag
 * with an optional message. onCreate applies the preference defaults at startup.
 */
package com.miderio.myndquest;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyndQuest extends Application {

	protected static final String GEOQUEST_PIC_URL = "http://www.app-server.example/app/geoquest_pics/";
	protected static final String PLACE_PIC_URL = "http://www.app-server.example/app/place_pics/";
	protected static final String PROFILE_PIC_URL = "http://www.app-server.example/app/user_profile_pics/";
	protected static final String PLUNDER_PIC_URL = "http://www.app-server.example/app/plunder_pics/";
	public static final String SERVER_PREFIX = "http://www.app-server.example/app/app_scripts/";
	public static final String SERVER_PREFIX_GCM = "http://www.app-server.example/app/gcm/";
	public static final String MYNDQUEST_FONT = "league_gothic-webfont";
	public static final String ROBOTO_LIGHT = "Roboto-Light";
	public static final String ROBOTO_MEDIUM = "Roboto-Medium";
	public static final String ROBOTO_REGULAR = "Roboto-Regular";
	public static final String ROBOTO_LIGHT_ITALIC = "Roboto-LightItalic";
    public static final String ROBOTO_CONDENSED = "RobotoCondensed-Regular";
	private static final String TAG = "MyndQuest.java";	
	/**
	 * These statics are shared by every component in the process and reset whenever the process
	 * restarts.
	 */
	public static boolean isUserLoggedIn = false;
	public static String userEmail = "";
	public static boolean appIsLive = true;
	public static List<String> events = new ArrayList<String>();
	
	// Mark the user as logged in.
	public static boolean userLogin() {
		MyndQuest.isUserLoggedIn = true;
		// Returns the new login state, so this returns true and userLogout returns false.
		return true;
	}
	
	// Mark the user as logged out.
	public static boolean userLogout() {
		MyndQuest.isUserLoggedIn = false;
		return false;
	}
	
	public static void setUserEmail(String email) {
		MyndQuest.userEmail = email;
	}
	
	@Override
	public void onCreate ()
	{
		super.onCreate();
		
		// With readAgain false, defaults are written only once, so settings the user changed
		// survive later starts.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The value read here is discarded.
		prefs.getBoolean("notify", true);
	}

	public static boolean isNetworkAvailable(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public static String getData(String page, Map<String, String> map,
			Context mContext) {

		String retVal = "";
                
		// Check if device has Internet connection
		if (mContext != null) {
			if (!isNetworkAvailable(mContext)) {
				// No network yields null, while a null context or a failed request yields "".
				return null;
			}
		}

		String params = "";
                
		String charset = "UTF-8";

            // user_id is sent only when a positive stored id exists. A null context returns ""
            // before any request is made, which happens when the calling fragment is detached.
            if (mContext != null && PrefActivity.getLoggedInUserId(mContext) > 0) {
                params += ("&user_id=" + PrefActivity.getLoggedInUserId(mContext));
            }
            
            else if (mContext == null) {
                Log.d(TAG, "Context is null");
                return "";
            }

            String version = "";
            String device = "";
            String osVersion = "";
            int versionCode = -1;

        	// If the package lookup fails, an empty version and a versionCode of -1 are still
        	// sent.
        	try {
        		PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        		version = pInfo.versionName;
        		versionCode = pInfo.versionCode;
        		osVersion = android.os.Build.VERSION.RELEASE + " (" + android.os.Build.VERSION.SDK_INT + ")";
        		device = Build.DEVICE + " (" + android.os.Build.MODEL + ")";

        	} catch (PackageManager.NameNotFoundException e) {
        		e.printStackTrace();
        	}

        	// These values are appended as they are; only the caller's map values pass through
        	// URLEncoder below.
        	params += ("&version=" + version);
        	params += ("&versionCode=" + versionCode);
        	params += ("&device=" + device);
        	params += ("&osVersion=" + osVersion);

        	// Distance units – km vs miles
        	params += ("&unit_type=" + MainActivity.distance_units);

        	// Lat/long
        	params += ("&lat=" + String.valueOf(MainActivity.mLatitude));
        	params += ("&long=" + String.valueOf(MainActivity.mLongitude));

        	Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        	while (it.hasNext()) {

        		Map.Entry<String, String> pair = it.next();
        		try {
        			// Keys are not encoded. A value that fails to encode is logged and left out of
        			// the body.
        			params += ("&" + pair.getKey() + "=" + URLEncoder.encode(pair.getValue().toString(),
        					charset));
        		} catch (Exception e) {
        			e.printStackTrace();
        		}

        		// Removing each entry empties the caller's map, so a map cannot be reused for a
        		// second call.
        		it.remove(); // avoids a ConcurrentModificationException
        	}

		HttpURLConnection conn = null;
		try {

			URL url = null;
			// The whole page string, including its "gcm/" start, is appended to the GCM prefix.
			if (page.startsWith("gcm/")) {
				url = new URL(MyndQuest.SERVER_PREFIX_GCM + page);
			} else {
				url = new URL(MyndQuest.SERVER_PREFIX + page);
			}

			conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-length", "0");
			// The fixed length is the byte count of params in the default charset, and PrintWriter
			// writes with that same charset, so the body matches the declared length.
			conn.setFixedLengthStreamingMode(params.getBytes().length);
			
			PrintWriter out = new PrintWriter(conn.getOutputStream());

			out.print(params);
			out.close();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String inputLine;

			StringBuilder sb = new StringBuilder();

			// readLine strips line breaks, so a multi-line reply is joined without separators.
			while ((inputLine = in.readLine()) != null) {
				sb.append(inputLine);
			}

			in.close();
			// retVal is set only after the whole reply has been read, so any failure above leaves
			// it as "".
			retVal = sb.toString();

		} catch (Exception e) {
			// Errors from the connection, the write or the read are logged and not rethrown, so
			// the caller gets "".
			e.printStackTrace();
		} finally {
			if (conn != null) conn.disconnect();
		}

		return retVal;

	}

	/*
	 ** Return JSON data in a Boolean and (if applicable) a string message Use
	 ** for server responses with no accompanying data.
	 */
	public static boolean getJSONMessage(String jsonString, Context mContext) {

		Log.d(TAG, "getJSONMessage" + jsonString);
		
		/*
		 ** First check for Internet connectivity
		 */

		if (!MyndQuest.isNetworkAvailable(mContext)) {
			// Without a network this toasts and returns false, whatever jsonString holds.
			Toast.makeText(mContext, "No network detected!  Try again later.", Toast.LENGTH_SHORT).show();
			return false;
		} else {

			/*
			 ** First, check if a response was returned
			 */
			if (jsonString.length() == 0) {
				Log.i(TAG, "No JSON Response found.");
				// An empty reply returns false without a toast.
				return false;
			} else {
				/*
				 ** Try to parse the JSON object and get boolean success/failure
				 */
				try {
					JSONObject jsonData = new JSONObject(jsonString);
					if (jsonData.has("success")) {
						// For example, {"success":true,"message":"Saved"} shows "Saved" and
						// returns true, while {"message":"x"} takes the else branch, shows the
						// generic error and returns false.
						boolean success = jsonData.getBoolean("success");
						if (jsonData.has("message")) {
							String message = jsonData
									.getString("message");
							if (mContext != null) {
								if (message.length() > 0)
									Toast.makeText(mContext, message,
											Toast.LENGTH_SHORT).show();
							}
						}
						return success;
					} else {
						if (mContext != null) {
							Toast.makeText(mContext,"No valid response from the server :(", Toast.LENGTH_SHORT).show();
						}
						return false;
					}

				} catch (JSONException e) {
					// Unparsable JSON, or a "success" value that is not a boolean, is logged and
					// falls through to return false with no toast.
					e.printStackTrace();
				}
				return false;
			}
		}
	}
    
}
