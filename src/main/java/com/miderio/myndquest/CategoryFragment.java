/*
 * Shows a list of categories fetched from the server and hands the chosen one back to the calling
 * activity. onActivityCreated finds the list and a progress view, then starts GetCategoriesTask.
 * The task shows the progress view, downloads the data and parses the JSON array into the shared
 * list field off the main thread, then builds the adapter and hides the progress view when it
 * completes. A tap reads its category from that adapter, so rows exist to tap only after the task
 * has finished.
 */
package com.miderio.myndquest;

import android.app.ListFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryFragment extends ListFragment {
	
	protected ListView lv;
	protected ArrayList<Category> list;
	protected CategoryAdapter adapter;
	protected LinearLayout pDialog;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
    	return inflater.inflate(R.layout.select_category, container, false);
        
    }
    
    @Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		lv = getListView();
		lv.setDivider(null);
		// The progress view is looked up in the host activity's layout, not in this fragment's
		// inflated view.
		pDialog = (LinearLayout) getActivity().findViewById(R.id.pb);
		
		new GetCategoriesTask().execute();	
	}
    
    
	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {
		super.onListItemClick(l, v, pos, id);
		Category c = adapter.getItem(pos);
		
		Intent returnIntent = new Intent();
		// The name goes under "category" and the number under "cat_id"; the caller must read the
		// choice with these keys.
		returnIntent.putExtra("category", c.c_s_category);
		returnIntent.putExtra("cat_id", c.c_i_num);
		
		getActivity().setResult(MainActivity.RESULT_OK,returnIntent);
		getActivity().finish();
		
	}
	
    public class GetCategoriesTask extends AsyncTask<String, String, Void>{
    	
    	protected String result = "";
    	protected String cat_desc = "";
    	protected String category;
    	protected long cat_id;
    	
		protected void onPreExecute(){
			// The fragment may already be detached when the task starts; in that case the progress
			// view is left alone.
			if(getActivity()!=null){
				pDialog.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected Void doInBackground(String... params) {
			
    		Map<String, String> map = new HashMap<String, String>();
    		result = MyndQuest.getData("get_categories.php", map, getActivity());
    		
	    	Gson gson = new Gson();
	    	Type collectionType = new TypeToken<List<Category>>(){}.getType();
	    	// The TypeToken keeps the generic element type, so Gson builds Category objects and
	    	// not plain maps.
	    	list = gson.fromJson(result, collectionType);
	    	
			return null;
		}
		
		protected void onPostExecute(Void v){
			
			// A result that arrives after the fragment has been detached is dropped without
			// touching any views.
			if(getActivity()!=null){
				
			adapter = new CategoryAdapter(getActivity(), list);
			
			lv.setAdapter(adapter);
			
			pDialog.setVisibility(View.GONE);
			}
		}
    }
	
}
