/*
 * Shows one game location from intent extras (map, name, category, controller, founding month and
 * year, hit-point status) and lets the logged-in user check in, view items, abandon, report,
 * rename, or drag the map marker to move the place. onCreate copies the extras into fields, builds
 * the views from them and disables the action buttons when the stored distance exceeds a reach
 * limit set by category. Each server action runs in an AsyncTask whose doInBackground posts a
 * parameter map through MyndQuest.getData, reading fields such as loc_id, newName, newLat/newLong
 * or reportChoice that the UI handler sets just before execute. Post-execute handlers change
 * shared state (current_user_num, current_username, hit_points, event_type), refresh views, call
 * supportInvalidateOptionsMenu so the menu is recomputed, and set a result code for the launching
 * activity.
 */
package com.miderio.myndquest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInActivity extends AppCompatActivity implements OnMapReadyCallback {
	private static final String TAG = CheckInActivity.class.getSimpleName();
	/**
	 * Result codes passed to setResult for the activity that started this one; setResult keeps
	 * only its latest call, so whichever action completes last decides what the caller receives.
	 */
	private static final int RESULT_ABANDON = 99;
	private static final int RESULT_CAPTURE = 98;
	private static final int RESULT_HITPOINTS = 97;
	private static final int RESULT_UPDATE_POSITION = 96;
	private static final int RESULT_UPDATE_NAME = 44;
	private String loc_name;
	/**
	 * item_num is filled only when a check-in reply carries an item and picks the picture in the
	 * items dialog; it stays 0 until then.
	 */
	private long loc_id, item_num = 0;
	private String longitude, latitude;
	private Calendar mydate;
	/**
	 * pic_url is the controller's picture file name, built as the user number plus ".jpg" (user 42
	 * gives "42.jpg"), and rebuilt when a capture changes the controller.
	 */
	private String current_username, pic_url;
	/**
	 * Written on the UI thread when a marker drag ends, then read by UpdateLocationTask in the
	 * background.
	 */
	private double newLat, newLong;
	/**
	 * Held in seconds; onCreate multiplies by 1000 because Calendar.setTimeInMillis expects
	 * milliseconds.
	 */
	private long founding_date;
	private LatLng LOC;
	private Drawable dCritical, dNormal, dWeak, dPowerful;
	/**
	 * Set by the rename dialog's button before EditNameTask runs; the task sends it and then shows
	 * it in tvName.
	 */
	private String newName;
	private ProgressBar pb;
	private String category;
	/**
	 * Holds the picked report label, or for the six basic labels a code "1" to "6";
	 * RequestDeleteTask and ReportTask send it as the "type" parameter.
	 */
	private String reportChoice;
	/**
	 * Last dialog opened by CheckInTask's dialog chain; onPause dismisses it if it is still
	 * showing.
	 */
	private Dialog dialog;
	private TextView tvCurrentInfo, tvName, tvHitPointsPower;
	/**
	 * Overlay layout made visible while the report, delete and abandon tasks run and hidden in
	 * their onPostExecute.
	 */
	private LinearLayout pDialog;
	private Button bCheckIn;
	private long current_user_num, cat_id, founding_user_num;
	private double distance;
	private GoogleMap googleMap;
	/**
	 * event_type stays 0 until a check-in reply sets it; the value 5 drives the capture path in
	 * CheckInTask and makes GetProfileImageURL load the logged-in user's picture.
	 */
	private int hit_points, event_type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.checkin);
		setupActionBar();

		dCritical = ContextCompat.getDrawable(this, R.drawable.custom_progress_bar_critical);
		dWeak = ContextCompat.getDrawable(this, R.drawable.custom_progress_bar_weak);
		dNormal = ContextCompat.getDrawable(this, R.drawable.custom_progress_bar);
		dPowerful = ContextCompat.getDrawable(this, R.drawable.custom_progress_bar_powerful);

		pDialog = (LinearLayout) findViewById(R.id.pb);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.loc_name = extras.getString("location_name");
			this.loc_id = extras.getLong("location_id");
			this.longitude = extras.getString("longitude");
			this.latitude = extras.getString("latitude");
			this.distance = extras.getDouble("distance");
			this.founding_date = extras.getLong("founding_date");
			this.current_username = extras.getString("current_user");
			this.current_user_num = extras.getLong("current_user_num");
			this.founding_user_num = extras.getLong("founding_user_num");
			// Derived here instead of read from extras, so the picture always follows
			// current_user_num.
			this.pic_url = this.current_user_num + ".jpg";
			this.hit_points = extras.getInt("hit_points");
			this.cat_id = extras.getLong("cat_id");
			this.category = extras.getString("category");
			Log.i(TAG, this.loc_name + "(" + String.valueOf(this.loc_id) + ")");
		}

		/*** Set up text views and elements ***/
		setTitle(this.loc_name);

		// Requires the latitude and longitude extras as decimal strings; Double.valueOf throws on
		// null or non-numeric text and this line is outside any try. LOC must be set before the
		// map callback, which places the marker at it.
		LOC = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));

		try {
			// getMapAsync returns at once; the map is configured later in onMapReady.
			initilizeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}

		tvName = (TextView) findViewById(R.id.tvCheckInLocName);
		tvName.setText(this.loc_name);
		tvName.setTypeface(TypeFace.get(this, "Roboto-Regular"));

		TextView tvCat = (TextView) findViewById(R.id.tvCheckInCatName);
		tvCat.setText(this.category);
		tvCat.setTypeface(TypeFace.get(this, "Roboto-Light"));

		mydate = Calendar.getInstance();
		// Example: a stored 86400 seconds becomes 86,400,000 milliseconds before Calendar reads
		// the month and year from it.
		mydate.setTimeInMillis(founding_date * 1000);

		tvCurrentInfo = (TextView) findViewById(R.id.tvCheckInFoundInfo);
		tvCurrentInfo.setTypeface(TypeFace.get(this, "RobotoCondensed-Regular"));
		tvHitPointsPower = (TextView) findViewById(R.id.tvHitPointsPower);
		tvHitPointsPower.setTypeface(TypeFace.get(this, "RobotoCondensed-Regular"));

		// Needs the current_user extra to be non-null. The three branches give the barbarian text,
		// the sanctuary wording for category 8, or the plain controller wording.
		if (current_username.equals("Barbarians")) {
			tvCurrentInfo.setText("Controlled by Barbarians!");
		} else if (cat_id == 8) {
			tvCurrentInfo.setText("Established " + getMonthForInt(mydate.get(Calendar.MONTH)) + " " + mydate.get(Calendar.YEAR) + "\nSanctuary maintained by " + current_username);
		} else {
			tvCurrentInfo.setText("Established " + getMonthForInt(mydate.get(Calendar.MONTH)) + " " + mydate.get(Calendar.YEAR) + "\nControlled by " + current_username);
		}

		pb = (ProgressBar) findViewById(R.id.pbPowerLevel);//progress indicator

		// Category 8 has no power bar and an empty status line; every other category shows
		// hit_points through setStatus.
		if (cat_id == 8) {
			pb.setVisibility(View.GONE);
			tvHitPointsPower.setText("");
		} else {
			pb.setProgress(hit_points);
			setStatus();
		}

		ImageView ivCatIcon = (ImageView) findViewById(R.id.ivCatIcon);

		try {
			// The place picture is keyed by loc_id with the category icon as placeholder; any
			// exception is only printed so the rest of the screen still builds.
			Picasso.with(this).load("http://www.gameserver.example/includes/place_pics/" + loc_id + ".png").placeholder(CategoryIcon.GetImage(this.cat_id)).into(ivCatIcon);
		} catch (Exception e) {
			e.printStackTrace();
		}

		/*** Setup 'View Items' button ***/
		Button bItemList = (Button) findViewById(R.id.bItemsPlace);
		// Relabels the items button for the controlling user or for category 8; otherwise the
		// layout's own label stays.
		if (current_user_num == PrefActivity.getLoggedInUserId(this) || cat_id == 8) {
			bItemList.setText("VIEW ITEMS");
		}
		bItemList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CheckInActivity.this, ItemsAtPlaceActivity.class);
				i.putExtra("place_num", loc_id);
				// Opens the item list for this place with request code 10.
				startActivityForResult(i, 10);
			}
		});

		/*** Setup 'Pillage' button ***/
		bCheckIn = (Button) findViewById(R.id.bCheckIn);
		// DEFEND appears only when the logged-in user controls a place outside category 8.
		if (current_user_num == PrefActivity.getLoggedInUserId(this) && cat_id != 8) {
			bCheckIn.setText("DEFEND");
		}
		bCheckIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a fresh CheckInTask; the ProgressDialog it shows in onPreExecute
				// covers the screen while it runs.
				new CheckInTask().execute();
			}
		});

		// Runs after the DEFEND check, so category 8 always shows SANCTUARY.
		if (cat_id == 8) {
			bCheckIn.setText("SANCTUARY");
		}

		// Reach limit by category: 5.1 for 12 and 27, 2.1 for 7, 1.1 for 16, 1.0 for 17, and 0.5
		// for the rest. Example: category 7 at distance 1.5 stays enabled, while category 3 at the
		// same distance is over 0.5 and gets disabled.
		double limitDistance = 0.0;
		if (cat_id == 12 || cat_id == 27) {
			limitDistance = 5.1;
		} else if (cat_id == 7) {
			limitDistance = 2.1;
		} else if (cat_id == 16) {
			limitDistance = 1.1;
		} else if (cat_id == 17) {
			limitDistance = 1.0;
		} else {
			limitDistance = 0.5;
		}

		// The test is strictly greater, so a distance equal to the limit (category 17 at 1.0)
		// keeps both buttons usable.
		if (distance > limitDistance) {
			bItemList.setEnabled(false);
			bCheckIn.setEnabled(false);
			bItemList.setTextColor(Color.parseColor("#bbbbbb"));
			bCheckIn.setTextColor(Color.parseColor("#bbbbbb"));
		}
		// Called last so pic_url and current_user_num are already set from extras.
		GetProfileImageURL();

	}

	/**
	 * Maps hit_points to a label, colour and bar drawable: 12 and up Powerful, 7 to 11 Normal, 3
	 * to 6 Weak, below 3 Critical. Example: 9 gives Normal with the orange text. Called on create
	 * and after every check-in reply outside category 8.
	 */
	private void setStatus() {
		if (hit_points >= 12) {
			tvHitPointsPower.setText("Status: Powerful");
			tvHitPointsPower.setTextColor(Color.parseColor("#007730"));
			pb.setProgressDrawable(dPowerful);
		} else if (hit_points >= 7 && hit_points < 12) {
			tvHitPointsPower.setText("Status: Normal");
			pb.setProgressDrawable(dNormal);
			tvHitPointsPower.setTextColor(Color.parseColor("#FF5C00"));
		} else if (hit_points >= 3 && hit_points < 7) {
			tvHitPointsPower.setText("Status: Weak");
			tvHitPointsPower.setTextColor(Color.parseColor("#000000"));
			pb.setProgressDrawable(dWeak);
		} else if (hit_points < 3) {
			tvHitPointsPower.setText("Status: CRITICAL!");
			tvHitPointsPower.setTextColor(Color.parseColor("#A62000"));
			pb.setProgressDrawable(dCritical);
		}
		pb.setProgress(hit_points);
		// With a maximum of 16, hit points of 16 or more fill the bar; 8 fills half.
		pb.setMax(16);
		tvHitPointsPower.setTypeface(TypeFace.get(this, "RobotoCondensed-Regular"));

	}

	private void setupActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setTitle("");
	}

	/**
	 * Turns a Calendar.MONTH value (0 to 11) into the locale's month name, e.g. 0 gives the first
	 * month; any other value returns "wrong" instead of indexing out of bounds.
	 */
	private static String getMonthForInt(int num) {
		String month = "wrong";
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] months = dfs.getMonths();
		if (num >= 0 && num <= 11) {
			month = months[num];
		}
		return month;
	}

	private void initilizeMap() {
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.checkMap);
		// Registers this activity as the callback, so onMapReady runs once the map is available.
		mapFragment.getMapAsync(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.checkin_menu, menu);
		return true;
	}

	/**
	 * Runs when the menu is built and again after supportInvalidateOptionsMenu, so after an
	 * abandon sets current_user_num to 0 or a capture sets it to the logged-in id, the abandon and
	 * rename items follow the new controller.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Show the abandon option only to the controlling user
		if (current_user_num == PrefActivity.getLoggedInUserId(this)) {
			menu.findItem(R.id.action_abandon).setVisible(true);
		} else {
			menu.findItem(R.id.action_abandon).setVisible(false);
		}

		// Show the rename option only to the founder while in control, or to users 1 and 2
		if ((founding_user_num == PrefActivity.getLoggedInUserId(this) && current_user_num == PrefActivity.getLoggedInUserId(this)) || PrefActivity.getLoggedInUserId(this) == 1 || PrefActivity.getLoggedInUserId(this) == 2) {
			menu.findItem(R.id.action_place_name_edit).setVisible(true);
		} else {
			menu.findItem(R.id.action_place_name_edit).setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Abandoning needs confirmation; only the Yes button starts AbandonTask.
			case R.id.action_abandon:
				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
				alertbox.setMessage("Are you sure you want to abandon this location?  The location will still exist but will be overran with Barbarians!");

				alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface d, int arg1) {
						d.cancel();
					}
				});

				alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						new AbandonTask().execute();
					}
				});

				// display box
				alertbox.show();

				return true;

			case R.id.action_report_place:
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
				builderSingle.setIcon(R.drawable.ic_launcher);
				builderSingle.setTitle("Report as...");
				// Labels are added in a fixed order and the click handler reads back the label at
				// the tapped index.
				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
				arrayAdapter.add("Inaccurate");
				arrayAdapter.add("Wrong Location");
				arrayAdapter.add("Wrong Category");
				arrayAdapter.add("No Longer Here");
				arrayAdapter.add("Offensive");
				arrayAdapter.add("Duplicate");

				// The deletion option is offered by comparing the controller's user name with the
				// logged-in name, or for users 1 and 2.
				if (current_username.equals(PrefActivity.getLoggedInUserName(this)) || PrefActivity.getLoggedInUserId(this) == 1 || PrefActivity.getLoggedInUserId(this) == 2) {
					arrayAdapter.add("Request Deletion");
				}
				builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Labels become codes before sending, e.g. "Wrong Category" becomes "3".
						// "Request Deletion" goes down its own branch, and RequestDeleteTask sends
						// that label unchanged as the type.
						reportChoice = arrayAdapter.getItem(which);
						if (reportChoice.equals("Request Deletion")) {
							new RequestDeleteTask().execute();
							// Both toasts appear at once, before their task has reached the
							// server.
							Toast.makeText(getApplicationContext(), "Location will be hidden until approved for deletion.", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(), "Reported...", Toast.LENGTH_SHORT).show();
							if (reportChoice.equals("Inaccurate")) {
								reportChoice = "1";
							}
							if (reportChoice.equals("Wrong Location")) {
								reportChoice = "2";
							}
							if (reportChoice.equals("Wrong Category")) {
								reportChoice = "3";
							}
							if (reportChoice.equals("No Longer Here")) {
								reportChoice = "4";
							}
							if (reportChoice.equals("Offensive")) {
								reportChoice = "5";
							}
							if (reportChoice.equals("Duplicate")) {
								reportChoice = "6";
							}
							new ReportTask().execute();
						}
					}
				});
				builderSingle.show();

				return true;

			case R.id.action_place_name_edit:
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_place_name);
				// Copies the dialog window's current attributes and widens them to full width with
				// wrap-content height, applying them after show.
				final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(dialog.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				dialog.show();
				dialog.getWindow().setAttributes(lp);
				final EditText etName = (EditText) dialog.findViewById(R.id.etUpdateName);
				etName.setText(loc_name);
				Button dialogButton = (Button) dialog.findViewById(R.id.bUpdateName);
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						newName = etName.getText().toString();
						Intent intent = new Intent();
						intent.putExtra("new_name", newName);
						
						// A blank name only shows a toast; the dialog closes in both cases. A
						// non-blank name sets the result with new_name before EditNameTask has
						// sent it.
						if (!newName.equals("")) {
							setResult(RESULT_UPDATE_NAME, intent);
							new EditNameTask().execute();
						} else {
							Toast.makeText(CheckInActivity.this, "Name can not be blank", Toast.LENGTH_SHORT).show();
						}

						dialog.dismiss();
					}
				});
				dialog.show();

				return true;
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The marker is draggable so the drag listener below can fire; scrolling is turned off so
		// the map stays centred on LOC at zoom 16.
		googleMap.addMarker(new MarkerOptions()
				.position(LOC)
				.draggable(true));
		/***Disable scroll events on map**/
		googleMap.getUiSettings().setScrollGesturesEnabled(false);

		/*** Position initial map view ***/
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LOC, 16));
		//Set map type
		googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		// Bottom padding of 120 pixels keeps map controls clear of anything laid over the map's
		// lower edge.
		googleMap.setPadding(0, 0, 0, 120);

		//Listen for drag events
		googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDrag(Marker marker) {
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				//Only the founding user or users 1 and 2 may move the place
				if (PrefActivity.getLoggedInUserId(CheckInActivity.this) == founding_user_num || PrefActivity.getLoggedInUserId(CheckInActivity.this) == 1 || PrefActivity.getLoggedInUserId(CheckInActivity.this) == 2) {
					LatLng position = marker.getPosition();
					newLat = position.latitude;
					newLong = position.longitude;
					Toast.makeText(CheckInActivity.this, "Location Updated.", Toast.LENGTH_SHORT).show();
					Intent i = new Intent();
					i.putExtra("long", newLong);
					i.putExtra("lat", newLat);
					// The caller gets the new coordinates right away; UpdateLocationTask then
					// sends newLat and newLong with loc_id.
					setResult(RESULT_UPDATE_POSITION, i);
					new UpdateLocationTask().execute();
				}
			}

			@Override
			public void onMarkerDragStart(Marker marker) {
			}

		});
	}

	/**
	 * Sends the new coordinates for loc_id and ignores the reply; no progress view or UI update is
	 * tied to it.
	 */
	public class UpdateLocationTask extends AsyncTask<String, String, Void> {
		@Override
		protected Void doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("place", String.valueOf(loc_id));
			map.put("new_lat", String.valueOf(newLat));
			map.put("new_long", String.valueOf(newLong));
			MyndQuest.getData("update_location.php", map, CheckInActivity.this);
			return null;
		}
	}

	/**
	 * Loads the controller's round profile picture and wires a tap to open that profile. Called
	 * from onCreate, after an abandon and after a capture.
	 */
	private void GetProfileImageURL() {
		ImageView ivProfile = (ImageView) findViewById(R.id.ivFounderPic);
		// After a capture (event type 5) the logged-in user's id picks the picture; otherwise
		// pic_url does.
		if (event_type == 5) {
			Picasso.with(this).load("http://www.gameserver.example/includes/user_profile_pics/" + PrefActivity.getLoggedInUserId(this) + ".jpg").placeholder(R.drawable.stub).transform(new CircularTransform()).into(ivProfile);
		} else {
			Picasso.with(this).load("http://www.gameserver.example/includes/user_profile_pics/" + pic_url).placeholder(R.drawable.stub).transform(new CircularTransform()).into(ivProfile);
		}
		// The listener reads current_username, pic_url and current_user_num at tap time, so it
		// follows later changes to those fields.
		ivProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckInActivity.this, ProfileMainActivity.class);
				intent.putExtra("username", current_username);
				intent.putExtra("pic_url", pic_url);
				intent.putExtra("user_num", current_user_num);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the dialog held in the field is dismissed here; that is the one CheckInTask's
		// dialog chain sets.
		if (dialog != null)
		{
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
	}

	/**
	 * Asks the server to mark the place inactive, sending loc_id with reportChoice, which holds
	 * "Request Deletion" on this path. The overlay shows while it runs; the reply is ignored.
	 */
	private class RequestDeleteTask extends AsyncTask<String, String, Void> {
		@Override
		protected void onPreExecute() {
			pDialog.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("place", String.valueOf(loc_id));
			map.put("type", reportChoice);
			MyndQuest.getData("make_place_inactive.php", map, CheckInActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			pDialog.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the report code in reportChoice for loc_id and ignores the reply, showing the overlay
	 * meanwhile.
	 */
	public class ReportTask extends AsyncTask<String, String, Void> {
		@Override
		protected void onPreExecute() {
			pDialog.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("place", String.valueOf(loc_id));
			map.put("type", reportChoice);
			MyndQuest.getData("report_bad_place.php", map, CheckInActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			pDialog.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends loc_id with newName; onPostExecute updates tvName and shows the toast without reading
	 * any server reply.
	 */
	private class EditNameTask extends AsyncTask<String, String, Void> {

		@Override
		protected Void doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("num", String.valueOf(loc_id));
			map.put("place", newName);
			MyndQuest.getData("place_edit-name.php", map, CheckInActivity.this);
			return null;
		}


		@Override
		protected void onPostExecute(Void v) {
			tvName.setText(newName);
			Toast.makeText(CheckInActivity.this, "Place name has been updated", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Tells the server the controller leaves this place, reads an optional message from the reply,
	 * then shows it and turns the screen into its barbarian-controlled state.
	 */
	private class AbandonTask extends AsyncTask<String, String, Void> {
		private String result;

		@Override
		protected void onPreExecute() {
			pDialog.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("place", String.valueOf(loc_id));
			// Kept on the task so onPostExecute can parse it on the UI thread.
			result = MyndQuest.getData("leave_location.php", map, CheckInActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			String abandon_message = "";

			try {
				// The reply must be a JSON array; the last element's abandon_message wins. An
				// empty array leaves the message "", which the default below replaces.
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					abandon_message = json_data.getString("abandon_message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// No reply from the server: the place is not declared abandoned.
				pDialog.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "There was a problem leaving " + loc_name, Toast.LENGTH_SHORT).show();
				return;
			}
			// Example default: controller Ann leaving Mill gives "The Word is Out! Ann is leaving
			// Mill!  The Barbarians will have their day."
			if (abandon_message.equals("")) {
				abandon_message = "The Word is Out! " + current_username + " is leaving " + loc_name + "!  The Barbarians will have their day.";
			}
			// custom dialog
			final Dialog dialog = new Dialog(CheckInActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.show();
			dialog.getWindow().setAttributes(lp);
			final TextView dialogTV = (TextView) dialog.findViewById(R.id.tvDialog);
			dialogTV.setText(abandon_message);
			dialogTV.setTypeface(TypeFace.get(CheckInActivity.this, "Roboto-Light"));
			Button dialogButton = (Button) dialog.findViewById(R.id.bCloseDialog);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

			Intent intent = new Intent();
			// The abandon result is set before the local state is reset, so the caller learns of
			// it even if the user leaves right after.
			setResult(RESULT_ABANDON, intent);
			tvCurrentInfo.setText("Controlled by Barbarians!");
			tvCurrentInfo.setTextColor(Color.parseColor("#FFB700"));
			current_username = "Barbarians";
			// bCheckIn is disabled only by the distance check in onCreate, so the label reflects
			// whether the place is in reach.
			if (!bCheckIn.isEnabled()) {
				bCheckIn.setText("Out of Pillaging Range");
			} else {
				bCheckIn.setText("Pillage!");
			}

			// Setting the controller to 0 means it no longer matches the logged-in id, so the
			// invalidated menu hides the abandon item.
			current_user_num = 0;
			GetProfileImageURL();
			supportInvalidateOptionsMenu();
			pDialog.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the check-in for the logged-in user at this place, then shows the server's message
	 * chain and applies a capture or the new hit points.
	 */
	private class CheckInTask extends AsyncTask<String, String, Void> {
		private String result;
		private ProgressDialog pd;
		private String item_notification = "", item_name = "", item_value = "", item_issue = "";
		private String geo_place;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(CheckInActivity.this);
			pd.setTitle("One moment...");
			// Wording depends on context: category 8 gives "Finding sanctuary at", the controller
			// gets "Defending", everyone else "Pillaging".
			String type = "Pillaging ";
			if (cat_id == 8) {
				type = "Finding sanctuary at ";
			} else if (current_user_num == PrefActivity.getLoggedInUserId(CheckInActivity.this)) {
				type = "Defending ";
			}
			pd.setMessage(type + loc_name);
			pd.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("user", String.valueOf(PrefActivity.getLoggedInUserId(CheckInActivity.this)));
			map.put("place", String.valueOf(loc_id));
			map.put("cat_id", String.valueOf(cat_id));
			// The reply is kept as a string and parsed in onPostExecute on the UI thread.
			result = MyndQuest.getData("check_in.php", map, CheckInActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			String checkin_message = "", achievement_message = "";
			// Reset first, so a failed reply cannot reuse a capture value from an earlier
			// check-in.
			event_type = 0;

			try {
				JSONArray jArray = new JSONArray(result);
				// The last array element wins. Item fields are read only when item_notification is
				// present, so otherwise they keep their empty-string defaults.
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					checkin_message = json_data.getString("checkin_message");
					achievement_message = json_data.getString("achievement_message");
					if (!json_data.isNull("item_notification")) {
						item_notification = json_data.getString("item_notification");
						item_value = json_data.getString("item_value");
						item_name = json_data.getString("item_name");
						item_issue = json_data.getString("item_issue");
						item_num = json_data.getLong("item_num");
					}
					if (!json_data.isNull("geoquests")) {
						geo_place = json_data.getString("geoquests");
					}
					// Read after the messages, so if either key is missing the JSONException
					// leaves checkin_message set, clears the achievement and keeps the old
					// hit_points.
					event_type = json_data.getInt("event_type");
					hit_points = json_data.getInt("hit_points");
					
				}
			} catch (JSONException e) {
				achievement_message = "";
				e.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			// A non-empty message opens the dialog chain; otherwise the toast wording depends on
			// whether the logged-in user's name matches the controller's name.
			if (checkin_message.length() > 0) {
				getCheckinDialog(checkin_message, achievement_message, item_notification);

			} else {
				String checkInToast;
				if (current_username.equals(PrefActivity.getLoggedInUserName(CheckInActivity.this))) {
					checkInToast = "There was a problem building up defenses";
				} else {
					checkInToast = "There was a problem attempting to pillage " + loc_name;
				}

				Toast.makeText(getApplicationContext(), checkInToast, Toast.LENGTH_SHORT).show();
			}
			pd.dismiss();

			// Event type 5 is the capture path: the logged-in user becomes the controller, the
			// picture and menu are refreshed, the label turns to DEFEND and RESULT_CAPTURE is set.
			if (event_type == 5) {
				setStatus();
				current_user_num = PrefActivity.getLoggedInUserId(CheckInActivity.this);
				current_username = PrefActivity.getLoggedInUserName(CheckInActivity.this);
				pic_url = current_user_num + ".jpg";
				GetProfileImageURL();
				supportInvalidateOptionsMenu();
				tvCurrentInfo.setText("Established " + getMonthForInt(mydate.get(Calendar.MONTH)) + " " + mydate.get(Calendar.YEAR) + "\nMaintained by " + current_username);
				tvCurrentInfo.setTextColor(Color.parseColor("#fefefe"));
				bCheckIn.setText("DEFEND");

				Intent intent = new Intent();
				setResult(RESULT_CAPTURE, intent);
			}else if (cat_id != 8){
				setStatus();
			}
			

			// Every non-capture reply, including a failed one, returns RESULT_HITPOINTS with the
			// current hit_points.
			if (event_type != 5) {
				Intent i = new Intent();
				i.putExtra("hit_points", hit_points);
				setResult(RESULT_HITPOINTS, i);
			}
		}


		/**
		 * Custom dialog
		 */
		private void getItemsDialog(final String item_notification) {
			// custom dialog
			dialog = new Dialog(CheckInActivity.this);
			// Last dialog in the chain; assigning the shared field lets onPause dismiss it.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog_items);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.show();
			dialog.getWindow().setAttributes(lp);

			//Items title
			TextView itemTitle = (TextView) dialog.findViewById(R.id.tvItemDialogTitle);
			itemTitle.setTypeface(TypeFace.get(CheckInActivity.this, "league_gothic-webfont"));
			// Event types 1, 8 and 9 retitle the dialog as a gift; all others keep the layout's
			// title.
			if (event_type == 1 || event_type == 8 || event_type == 9) {
				itemTitle.setText("A Gift!");
			}

			TextView itemNotification = (TextView) dialog.findViewById(R.id.tvItemDialogNotification);
			itemNotification.setText(item_notification);
			itemNotification.setTypeface(TypeFace.get(CheckInActivity.this, "RobotoCondensed-Regular"));

			TextView itemName = (TextView) dialog.findViewById(R.id.tvItemDialogItem);
			itemName.setText(item_name);
			itemName.setTypeface(TypeFace.get(CheckInActivity.this, "Roboto-Light"));

			TextView itemIssue = (TextView) dialog.findViewById(R.id.tvItemDialogIssue);
			itemIssue.setText(item_issue);
			itemIssue.setTypeface(TypeFace.get(CheckInActivity.this, "Roboto-Light"));

			TextView itemValue = (TextView) dialog.findViewById(R.id.tvItemDialogValue);
			itemValue.setText(item_value);
			itemValue.setTypeface(TypeFace.get(CheckInActivity.this, "league_gothic-webfont"));

			ImageView iv = (ImageView) dialog.findViewById(R.id.ivPlunderIcon);
			// item_num from the reply selects the item picture, with a fixed placeholder while it
			// loads.
			Picasso.with(CheckInActivity.this).load("http://www.gameserver.example/includes/plunder_pics/" + item_num + ".png").placeholder(R.drawable.plunder).into(iv);

			Button dialogButton = (Button) dialog.findViewById(R.id.bCloseDialog);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		/**
		 * First dialog of the chain: closing it opens the achievement dialog if there is one,
		 * otherwise the items dialog if there is an item message, otherwise nothing.
		 */
		private void getCheckinDialog(final String checkin_message, final String achievement_message, final String item_message) {
			// custom dialog
			dialog = new Dialog(CheckInActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.show();
			dialog.getWindow().setAttributes(lp);
			TextView dialogTV = (TextView) dialog.findViewById(R.id.tvDialog);
			dialogTV.setText(checkin_message);
			dialogTV.setTypeface(TypeFace.get(CheckInActivity.this, "Roboto-Light"));
			Button dialogButton = (Button) dialog.findViewById(R.id.bCloseDialog);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (achievement_message.length() > 0) {
						getAchievementDialog(achievement_message, item_message);
					} else if (item_message.length() > 0) {
						getItemsDialog(item_message);
					}
				}
			});
			dialog.show();
		}

		/**
		 * Shows the achievement text with a picture keyed by geo_place from the reply; closing it
		 * moves on to the items dialog when there is an item message.
		 */
		private void getAchievementDialog(final String achievement_message, final String item_message) {
			// custom dialog
			dialog = new Dialog(CheckInActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog_geoquest);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.show();
			dialog.getWindow().setAttributes(lp);
			TextView dialogTV = (TextView) dialog.findViewById(R.id.tvDialog);
			dialogTV.setText(achievement_message);
			dialogTV.setTypeface(TypeFace.get(CheckInActivity.this, "Roboto-Light"));
			ImageView iv = (ImageView) dialog.findViewById(R.id.ivGeoQuestIcon);
			// Any exception from the image load is swallowed so the dialog still shows its text.
			try {
				Picasso.with(CheckInActivity.this).load("http://www.gameserver.example/includes/geoquest_pics/" + geo_place + ".png").placeholder(R.drawable.check).into(iv);
			} catch (Exception e) {

			}

			Button dialogButton = (Button) dialog.findViewById(R.id.bCloseDialog);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (item_message.length() > 0) {
						getItemsDialog(item_message);
					}
				}
			});
			dialog.show();
		}
	}
}
