/*
 * Binds Place objects to rows in the user's places list. getView inflates row_my_places only when
 * there is no row to recycle. It caches each child view and its typeface in a ViewHolder stored as
 * the row's tag. It then fills the row from the place: a Picasso image with the category icon as
 * placeholder, the founding month and year, the distance or "Nearby", and a status label and
 * colour chosen from hit points. getCount treats a null list as empty, and getItemId uses the
 * place number as the row id.
 */
package com.miderio.myndquest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class MyPlacesAdapter extends ArrayAdapter<Place> {

	private Context context;
	private List<Place> list;
	/**
	 * Keeps at most one decimal digit and drops a trailing zero, e.g. 12.46 becomes "12.5" and 3.0
	 * becomes "3".
	 */
	DecimalFormat df = new DecimalFormat("#.#");

	public MyPlacesAdapter(Context context, List<Place> list) {
		super(context, 0, list);

		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list from a failed fetch gives zero rows instead of a NullPointerException.
		return ((list == null) ? 0 : list.size());
	}

	@Override
	public long getItemId(int position) {
		final Place i = getItem(position);
		// Because the row id is the place number, the id passed to a list click listener is that
		// place's number.
		return i.p_i_num;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;

		/*
		** Try recycling the view
		*/
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.row_my_places, parent, false);

			// Typefaces are set only when a row is inflated, since recycled rows keep them.
			holder = new ViewHolder();
			
    		holder.nameView = (TextView) convertView.findViewById(R.id.tvRowMyPlaceName);
    		holder.nameView.setTypeface(TypeFace.get(getContext(), MyndQuest.ROBOTO_REGULAR));
    		
    		holder.foundView = (TextView) convertView.findViewById(R.id.tvMyPlaceFound);
    		holder.foundView.setTypeface(TypeFace.get(getContext(), MyndQuest.ROBOTO_LIGHT_ITALIC));
    		
    		holder.distanceView = (TextView) convertView.findViewById(R.id.tvMyPlaceDistance);
    		holder.distanceView.setTypeface(TypeFace.get(getContext(), MyndQuest.ROBOTO_LIGHT_ITALIC));
    		
    		holder.statusView = (TextView) convertView.findViewById(R.id.tvMyPlaceStatus);
    		holder.statusView.setTypeface(TypeFace.get(getContext(), MyndQuest.ROBOTO_LIGHT));
    		
            holder.icon = (ImageView) convertView.findViewById(R.id.ivCatIcon);

            convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Place mp = getItem(position);
		
        String myPlaceName = mp.p_s_name;
        String city = mp.p_s_city;
        double distance = mp.distance;
        double hit_points = mp.p_i_hit_points;
        long myPlaceFound = mp.p_unix_timestamp;
        long cat_id = mp.p_i_c_num;
        long place_id = mp.p_i_num;
        
		try {
		    // The image URL is PLACE_PIC_URL plus the place id plus ".png", e.g. id 42 gives
		    // ".../place_pics/42.png". Any exception from this call is swallowed so the rest of
		    // the row is still filled.
		    Picasso.with(context)
			   .load(MyndQuest.PLACE_PIC_URL + place_id + ".png")
			   .placeholder(CategoryIcon.GetImage(cat_id))
			   .into(holder.icon);
		} catch (Exception e) {
		}
		
		holder.nameView.setText(myPlaceName);

		Calendar mydate = Calendar.getInstance();
		// The timestamp is in seconds and Calendar wants milliseconds, e.g. 86400 becomes
		// 86,400,000. Calendar.MONTH is 0-based, so March yields 2, which getMonthForInt turns
		// into the month name.
		mydate.setTimeInMillis(myPlaceFound * 1000L);		
		holder.foundView.setText("Established " + MyPlacesAdapter.getMonthForInt(mydate.get(Calendar.MONTH)) + " " + mydate.get(Calendar.YEAR));				
		
		// Set the distance away.
		if (MainActivity.distance_abbreviation == null) {
			// This writes into MainActivity's shared static field, so every later reader also sees
			// "mi".
			MainActivity.distance_abbreviation = "mi";
		}
		
		// Distances of 0.1 or less show "Nearby"; 3.46 shows "3.5 mi (" plus the city plus ")".
		if (distance > 0.1) {
			holder.distanceView.setText(df.format(distance) + " " + MainActivity.distance_abbreviation + " (" + city + ")");
		} else {
			holder.distanceView.setText("Nearby");
		}
		// Ranges: 12 and up is Powerful, 7 up to 12 is Normal, 3 up to 7 is Weak, below 3 is
		// CRITICAL!; e.g. 6.5 gives Weak. Each branch sets both text and colour, so a recycled
		// row's old status is overwritten.
		if (hit_points >= 12) {
			holder.statusView.setText("Powerful");
			holder.statusView.setTextColor(Color.parseColor("#007730"));
		}
		
		else if (hit_points >= 7 && hit_points < 12) {
			holder.statusView.setText("Normal");
			holder.statusView.setTextColor(Color.parseColor("#222222"));
		}
		
		else if (hit_points >= 3 && hit_points < 7) {
			holder.statusView.setText("Weak");
			holder.statusView.setTextColor(Color.parseColor("#FF5C00"));
		}
		
		else if (hit_points < 3) {
			holder.statusView.setText("CRITICAL!");
			holder.statusView.setTextColor(Color.parseColor("#A62000"));
		}

		return convertView;
	}
	
	/**
	 * Maps a 0-based month to the default locale's full month name; any number outside 0–11
	 * returns "wrong".
	 */
	private static String getMonthForInt(int num) {
	    String month = "wrong";
	    DateFormatSymbols dfs = new DateFormatSymbols();
	    String[] months = dfs.getMonths();
	    if (num >= 0 && num <= 11 ) {
	        month = months[num];
	    }
	    return month;
	}
	
	/**
	 * Holds a row's child views so recycled rows skip repeated findViewById lookups.
	 */
	private static class ViewHolder {
		TextView nameView;
		TextView distanceView;
		TextView foundView;
		TextView statusView;
        ImageView icon;
	}
}
