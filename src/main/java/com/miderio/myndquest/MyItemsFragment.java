/*
 * Shows a user's items in a list. onActivityCreated takes the user number from the launching
 * intent's extras, or from the stored login when there are no extras, then styles the labels, sets
 * up the list and starts MyItemTask. The task shows the progress layout and posts the user number
 * to my_items.php off the main thread. It parses the JSON reply into the list field with Gson,
 * then, back on the main thread, wraps that list in a MyItemsAdapter and hides the progress
 * layout. Because the adapter is built only in onPostExecute, it never sees a half-parsed list.
 */
package com.miderio.myndquest;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyItemsFragment extends ListFragment {

	/*
	** Variables for passing data and drawing the UI
	*/
	protected long user_num;
	
    /*
	** One ListView, its adapter and the list of items it shows
	*/
	protected ListView lv;
	protected MyItemsAdapter adapter;
	protected ArrayList<Item> list;
	
	private LinearLayout pDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.my_items, container, false);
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
			// If extras exist but have no "user_num" key, the user number becomes 0 rather than
			// falling back to the stored login.
			user_num = bundle.getLong("user_num", 0);
		} else {
			user_num = PrefActivity.getLoggedInUserId(getActivity());
		}

		TextView tvHeader = (TextView) getActivity().findViewById(R.id.tvItemsHeader);
		tvHeader.setTypeface(TypeFace.get(getActivity(), MyndQuest.MYNDQUEST_FONT));
		TextView tvEmpty = (TextView) getActivity().findViewById(R.id.tvEmpty);
		tvEmpty.setTypeface(TypeFace.get(getActivity(), MyndQuest.MYNDQUEST_FONT));

		pDialog = (LinearLayout) getActivity().findViewById(R.id.pb);

		lv = getListView();
		lv.setDivider(null);
		lv.setFastScrollEnabled(true);
		lv.setFastScrollAlwaysVisible(false);

		lv.setEmptyView(getActivity().findViewById(android.R.id.empty));
		// The empty view starts hidden so the empty-state text does not show while loading;
		// ListView updates its visibility again once an adapter is set.
		lv.getEmptyView().setVisibility(View.GONE);

		// With no click listener, tapping a row does nothing.
		lv.setOnItemClickListener(null);

		new MyItemTask().execute();
	}

	public class MyItemTask extends AsyncTask<String, String, Void> {

		@Override
		protected void onPreExecute() {
			// getActivity() is null once the fragment is detached, so the UI is left alone in that
			// case.
			if (getActivity() != null) {
				pDialog.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(String... params) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("user_num", String.valueOf(user_num));

			String result = MyndQuest.getData("my_items.php", map, getActivity());

			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic List<Item> type at runtime, so
			// Gson creates Item objects instead of plain maps.
			Type collectionType = new TypeToken<List<Item>>() {}.getType();

			// When getData returns null (no network) or an empty string, Gson returns null, and
			// that null list is what reaches the adapter.
			list = gson.fromJson(result, collectionType);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// The same detached-fragment guard applies here, because the reply can arrive after
			// the user has left the screen.
			if (getActivity() != null) {
				adapter = new MyItemsAdapter(getActivity(), list, user_num);
				lv.setAdapter(adapter);

				pDialog.setVisibility(View.GONE);
			}
		}

	}
}
