/*
 * List adapter for achievement rows: each row shows a place's admin-area name and an image Picasso
 * loads from a URL built from that same name. Recycled rows are reused through a ViewHolder kept
 * in the row's tag.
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

public class MyAchievementsAdapter extends ArrayAdapter<Place> {

    private Context context;
    private List<Place> list;

    public MyAchievementsAdapter(Context context, List<Place> objects) {
        super(context, 0, objects);
        this.context = context;
        this.list = objects;
    }

    @Override
    public int getCount() {
        // A null list, which the fragment can pass after an unusable reply, counts as zero rows.
        return list == null? 0: list.size();
    }

    static class ViewHolder {
        ImageView iv1;
        TextView t1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;

        // Only new rows are inflated and searched for child views; recycled rows take the holder
        // stored in their tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.row_my_achievements, parent, false);

            holder = new ViewHolder();

            holder.iv1 = (ImageView) convertView.findViewById(R.id.tvRowMyAchiementIcon);
            holder.t1 = (TextView) convertView.findViewById(R.id.tvRowMyAchiementPlace);
            holder.t1.setTypeface(TypeFace.get(getContext(), "Roboto-Light"));

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        Place p = getItem(position);

        String place = p.p_s_admin_area;

        holder.t1.setText(place);

        try {
            // The image name is the admin area text plus ".png"; the check drawable shows until it
            // loads, and any exception is discarded.
            Picasso.with(context).load("http://www.quest-server.example/includes_myndquest/geoquest_pics/" + place + ".png").placeholder(R.drawable.check).into(holder.iv1);
        } catch (Exception e) {}

        return convertView;

    }
}
