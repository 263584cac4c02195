/*
 * Shows a user's collected items as rows with an icon, name, issue id, place of origin, location
 * and value, plus a checkbox that marks an item as droppable. The adapter is built with the number
 * of the user whose items are listed; when that differs from the logged-in user the checkbox and
 * its label are hidden. Toggling the checkbox updates the Item in memory, refreshes the list, and
 * starts a ChangeDroppableTask that posts the new state to item_make_droppable.php without reading
 * a reply.
 */
package com.miderio.myndquest;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyItemsAdapter extends ArrayAdapter<Item> {
	
	private Context context;
	private List<Item> list;
	/**
	 * Owner of the listed items; fixed for the adapter's life, so checking it once per inflated
	 * row is enough.
	 */
	private long user_num;
	
	public MyItemsAdapter(Context context, List<Item> items, long current) {
		super(context, 0, items);
		this.context = context;
		this.user_num = current;
		this.list = items;
	}
	
	static class ViewHolder {
		TextView t1;
		TextView t2;
		TextView t3;
		TextView t4;
		TextView t5;
		TextView t7;
		CheckBox cb1;
		ImageView iv1;
	}
	
	/**
	 * Posts the user's item number and the archived flag (0 droppable, 1 archived); the list is
	 * already updated before it runs, and the server reply is not read.
	 */
	public class ChangeDroppableTask extends AsyncTask<String, String, Void> {
		protected String result;
		protected InputStream is = null;
		long user_item_num;
		long archived;
		
		public ChangeDroppableTask(long user_item_num, int archived) {
			this.user_item_num = user_item_num;
			// The int flag is widened to the long field and sent as its decimal text.
			this.archived = archived;
			this.result		 = "";
		}
		
		@Override
		protected Void doInBackground(String... params) {
			
			Map<String, String> postBody = new HashMap<String, String>();
			postBody.put("item_num", String.valueOf(user_item_num));
			postBody.put("archived", String.valueOf(archived));
			MyndQuest.getData("item_make_droppable.php", postBody, getContext());
			
			return null;
		}
		
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if(convertView == null)
		{
		    convertView = inflater.inflate(R.layout.row_my_items, parent, false);
		    holder = new ViewHolder();
		    holder.iv1					= (ImageView) convertView.findViewById(R.id.ivPlunderIcon);
		    // The default icon is set at inflation, and the Picasso placeholder below uses the
		    // same drawable while rebinding.
		    holder.iv1.setImageResource(R.drawable.plunder);
			holder.t1 					= (TextView) convertView.findViewById(R.id.tvRowMyItem);
			holder.t1.setTypeface(TypeFace.get(getContext(), "Roboto-Light"));
			
			holder.t2 					= (TextView) convertView.findViewById(R.id.tvRowMyItemIssue);
			holder.t2.setTypeface(TypeFace.get(getContext(), "Roboto-Light"));

			holder.t3 					= (TextView) convertView.findViewById(R.id.tvRowMyItemOrigin);
			holder.t3.setTypeface(TypeFace.get(getContext(), "Roboto-LightItalic"));
			
			holder.t4					= (TextView) convertView.findViewById(R.id.tvRowMyItemCity);
			holder.t4.setTypeface(TypeFace.get(getContext(), "Roboto-LightItalic"));

			holder.cb1 					= (CheckBox) convertView.findViewById(R.id.cbDroppable);
			holder.t5					= (TextView) convertView.findViewById(R.id.tvRowMyItemDroppable);
			holder.t5.setTypeface(TypeFace.get(getContext(), "Roboto-Light"));
			
			holder.t7					= (TextView) convertView.findViewById(R.id.tvRowMyItemValue);
			holder.t7.setTypeface(TypeFace.get(getContext(), "league_gothic-webfont"));
			
			// Hide the droppable checkbox if they are not the owner 
			if(user_num != PrefActivity.getLoggedInUserId(getContext())) {
				// Recycled rows keep this hidden state, which stays correct because every row of
				// this adapter has the same owner.
				holder.cb1.setVisibility(View.GONE);
				holder.t5.setVisibility(View.GONE);
			}
			
		    convertView.setTag(holder);
		}
		else
		    holder = (ViewHolder)convertView.getTag();
		
		final Item mi = getItem(position);
		
		final String item 	 	= mi.i_s_name;
		final String issue 	 	= mi.ii_s_issue_id;
		final String place	 	= mi.p_s_name;
		String city 			= mi.p_s_city;
		String admin_area 		= mi.p_s_admin_area;
		final long value 		= mi.ii_i_value;
		int archived 			= mi.ui_i_is_archived; //0 = droppable, 1 = archived

		final long user_item_num	= mi.ui_i_num;
		long item_num			= mi.i_i_num;
		
		try {
			Picasso.with(context).load("http://www.app-server.example/includes_myndquest/plunder_pics/" + item_num + ".png").placeholder(R.drawable.plunder).into(holder.iv1);
		} catch(Exception x) {}
		
		// Checked means droppable; a value other than 0 or 1 leaves the checkbox as the recycled
		// row had it.
		if(archived == 0)
			holder.cb1.setChecked(true);
		else if(archived == 1)
			holder.cb1.setChecked(false);
		
		// E.g. city "Austin" with admin area "Texas" shows "Austin, Texas"; an empty admin area
		// shows just "Austin".
		if(admin_area.length() > 0)
			admin_area = ", " + admin_area;
		else
			admin_area = "";
			
		String origin = "Place of Origin: " + place;
		String origin2 = city + admin_area;

		holder.t1.setText(item);
		holder.t2.setText(issue);
		holder.t3.setText(origin);
		holder.t4.setText(origin2);
		// The value is shown as a plain decimal number.
		holder.t7.setText(String.valueOf(value));
		
		// The click listener runs after the checkbox has toggled itself, so isChecked reads the
		// new state.
		holder.cb1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int isArchived;
				if(holder.cb1.isChecked()) {
					isArchived = 0;
					mi.ui_i_is_archived = 0;
				}
				else {
					isArchived = 1;
					mi.ui_i_is_archived = 1;
				}
				
				// Rebinding from the updated Item keeps the checkbox consistent when the row is
				// recycled or redrawn.
				notifyDataSetChanged();

				// Sends ui_i_num, the user's own copy of the item, not i_i_num, which is only used
				// to pick the picture.
				new ChangeDroppableTask(user_item_num, isArchived).execute();
			}
		});

		return convertView;
		
	}


	
}
