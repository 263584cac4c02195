package com.miderio.myndquest;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * The class represents a Android activity that has it's primary content to be used as a google map.
 * The map will display the user's current location and the location of the barbarian group (If near).
 */

public class MapLocationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        //Call onCreate of the super class
        super.onCreate(savedInstanceState);
        //Set the Activity's view
        setContentView(R.layout.fragment_layout_no_drawer);
        //Customize this activity's action bar
        setupActionBar();

        //If there is no saved instance
        if (savedInstanceState == null) {
            //Instantiate a fragment manager
            FragmentManager fm = getSupportFragmentManager();
            //New instance of fragment transaction
            FragmentTransaction t = fm.beginTransaction();
            //A new fragment to insert into transaction
            Fragment mapFrag = new MapLocationsFragment();
            //Add the fragment to the transaction
            t.replace(R.id.main_frag_no_drawer, mapFrag, "near_locations_map");
            //Commit the transaction
            t.commit();
        }
    }

    /**
     * Sets up the custom action bar for this activity.
     */
    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        // SHOW BACK BUTTON
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle("Map View");
    }

    /**
     * Inflates the action bar menu
     *
     * @param menu the menu (custom inflated XML layout with action icons)
     * @return true if the menu should show
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Contains a map key button in the res/menu/ma_menu.xml
        MenuInflater inflater = getMenuInflater();
        //Set the inflated menu with the UI
        inflater.inflate(R.menu.ma_menu, menu);
        return true;//Return true so the menu items showup
    }

    /**
     * Finishes the activity when it is destroyed
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        finish();
    }

    /**
     * Handles when an item on the Action bar is pressed by the user.
     *
     * @param item The action bar item that was pressed
     * @return true or false (dependent on the activity)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            //Back Arrow
            case android.R.id.home:
                finish(); //Destroy the activity
                break;
            case R.id.action_map_key:
                //Display the key for the map
                final String key = "KEY:\n\nBlue:  You Are Here\nRed: Barbarian\nGreen: Your Fortresses\nBlack: Everyone Else";
                final android.app.Dialog dialog = new Dialog(MapLocationsActivity.this);
                //Hide the dialog title bar
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                //Set the inflated layout into the dialog
                dialog.setContentView(R.layout.custom_dialog);
                // Find the text view for the dialog
                final TextView dialogTV = (TextView) dialog.findViewById(R.id.tvDialog);
                // Set the text of the map key
                dialogTV.setText(key);
                dialogTV.setTypeface(TypeFace.get(MapLocationsActivity.this, "Roboto-Light"));
                final Button dialogButton = (Button) dialog
                        .findViewById(R.id.bCloseDialog);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent iAbandon = new Intent();
                        setResult(98,iAbandon );
                        dialog.dismiss();
                    }//End onClick() for dialogButton
                }); //End setOnClickListener()
                //Show the dialog
                dialog.show();
                break;
            //Default case
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }//End switch
        return returnVal;
    }
}
