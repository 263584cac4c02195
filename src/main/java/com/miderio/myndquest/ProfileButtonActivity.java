/*
 * Hosts one of four list fragments, picked by the launching intent's "frag_type" extra from 1 to
 * 4. It passes "user_num" and "username" on as fragment arguments and shows the username as the
 * action-bar title. Any other frag_type leaves the container empty. The Up arrow closes the
 * screen.
 */
package com.miderio.myndquest;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class ProfileButtonActivity extends AppCompatActivity {

    private String username;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Custom Layout
        setContentView(R.layout.fragment_layout_no_drawer);


        // The intent must carry extras, or getExtras() is null. A missing user_num reads as 0, and
        // a missing frag_type reads as 0, so no fragment is shown.
        username = getIntent().getExtras().getString("username");
        long user_num = getIntent().getExtras().getLong("user_num");
        int frag_type = getIntent().getExtras().getInt("frag_type");

        // This one bundle becomes the arguments of whichever fragment is chosen below.
        Bundle data = new Bundle();
        data.putLong("user_num", user_num);
        data.putString("username", username);

        if (frag_type == 1) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            ListFragment mainFrag = new MyPlacesFragment();
            mainFrag.setArguments(data);
            // replace() removes whatever the container holds. The fixed tag lets the fragment be
            // found later with findFragmentByTag. Because this runs on every onCreate, a recreated
            // activity also gets a new fragment.
            t.replace(R.id.main_frag_no_drawer, mainFrag, "fortress_list");
            t.commit();
        } else if (frag_type == 2) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            ListFragment mainFrag = new MyItemsFragment();
            mainFrag.setArguments(data);
            t.replace(R.id.main_frag_no_drawer, mainFrag, "plunder_list");
            t.commit();
        } else if (frag_type == 3) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            ListFragment mainFrag = new MyAchievementsFragment();
            mainFrag.setArguments(data);
            t.replace(R.id.main_frag_no_drawer, mainFrag, "geoquest_list");
            t.commit();
        } else if (frag_type == 4){
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            ListFragment mainFrag = new MyFriendsFragment();
            mainFrag.setArguments(data);
            t.replace(R.id.main_frag_no_drawer, mainFrag, "friends_list");
            t.commit();
        }

        // Must come after username is read above, because the title uses that field.
        setupActionBar();
    }

    private void setupActionBar()
    {
        ActionBar ab = getSupportActionBar();

        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle(username);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up simply finishes, returning to the launching activity.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }




}
