/*
 * Shows the About screen. onCreate inflates the drawer-less frame layout, sets up the action bar
 * with Up and the white launcher icon, and places an AboutFragment in the frame under the tag
 * "about_frag". The action bar's home item closes the activity, and other items go to the
 * superclass.
 */
package com.miderio.myndquest;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class AboutActivity extends AppCompatActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_layout_no_drawer);
		setupActionBar();
		
		FragmentTransaction t = getFragmentManager().beginTransaction();
		Fragment f = new AboutFragment();
		// replace clears whatever the frame already holds, so it ends up with one About fragment.
		t.replace(R.id.main_frag_no_drawer, f, "about_frag");
		t.commit();
	}

	private void setupActionBar() {
		 ActionBar ab = getSupportActionBar();
		 ab.setDisplayHomeAsUpEnabled(true);
		 ab.setHomeButtonEnabled(true);
		 ab.setTitle("About");
		 ab.setIcon(R.drawable.ic_launcher_white);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
}
