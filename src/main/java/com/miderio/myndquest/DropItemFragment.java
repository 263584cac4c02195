/*
 * Lets the user pick one of their items to drop at a place. onActivityCreated reads place_num,
 * position and picked_item from the launching intent, sets up the list and starts
 * DropItemListTask, which fetches the user's items and binds them through DropItemAdapter. A tap
 * returns the chosen item's fields as the activity result, records its issued number, starts
 * ItemDropTask to send the drop request for that user, place and number, then finishes the
 * activity. Both tasks fill the shared list field on their background thread and bind it in
 * onPostExecute.
 */
package com.miderio.myndquest;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DropItemFragment extends ListFragment {
	
	private ListView lv;
	private List<Item> list;
	private DropItemAdapter dropAdapter;
	private LinearLayout pDialog;
	/**
	 * Stays -1 when the intent carries no position and is returned unchanged in the result.
	 */
	private int position = -1;
	/**
	 * Set in onListItemClick before ItemDropTask starts, because the task reads it in
	 * doInBackground.
	 */
	private long issued_item_num;
	private long picked_item;
	private long place_num;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
    	return inflater.inflate(R.layout.drop_activity, container, false);
        
    }
    
    @Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		Bundle extras = getActivity().getIntent().getExtras();
		
		// Without extras the defaults stay: place 0, position -1 and picked item 0.
		if (extras != null) {
			place_num = extras.getLong("place_num", 0L);
			position = extras.getInt("position", -1);
			picked_item = extras.getLong("picked_item", 0L);
		}
		
		if(getActivity()!=null){
			Toast.makeText(getActivity(), "Select an Item to Swap", Toast.LENGTH_LONG).show();
		}
		
		TextView tvEmpty = (TextView) getActivity().findViewById(R.id.tvEmpty);
		tvEmpty.setTypeface(TypeFace.get(getActivity(), "league_gothic-webfont")); 
		
		lv = getListView();
		lv.setDivider(null);
		lv.setFastScrollEnabled(true);
		lv.setFastScrollAlwaysVisible(false);
		lv.setEmptyView(getActivity().findViewById(android.R.id.empty));
		// The empty view is hidden while the list loads; once the adapter is set, the list shows
		// it again if no items came back.
		lv.getEmptyView().setVisibility(View.GONE);
        
		pDialog = (LinearLayout) getActivity().findViewById(R.id.pb);
		
		new DropItemListTask().execute();
	}
	
	@Override
		public void onListItemClick(ListView l, View v, int pos, long id) {
			super.onListItemClick(l, v, pos, id);
			Item i = dropAdapter.getItem(pos);
			
			Intent returnIntent = new Intent();
			returnIntent.putExtra("issue", i.ii_s_issue_id);
			returnIntent.putExtra("item_value", i.ii_i_value);
			// position and picked_item are copied back unchanged from the launching intent, next
			// to the chosen item's own fields.
			returnIntent.putExtra("position", position);
			returnIntent.putExtra("picked_item", picked_item);
			returnIntent.putExtra("issued_item_num", i.ii_i_num);
			returnIntent.putExtra("item_num", i.i_i_num);
			returnIntent.putExtra("item", i.i_s_name);
			returnIntent.putExtra("city", i.p_s_city);
			returnIntent.putExtra("admin_area", i.p_s_admin_area);
		
			getActivity().setResult(MainActivity.RESULT_OK,returnIntent);
			
			issued_item_num = i.ii_i_num;
			
			// Started before finish(). Its background work uses the context taken here, and
			// onPostExecute touches the list only while an activity is attached.
			new ItemDropTask().execute();
			getActivity().finish();
		}
	
	public class ItemDropTask extends AsyncTask<String, String, Void> {
		
		private String result;
		// Taken when the item is picked: the screen finishes before the request goes out.
		private final Context mContext = getActivity().getApplicationContext();
		
		@Override
		protected Void doInBackground(String... params) {
			
			Map<String, String> map = new HashMap<String, String>();
			
			// mContext is the application context, so preferences and the request still work after
			// the activity has finished.
			map.put("user_num", String.valueOf(PrefActivity.getLoggedInUserId(mContext)));
    		map.put("place_num", String.valueOf(place_num));
    		map.put("issued_item_num", String.valueOf(issued_item_num));
			
			result = MyndQuest.getData("drop_an_item.php", map, mContext);
    		
    		Gson gson = new Gson();
    	    Type collectionType = new TypeToken<List<Item>>(){}.getType();
    		// The response is parsed into the same list field, which onPostExecute binds again
    		// only while an activity is attached.
    		list = gson.fromJson(result, collectionType);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			
			if(getActivity()!=null){
				
				dropAdapter = new DropItemAdapter(getActivity(), list);
				lv.setAdapter(dropAdapter);
			}
		}
	}
	
    public class DropItemListTask extends AsyncTask<String, String, Void>{
    	
    	protected String result = "";
    	protected String item;
    		
		protected void onPreExecute(){
			if(getActivity()!=null){
				pDialog.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected Void doInBackground(String... params) {
				
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_num", String.valueOf(PrefActivity.getLoggedInUserId(getActivity())));
				 
		   	result = MyndQuest.getData("drop_item_list.php", map, getActivity());
			    		
			Gson gson = new Gson();
		    Type collectionType = new TypeToken<List<Item>>(){}.getType();
			list = gson.fromJson(result, collectionType);

			return null;
		}
		
		protected void onPostExecute(Void v){
			
			if(getActivity()!=null){
				
				dropAdapter = new DropItemAdapter(getActivity(), list);
								
				lv.setAdapter(dropAdapter);
				pDialog.setVisibility(View.GONE);
			}
		}
    }
}
