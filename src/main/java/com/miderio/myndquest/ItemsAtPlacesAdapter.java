/*
 * Turns each Item into a list row showing its name, issue id, who dropped it and when, where it
 * came from, its value, and an image fetched by item number. The adapter keeps its own reference
 * to the list it was built on. Items added to or removed from that list show after
 * notifyDataSetChanged, and a null list reads as empty.
 */
package com.miderio.myndquest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ItemsAtPlacesAdapter extends ArrayAdapter<Item>
{
	private Context context;
	private List<Item> list;

    public ItemsAtPlacesAdapter(Context context, List<Item> list)
	{
		// Resource 0 is never used, since getView inflates the row layout itself.
		super(context, 0, list);

		this.context = context;
		this.list = list;
	}

	public int getCount()
	{
		// prevents NPE
		if(list == null)
			return 0;
		else
			return list.size();
	}

	public View getView(int position, View v, ViewGroup parent)
	{
		View row = v;
		ViewHolder holder;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Fonts are set only when a row is first inflated; recycled rows reuse the holder stored
		// in the tag.
		if(row == null)
		{
			row = inflater.inflate(R.layout.row_items_place, parent, false);

			holder = new ViewHolder();
			holder.iv1 = (ImageView) row.findViewById(R.id.ivPlunderIcon);
			holder.t1 = (TextView) row.findViewById(R.id.tvRowItemsPlaceItem);
			holder.t1.setTypeface(TypeFace.get(getContext(), "Roboto-Light"));
			holder.t2 = (TextView) row.findViewById(R.id.tvRowItemsPlaceIssue);
			holder.t2.setTypeface(TypeFace.get(getContext(), "Roboto-Light"));
			holder.t3 = (TextView) row.findViewById(R.id.tvRowItemsPlaceDropInfo);
			holder.t3.setTypeface(TypeFace.get(getContext(), "RobotoCondensed-Regular"));
			holder.t4 = (TextView) row.findViewById(R.id.tvRowItemsPlaceOriginInfo);
			holder.t4.setTypeface(TypeFace.get(getContext(), "RobotoCondensed-Regular"));
			holder.t5 = (TextView) row.findViewById(R.id.tvRowMyItemValue);
			holder.t5.setTypeface(TypeFace.get(getContext(), "league_gothic-webfont"));

			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) row.getTag();
		}

		Item ip = getItem(position);

		String item = ip.i_s_name;
        String issue = ip.ii_s_issue_id;
		// Stored seconds become milliseconds, e.g. 1500000000 becomes 1500000000000.
		long date = ip.ip_unix_timestamp * 1000;
		String user = ip.u_s_username;
		long item_value = ip.ii_i_value;
        long item_num = ip.i_i_num;
        
        String origin = "Origin: " + ip.p_s_city;

        // City 'A' with admin area 'B' gives 'Origin: A, B'; an empty admin area gives 'Origin:
        // A'.
        if(ip.p_s_admin_area.length() > 0)
        {
            origin = origin + ", " + ip.p_s_admin_area;
        }

		String dropInfo = user + " dropped this " + DateConvert.dateConvert(date);

        holder.t1.setText(item);
        holder.t2.setText(issue);
        holder.t3.setText(dropInfo);
		holder.t4.setText(origin);
		holder.t5.setText(String.valueOf(item_value));


		try
		{
			// Any exception from the image request is swallowed so the row is still returned; the
			// placeholder shows until the image loads.
			Picasso.with(context)
			.load("http://www.game-server.example/includes/plunder_pics/" + item_num + ".png")
			.placeholder(R.drawable.plunder)
			.into(holder.iv1);
		} catch(Exception e) {}

		return row;
	}
	
	static class ViewHolder
	{
		ImageView iv1;
	    TextView t1, t2, t3, t4, t5;
	}
}
