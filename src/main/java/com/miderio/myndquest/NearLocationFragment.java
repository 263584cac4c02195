/*
 * Hosts the list of nearby places: on start it loads all places from the server in
 * NearLocationsTask, builds a NearLocationAdapter from them and wires a search box to the
 * adapter's filter. Tapping a row opens CheckInActivity for that place and remembers its position;
 * the result comes back through onActivityResult, which edits that Place in memory and redraws
 * instead of reloading. The floating button opens AddLocationActivity, and a new place triggers a
 * full reload. The task shares two flags with the fragment: listFinishedLoading gates row clicks,
 * and fromRefresh decides whether the loading panel is shown.
 */
package com.miderio.myndquest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnykov.fab.FloatingActionButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearLocationFragment extends ListFragment implements
		SwipeRefreshLayout.OnRefreshListener {

	private ListView lv;
	private NearLocationAdapter nlAdapter;
	private boolean listFinishedLoading, fromRefresh;
	private LinearLayout pDialog;
	private FloatingActionButton floatingActionButton;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Adapter position of the last row opened for check-in; onActivityResult reads it to find the
	 * Place the result applies to.
	 */
	private int lastPosition;
	/**
	 * Static so the static clearSearch can reach the search box without an instance.
	 */
	private static EditText etSearch;
	/**
	 * Request codes go out with startActivityForResult; the RESULT_ values are result codes the
	 * child activities send back, matched in onActivityResult.
	 */
	private static final int REQUEST_CHECKIN = 100, RESULT_UPDATE_POSITION = 96, RESULT_CAPTURE = 98, RESULT_NEW_LOCATION = 95, RESULT_ABANDON = 99, REQUEST_ADD_LOCATION = 200, RESULT_HITPOINTS = 97, RESULT_UPDATE_NAME = 44;
	private static final String TAG = "NearLocationFrag";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.near_locations, container,
				false);

		// Set up the swipe refresher
		swipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_layout);
		// Pulls on the list are handled by onRefresh.
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(
				R.color.primary);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		swipeLayout.setEnabled(true);
		TextView tvEmpty = (TextView) getActivity().findViewById(R.id.tvEmpty);
		tvEmpty.setTypeface(TypeFace.get(getActivity(), "league_gothic-webfont"));
		// Replaces MainActivity's shared placeList with a new empty list each time the fragment's
		// activity is created.
		MainActivity.placeList = new ArrayList<Place>();
		pDialog = (LinearLayout) getActivity().findViewById(R.id.pb);

		lv = getListView();
		lv.setDivider(null);
		lv.setFastScrollEnabled(true);
		lv.setFastScrollAlwaysVisible(false);
		lv.setEmptyView(getActivity().findViewById(android.R.id.empty));
		// setEmptyView shows the empty view at once because no adapter is set yet; hiding it keeps
		// the message off until an adapter arrives.
		lv.getEmptyView().setVisibility(View.GONE);
		// Keep the swipe refresh off until the list reports its scroll position
		swipeLayout.setEnabled(false);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.footer_lv, lv,
				false);
		// The footer is added with isSelectable false, so it takes no clicks.
		lv.addFooterView(footer, null, false);

		// The first load starts here; fromRefresh is still false, so the loading panel is shown.
		new NearLocationsTask().execute();

		etSearch = (EditText) getActivity().findViewById(
				R.id.etSearchPlaces);
		etSearch.setTypeface(TypeFace.get(getActivity(), "Roboto-Light"));
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					if (getActivity() != null && nlAdapter!=null) {
						// Every keystroke filters again; the adapter check skips typing done
						// before the first load has built an adapter.
						nlAdapter.getFilter().filter(s);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The search icon shows only while the box is empty, with 10 px of padding beside
				// it.
				if (s.toString().length() > 0) {
					etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							0);
				} else {
					etSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0,
							0);
					etSearch.setCompoundDrawablePadding(10);
				}
			}

		});

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;
            private boolean mIsScrollingUp = true;
            private LinearLayout ll = (LinearLayout)getActivity().findViewById(R.id.llSearchPlaces);
            
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Only allow swipe refresh while the list is at the top
            	swipeLayout.setEnabled(firstVisibleItem == 0);
            	
                if (view.getId() == lv.getId()) {
                    final int currentFirstVisibleItem = lv.getFirstVisiblePosition();
                    
                    // A larger first visible position means the list moved further down its
                    // content: the button hides and the search bar slides 200 px down over 300 ms,
                    // then turns invisible. mIsScrollingUp makes this run once per change of
                    // direction, not on every scroll callback.
                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                		if (mIsScrollingUp) {
                			mIsScrollingUp = false;
                			floatingActionButton.hide();

                			Animation anim = new TranslateAnimation(
                					0, 0, 0, 200);
                			anim.setDuration(300);
                			anim.setAnimationListener(new Animation.AnimationListener() {
                				@Override
								public void onAnimationEnd(Animation animation) {
                            		ll.setVisibility(View.INVISIBLE);
								}
							
                                public void onAnimationRepeat(Animation animation) {}
                                public void onAnimationStart(Animation animation) {}
							});
                			ll.startAnimation(anim);
                		}

                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                		// A smaller first visible position reverses it: the button shows, and the
                		// bar turns visible at the start of a 400 ms slide back up.
                		if (!mIsScrollingUp) {
                			mIsScrollingUp = true;
                			floatingActionButton.show();

                			Animation anim = new TranslateAnimation(
                					0, 0, 200, 0);
                			anim.setDuration(400);
                			anim.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationRepeat(Animation animation) {}
                                public void onAnimationEnd(Animation animation) {}
                                public void onAnimationStart(Animation animation) {
                            		ll.setVisibility(View.VISIBLE);
								}
							});
                			ll.startAnimation(anim);
                		}
                    }
                    // Each callback compares only against the previous one, so a scroll that keeps
                    // the same first row changes nothing.
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
            }

        });
		
		// Looked up after the scroll listener is set; the listener only touches the button when
		// the first visible position changes.
		floatingActionButton = (FloatingActionButton) getActivity()
				.findViewById(R.id.button_floating_action);
		floatingActionButton.attachToListView(lv);
		
		floatingActionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    Intent i = new Intent(getActivity(), AddLocationActivity.class);
			    startActivityForResult(i, REQUEST_ADD_LOCATION);  
				// Emptying the search box runs the filter with an empty query, so the list shows
				// every place again.
				clearSearch();
			}
		});
		
	}

	/**
	 * Loads every place in one request; list starts empty and stays empty when the app is not
	 * live.
	 */
	public class NearLocationsTask extends
			AsyncTask<String, String, Void> {

		private ArrayList<Place> list = new ArrayList<Place>();

		@Override
		protected void onPreExecute() {
			listFinishedLoading = false;
			// The panel appears only while fromRefresh is false: on the first load and after a new
			// place resets the flag.
			if (getActivity() != null && !fromRefresh) pDialog.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			
			if (MyndQuest.appIsLive) {
				Map<String, String> map = new HashMap<String, String>();
				 // getData is given the endpoint name and an empty parameter map.
				 String result = MyndQuest.getData("get_locations.php", map, getActivity());
				 Gson gson = new Gson();
				 // The TypeToken carries the List<Place> element type into Gson, which fills each
				 // Place through its no-argument constructor and matching field names.
				 Type collectionType = new TypeToken<List<Place>>(){}.getType();
				 list = gson.fromJson(result, collectionType);
			}

			return null;
		}

		protected void onPostExecute(Void v) {
			// The panel goes whether or not anything loaded.
			if (getActivity() != null && !fromRefresh) pDialog.setVisibility(View.GONE);
			// A null list, which Gson returns for a null or empty response, leaves the old adapter
			// and list in place.
			if (getActivity() != null && MyndQuest.appIsLive && list != null) {
				// Each successful load installs a fresh adapter, and fromRefresh turns true so
				// later loads run without the panel.
				nlAdapter = new NearLocationAdapter(getActivity(), list);
				lv.setAdapter(nlAdapter);
				fromRefresh = true;

			}
			// Set at the end of every load, whether or not anything loaded; onListItemClick checks
			// it.
			listFinishedLoading = true;

		}
	}

	@Override
	public void onRefresh() {
		// MainActivity.doRefresh does the reloading; this method only marks the load as a refresh
		// and empties the search box, which also resets the filter.
		fromRefresh = true;
		MainActivity.doRefresh();
		etSearch.setText("");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loads only while no adapter exists, e.g. when every earlier load came back with no list.
		if (nlAdapter==null) new NearLocationsTask().execute();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data, or arriving before any list has loaded, are ignored.
		if (data != null && nlAdapter != null) {
			// For check-in results the target is the row at lastPosition in the adapter's current
			// view, so it is the tapped place only while the list and filter are as they were at
			// the tap.
			final Place p = requestCode == REQUEST_CHECKIN ? nlAdapter.getItem(lastPosition) : null;
			if (requestCode == REQUEST_ADD_LOCATION) {
				Bundle extras = data.getExtras();
				if (resultCode == RESULT_NEW_LOCATION) {
					// The notice appears for each new place until "Got it!" stores false under
					// DefendMessage1.
					final SharedPreferences settings = getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
					Boolean DefendMessage1 = settings.getBoolean("DefendMessage1", true);
					if (DefendMessage1) {
				        AlertDialog.Builder updates = new AlertDialog.Builder(
				                getActivity());
				        updates.setMessage("No items will be available at your fortress until you or someone else drops it!\n\nItems or Plunder may be randomly awarded by defending your fortresses or pillaging someone else's!");
				        updates.setPositiveButton("Got it!",
				                new DialogInterface.OnClickListener() {

				                    public void onClick(DialogInterface arg0,
				                            int arg1) {
				                		settings.edit().putBoolean("DefendMessage1", false).commit();
				                    }
				                });
				        updates.show();
					}
					long id = extras.getLong("new_place_id", 0);
					Log.i(TAG, "Created PlaceId " + String.valueOf(id));
					// Resetting fromRefresh shows the loading panel during the reload that brings
					// in the new place.
					fromRefresh = false;
					new NearLocationsTask().execute();
				}
			}

			if (requestCode == REQUEST_CHECKIN) {
				Bundle extras = data.getExtras();
				Log.d("extras", String.valueOf(extras));

				if (resultCode == RESULT_UPDATE_POSITION) {
					Log.i("onActivityResult", "Update Position");
					if (extras != null && nlAdapter != null) {
						String longitude = String.valueOf(extras.getDouble("long"));
						String latitude = String.valueOf(extras.getDouble("lat"));
						// Coordinates come back as doubles and are stored as strings, e.g. 41.5
						// becomes "41.5", to match Place's string fields.
						p.p_i_longitude = longitude;
						p.p_i_latitude = latitude;
						nlAdapter.notifyDataSetChanged();
					}
				}

				if (resultCode == RESULT_CAPTURE && nlAdapter !=null) {
					Log.i("onActivityResult", "Capture Event #5");
					// A capture hands the place to the logged-in user at 10 hit points, which the
					// adapter draws orange; an abandon below does the same for the owner
					// "Barbarians" with user number 0.
					p.u_s_username = PrefActivity.getLoggedInUserName(getActivity());
					p.u_i_num = PrefActivity.getLoggedInUserId(getActivity());
					p.p_i_hit_points = 10;
					nlAdapter.notifyDataSetChanged();
				}
				
				if (resultCode == RESULT_ABANDON && nlAdapter != null) {
					Log.i("onActivityResult", "Abandon");
					p.u_s_username = "Barbarians";
					p.u_i_num = 0;
					p.p_i_hit_points = 10;
					nlAdapter.notifyDataSetChanged();
				}

				if (resultCode == RESULT_HITPOINTS) {
					Log.i("onActivityResult", "Update Hitpoints");
					if (extras != null && nlAdapter != null) {
						int hitpoints = extras.getInt("hit_points");
						p.p_i_hit_points = hitpoints;
						nlAdapter.notifyDataSetChanged();
					}

				}

				if (resultCode == RESULT_UPDATE_NAME) {
					Log.i("onActivityResult", "Update Name");
					if (extras != null && nlAdapter != null) {
						String loc_name = extras.getString("new_name");
						p.p_s_name = loc_name;
						nlAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {
		super.onListItemClick(l, v, pos, id);
		final Place p = nlAdapter.getItem(pos);
		// Clicks do nothing until the current load has finished, and never for a place without a
		// latitude.
		if (listFinishedLoading && p.p_i_latitude !=null) {
			lastPosition = pos;
			Intent i = new Intent(getActivity(), CheckInActivity.class);
			i.putExtra("latitude", p.p_i_latitude);
			i.putExtra("distance", p.distance);
			i.putExtra("longitude", p.p_i_longitude);
			i.putExtra("location_name", p.p_s_name);
			i.putExtra("location_id", p.p_i_num);
			i.putExtra("current_user", p.u_s_username);
			i.putExtra("current_user_num", p.u_i_num);
			i.putExtra("founding_user_num", p.p_i_creator_user);
			i.putExtra("founding_date", p.p_unix_timestamp);
			i.putExtra("hit_points", p.p_i_hit_points);
			i.putExtra("cat_id", p.p_i_c_num);
			// pic_url is the owner's user number plus ".jpg", e.g. owner 42 gives "42.jpg".
			i.putExtra("pic_url", p.u_i_num + ".jpg");
			// A subcategory that is empty or the literal text "null" falls back to the category.
			if (p.sc_s_subcategory.equals("null") || p.sc_s_subcategory.length()<=0) {
				i.putExtra("category", p.c_s_category);
			} else {
				i.putExtra("category", p.sc_s_subcategory);
			}
			startActivityForResult(i, REQUEST_CHECKIN);
		}
	}

	/**
	 * Static so other screens can empty the search box; it does nothing before this fragment has
	 * found the box.
	 */
	public static void clearSearch(){
		if (etSearch != null) etSearch.setText("");
	}
}
