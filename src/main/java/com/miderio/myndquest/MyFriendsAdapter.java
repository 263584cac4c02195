/*
 * Binds each User of a friend list to a row with a circular profile picture, the username and a
 * note when the friendship is not yet approved. Rows are recycled through a ViewHolder kept in the
 * view's tag, so view lookups and typefaces are set only when a row is first inflated.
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

public class MyFriendsAdapter extends ArrayAdapter<User> {
	private Context context;
	private List<User> list;

	public MyFriendsAdapter(Context context, List<User> users) {
		super(context, 0, users);
		this.context 	= context;
		this.list 		= users;
	}
	
	private static class ViewHolder {
		ImageView iv1;
		TextView t1;
		TextView t2;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so the fragment can pass an unparsed result directly.
		return list == null ? 0 : list.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if(convertView == null)
		{
		    convertView = inflater.inflate(R.layout.row_my_friends, parent, false);
		    holder = new ViewHolder();
			holder.t1 = (TextView) convertView.findViewById(R.id.tvRowMyFriendsName);
			holder.t1.setTypeface(TypeFace.get(getContext(), "Roboto-Light"));

			holder.t2 = (TextView) convertView.findViewById(R.id.tvRowMyFriendsStatus);
			holder.t2.setTypeface(TypeFace.get(getContext(), "RobotoCondensed-Regular"));
			holder.iv1 = (ImageView) convertView.findViewById(R.id.tvRowMyFriendsPic);
		    convertView.setTag(holder);
		}
		else
		    holder = (ViewHolder)convertView.getTag();
		
		User u 			= getItem(position);
		String user 	= u.u_s_username;
		// ur_i_is_approved of 0 means pending; any other value clears the status text, which also
		// wipes a note left on a recycled row.
		long approved	= u.ur_i_is_approved;
		
		holder.t1.setText(user);
		
		//User has not yet approved the relationship
		if(approved == 0)
			holder.t2.setText("Pending\nApproval");
		else
			holder.t2.setText("");

		// The picture is named by the user number; the stub shows until it loads, and an exception
		// thrown while starting the load is ignored.
		try {
			Picasso.with(context).load("http://www.app-server.example/includes_myndquest/user_profile_pics/" + u.u_i_num + ".jpg").placeholder(R.drawable.stub).transform(new CircularTransform()).into(holder.iv1);
		} catch(Exception x) {}	
	
		return convertView;
	}
	
}
