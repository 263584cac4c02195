/*
 * Lists the achievement places of a user. onActivityCreated picks whose list to show, styles the
 * header and empty text, hides the empty view and starts MyAchievementsTask. That task shows the
 * pb progress layout, fetches my_achievements.php in the background, parses the reply with Gson
 * into Place objects and, back on the main thread, hands them to a MyAchievementsAdapter and hides
 * the progress layout.
 */
package com.miderio.myndquest;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAchievementsFragment extends ListFragment {

    private ListView lv;
    private List<Place> list;
    private LinearLayout pDialog;
    private long user_num;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_acheivements, container, false);
        return v;
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {

        super.onSaveInstanceState(outState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Uses the launching intent's "user_num" extra whenever the intent has any extras,
        // defaulting to 0 if that key is absent; with no extras it uses the logged-in user.
        Bundle bundle = getActivity().getIntent().getExtras();

        if (bundle != null) {

            user_num = bundle.getLong("user_num", 0);

        } else {

            user_num = PrefActivity.getLoggedInUserId(getActivity());

        }

        pDialog = (LinearLayout) getActivity().findViewById(R.id.pb);

        TextView tv = (TextView) getActivity().findViewById(R.id.tvAchieveHeader);

        tv.setTypeface(TypeFace.get(getActivity(), "league_gothic-webfont"));

        TextView tv1 = (TextView) getActivity().findViewById(R.id.tvEmpty);

        tv1.setTypeface(TypeFace.get(getActivity(), "league_gothic-webfont"));

        lv = getListView();
        lv.setDivider(null);

        // Hidden so the empty message does not show while loading; once an adapter is set the list
        // view controls its visibility.
        lv.setEmptyView(getActivity().findViewById(android.R.id.empty));
        lv.getEmptyView().setVisibility(View.GONE);

        lv.setOnItemClickListener(null);

        new MyAchievementsTask().execute();

    }

    public class MyAchievementsTask extends AsyncTask<String, String, Void> {

        protected String place;
        protected InputStream is=null;
        protected String result="";

        @Override
        protected void onPreExecute() {

            if (getActivity() != null) {
                pDialog.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected Void doInBackground(String... params) {

            Map<String, String> m = new HashMap<>();

            m.put("user_num", String.valueOf(user_num));

            // Posts user_num to my_achievements.php through the shared helper and gets the reply
            // as a string.
            String result = MyndQuest.getData("my_achievements.php", m, getActivity());

            Gson gson = new Gson();
            Type collectionType = new TypeToken<List<Place>>() {}.getType();

            try {
                // list is assigned on the worker thread and read in onPostExecute, which AsyncTask
                // runs after this method returns.
                list = gson.fromJson(result, collectionType);
            } catch (JsonSyntaxException e) {
                // A reply that is not a list shows as no geoquests.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {

            if (getActivity() != null) {

                // list may be null here; the adapter's getCount treats that as empty.
                MyAchievementsAdapter adapter = new MyAchievementsAdapter(getActivity(), list);

                lv.setAdapter(adapter);

                // The progress layout is hidden only if the activity is still present.
                pDialog.setVisibility(View.GONE);
            }

        }

    }

}
