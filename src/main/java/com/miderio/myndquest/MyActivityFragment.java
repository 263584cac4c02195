/*
 * Shows the logged-in user's activity feed in a pull-to-refresh list. After the activity is
 * created, and again on each swipe, a MyActivityTask posts the user number to my_activity.php,
 * parses the JSON reply into Place objects with Gson and installs a new MyActivityAdapter. The
 * fromRefresh flag, shared between onRefresh and the task, decides whether the progress layout or
 * the swipe spinner is shown and later hidden. Tapping a row passes that place's details to
 * CheckInActivity.
 */
package com.miderio.myndquest;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyActivityFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Set by onRefresh and cleared in onPostExecute; while true the progress layout stays hidden
	 * because the swipe spinner is already showing.
	 */
	protected boolean fromRefresh = false;
	/**
	 * Written on the background thread in doInBackground and read on the UI thread in
	 * onPostExecute; Gson leaves it null for an empty reply, which the adapter shows as zero rows.
	 */
	protected List<Place> list;
	protected MyActivityAdapter maAdapter;
	protected ListView lv;
	/**
	 * Loading indicator shown for loads that were not started by a swipe.
	 */
	private LinearLayout pDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.my_activity, container, false);

	    swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
	    swipeLayout.setOnRefreshListener(this);
	    swipeLayout.setColorSchemeResources(R.color.primary);

	    return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// These views are looked up through the host activity, so its layout must contain these
		// ids.
		TextView tvHeader = ((TextView) getActivity().findViewById(R.id.tvActivityHeader));
		tvHeader.setTypeface(TypeFace.get(getActivity(), "league_gothic-webfont"));
		TextView tvEmpty = ((TextView) getActivity().findViewById(R.id.tvEmpty));
		tvEmpty.setTypeface(TypeFace.get(getActivity(), "league_gothic-webfont"));
		
		pDialog = (LinearLayout) getActivity().findViewById(R.id.pb);
		
		lv = getListView();
		lv.setDivider(null);

		//Fast scroll thumb on the side, only shown while scrolling
		lv.setFastScrollEnabled(true);
		lv.setFastScrollAlwaysVisible(false);
		
		// Once an adapter is set, the ListView shows or hides this empty view depending on whether
		// the adapter has rows.
		lv.setEmptyView(getActivity().findViewById(android.R.id.empty));
		//must be after the empty view is set
		lv.getEmptyView().setVisibility(View.GONE);			    

		// First load; a swipe later starts another task through onRefresh.
		new MyActivityTask().execute();
	
	}
	
    @Override
    public void onRefresh() {
    	fromRefresh = true;
    	// Each pull starts its own task, and that task's onPostExecute stops the spinner.
    	new MyActivityTask().execute();
    }
	
	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {
		super.onListItemClick(l, v, pos, id);
		
		//Get the Place of the item touched
		Place p = maAdapter.getItem(pos);
		
		Intent i = new Intent(getActivity(), CheckInActivity.class);
		// Coordinates are sent as strings, while ids, hit points and timestamps keep their own
		// types.
		i.putExtra("latitude", String.valueOf(p.p_i_latitude));
		i.putExtra("distance", p.distance);
		i.putExtra("longitude", String.valueOf(p.p_i_longitude));
		i.putExtra("location_name", p.p_s_name);
		i.putExtra("location_id", p.p_i_num);
		i.putExtra("hit_points", p.p_i_hit_points);
		i.putExtra("cat_id", p.p_i_c_num);
		i.putExtra("current_user", p.u_s_username);
		i.putExtra("current_user_num", p.u_i_num);
		i.putExtra("founding_date", p.p_unix_timestamp);
		i.putExtra("founding_user_num", p.p_i_creator_user);
		i.putExtra("pic_url", p.u_i_num + ".jpg");
		
		//if subcategory, send that. Otherwise, send category
		if(p.sc_s_subcategory.length() > 0)
			i.putExtra("category", p.sc_s_subcategory);
		else 
			i.putExtra("category", p.c_s_category);
		
		startActivityForResult(i, 98);
		
	}
	
	public class MyActivityTask extends AsyncTask<String, String, Void> {
		/**
		 * Raw server reply, parsed straight into the fragment's list.
		 */
		private String result;
		@Override
		protected void onPreExecute() {
			
			//Avoid being called when the listfragment is being rebuilt
			//possible java.lang.NullPointerException when called at the wrong time
			if(getActivity() != null && !fromRefresh) {
				pDialog.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected Void doInBackground(String... arg0) {
			
			Map<String, String> postBody = new HashMap<String, String>();
			// The request always names the logged-in user, unlike the friends screen which can
			// show another user.
			postBody.put("user_num", String.valueOf(PrefActivity.getLoggedInUserId(getActivity())));
			result = MyndQuest.getData("my_activity.php", postBody, getActivity());
			
			Gson gson = new Gson();
			Type collectionType = new TypeToken<List<Place>>(){}.getType();
			// The reply must be a JSON array of Place objects; its entries are written into the
			// outer fragment's list field.
			list = gson.fromJson(result, collectionType);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			//Avoid being called when the listfragment is being rebuilt
			//possible java.lang.NullPointerException when called at the wrong time
			if(getActivity() != null) {
				// A new adapter replaces the old one on every load rather than updating it in
				// place.
				maAdapter = new MyActivityAdapter(getActivity(), list);
				lv.setAdapter(maAdapter);
				
				//on refresh only the refresh icon is showing, so hide that instead
				if(!fromRefresh)
					pDialog.setVisibility(View.GONE);
				else
					swipeLayout.setRefreshing(false);
				
				// Reset so the next load not started by a swipe shows the progress layout again.
				fromRefresh = false;
			}
		}
	
	}
	
}
