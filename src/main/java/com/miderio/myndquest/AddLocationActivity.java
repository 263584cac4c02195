/*
 * Lets the user name a new place at the current position, pick a category and an optional
 * sub-category, and submit it to the server. A draggable marker on a locked map starts at
 * MainActivity's shared coordinates. Dropping it writes the new position back into those statics
 * and reverse-geocodes it into the address, city, area and country fields. A category pick returns
 * through onActivityResult, which starts GetSubCatTask to fill the sub-category spinner. The Add
 * button validates input and runs AddLocation, which sends every gathered field and, once the
 * server returns an id, opens CheckInActivity for the new place and finishes.
 */
package com.miderio.myndquest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddLocationActivity extends AppCompatActivity implements GoogleMap.OnMarkerDragListener, 
	OnMapReadyCallback{
	private TextView tvAddress;
	/**
	 * Read once when the activity is constructed, so the marker starts where MainActivity's
	 * coordinates stood then; later drags change those statics but not this value.
	 */
	private final LatLng LOC = new LatLng(MainActivity.mLatitude, MainActivity.mLongitude);
	/**
	 * GetAddress fills address, country, city and admin_area from the first geocoder result and
	 * AddLocation sends them; name is read from the text field when Add is tapped.
	 */
	private String address, name, country, city, admin_area;
	private EditText etName;
	/**
	 * Result code passed to setResult after a submission, used in place of RESULT_OK.
	 */
	private final static int RESULT_NEW_LOCATION = 95;
	private String category = "Choose Category";
	private Button bCategory;
	/**
	 * Static, so these ids outlive a single instance; sub_cat_id is reset to 0 after a category
	 * pick and after a successful submission so that a sub-category from an earlier choice is not
	 * sent.
	 */
	private static long cat_id = 0;
	private static long sub_cat_id = 0;
	/**
	 * Progress overlay shown while geocoding or a network task runs; each show and hide is guarded
	 * against a missing view.
	 */
	private LinearLayout pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_location);
		setUpActionBar();
	
		tvAddress = (TextView) findViewById(R.id.tvNewAddress);
		tvAddress.setTypeface(TypeFace.get(this, "RobotoCondensed-Regular"));
		
		pDialog = (LinearLayout) findViewById(R.id.pb);

		// A missing map fragment makes the cast-and-call throw; it is caught here, leaving no map
		// callback and so no address lookup.
		try{
			initilizeMap();
		}catch (Exception e){
			e.printStackTrace();
		}
		
	
		bCategory = (Button) findViewById(R.id.bAddCategory);
		bCategory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LinearLayout llSubCatLayout = (LinearLayout) findViewById(R.id.llSubCatLayout);
				// The sub-category row is hidden before picking, so it only reappears if
				// GetSubCatTask finds sub-categories for the new category.
				llSubCatLayout.setVisibility(View.GONE);
				Intent i = new Intent(AddLocationActivity.this, CategoryActivity.class);
				// Request code 50 is the one onActivityResult matches.
				startActivityForResult(i, 50);
			}
		});
		
		Button bAdd = (Button) findViewById(R.id.bAddLocation);
		bAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The name is read at tap time, so AddLocation sends whatever the field holds at
				// that moment.
				etName = (EditText) findViewById(R.id.etAddName);
				name = etName.getText().toString();
				
				try{
					// Both the per-instance category label and the static cat_id must show a pick;
					// since category starts as the placeholder in each new instance, a cat_id left
					// from an earlier instance does not pass on its own.
					if(category.equals("Choose Category") || cat_id == 0 || name.equals("")){
					Toast.makeText(getApplicationContext(), "Do not leave name or category blank", 
							Toast.LENGTH_SHORT).show();
				}else{
					
					InputMethodManager imm = (InputMethodManager)getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etName.getWindowToken(),0);
				
					// A zero in either coordinate is treated as no fix yet, so the upload only
					// starts when both are nonzero.
					if(MainActivity.mLongitude != 0 && MainActivity.mLatitude != 0){
						new AddLocation().execute();
					}else{
						Toast.makeText(getApplicationContext(), "Your location is not locked on!"
								+ " Please turn on GPS or restart app", 
								Toast.LENGTH_LONG).show();

					}

				}
				
			}catch(NullPointerException e){
				// A null reached during the check, such as a missing field view, ends with the
				// same blank-input toast.
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Do not leave name or category blank", 
						Toast.LENGTH_SHORT).show();
			}
		}});
		
		// The tips dialog shows on each visit until its positive button is tapped; closing it any
		// other way leaves the flag true.
		boolean secondAddLocationMessage = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
				.getBoolean("secondAddLocationMessage", true);
		
		if(secondAddLocationMessage){
			AlertDialog.Builder updates = new AlertDialog.Builder(AddLocationActivity.this);
			updates.setTitle("Naming Tips");
			updates.setMessage("Here you add your new location (or fortress). "
					+ " Please remember accuracy!\n\n"
					+ "Long-press the marker below to place it on the correct spot.  "
					+ "Make sure you have the correct spelling and punctuation.\n\n"
					+ "Locations should always be based on real places. "
					+ "(But not cities, states, provinces, countries, etc.)\n\n"
					+ "While everyone is entitled to making their own residence (optional), "
					+ "please do not add other people's personal residences.\n\n"
					+ "They should not contain generic names "
					+ "(or city or country names) such as 'Home' or 'New York' or 'Store'.  "
					+ "These will be subject to removal.");
			updates.setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					getSharedPreferences("PREFERENCE", MODE_PRIVATE)
							.edit()
							.putBoolean("secondAddLocationMessage", false)
							.commit();
					
				}
			});
			updates.show();
		}
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setUpActionBar() {
		 ActionBar ab = getSupportActionBar();
		 ab.setDisplayHomeAsUpEnabled(true);
		 ab.setHomeButtonEnabled(true);
		 ab.setTitle("Add New Location");
	}
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 boolean handled;
		 switch(item.getItemId()){
		 
		 case android.R.id.home:
			 finish();
			 handled = true;
			 break;
		 default:
			 handled = super.onOptionsItemSelected(item);
			 break;
		 }
		 return handled;
	 }
	
	@Override
	public void onMarkerDrag(Marker marker) {
		
		
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// The dropped position replaces MainActivity's shared coordinates, which GetAddress and
		// AddLocation both read, so the submitted place follows the marker.
		LatLng position = marker.getPosition();
		MainActivity.mLatitude = position.latitude;
		MainActivity.mLongitude = position.longitude;
		GetAddress();
		
	}

	@Override
	public void onMarkerDragStart(Marker arg0) {
		
		
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		// This activity gets the drag events, but only onMarkerDragEnd acts on them.
		map.setOnMarkerDragListener(this);
		map.addMarker(new MarkerOptions().position(LOC).draggable(true)
				.title("New Location").snippet("Long press marker to drag"));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(LOC, 17f));
		// With scrolling and zooming off, the camera stays on the starting point at zoom 17, and
		// dragging the marker is the only way to change the position.
		map.getUiSettings().setScrollGesturesEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setZoomGesturesEnabled(false);
		map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		

		// Geocodes the starting point so the address fields are filled even if the marker is never
		// moved.
		GetAddress();
		
	}

	private void initilizeMap() {
			((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}
	
	/**
	 * Reverse-geocodes MainActivity's current coordinates into address, admin_area, country and
	 * city and shows the address; it is called on map ready and after each drag, and any exception
	 * shows a toast and closes the activity.
	 */
	private void GetAddress(){
		// Cleared first because the loop below appends to it, which would otherwise pile lines
		// from the previous point onto the new ones.
		address = "";

		Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
			
		if(pDialog != null)
				pDialog.setVisibility(View.VISIBLE);
		
		try {
			// Asks for at most one result; only the first Address is used.
			List<Address> addresses = geoCoder.getFromLocation( 
					
					MainActivity.mLatitude, 
					MainActivity.mLongitude, 1);
			
			// Each address line is appended with a trailing space; e.g. lines "1 Main St" and
			// "Springfield" give "1 Main St Springfield ".
			if (addresses.size() > 0) {
				
				// getMaxAddressLineIndex() is the last valid index, so it is included
				for (int index=0; 
						index <= addresses.get(0).getMaxAddressLineIndex();
							index++)
					address += addresses.get(0).getAddressLine(index) + " ";
			}
			
			// These go to the server as the geocoder gives them; any of them may be null when the
			// result lacks that part.
			admin_area = addresses.get(0).getAdminArea();
			country = addresses.get(0).getCountryName();
			city = addresses.get(0).getLocality();
			
			tvAddress.setText(address);
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), 
					"Sorry! unable to get address! "
							+ "Try to refresh location and try again.", 
					Toast.LENGTH_SHORT).show();
			
			if(pDialog != null)
				pDialog.setVisibility(View.GONE);
		
			// Without an address the activity ends, and the user goes back to the previous screen
			// to refresh the location.
			finish();
		}finally{

			// Runs on both paths, so the overlay is hidden whether the lookup succeeded or not.
			if(pDialog != null)
			pDialog.setVisibility(View.GONE);
		}
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only the category picker's request code 50 is handled; a cancelled pick keeps the
		// previous category.
		if(requestCode == 50){
			if(resultCode == Activity.RESULT_OK){
			category = data.getStringExtra("category");
			bCategory.setText(category.toUpperCase(Locale.getDefault()));
			// Defaults to 0 when the extra is missing, which the Add check treats as no category.
			cat_id = data.getLongExtra("cat_id", 0);
			// A sub-category of the category chosen before does not carry over.
			sub_cat_id = 0;
			
			// Run after each category pick so the spinner matches the new cat_id.
			new GetSubCatTask().execute();
			}
		
			
		}
	}
	
	/**
	 * Loads the sub-categories of the current cat_id and, when there is at least one, shows them
	 * in a spinner whose selection sets the static sub_cat_id.
	 */
	public class GetSubCatTask extends AsyncTask<String, String, List<SubCategory>>{
		private Spinner s;
		private String result;
		
		@Override
		protected void onPreExecute() {
		    
				if(pDialog != null)
					pDialog.setVisibility(View.VISIBLE);

		}
		
		@Override
		protected List<SubCategory> doInBackground(String... params) {
			
			// The request carries the static cat_id as it stands when the background work starts.
			Map<String, String> map = new HashMap<String, String>();
			map.put("cat_id", String.valueOf(cat_id));
	    	result = MyndQuest.getData("get_subcats.php", map, AddLocationActivity.this);
			
			Gson gson = new Gson();
			Type collectionType = new TypeToken<List<SubCategory>>(){}.getType();
			List<SubCategory> scList = gson.fromJson(result, collectionType);

			// Placeholder at index 0 with sc_i_num 0, so the spinner's initial selection leaves
			// sub_cat_id at 0. A failed request gives no list, and the row stays hidden.
			SubCategory defaultSub = new SubCategory();
			defaultSub.sc_i_num = 0;
			defaultSub.sc_s_subcategory = "None Selected (Optional)";
			if (scList != null) scList.add(0, defaultSub);

			return scList;
		}
		
		@Override
		protected void onPostExecute(final List<SubCategory> scList){
			
			// The placeholder makes size 1 mean no real sub-categories; e.g. two from the server
			// give size 3 and show the row, while none gives size 1 and keeps it hidden.
			if(scList != null && scList.size() > 1){
			LinearLayout llSubCatLayout = 
					(LinearLayout) findViewById(R.id.llSubCatLayout);
			llSubCatLayout.setVisibility(View.VISIBLE);
			
			final ArrayAdapter<SubCategory> dataAdapter = 
					new ArrayAdapter<SubCategory>(
					AddLocationActivity.this, 
					android.R.layout.simple_spinner_dropdown_item, scList);
			
			s = (Spinner) findViewById(R.id.subCatSpinner);
			s.setAdapter(dataAdapter);
			s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view,
						int pos, long l) {
					// Picking the placeholder at index 0 sets 0, the same value AddLocation sends
					// when no sub-category is chosen.
					sub_cat_id = dataAdapter.getItem(pos).sc_i_num;
	 		
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					// Having nothing selected also leaves 0.
					sub_cat_id = 0;
				}
			}
			);
			}
			
			
				if(pDialog != null)
					pDialog.setVisibility(View.GONE);
		
		}
	}


	/**
	 * Sends the gathered place data to add_location.php on a background thread, then on the main
	 * thread turns the reply's new_place_id into an activity result and a hand-off to
	 * CheckInActivity.
	 */
	private class AddLocation extends AsyncTask<String, String, Void> {
		private String result;
		private long new_place_id;
		
		@Override
		protected void onPreExecute() {
		
		    	if(pDialog != null)
		    		pDialog.setVisibility(View.VISIBLE);
		
		}

		@Override
		protected Void doInBackground(String... params) {
			
			
			// Every value is sent as a string; the coordinates are the marker's last dropped
			// position, or the starting fix if it was never moved.
			Map<String, String> map = new HashMap<String, String>();
			map.put("long", String.valueOf(MainActivity.mLongitude));
			map.put("lat", String.valueOf(MainActivity.mLatitude));
			// The user value is the logged-in user's id as PrefActivity returns it.
			map.put("user", String.valueOf(PrefActivity.getLoggedInUserId(AddLocationActivity.this)));
			map.put("name", name);
			map.put("address", address);
			map.put("admin_area", admin_area);
			map.put("country", country);
			map.put("city", city);
			map.put("cat_id", String.valueOf(cat_id));
			map.put("sub_cat_id", String.valueOf(sub_cat_id));
			
			// The raw reply is kept in a field for onPostExecute, which parses it on the main
			// thread.
			result = MyndQuest.getData("add_location.php", map, AddLocationActivity.this);

			return null;
		}


		@Override
		protected void onPostExecute(Void v){
            try{  
            	JSONArray jArray = new JSONArray(result);
        	
            // With several entries the last new_place_id wins. A parse error skips setResult and
            // leaves new_place_id at 0, and the place is not opened.
            for(int i=0; i < jArray.length(); i++) {
				JSONObject json = jArray.getJSONObject(i);
				
				new_place_id = json.getLong("new_place_id");  

			} 
            Intent intent = new Intent();
            // The id extra is attached only when positive, so the caller finds no id when the
            // reply carried none.
            if(new_place_id > 0)intent.putExtra("new_place_id", new_place_id);
            
            setResult(RESULT_NEW_LOCATION, intent);
            
          
          }catch(Exception e){
        	  e.printStackTrace();
          }
            
    		if(pDialog != null)
    			pDialog.setVisibility(View.GONE);
    		
			// new_place_id stays 0 when parsing failed or the reply held no entry, so 0 means
			// nothing was added.
			if(new_place_id == 0){
				Toast.makeText(getApplicationContext(), "Sorry! The location could not be added. "
						+ "Please try again.", Toast.LENGTH_LONG).show();
				return;
			}
			// Runs once the server has given the new place's id.
			Intent i = new Intent(AddLocationActivity.this, CheckInActivity.class);
			i.putExtra("distance", 0.1);
        	i.putExtra("longitude", String.valueOf(MainActivity.mLongitude));
        	i.putExtra("latitude", String.valueOf(MainActivity.mLatitude));
        	i.putExtra("location_name", name);
        	i.putExtra("location_id", new_place_id); 
        	i.putExtra("current_user", PrefActivity.getLoggedInUserName(AddLocationActivity.this));
        	i.putExtra("current_user_num", PrefActivity.getLoggedInUserId(AddLocationActivity.this));
        	// Founder and current user are both the logged-in id here.
        	i.putExtra("founding_user_num", PrefActivity.getLoggedInUserId(AddLocationActivity.this));
        	Date now = new Date();
            // Seconds since the epoch, truncated by integer division; e.g. 5,250 ms gives 5.
            Long longTime = now.getTime()/1000;
            i.putExtra("founding_date", longTime);
        	i.putExtra("hit_points", 15);
        	i.putExtra("cat_id", cat_id);
        	// Picture name built from the user id; e.g. id 42 gives "42.jpg".
        	i.putExtra("pic_url", PrefActivity.getLoggedInUserId(AddLocationActivity.this) +".jpg");
        	i.putExtra("category", category);
        	startActivityForResult(i, 200);
        	
        	//reset static sub cat id once position is selected or this will carry over
        	sub_cat_id = 0;
        	
        	// Finishing right after the launch removes this form, so backing out of the check-in
        	// does not return to it.
        	finish();
			
	}
}
}
