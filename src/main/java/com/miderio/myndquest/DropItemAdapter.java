/*
 * Renders a user's items as rows, using a row layout whose droppable label, checkbox and
 * value-splitter views are hidden here. Each row shows the item name, its issue id, an origin line
 * built from the city and an optional admin area, and the value in a display font. An image is
 * loaded by Picasso from the item number, with a placeholder shown meanwhile. Child views are
 * looked up once per inflated row and kept in a ViewHolder tag.
 */
package com.miderio.myndquest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class DropItemAdapter extends ArrayAdapter<Item> {
	
		private Context context;
	    private List<Item> list;

	    public DropItemAdapter(Context context, List<Item> list) {
	        super(context, 0, list);
	        this.context = context;
	        this.list = list;
	    }
	        
	    @Override
		public int getCount() {
			// A null list gives an empty list view instead of an exception.
			return list == null ? 0 : list.size();
		}
		 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 LayoutInflater inflater = (LayoutInflater) context
					 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					 
			ViewHolder holder;
			 
			 if (convertView == null) {
				 convertView = inflater.inflate(R.layout.row_my_items, parent, false);
				 holder = new ViewHolder();
				 holder.iv1 = (ImageView) convertView.findViewById(R.id.ivPlunderIcon);					 
				 holder.t1 = (TextView) convertView.findViewById(R.id.tvRowMyItem);  
				 holder.t1.setTypeface(TypeFace.get(getContext(), "Roboto-Light"));				 
				 holder.t2 = (TextView) convertView.findViewById(R.id.tvRowMyItemIssue);
				 holder.t2.setTypeface(TypeFace.get(getContext(), "Roboto-Light"));
				 holder.t3 = (TextView) convertView.findViewById(R.id.tvRowMyItemOrigin);
				 holder.t3.setTypeface(TypeFace.get(getContext(), "Roboto-LightItalic"));
				 holder.t4 = (TextView) convertView.findViewById(R.id.tvRowMyItemDroppable); 
				 // These views are hidden only when a row is inflated and nothing below shows them
				 // again, so recycled rows keep them hidden.
				 holder.t4.setVisibility(View.GONE);
				 holder.cb1 = (CheckBox) convertView.findViewById(R.id.cbDroppable);
				 holder.cb1.setVisibility(View.GONE);
				 holder.l1 = (LinearLayout) convertView.findViewById(R.id.llValueSplitter);
				 holder.l1.setVisibility(View.GONE);
				 holder.t7 = (TextView) convertView.findViewById(R.id.tvRowMyItemValue);
				 holder.t7.setTypeface(TypeFace.get(getContext(), "league_gothic-webfont"));
				 
				 convertView.setTag(holder);
			 }
			 else {
				 holder = (ViewHolder) convertView.getTag();
			 }
			 
			 Item mi = getItem(position);
			 String item = mi.i_s_name;
			 String issue = mi.ii_s_issue_id;
			 long value = mi.ii_i_value;
			 long item_num = mi.i_i_num;
			 // Example: city "Anytown" with admin area "AB" gives "Origin: Anytown, AB", and an
			 // empty admin area leaves "Origin: Anytown".
			 String origin = "Origin: " + mi.p_s_city;
				 
			 // p_s_admin_area must not be null; an empty string skips the comma part.
			 if(mi.p_s_admin_area.length()>0)
			 {
				 origin=origin+", "+mi.p_s_admin_area;
			 }
			 
			 // The image path ends in the item number plus ".png". Any exception while setting up
			 // the load is swallowed, so the text fields below are still bound.
			 try{
		    	 Picasso.with(context).load("http://www.game-server.example/includes_myndquest/plunder_pics/" + item_num + ".png")
				 .placeholder(R.drawable.plunder)
				 .into(holder.iv1);		
		     } catch(Exception e){}
						 
			 holder.t1.setText(item);
			 holder.t2.setText(issue);
			 holder.t3.setText(origin);
			 // The long is turned into a String because setText with a number would treat it as a
			 // resource id.
			 holder.t7.setText(String.valueOf(value));
			 		 
			return convertView;
		}
		 
		private static class ViewHolder {
			ImageView iv1;
			TextView t1;
			TextView t2;
			TextView t3;
			TextView t4;
			TextView t7;
			CheckBox cb1;
			LinearLayout l1;
		}

}
