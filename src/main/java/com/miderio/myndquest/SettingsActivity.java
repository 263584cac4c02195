/*
 * Hosts SettingsFragment in the no-drawer layout under an action bar with an up button.
 * setResultFromFragment lets code holding only an Activity reference set the result code that this
 * screen's caller receives once it finishes.
 */
package com.miderio.myndquest;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_layout_no_drawer);
        setUpActionBar();

        // Uses the framework fragment manager rather than the support one, matching the
        // android.app.Fragment type of SettingsFragment.
        FragmentTransaction t = getFragmentManager().beginTransaction();
        Fragment settingsFrag = new SettingsFragment();
        t.replace(R.id.main_frag_no_drawer, settingsFrag, "settings_frag");
        t.commit();
    }

    /**
     * Static, so it can be called with any Activity, such as a fragment's host. It sets resultNum
     * with an empty Intent, which the caller sees in onActivityResult after this activity
     * finishes.
     */
    public static void setResultFromFragment(int resultNum, Activity a) {

        Intent intent = new Intent();

        a.setResult(resultNum, intent);

    }

    private void setUpActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle("Settings");
        ab.setIcon(R.drawable.ic_launcher_white);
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
