/*
 * Builds the navigation drawer's rows from a string array. There are always ten rows: position 6
 * is a divider with its own layout, and every other position shows an icon chosen by its position
 * next to the string at that index. Rows are recycled through a ViewHolder kept in the view tag.
 * getItemViewType keeps divider rows and normal rows in separate recycle pools, so a reused view
 * always has the layout its position needs.
 */
package com.miderio.myndquest;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DrawerAdapter extends ArrayAdapter<String> {
	
	private final Context context;
	
    public DrawerAdapter(Context context, String[] sections) {
        super(context, 0, sections);
        this.context = context;
    }

	@Override
	public int getCount() {
		// The count is fixed at 10 whatever the array holds, so the array must have at least ten
		// entries for getItem to work at positions up to 9.
		return 10;
	}

	// The divider row has its own layout, so it is recycled only for the divider.
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 6 ? 1 : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		// The context is cast to Activity to get its inflater, so this adapter must be built with
		// an Activity.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		
		final ViewHolder holder;
		
		if(rowView == null){
				
				holder = new ViewHolder();
		
				if (position==6){
					
					rowView = inflater.inflate(R.layout.row_drawer_divider, null, true);
					// The divider's holder keeps null views; the icon and text code below never
					// runs for position 6, so those nulls are never touched.
					rowView.setTag(holder);
					
				}else{
	
					rowView = inflater.inflate(R.layout.row_drawer_layout, null, true);
					holder.iv1 = (ImageView) rowView.findViewById(R.id.ivDrawer);
					holder.tv1 = (TextView) rowView.findViewById(R.id.tvMenuItem);
					holder.tv1.setTypeface(TypeFace.get(getContext(), "Roboto-Medium")); 
					rowView.setTag(holder);
				}
					
			} else{
				
				holder = (ViewHolder) rowView.getTag();
			}
			
		// Icons are set on every call, not only when a row is inflated, because a recycled row may
		// have shown another position.
		if(position==0)
			holder.iv1.setBackgroundResource(R.drawable.ic_mm_home);
		else if (position==1)
			holder.iv1.setBackgroundResource(R.drawable.ic_mm_activity);
		else if (position==2)
			holder.iv1.setBackgroundResource(R.drawable.ic_mm_plunder);
		else if (position==3)
			holder.iv1.setBackgroundResource(R.drawable.ic_mm_fortress);	
		else if (position==4)
			holder.iv1.setBackgroundResource(R.drawable.ic_mm_geoquest);
		else if (position==5)
			holder.iv1.setBackgroundResource(R.drawable.ic_mm_friends);
		else if (position==7)
			holder.iv1.setBackgroundResource(R.drawable.ic_nav_settings);
		else if (position==8)
			holder.iv1.setBackgroundResource(R.drawable.ic_nav_about);
		else if (position==9)
			holder.iv1.setBackgroundResource(R.drawable.ic_nav_help);
					
			if(position != 6){
				String s = getItem(position);
				holder.tv1.setText(s);
			}
		
		return rowView;
	}

	static class ViewHolder{
		public TextView tv1;
		public ImageView iv1;
	}
}
