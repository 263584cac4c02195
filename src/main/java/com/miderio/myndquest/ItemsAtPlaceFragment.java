/*
 * Lists the items at one place, fetched from the server, and lets the user swap a listed item. The
 * list, adapter and ListView are static so the activity's onActivityResult can call static
 * dropItem and the static ItemSwapTask can redraw the list. onActivityCreated reads the place
 * number and starts ItemsAtPlacesTask, which fills the list; dropItem needs lv, so it works only
 * after that has run. A row tap opens DropItemActivity in swap mode, and an OK result appends the
 * returned item, removes the tapped row and sends the swap to the server.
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

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemsAtPlaceFragment extends ListFragment
{
	// widget used when retrieving json
	private LinearLayout pDialog;

    /**
     * Shared with the static methods and the swap task; each new fragment overwrites them in
     * onActivityCreated or when its load finishes.
     */
    private static ListView lv;
    private long place_num;
    private static List<Item> list;
    private static ItemsAtPlacesAdapter ipAdapter;

    private static final int REQUEST_DROP = 99;
    private static final int REQUEST_SWAP = 98;

    /**
     * Written by removeItem just before ItemSwapTask starts and read in that task's background
     * thread.
     */
    private static long picked_item;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.items_place_list, container, false);
	}

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        //get the place number if there is data
        Bundle extras = getActivity().getIntent().getExtras();
        // Without extras place_num stays 0 and the load asks for place 0.
        if(extras != null)
        {
            ItemsAtPlaceActivity.place_num = extras.getLong("place_num");
            place_num = extras.getLong("place_num");
        }

        // progress bar
        pDialog = (LinearLayout) getActivity().findViewById(R.id.pb);
        
        TextView tvHeader = (TextView) getActivity().findViewById(R.id.tvItemsPlaceHeader);
        tvHeader.setTypeface(TypeFace.get(getActivity(), "league_gothic-webfont"));
        TextView tvEmpty = (TextView) getActivity().findViewById(R.id.tvEmpty);
        tvEmpty.setTypeface(TypeFace.get(getActivity(), "league_gothic-webfont"));

        lv = getListView();
        lv.setDivider(null);
		lv.setEmptyView(getActivity().findViewById(android.R.id.empty));
		// Hidden while loading; the ListView shows it again when an adapter with no rows is set.
		lv.getEmptyView().setVisibility(View.GONE);

        new ItemsAtPlacesTask().execute();
    }

    public void onListItemClick(ListView l, View v, int pos, long id)
    {
        super.onListItemClick(l, v, pos, id);

        // Rows exist only once an adapter is set, so ipAdapter is not null here.
        Item i = ipAdapter.getItem(pos);
        //call drop item, modified for swapping items
        Intent intent = new Intent(getActivity(), DropItemActivity.class);
        intent.putExtra("place_num", place_num);
        intent.putExtra("picked_item", i.ii_i_num);
        // removeItem later reads position from the result intent to find the row to delete.
        intent.putExtra("position", pos);
        startActivityForResult(intent, REQUEST_SWAP);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(data != null)
        {
            // Check which request we're responding to
            if(requestCode == REQUEST_DROP)
            {
                // Make sure the request was successful
                if(resultCode == getActivity().RESULT_OK)
                {
                    dropItem(data, getActivity());
                }
            }
        }
        // Appending first keeps the position valid: with rows 0 to 2 and a tap on row 1, the new
        // item becomes row 3, and removing index 1 leaves the old rows 0 and 2 plus the new one.
        if(data != null)
        {
        	// Check which request we're responding to
        	if(requestCode == REQUEST_SWAP)
        	{
        		// Make sure the request was successful
        		if(resultCode == getActivity().RESULT_OK)
        		{
        			dropItem(data, getActivity());
        			removeItem(data, getActivity());
        		}
        	}
        }
    }

    public static void removeItem(Intent data, Context context)
    {
    	int position = data.getIntExtra("position", -1);
    	// Stored statically because ItemSwapTask takes no arguments and reads it from this field.
    	picked_item = data.getLongExtra("picked_item", 0L);

    	//item removal
    	list.remove(position);
    	
    	//notify adapter
    	ipAdapter.notifyDataSetChanged();
    	
    	//perform db work
    	new ItemSwapTask(context).execute();
    }
    
    public static void dropItem(Intent data, Context mContext)
    {
        String item = data.getStringExtra("item");
        String issue = data.getStringExtra("issue");
        long item_num = data.getLongExtra("item_num", 0L);
        long item_value = data.getLongExtra("item_value", 0L);
        long issued_item_num = data.getLongExtra("issued_item_num", 0L);
        String city = data.getStringExtra("city");
        String admin_area = data.getStringExtra("admin_area");

        String user = PrefActivity.getLoggedInUserName(mContext);
        // Seconds since the epoch, matching ip_unix_timestamp, which the adapter multiplies by
        // 1000.
        long unixTime = System.currentTimeMillis() / 1000L;

        Item i = new Item();
        i.i_s_name = item;
        i.ii_s_issue_id = issue;
        i.ip_unix_timestamp = unixTime;
        i.u_s_username = user;
        i.ii_i_num = issued_item_num;
        i.i_i_num = item_num;
        i.ii_i_value = item_value;
        i.p_s_city = city;
        i.p_s_admin_area = admin_area;

        // With no list yet, a new one and its adapter are made and also given to the activity, so
        // the Drop limit counts this item.
        if(list == null)
        {
            list = new ArrayList<>();
            ipAdapter = new ItemsAtPlacesAdapter(mContext, list);
            lv.setAdapter(ipAdapter);
            ItemsAtPlaceActivity.ipAdapter = ipAdapter;
        }

		list.add(i);

		ipAdapter.notifyDataSetChanged();
    }

	public class ItemsAtPlacesTask extends AsyncTask<String, String, Void>
	{
		private String result;

		/**
		 * Skipped when the fragment is no longer attached.
		 */
		protected void onPreExecute()
		{
			if(getActivity() != null)
				pDialog.setVisibility(View.VISIBLE);
		}

		protected Void doInBackground(String... params)
		{
			Map<String, String> map = new HashMap<>();
			map.put("place_num", String.valueOf(place_num));
			
			result = MyndQuest.getData("get_item_places.php",
					map,
					getActivity());

			Gson gson = new Gson();
			// The TypeToken keeps the List<Item> element type so Gson builds Item objects, filling
			// fields whose names match the JSON keys.
			Type collectionType = new TypeToken<List<Item>>(){}.getType();
			// Replaces the shared list off the main thread; onPostExecute builds the adapter from
			// it. A reply that is not a list leaves it as it was.
			try {
				list = gson.fromJson(result, collectionType);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void v)
		{
			if(getActivity() != null)
			{
                // A list left null by a failed parse gives zero rows, since the adapter's getCount
                // checks for null.
                ipAdapter = new ItemsAtPlacesAdapter(getActivity(), list);
                lv.setAdapter(ipAdapter);
                ItemsAtPlaceActivity.ipAdapter = ipAdapter;

                // remove progress bar
                pDialog.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Static, so it holds only the context it is given and reaches the list and views through the
	 * static fields.
	 */
	public static class ItemSwapTask extends AsyncTask<String, String, Void>
	{
		private String result;
		private Context mContext;
		// The place's items as the server sent them, parsed off the main thread.
		private List<Item> items;
		
		ItemSwapTask(Context context)
		{
			super();
			mContext = context;
		}
		protected Void doInBackground(String... params)
		{
			Map<String, String> map = new HashMap<>();
			map.put("user_num",
					String.valueOf(PrefActivity.getLoggedInUserId(mContext)));
			map.put("issued_item_num",
					String.valueOf(picked_item));

			result = MyndQuest.getData("item_swap.php",
					map,
					mContext);

			Gson gson = new Gson();
			Type collectionType = new TypeToken<List<Item>>(){}.getType();
			try {
				items = gson.fromJson(result, collectionType);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void v)
		{
			// The screen and the activity's Drop menu show the place's items as the server sent them.
			// A failed swap leaves the list as shown.
			if (items == null) return;
			// This discards the local append and removal made in onActivityResult in favour of the
			// server's list.
			list = items;
			ipAdapter = new ItemsAtPlacesAdapter(mContext, list);
			lv.setAdapter(ipAdapter);
			ItemsAtPlaceActivity.ipAdapter = ipAdapter;
		}
	}
}
