/*
 * Shows a map centred on the device position and fills it with markers for nearby places fetched
 * from a server as the camera moves. initilizeMap sets the map up once, adds a blue "YOU" marker
 * and registers a camera listener that starts a NearLocationsTask whenever none is running. Each
 * task posts the camera centre to get_locations.php, parses the JSON array into Place objects
 * while skipping ids already in idCompareList, and renders an icon bitmap for each from the
 * map_marker layout. onPostExecute adds those markers on the main thread and records each in
 * markerIdMap. Tapping a place marker's info window opens CheckInActivity with that place's
 * fields.
 */
package com.miderio.myndquest;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapLocationsFragment extends Fragment {
    private GoogleMap googleMap;
    private View view;
    /**
     * Maps each place marker added in onPostExecute to its Place, so the info-window listener can
     * recover the data; the "YOU" marker is never put here.
     */
    private HashMap<Marker,Place> markerIdMap;
    /**
     * True until the first task finishes; it decides whether the progress dialog is shown and
     * whether the per-run cap on new places applies.
     */
    private boolean firstRun = true;
    /**
     * Reset to the static device coordinates in initilizeMap and then overwritten with each camera
     * target.
     */
    private LatLng LOC = new LatLng(MainActivity.mLatitude, MainActivity.mLongitude);
    /**
     * Set in onPreExecute and cleared in onPostExecute, so camera moves while a fetch is in flight
     * start no second task.
     */
    private boolean running = false;
    private ProgressDialog pDialog;
    /**
     * Ids of places already turned into markers; it lives across task runs, so a place from an
     * earlier run is not added again however often the camera moves.
     */
    private ArrayList<Long> idCompareList;
    /**
     * Places accepted by the current task run; replaced with a new list in onPreExecute.
     */
    private ArrayList<Place> newPlaceList;
    /**
     * Camera centre copied in onCameraChange and read by doInBackground as the query position.
     */
    private double myLat, myLong;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment keeps its view between calls; detaching it from its old parent first lets
        // the same view be attached to a new container.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflating again throws InflateException, the catch leaves view as the earlier
        // instance, which is returned instead.
        try {
            view = inflater.inflate(R.layout.map_locations, container, false);
        } catch (InflateException e) {
            /* inflation failed, return the previously inflated view */
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts with no known place ids, so every place the first task returns counts as new.
        idCompareList = new ArrayList<>();

        // Created here but shown only by the first task run and dismissed when that run finishes.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle("Finding Locations...");
        pDialog.setMessage("Other location markers will auto-populate as you scroll around.");

        // Any exception during map setup is printed and the fragment carries on.
        try {
            // Loading map
            initilizeMap();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function to load map. If map is not created it will create it for you
     * */
    private void initilizeMap() {
        // Setup runs only while googleMap is unset; later calls do nothing.
        if (googleMap == null) {

            markerIdMap = new HashMap<>();

            // Looks for the map fragment declared in the map_locations layout by its id.
            SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.spotsMap);

            // no map fragment in the layout, create a new one
            if (fragment == null) {
                fragment = SupportMapFragment.newInstance();
            }

            // A null map goes to the toast branch below, and no marker or listener is set.
            googleMap = fragment.getExtendedMap();

            // check if map is created successfully or not
            if (googleMap != null) {

                // Re-reads the static device position so the marker uses the latest fix rather
                // than the one captured when the field was initialised.
                LOC = new LatLng(MainActivity.mLatitude, MainActivity.mLongitude);

                // The title "YOU" is what the info-window listener checks to ignore this marker.
                googleMap.addMarker(new MarkerOptions().position(LOC).title("YOU").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));

                CameraUpdate center =
                        CameraUpdateFactory.newLatLng(LOC);
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(12);

                // Centre first, then zoom, so the animated zoom to level 12 happens around the
                // user's position.
                googleMap.moveCamera(center);
                googleMap.animateCamera(zoom);

                googleMap.setMyLocationEnabled(true);

                // Clustering is off, and markers are added to the map dynamically as the library
                // decides rather than all at once.
                googleMap.setClustering(new ClusteringSettings().enabled(false).addMarkersDynamically(true));

                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cp) {

                        // Each camera move updates the query centre even while a task runs, so the
                        // next task started uses the latest position.
                        LOC = cp.target;

                        myLat = LOC.latitude;
                        myLong = LOC.longitude;

                        // Only one task at a time, and none once the fragment has no activity.
                        if (!running && getActivity() != null) {
                            new NearLocationsTask().execute();
                        }
                    }
                });

                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        // The user's own marker has no Place entry, so it is recognised by its
                        // title and skipped.
                        if (!marker.getTitle().equals("YOU")) {

                            Place result = markerIdMap.get(marker);

                            Intent i = new Intent(getActivity(), CheckInActivity.class);

                            i.putExtra("latitude", result.p_i_latitude);
                            i.putExtra("distance", result.distance);
                            i.putExtra("longitude", result.p_i_longitude);
                            i.putExtra("location_name", result.p_s_name);
                            i.putExtra("location_id", result.p_i_num);
                            // The picture name is the user number plus ".jpg", e.g. user 42 gives
                            // "42.jpg".
                            i.putExtra("pic_url", result.u_i_num + ".jpg");
                            i.putExtra("founding_user_num", result.p_i_creator_user);
                            i.putExtra("current_user", result.u_s_username);
                            i.putExtra("current_user_num", Long.valueOf(result.u_i_num));
                            i.putExtra("founding_date", result.p_unix_timestamp);
                            i.putExtra("hit_points", result.p_i_hit_points);
                            i.putExtra("cat_id", result.p_i_c_num);
                            // Sends the subcategory unless it is empty or the literal text "null";
                            // otherwise the category is sent under the same key.
                            if (result.sc_s_subcategory.length()>0 && !result.sc_s_subcategory.equals("null")) {
                                i.putExtra("category", result.sc_s_subcategory);
                            } else {
                                i.putExtra("category", result.c_s_category);
                            }

                            // Request code 98 identifies this launch when CheckInActivity returns
                            // a result.
                            startActivityForResult(i, 98);

                        }
                    }
                });

            } else {
                Toast.makeText(getActivity(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }

    /**
     * Renders an inflated marker layout into a bitmap for use as a map icon. It acts only on a
     * view not yet measured: it measures with UNSPECIFIED specs so the view takes its natural
     * size, lays it out at that size, draws it onto an ARGB_8888 canvas and scales the result to
     * 120 by 120 pixels. A view that already has a positive measured height gets null back, as
     * does any exception while drawing.
     */
    public Bitmap loadBitmapFromView(View v) {
        Bitmap bmp = null;
        try {

            if ( v.getMeasuredHeight() <= 0) {
                v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                v.draw(c);
                bmp = Bitmap.createScaledBitmap( b, 120, 120, true );
            }

        } catch (Exception e) {
            e.printStackTrace();
            bmp = null;
        }
        return bmp;
    }

    /**
     * Background fetch of nearby places, one instance per qualifying camera move. The scalar
     * fields hold the JSON record being read, and the parallel lists collect accepted records by
     * index until doInBackground turns them into Place objects.
     */
    private class NearLocationsTask extends AsyncTask<String, String, List<NearLocationsTask.MyMarker>> {

        private long location_id;
        private long currentUserNum;
        private long foundingUserNum, foundingDate;
        private String distance;
        private String latitude, longitude;
        private String place;
        private String url;
        private String currentUserName;
        private int hit_points;
        private long cat_id;
        private String category;
        private String subcategory;
        private String city;
        private String admin_area;
        private StringBuilder result;
        private ArrayList<Double> distanceList;
        private ArrayList<String> latList;
        private ArrayList<String> longList;
        private ArrayList<Long> currentUserNumList;
        private ArrayList<Long> foundingUserNumList;
        private ArrayList<String> nameList;
        private ArrayList<Long> idList;
        private ArrayList<Integer> hitPointsList;
        private ArrayList<Long> catList;
        private ArrayList<String> cityList;
        private ArrayList<String> adminAreaList;
        private ArrayList<String> categoryList;
        private ArrayList<String> subcategoryList;
        private ArrayList<String> currentUserList;
        private ArrayList<Long> foundingDateList;
        private ArrayList<String> urlList;

        @Override
        protected void onPreExecute() {

            // Set before the background work starts, so a camera change during the fetch already
            // sees it.
            running = true;

            // Fresh parallel lists per run; index i in every list belongs to the same record.
            foundingDateList = new ArrayList<>();
            currentUserList = new ArrayList<>();
            urlList = new ArrayList<>();
            idList = new ArrayList<>();
            hitPointsList = new ArrayList<>();
            catList = new ArrayList<>();
            currentUserNumList = new ArrayList<>();
            foundingUserNumList = new ArrayList<>();
            categoryList = new ArrayList<>();
            subcategoryList = new ArrayList<>();
            nameList = new ArrayList<>();
            cityList = new ArrayList<>();
            longList = new ArrayList<>();
            latList = new ArrayList<>();
            distanceList = new ArrayList<>();
            adminAreaList = new ArrayList<>();

            // Replaces the shared list, so marker building in doInBackground covers only this
            // run's places.
            newPlaceList = new ArrayList<>();

            // The dialog appears only on the first run; later runs load silently as the camera
            // moves.
            if (getActivity() != null && firstRun) {
                pDialog.show();
            }
        }

        @Override
        protected List<MyMarker> doInBackground(String... params) {

            HttpURLConnection conn = null;
            try {
                URL url = new URL("http://www.quest-server.example/includes_myndquest/app_scripts/get_locations.php");
                conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setAllowUserInteraction(false);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-length", "0");

                String charset = "UTF-8";

                // Sends distance units, camera longitude and latitude and the logged-in user id,
                // each URL-encoded as UTF-8.
                String query = "unit_type=" + URLEncoder.encode(MainActivity.distance_units, charset);
                query += "&long=" + URLEncoder.encode(String.valueOf(myLong), charset);
                query += "&lat=" + URLEncoder.encode(String.valueOf(myLat), charset);
                query += "&user_id=" + URLEncoder.encode(String.valueOf(PrefActivity.getLoggedInUserId(getActivity())), charset);

                // The encoded query is plain ASCII, so its byte length matches what PrintWriter
                // writes; a fixed-length body must match this count exactly.
                conn.setFixedLengthStreamingMode(query.getBytes().length);
                PrintWriter out = new PrintWriter(conn.getOutputStream());

                out.print(query);
                out.close();

                // Reply lines are concatenated without newlines into result.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                result = new StringBuilder();
                while ((inputLine = in.readLine()) != null)
                    result.append(inputLine);
                in.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not the read succeeded; if the request failed, result stays null
                // and the parse below throws into its own catch, giving a run with no new places.
                if (conn != null) conn.disconnect();
            }

            try {

                JSONArray jArray = new JSONArray(result.toString());

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject json_data = jArray.getJSONObject(i);

                    // The id is read first so records already shown are skipped before the rest is
                    // read.
                    location_id = json_data.getLong("p_i_num");

                    // Checks only ids accepted by earlier runs; ids from this same reply are not
                    // yet in idCompareList, so an id repeated within one reply passes both times.
                    if (!idCompareList.contains(location_id)) {

                        // Every getter runs before any list is touched; a missing or mistyped key
                        // throws into the catch, which ends the whole loop but keeps the records
                        // already appended.
                        place = json_data.getString("p_s_name");
                        currentUserNum = json_data.getLong("u_i_num");
                        foundingUserNum = json_data.getLong("p_i_creator_user");
                        distance = json_data.getString("distance");
                        longitude = json_data.getString("p_i_longitude");
                        latitude = json_data.getString("p_i_latitude");
                        currentUserName = json_data.getString("u_s_username");
                        foundingDate = json_data.getLong("p_unix_timestamp");
                        hit_points = json_data.getInt("p_i_hit_points");
                        cat_id = json_data.getLong("p_i_c_num");
                        category = json_data.getString("c_s_category");
                        subcategory = json_data.getString("sc_s_subcategory");
                        city = json_data.getString("p_s_city");
                        admin_area = json_data.getString("p_s_admin_area");
                        url = json_data.getString("pp_s_filename");

                        // Parsing distance happens before the first add, so a bad number also
                        // leaves every list unchanged for this record.
                        distanceList.add(Double.valueOf(distance));
                        latList.add(latitude);
                        longList.add(longitude);
                        currentUserNumList.add(currentUserNum);
                        foundingUserNumList.add(foundingUserNum);
                        nameList.add(place);
                        idList.add(location_id);
                        hitPointsList.add(hit_points);
                        catList.add(cat_id);
                        cityList.add(city);
                        adminAreaList.add(admin_area);
                        categoryList.add(category);
                        subcategoryList.add(subcategory);
                        currentUserList.add(currentUserName);
                        foundingDateList.add(foundingDate);
                        urlList.add(url);

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Builds a Place from each accepted record and only now marks its id as seen, so
            // records dropped by the cap below are not marked and can arrive again on a later run.
            for (int i = 0; i < nameList.size(); i++) {

                Place c = new Place();

                c.p_i_num = idList.get(i);
                c.p_i_creator_user = foundingUserNumList.get(i);
                c.p_s_city = cityList.get(i);
                c.p_unix_timestamp = foundingDateList.get(i);
                c.p_i_hit_points = hitPointsList.get(i);
                c.p_i_longitude = longList.get(i);
                c.p_i_latitude = latList.get(i);
                c.distance = distanceList.get(i);
                c.p_s_admin_area = adminAreaList.get(i);
                c.p_s_name = nameList.get(i);
                c.u_s_username = currentUserList.get(i);
                c.u_i_num = currentUserNumList.get(i);
                c.c_s_category = categoryList.get(i);
                c.p_i_c_num = catList.get(i);
                c.sc_s_subcategory = subcategoryList.get(i);

                newPlaceList.add(c);
                idCompareList.add(idList.get(i));

                // After the first run at most 51 new places are kept per run: the check follows
                // the add, so index 50 is the last accepted. E.g. a reply with 80 new ids keeps
                // indexes 0 to 50 and leaves the other 29 for later.
                if (!firstRun) {
                    if (i == 50) {
                        break;
                    }
                }
            }

            List<MyMarker> markers = new ArrayList<>();

            // One MyMarker is shared: each place appends to its two lists and the same object is
            // appended to markers again, so markers holds n references to one object whose lists
            // have n entries.
            MyMarker mm = new MyMarker();

            for (Place result : newPlaceList)
            {

                String lat = result.p_i_latitude;
                String lon = result.p_i_longitude;
                String name = result.p_s_name;
                String user = result.u_s_username;

                LatLng LOC = new LatLng(Double.valueOf(lat),Double.valueOf(lon));

                if (getActivity() != null) {

                    // Each place gets its own freshly inflated map_marker view, which is
                    // unmeasured as loadBitmapFromView requires.
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.map_marker, null);

                    ImageView ivMarker = (ImageView) v.findViewById(R.id.ivMarker);
                    ivMarker.setImageResource(CategoryIcon.GetImage(result.p_i_c_num));
                    LinearLayout llMarker = (LinearLayout) v.findViewById(R.id.llMarker);

                    // Background colour shows ownership: green for places of the logged-in user,
                    // red for the user named "Barbarians", black for anyone else.
                    if (user.equals(PrefActivity.getLoggedInUserName(getActivity()))) {

                        llMarker.setBackgroundColor(Color.parseColor("#007733"));

                    } else if (user.equals("Barbarians")) {

                        llMarker.setBackgroundColor(Color.RED);

                    } else {

                        llMarker.setBackgroundColor(Color.BLACK);
                    }

                    // Name and user become the info-window title and snippet; the icon is the
                    // rendered layout.
                    MarkerOptions marker = new MarkerOptions().position(LOC).snippet(user)
                            .title(name).icon(BitmapDescriptorFactory.fromBitmap(loadBitmapFromView(v)));

                    mm.placeList.add(result);
                    mm.markerOptionsList.add(marker);
                    markers.add(mm);

                } else {

                    // Stops building markers once the fragment has lost its activity; these
                    // places' ids are already in idCompareList, so later runs skip them.
                    break;

                }
            }

            return markers;
        }

        /**
         * Runs on the main thread and adds the markers built in the background.
         */
        @Override
        protected void onPostExecute(List<MyMarker> markers) {

            // If the fragment is detached, nothing is added and running and firstRun are left as
            // they were.
            if (getActivity() != null) {

                try {
                    if (markers.size() > 0) {

                        for (int i = 0; i < markers.size(); i++) {

                            // Since every entry of markers is the same MyMarker, get(i) on markers
                            // and then on its lists picks the i-th place's options.
                            Marker m = googleMap.addMarker(markers.get(i).markerOptionsList.get(i));

                            // Stores the Place under the returned Marker so the info-window click
                            // can find it.
                            markerIdMap.put(m, markers.get(i).placeList.get(i));

                        }
                    }
                } catch (Exception e) {}

                // Clearing the flag lets the next camera move start a new task.
                running = false;

                // The first completed run closes the dialog and switches on the per-run cap.
                if (firstRun) {
                    pDialog.dismiss();
                    firstRun = false;
                }

            }

        }

        /**
         * Pairs each Place with its MarkerOptions by index in two parallel lists.
         */
        public class MyMarker {
            public ArrayList<Place> placeList = new ArrayList<>();
            public ArrayList<MarkerOptions> markerOptionsList = new ArrayList<>();

            MyMarker() {}
        }
    }
}
