/*
 * Lists the friends of one user: the one whose user_num came in the hosting activity's intent or,
 * when none or 0 is given, the logged-in user. onActivityCreated resolves that number, prepares
 * the list and starts a MyFriendsTask, which posts it to my_friends.php, parses the JSON reply
 * into User objects and installs a new MyFriendsAdapter. Selecting a friend opens
 * ProfileMainActivity for that friend.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFriendsFragment extends ListFragment {
	
	/**
	 * Whose friends are listed; resolved in onActivityCreated before the task starts and read by
	 * doInBackground.
	 */
	private long user_num;
	
	/**
	 * Filled on the background thread; null when the reply is empty, which the adapter shows as
	 * zero rows.
	 */
	private List<User> list;
	
	private MyFriendsAdapter adapter;

	private ListView lv;

	private LinearLayout pDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.my_friends, container, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The number comes from the host activity's intent extras, not from fragment arguments.
		Bundle bundle = getActivity().getIntent().getExtras();
		if(bundle != null)
		{
			// A missing key also yields 0 through the default, so both cases take the
			// logged-in-user fallback below.
			user_num = bundle.getLong("user_num", 0);
			//user_num passed is 0, use the logged-in user
			if(user_num == 0)
				user_num 		= PrefActivity.getLoggedInUserId(getActivity());
		}
		else {
				user_num 		= PrefActivity.getLoggedInUserId(getActivity());
		}
		TextView tvHeader = ((TextView) getActivity().findViewById(R.id.tvItemsHeader));
		tvHeader.setTypeface(TypeFace.get(getActivity(), "league_gothic-webfont"));
		TextView tvEmpty = ((TextView) getActivity().findViewById(R.id.tvEmpty));
		tvEmpty.setTypeface(TypeFace.get(getActivity(), "league_gothic-webfont"));
		
		// Loading indicator shown while the task runs.
		pDialog = (LinearLayout) getActivity().findViewById(R.id.pb);
	
		lv = getListView();
		lv.setDivider(null);
		
		// Once an adapter is set, the ListView decides whether to show this empty view.
		lv.setEmptyView(getActivity().findViewById(android.R.id.empty));
		//must be after the empty view is set
		lv.getEmptyView().setVisibility(View.GONE);	

		// Started only after user_num is resolved, since doInBackground reads it.
		new MyFriendsTask().execute();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {
		super.onListItemClick(l, v, pos, id);
		
		
		//Get the Object User of the item touched, in order to get the username, user_num and pic_url from it.
		User u = adapter.getItem(pos);
		
		String username 	= u.u_s_username;
		// This local shadows the field: it is the tapped friend's number, not the owner of the
		// list.
		long user_num 		= u.u_i_num;
		// Same picture name rule the adapter uses to load the friend's image.
		String pic_url		= u.u_i_num + ".jpg";
		
		Intent intent = new Intent(getActivity(), ProfileMainActivity.class);
		intent.putExtra("username", username);
		intent.putExtra("pic_url", pic_url);
		intent.putExtra("user_num", user_num);
		//Start new activity
		startActivity(intent);
		
	}
	
	public class MyFriendsTask extends AsyncTask<String, String, Void> {
		
		@Override
		protected void onPreExecute() {
			if(getActivity() != null) {
				pDialog.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected Void doInBackground(String... arg0) {
			String result;
			
			Map<String, String> postBody = new HashMap<String, String>();
			// Uses the resolved field, so another user's friends can be fetched, not only the
			// logged-in user's.
			postBody.put("user_num", String.valueOf(user_num));
			result = MyndQuest.getData("my_friends.php", postBody, getActivity());

			Gson gson = new Gson();
			Type collectionType = new TypeToken<List<User>>(){}.getType();
			// The reply must be a JSON array of User objects.
			list = gson.fromJson(result, collectionType);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			
			//fragment detached, nothing to show
			if(getActivity() != null) {
				adapter = new MyFriendsAdapter(getActivity(), list);
				// A fresh adapter replaces any earlier one on each load.
				lv.setAdapter(adapter);
				pDialog.setVisibility(View.GONE);
			}
		}
	}

	
}
