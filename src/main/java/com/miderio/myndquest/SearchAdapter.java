/*
 * Binds a list of User records to rows of user_search_layout. Each row shows the username and a
 * circular profile picture that Picasso loads from a URL built from the user's number. Rows are
 * recycled through a ViewHolder kept in the view's tag, and a null list counts as empty.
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

public class SearchAdapter extends ArrayAdapter<User> {

    private final Context context;
    private List<User> list;

    public SearchAdapter(Context context, List<User> list) {
        super(context, R.layout.user_search_layout, list);
        this.context = context;
        this.list = list;
    }

    /**
     * The row id is the user's u_i_num rather than the position, so item-click listeners receive
     * that number as their id argument.
     */
    public long getItemId(int position) {
        User u = getItem(position);
        return u.u_i_num;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;

        // Only newly inflated rows look up their children and set the typeface; recycled rows take
        // the stored holder from the tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.user_search_layout, parent, false);
            holder.t1 = (TextView) convertView.findViewById(R.id.SearchItem);
            holder.t1.setTypeface(TypeFace.get(getContext(), "Roboto-Light"));
            holder.iv1 = (ImageView)convertView.findViewById(R.id.ivProfilePic);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

            User u = getItem(position);
            String user_name = u.u_s_username;
            holder.t1.setText(user_name);
        try {
            // The file name is the user's number plus ".jpg" (number 42 loads 42.jpg); the stub
            // shows until the image arrives, and any exception here is ignored.
            Picasso.with(context).load("http://www.media-host.example/includes_app/user_profile_pics/" + u.u_i_num + ".jpg").placeholder(R.drawable.stub).transform(new CircularTransform()).into(holder.iv1);
        } catch (Exception e) {

        }

        return convertView;
    }
    private static class ViewHolder
    {
        TextView t1;
        ImageView iv1;
    }

}
