/*
 * Adapts a list of Category records to rows that show an icon, a name and a description. getView
 * recycles rows through a ViewHolder kept in each view's tag. getItemId exposes each category's
 * numeric id as the row id, which list click callbacks receive.
 */
package com.miderio.myndquest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Category> 
{
	private List<Category> list;
	Context context;

	public CategoryAdapter(Context context, ArrayList<Category> list) 
	{
		// The resource id 0 is not used for rows, since getView inflates row_category itself.
		super(context, 0, list);

		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() 
	{
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public long getItemId(int position) 
	{
		Category i = getItem(position);
		return i.c_i_num;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(convertView==null)
		{
			// Lookups and typefaces happen only when a row is first inflated; recycled rows reuse
			// them through the holder.
			convertView = inflater.inflate(R.layout.row_category, parent, false);

			holder = new ViewHolder();
			holder.t1=(TextView)convertView.findViewById(R.id.tvCategoryName);
			convertView.setTag(holder);
			holder.t1.setTypeface(TypeFace.get(getContext(), "Roboto-Light"));
			holder.t2 = (TextView) convertView.findViewById(R.id.tvCatDesc);
			holder.t2.setTypeface(TypeFace.get(getContext(), "RobotoCondensed-Regular"));
			holder.iv1 = (ImageView) convertView.findViewById(R.id.ivCatIcon);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		Category c = getItem(position);
		String category = c.c_s_category;
		String desc = c.c_s_description;
		long cat_id = c.c_i_num;
		
		// The icon is chosen by the category's numeric id through CategoryIcon, not by its name.
		holder.iv1.setImageResource(CategoryIcon.GetImage(cat_id));
		holder.t1.setText(category);
		holder.t2.setText(desc);

		return convertView;
	}

	static class ViewHolder
	{
		TextView t1; TextView t2; ImageView iv1; 
	}
}
