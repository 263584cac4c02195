/*
 * Shows the user search results. It loads the no-drawer layout, sets up an action bar with an up
 * button, and places a SearchUserFragment into main_frag_no_drawer under the tag "search_frag".
 * The fragment itself reads the query from this activity's intent. Pressing up finishes the
 * activity.
 */
package com.miderio.myndquest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class SearchUserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_layout_no_drawer);
        setUpActionBar();
        // This runs on every onCreate, including after recreation, so a new fragment replaces any
        // that the framework restored.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        Fragment f = new SearchUserFragment();
        t.replace(R.id.main_frag_no_drawer, f, "search_frag");
        t.commit();

    }

    private void setUpActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle("User Search Results");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }


}
