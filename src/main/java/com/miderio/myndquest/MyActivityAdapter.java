/*
 * Renders each Place of an activity feed as a list row with a circular profile picture, a sentence
 * of who did what where, the time and city, and a colored strip chosen by the event number. Row
 * views are inflated once and reused through a ViewHolder kept in the view's tag, so getView only
 * rebinds data on recycled rows. Tapping the picture opens ProfileMainActivity for that row's
 * user.
 */
package com.miderio.myndquest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class MyActivityAdapter extends ArrayAdapter<Place> {
	private Context context;
	/**
	 * Kept here so getCount can report zero rows when the adapter is built with a null list.
	 */
	private List<Place> list;
	
	public MyActivityAdapter(Context context, List<Place> list) {
		super(context, 0, list);
		
		this.context = context;
		this.list = list;
	}
	
	static class ViewHolder {
		TextView t1;
		TextView t2;
		LinearLayout l1;
		ImageView iv1;
	}
	
    @Override
    public int getCount(){
        // A null list, for example from an empty server reply, gives an empty list view instead of
        // a crash.
        return list == null ? 0 : list.size();
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		// Only a freshly inflated row pays for findViewById and typeface lookups; recycled rows
		// read the same holder back from the tag.
		if(convertView == null)
		{
		    convertView = inflater.inflate(R.layout.row_my_activity, parent, false);
		    holder = new ViewHolder();
			holder.t1 = (TextView) convertView.findViewById(R.id.tvRowMyActivity);
			holder.t1.setTypeface(TypeFace.get(getContext(), "RobotoCondensed-Regular"));
			holder.t2 = (TextView) convertView.findViewById(R.id.tvRowMyActivityDate);
			holder.t2.setTypeface(TypeFace.get(getContext(), "RobotoCondensed-Regular"));
			holder.l1 = (LinearLayout) convertView.findViewById(R.id.llActivityIndicator);
			holder.iv1 = (ImageView) convertView.findViewById(R.id.ivRowMyActivityProfilePic);
		    convertView.setTag(holder);
		}
		else
		    holder = (ViewHolder)convertView.getTag();
		
		final Place p = getItem(position);
		String place = p.p_s_name;
		String user = p.u_s_username;
		// username is captured before user can be replaced by "You" below, so the click handler
		// keeps the real name.
		final String username = p.u_s_username;
		final long user_num = p.u_i_num;
		final long date = p.ci_unix_timestamp;
		String event = p.e_s_event;
		String city = p.p_s_city;
		int event_id = p.up_i_e_num;

		//Show the logged-in user as "You"; the profile click still uses the real username
		if(user.equals(PrefActivity.getLoggedInUserName(getContext())))
			user = "You";
		
		// The stub drawable shows until the image arrives, and CircularTransform crops it; an
		// exception thrown while starting the load is ignored so the rest of the row still binds.
		try {
			Picasso.with(context).load("http://www.app-server.example/includes_myndquest/user_profile_pics/" + p.u_i_num + ".jpg").placeholder(R.drawable.stub).transform(new CircularTransform()).into(holder.iv1);
		} catch (Exception x) {}
		
		//Set color indicated by event code
		if(event_id == 1) {
			holder.l1.setBackgroundColor(Color.parseColor("#007733"));
		}
		else if(event_id == 2) {
			holder.l1.setBackgroundColor(Color.parseColor("#CC5500"));
		}
		else if(event_id == 3) {
			holder.l1.setBackgroundColor(Color.parseColor("#000000"));
		}
		else if(event_id == 4) {
			holder.l1.setBackgroundColor(Color.RED);
		}
		else if(event_id == 5) {
			holder.l1.setBackgroundColor(Color.parseColor("#009999"));
		}
		else if(event_id == 6) {
			// Same color as event 4.
			holder.l1.setBackgroundColor(Color.RED);
		}
		else if(event_id == 7) {
			// Same color as event 1.
			holder.l1.setBackgroundColor(Color.parseColor("#007733"));
		}
		else if(event_id == 8) {
			holder.l1.setBackgroundColor(Color.parseColor("#BBBBBB"));
		}
		else if(event_id == 9) {
			holder.l1.setBackgroundColor(Color.parseColor("#0d3a87"));
		}
		else if(event_id == 10) {
			holder.l1.setBackgroundColor(Color.parseColor("#FFB700"));
		}
		else {
			holder.l1.setBackgroundColor(Color.parseColor("#666666"));
		}
		
		// The three parts are joined by single spaces, e.g. user "You", event "visited", place
		// "Park" reads "You visited Park".
		holder.t1.setText(user + " " + event + " " + place);
		// The timestamp is in seconds and is multiplied by 1000 to give milliseconds before
		// formatting, e.g. 1500000000 becomes 1500000000000.
		holder.t2.setText(DateConvert.dateConvert(date*1000) + " in " + city);
		
		// The listener is set again on every bind so a recycled row opens the profile of its
		// current user, not of the row it first showed.
		holder.iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), ProfileMainActivity.class);
				i.putExtra("username", username);
				i.putExtra("user_num", user_num);
				// The picture name follows the same user-number rule as the image loaded above.
				i.putExtra("pic_url", user_num + ".jpg");
				getContext().startActivity(i);
			}
		});
		
		return convertView;
	}

}
