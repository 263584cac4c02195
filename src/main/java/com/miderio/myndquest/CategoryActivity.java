/*
 * Hosts CategoryFragment in the drawer-less frame and adds a help item to the action bar.
 * AddLocationActivity starts this screen for a result and reads "category" and "cat_id" from the
 * returned data. The help item opens a custom dialog of category examples that closes with its own
 * button. The home item finishes the activity without setting a result.
 */
package com.miderio.myndquest;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CategoryActivity extends AppCompatActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_layout_no_drawer);
		
		setUpActionBar();
	
		// Create a new Fragment to be placed in the activity layout
		Fragment categoryFrag = new CategoryFragment();

		FragmentTransaction t = getFragmentManager().beginTransaction();
		t.replace(R.id.main_frag_no_drawer, categoryFrag, "cat_frag");
		t.commit();

	}
	
	////action bar
		private void setUpActionBar() {
			 ActionBar ab = getSupportActionBar();
			 ab.setDisplayHomeAsUpEnabled(true);
			 ab.setHomeButtonEnabled(true);
			 ab.setTitle("Choose Category");
		}
		 
		 @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			 // cat_menu supplies the help item whose id onOptionsItemSelected matches.
			 getMenuInflater().inflate(R.menu.cat_menu, menu);
			 return true;
		 }
		 
		 @Override
		 public boolean onOptionsItemSelected(MenuItem item) {
			 // Starts true so the help and home cases both report the click as consumed; only the
			 // default branch asks the superclass.
			 boolean handled = true;
			 switch(item.getItemId()){
			 case R.id.action_map_cat:
				 String help = "- Does something cost money?  It's probably shopping or services.\n"
				 		+ "- Is it the headquarters of a shopping company?  Probably an Office.\n"
				 		+ "- Are you watching sports? It's Entertainment.\n"
				 		+ "- Are you playing sports? It's Athletics.\n"
				 		+ "- Is it an independant coffee shop in an Aiport? It's Dining.\n"
				 		+ "- Is it something famous TO SEE? A Landmark.\n"
				 		+ "- Is it something fun TO DO that draws crowds? A Tourist Area.\n"
				 		+ "- Is it a local Bed & Breakfast? Lodging.\n"
				 		+ "- Is it a notable Bed & Breakfast that draws people from far places?  "
				 		+ "It might be a Tourist Area.\n"
				 		+ "- Is it educational but not formal schooling? Learning Center.\n"
				 		+ "- Is it part of an already created larger location and not an independant "
				 		+ "brand renting space?  Don't create it.  The larger location will do.  "
				 		+ "(e.g. Airport).\n"
				 		+ "- Still unsure?  It might be a new category.  "
				 		+ "Contact the devs!\n";
				 	
				 // A plain Dialog using the shared custom_dialog layout; its text view and close
				 // button are looked up through the dialog once setContentView has run.
				 final Dialog dialog = new Dialog(this);
				 dialog.setContentView(R.layout.custom_dialog);
				 dialog.setTitle("Additional Examples");
			 
				// set the custom dialog components - text, image and button
				TextView dialogTV = (TextView) dialog.findViewById(R.id.tvDialog);
				dialogTV.setText(help);
				// Size 14 in the TextView default unit, scaled pixels, set in code over whatever
				// the layout gives.
				dialogTV.setTextSize(14);
				dialogTV.setTypeface(TypeFace.get(this, "Roboto-Light"));
			 
				Button dialogButton = (Button) dialog.findViewById(R.id.bCloseDialog);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			 
				dialog.show();
				 
				 break;
			 
			 case android.R.id.home:
				 // Finishing without setResult hands the caller a cancelled result, so
				 // AddLocationActivity keeps its earlier category.
				 finish();	 
				 break;
			 default:
				 handled = super.onOptionsItemSelected(item);
			 	break;
			 }
			 return handled;
		 }
}
