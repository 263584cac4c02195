package com.miderio.myndquest;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the users matching the query passed in the launching intent. Tapping one opens that user's
 * profile.
 */
public class SearchUserFragment extends ListFragment {

    private List<User> list;
    private String query;
    private ArrayAdapter<User> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.search, container, false);
    }

    //The onActivityCreated() method ensures
    // that the Activity's view and component fragment view hierarchy are instantiated.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Now the fragment and the activity hierarchy is set up, now we can access components.
//here is how we get access to our intent of the parent activity, which is the search activity intent:
//from this intent we can grab the search query.
        query = getActivity().getIntent().getExtras().getString("query");
        Log.d("Query..", query);

        // Removing the divider leaves the rows with no separator lines.
        ListView listView = getListView();
        listView.setDivider(null);
        listView.setTextFilterEnabled(true);

        //A search query is supplied via the Intent that starts the activity that holds the search results fragment:
        Intent intent = getActivity().getIntent();
        //get the search query from the intent, and put it into the instance variable called query
        query = intent.getStringExtra("query");

        //---------SAVES THIS UNDER RECENT QUERY-------------//
        // ----- TO SAVE A SEARCH QUERY PROVIDED THROUGH THE SEARCH DIALOG ON APPBAR: ---- :
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getActivity(),
                MyCustomSuggestionProvider.AUTHORITY, MyCustomSuggestionProvider.MODE);
        // The authority and mode must match the suggestions provider declared for the
        // app, or saving fails.
        suggestions.saveRecentQuery(query, null);
        //-----------------------------------------------//

        //Next, this activity/fragment has to perform the actual search.
        //we'll do this in the SearchTask subclassed from the AsyncTask..
        performSearch();


        //If the search UI was invoked from an activity other then the searchable activity,
        // we need to retrieve information from the intent object to determine the exact search action.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent.getData();
            //now we can close this activity/fragment and return to the main activity that opened this
            Intent i = new Intent();
            // The caller has to check for result code 49. The intent carries no data.
            getActivity().setResult(49, i);
            getActivity().finish();
        }


        // pic_url uses the same "<user number>.jpg" name the adapter loads, e.g. 42 gives
        // "42.jpg".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                User u = adapter.getItem(pos);
                String username = u.u_s_username;
                long user_num = u.u_i_num;
                String pic_url = u.u_i_num + ".jpg";

                Intent intent = new Intent(getActivity(), ProfileMainActivity.class);
                intent.putExtra("username", username);
                intent.putExtra("user_num", user_num);
                intent.putExtra("pic_url", pic_url);
                startActivity(intent);
            }
        });
    }


    /**
     * Every call starts a new, independent search task.
     */
    public void performSearch() {
        new SearchTask().execute();
    }


    //Performs the actual search and displays the results.
    // The search runs on a background thread, so we use an AsyncTask to do it:
    private class SearchTask extends AsyncTask<String, String, Void> {

        private String result;
        /**
         * The dialog is bound to the activity present when the task is constructed.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());

        protected void onPreExecute() {
            progressDialog.setMessage("Searching...");
            progressDialog.show();
            // The dialog can be dismissed with Back, but the search keeps running and still fills
            // the list.
            progressDialog.setCancelable(true);
        }

        @Override
        protected Void doInBackground(String... params) {

            Map<String, String> map = new HashMap<>();
            map.put("query", query);
            // This is a blocking network call on the worker thread.
            result = MyndQuest.getData("search-users.php", map, getActivity());
            Gson gson = new Gson();
            Type collectionType = new TypeToken<List<User>>() {
            }.getType();
            // Expects a JSON array of users. A null or empty result gives a null list, which the
            // adapter shows as empty.
            list = gson.fromJson(result, collectionType);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // If the fragment is no longer attached when the search ends, nothing here runs.
            if (getActivity() != null) {
                adapter = new SearchAdapter(getActivity(), list);
                setListAdapter(adapter);
                progressDialog.dismiss();
            }
        }

    }
}
