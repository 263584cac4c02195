/*
 * Turns a list of Place records into profile rows. Each row shows the place name, a picture loaded
 * by Picasso from a URL built from the place number, and a second line with the city, the
 * administrative area and the check-in time. While the picture loads, the category icon fills the
 * image view. Recycled rows keep their looked-up views in a ViewHolder stored as the view's tag.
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

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProfileAdapter extends ArrayAdapter<Place> {

    private Context context;
    private List<Place> list;
    public ProfileAdapter(Context context,
                                      List<Place> list) {
        super(context, 0, list);
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        // ArrayAdapter's own count would fail on a null list, and here a null list gives zero rows
        // instead.
        return list == null ? 0 : list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // Lookups and typefaces are set only when a row is inflated, because a recycled view keeps
        // both.
        if(convertView == null)
        {
            convertView = inflator.inflate(R.layout.row_profile_activity, parent, false);

            holder = new ViewHolder();
            holder.t1 = (TextView) convertView.findViewById(R.id.tvProfileActivityPlace);
            holder.t1.setTypeface(TypeFace.get(getContext(), "Roboto-Regular"));
            holder.t2 = (TextView) convertView.findViewById(R.id.tvProfileActivityWhenAndWhere);
            holder.t2.setTypeface(TypeFace.get(getContext(), "RobotoCondensed-Regular"));
            holder.iv1 = (ImageView) convertView.findViewById(R.id.ivCatIcon);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        Place place = getItem(position);

        String placeName = place.p_s_name;
        long date = place.ci_unix_timestamp;
        String city = place.p_s_city;
        String admin_area = place.p_s_admin_area;
        long cat_id = place.p_i_c_num;
        long place_id = place.p_i_num;

            // Any exception thrown while the load starts is caught and ignored, so one bad request
            // does not stop the row from binding.
            try {
                Picasso.with(context)
                        .load("http://www.placepics.example/includes_myndquest/place_pics/" + place_id + ".png")
                        .placeholder(CategoryIcon.GetImage(cat_id))
                        .into(holder.iv1);
            } catch (Exception e) {
            }

        holder.t1.setText(placeName);

        // ci_unix_timestamp is in seconds and Date expects milliseconds, so 1000 seconds becomes
        // 1,000,000 ms.
        Date times = new Date(1000L * date);

        //this is used to get hour and pm/am
        Calendar mydate=Calendar.getInstance();
        mydate.setTime(times);
        // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12 for both midnight and noon. For
        // example, HOUR 2 with PM reads "about 2PM".
        int hour = mydate.get(Calendar.HOUR);

        if (hour == 0){
            hour = 12;
        }
        // MONTH is zero-based, so it is raised by one here because getMonth lowers it again before
        // indexing.
        String dateString =  getMonth( (mydate.get(Calendar.MONTH) + 1)) + " " + mydate.get( (Calendar.DAY_OF_MONTH) ) + ", "   +   mydate.get(Calendar.YEAR) + " about " + hour + getAMPM(mydate.get(Calendar.AM_PM));
        String whenAndWhere = city + ", " + admin_area + "\nOn " + dateString;
        holder.t2.setText(whenAndWhere);
        return convertView;
    }

    public String getMonth(int month) {
        // Expects a 1-based month: 1 gives the locale's first full month name, and values outside
        // the array's range throw.
        return new DateFormatSymbols().getMonths()[month-1];
    }

    public String getAMPM(int ampm)
    {
        String ap = "";

        // Any other value yields "".
        switch (ampm)
        {
            case Calendar.AM:
                ap = "AM";
                break;
            case Calendar.PM:
                ap = "PM";
                break;
        }

        return ap;
    }
    /**
     * Stored as each row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder
    {
        TextView t1;
        TextView t2;
        ImageView iv1;
    }
}
