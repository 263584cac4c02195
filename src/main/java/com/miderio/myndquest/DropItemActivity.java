/*
 * Hosts DropItemFragment in a layout without a drawer, under an action bar titled for choosing the
 * item to drop, with an Up button that closes the screen.
 */
package com.miderio.myndquest;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class DropItemActivity extends AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.fragment_layout_no_drawer);
		
		setupActionBar();
		
		FragmentTransaction t = getFragmentManager().beginTransaction();
		Fragment dropItemFrag = new DropItemFragment();
		// This runs on every creation, so a recreated activity gets a fresh fragment that loads
		// the list again.
		t.replace(R.id.main_frag_no_drawer, dropItemFrag, "dia_frag");
		t.commit();
	}
	
	private void setupActionBar(){
 		
 		ActionBar ab = getSupportActionBar();
 		ab.setDisplayHomeAsUpEnabled(true);
 		ab.setHomeButtonEnabled(true);
 		ab.setTitle("Select Item to Drop");
 	}
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	
	     switch (item.getItemId()) {
	         // Up only finishes the activity; no result is set here.
	         case android.R.id.home:
	        	 finish();
	        	 return true;
	
	         default:
	             return super.onOptionsItemSelected(item);
	     }
	 }
}
