/*
 * Shows a list of Place records as rows with a name, distance and locality, owner, category, a
 * hit-point color circle and a picture, and lets a text query narrow the list. The adapter keeps
 * two lists: locs, the list given at construction and extended by add, and filteredList, set by
 * the filter. getCount and getItem read filteredList when it has entries and fall back to locs
 * when it is empty. getFilter builds the match list on a worker thread and publishes it back on
 * the UI thread, and each publish calls notifyDataSetChanged so getView runs again over the chosen
 * list.
 */
package com.miderio.myndquest;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class NearLocationAdapter extends ArrayAdapter<Place> {
	private Context context;
	private ArrayList <Place> locs;
	/**
	 * An empty list means no filter result is in force; it starts empty and is only replaced by a
	 * publish with at least one match.
	 */
	private ArrayList <Place> filteredList;
	/**
	 * The pattern keeps at most one decimal place, so 2.34 becomes "2.3" and 3.0 becomes "3".
	 */
	private DecimalFormat df = new DecimalFormat("#.#");
	/**
	 * Holds the row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		TextView t1, t2, t3, t4;
		ImageView iv1;
		LinearLayout llcir;
	}

	public NearLocationAdapter(Context context, ArrayList<Place> list) {
		super(context, 0, list);
		this.context = context;
		this.locs = list;
		this.filteredList = new ArrayList<Place>();
	}
	
	@Override
	public long getItemId(int position) {
		Place i = getItem(position);
		return i.p_i_num;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null convertView means no recycled row is available, so the row is inflated and its
		// views are found and given fonts once, then stored as the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_near_location, parent,
					false);
			// Retrieve text fields from row layout
			// which we have assigned to the viewholder object
			holder = new ViewHolder();
			holder.t1 = (TextView) convertView
					.findViewById(R.id.tvNearLocationName);
			holder.t1.setTypeface(TypeFace.get(getContext(), "Roboto-Regular"));
			holder.t2 = (TextView) convertView
					.findViewById(R.id.tvNearLocationMiles);
			holder.t2.setTypeface(TypeFace.get(getContext(), "Roboto-LightItalic"));
			holder.t3 = (TextView) convertView
					.findViewById(R.id.tvNearLocationUser);
			holder.t3.setTypeface(TypeFace.get(getContext(), "Roboto-LightItalic"));
			holder.t4 = (TextView) convertView
					.findViewById(R.id.tvNearLocationCategory);
			holder.t4.setTypeface(TypeFace.get(getContext(), "Roboto-Light"));
			
			holder.llcir = (LinearLayout)convertView.findViewById(R.id.powerCircle);
			holder.iv1 = (ImageView)convertView.findViewById(R.id.ivCatIcon);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		final Place nl = getItem(position);
		String name = nl.p_s_name;
		String user = nl.u_s_username;
		String city = nl.p_s_city;
		String admin_area = nl.p_s_admin_area;
		String category = nl.c_s_category;
		String subcategory = nl.sc_s_subcategory;
		// A non-empty subcategory replaces the category in the fourth text line.
		if (subcategory.length() > 0) {
			category = subcategory;
		}
		double distance = nl.distance;
		long cat_id = nl.p_i_c_num;
		long place_id = nl.p_i_num;
		long hit_points = nl.p_i_hit_points;
		
		GradientDrawable bgShape = (GradientDrawable) holder.llcir.getBackground();
		// Thresholds from the top: 12 or more hit points, or category 8 at any hit points, is
		// green; 7 to 11 is orange; 3 to 6 is black; below 3 is red. For example 10 hit points
		// gives orange. Every int falls in one branch, so a recycled row's circle never keeps the
		// previous row's color.
		if (hit_points >= 12 || cat_id == 8) {
			bgShape.setColor(Color.parseColor("#007730")); // Green
		} else if (hit_points >= 7 && hit_points < 12) {
			bgShape.setColor(Color.parseColor("#FF5C00")); // Orange
		} else if (hit_points >= 3 && hit_points < 7) {
			bgShape.setColor(Color.parseColor("#000000")); // Black
		} else if (hit_points < 3) {
			bgShape.setColor(Color.parseColor("#A62000")); // Red
		}

		
		// The picture is requested by place number, with the category icon shown until it loads;
		// any exception is dropped so the row still binds its text.
		try {
			Picasso.with(context).load("http://www.fortress-game.example/includes_game/place_pics/" + place_id + ".png").placeholder(CategoryIcon.GetImage(cat_id)).into(holder.iv1);
		} catch (Exception e) {
		}
		
		// Builds the locality suffix: an empty city reads "unincorporated" and a non-empty admin
		// area gets a leading comma, so city "Springfield" with area "IL" shows "(Springfield,
		// IL)".
		if (city.equals("")) city = "unincorporated";
		if (!admin_area.equals("")) {
			admin_area = ", " + admin_area;
		} else {
			admin_area = "";
		}
		
		holder.t1.setText(name);
		// Falls back to "mi" when MainActivity has no unit set, and writes that default back into
		// the shared static.
		if (MainActivity.distance_abbreviation == null) MainActivity.distance_abbreviation = "mi";  
		// Anything above 0.05 in the list's unit is shown rounded, e.g. 2.34 gives "2.3 mi
		// (Springfield, IL)"; 0.05 or less shows only "Nearby".
		if (distance > 0.05) {
			holder.t2.setText(df.format(distance) + " "  + MainActivity.distance_abbreviation + " (" + city + admin_area + ")");
		} else {
			holder.t2.setText("Nearby");
		}
		
		// The owner "Barbarians" is drawn in red and every other owner in grey; both branches set
		// a color, so a recycled row never keeps the red.
		if (user.equals("Barbarians")) {
			holder.t3.setTextColor(Color.RED);
		} else {
			holder.t3.setTextColor(Color.parseColor("#999999"));
		}
		holder.t3.setText("Controlled by " + user);
		holder.t4.setText(category);
		return convertView;
	}
	
	@Override
	public void add(Place object) {
	    locs.add(object);
	    notifyDataSetChanged();
	}

	@Override
	public int getCount() {
	    if(filteredList!=null && locs!=null){
	        if(filteredList.size()==0) {
	            return locs.size();
	        }
	        else {
	            return filteredList.size();
	        }
	    }
	    else
	        return 0;
	}

	@Override
	public Place getItem(int position) {
	    if(filteredList.size()==0){
	        return locs.get(position);
	    }else{
	        return filteredList.get(position);
	    }
	}
	
	@Override
	public void notifyDataSetChanged() {
	    super.notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
	    Filter filter = new Filter() {

	        @SuppressWarnings("unchecked")
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	            // Results with no matches are not published, so a query that matches nothing
	            // leaves the rows already shown in place.
	            if (results != null && results.count > 0) {
	                filteredList = (ArrayList<Place>) results.values;
	                notifyDataSetChanged();
	            }	
	        }

	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) {
	        	FilterResults results = new FilterResults();
	            ArrayList<Place> filteredArrayNames = new ArrayList<Place>();

	            // Match the constraint against name, category, subcategory and owner
	            if(constraint != null && constraint.length() != 0){
		            for (Place locName : locs) {
		            	// The query is lowercased with the default locale and compared against the
		            	// lowercased name, category, subcategory and owner; any one containing it
		            	// keeps the place, so "bar" matches an owner named "Barbarians".
		            	constraint = constraint.toString().toLowerCase(Locale.getDefault());
		                if (locName.p_s_name.toLowerCase(Locale.getDefault()).contains(constraint)  || locName.c_s_category.toLowerCase(Locale.getDefault()).contains(constraint) || locName.sc_s_subcategory.toLowerCase(Locale.getDefault()).contains(constraint)  || locName.u_s_username.toLowerCase(Locale.getDefault()).contains(constraint)) {
		                    filteredArrayNames.add(locName);
		                }
		            }
		        	results.values = filteredArrayNames;
		            results.count = filteredArrayNames.size();
	            	} else {
		            	// A null or empty query publishes a copy of every place, which replaces
		            	// any earlier filter result.
		            	ArrayList<Place> filteredArrayNames2 = new ArrayList<Place>(locs);
		            	results.values = filteredArrayNames2;
		                results.count = filteredArrayNames2.size();
	            	}
	            return results;
	        }
	    };

	    return filter;
	}

}
