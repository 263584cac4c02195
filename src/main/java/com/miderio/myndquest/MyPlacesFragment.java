/*
 * Lists the places a user founded and opens a check-in screen for the tapped one.
 * onActivityCreated resolves the user number from extras or the stored login, styles the labels,
 * sets up the list and starts MyPlacesTask. The task posts the user number to my_places.php in the
 * background, parses the reply into Place objects with Gson, and builds MyPlacesAdapter on the
 * main thread. Rows exist only after that adapter is set, so onListItemClick can read the tapped
 * place from mpAdapter. It copies the place's fields into extras and starts CheckInActivity for a
 * result.
 */
package com.miderio.myndquest;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPlacesFragment extends ListFragment {

	private ListView lv;
	private LinearLayout pDialog;
	private long user_num;
	private MyPlacesAdapter mpAdapter;
	/**
	 * This empty list is replaced by the parsed reply, which is null when the fetch returned null
	 * or an empty string.
	 */
	private ArrayList<Place> placeList = new ArrayList<Place>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.my_places, container, false);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/*
		 ** get extras from main UI activity
		 */
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {
			// Extras without a "user_num" key give 0, not the stored login.
			user_num = bundle.getLong("user_num", 0);
		} else {
			user_num = PrefActivity.getLoggedInUserId(getActivity());
		}

		pDialog = (LinearLayout) getActivity( ).findViewById(R.id.pb);
		TextView tvHeader = (TextView) getActivity().findViewById(R.id.tvPlacesHeader);
		tvHeader.setTypeface(TypeFace.get(getActivity(), MyndQuest.MYNDQUEST_FONT));
		TextView tvEmpty = (TextView) getActivity().findViewById(R.id.tvEmpty);
		tvEmpty.setTypeface(TypeFace.get(getActivity(), MyndQuest.MYNDQUEST_FONT));

		lv = getListView();
		lv.setDivider(null);
		lv.setFastScrollEnabled(true);
		lv.setFastScrollAlwaysVisible(false);
		
		lv.setEmptyView(getActivity().findViewById(android.R.id.empty));
		// The empty view stays hidden while loading; ListView shows it once an empty adapter is
		// set.
		lv.getEmptyView().setVisibility(View.GONE);

		new MyPlacesTask().execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {

		super.onListItemClick(l, v, pos, id);

		/*
		 ** First see if we have a working GPS location
		 ** Otherwise, no check in will occur.
		 */
		if (MainActivity.mLatitude != 0) {

			// pos indexes the adapter directly because this list has no header views.
			Place p = mpAdapter.getItem(pos);

			Intent i = new Intent(getActivity(), CheckInActivity.class);
			i.putExtra("latitude", p.p_i_latitude);
			i.putExtra("distance", p.distance);
			i.putExtra("longitude", p.p_i_longitude);
			i.putExtra("location_name", p.p_s_name);
			i.putExtra("location_id", p.p_i_num);
			i.putExtra("current_user", p.u_s_username);
			i.putExtra("current_user_num", user_num);
			i.putExtra("founding_date", p.p_unix_timestamp);
			i.putExtra("hit_points", p.p_i_hit_points);
			i.putExtra("cat_id", p.p_i_c_num);
			i.putExtra("founding_user_num", p.p_i_creator_user);
			// Only a file name built from u_i_num is passed, e.g. user 7 gives "7.jpg"; no base
			// URL is added here.
			i.putExtra("pic_url", p.u_i_num + ".jpg");

			// The subcategory is used unless it is empty or the literal text "null"; otherwise the
			// main category is sent.
			if (p.sc_s_subcategory.length() > 0 && p.sc_s_subcategory.equals("null") != true) {
				i.putExtra("category", p.sc_s_subcategory);
			} else {
				i.putExtra("category", p.c_s_category);
			}
	
			// Request code 98 comes back with whatever result CheckInActivity returns.
			this.startActivityForResult(i, 98);

		} else {
			Toast.makeText(getActivity(), "There was a problem!  Please refresh location!", Toast.LENGTH_SHORT).show();
		}
	}


	/*
	** Task to get all the Places of Interest one's founded
	*/
	public class MyPlacesTask extends AsyncTask<String, String, Void> {

		@Override
		protected void onPreExecute() {
			// Skips the UI when the fragment is detached.
			if (getActivity()!=null) {
				pDialog.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(String... params) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("user_num", String.valueOf(user_num));

			String s = MyndQuest.getData("my_places.php", map, getActivity());

			Gson gs = new Gson();
			Type listType = new TypeToken<List<Place>>() {}.getType();
			// A null or empty reply leaves placeList null, and the adapter then reports zero rows.
			placeList = gs.fromJson(s, listType);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// The reply may arrive after the fragment has been detached, so building the adapter
			// needs an attached activity.
			if (getActivity()!=null) {
				mpAdapter = new MyPlacesAdapter(getActivity(), placeList);
				lv.setAdapter(mpAdapter);

				pDialog.setVisibility(View.GONE);
			}
		}

	}
}
