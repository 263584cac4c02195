/*
 * Shows a static privacy-policy screen in a Roboto-Medium typeface from TypeFace.get, with an Up
 * arrow that closes it.
 */
package com.miderio.myndquest;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

public class PrivacyPolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy);
        // The theme must supply an action bar, since getSupportActionBar() returns null otherwise.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvPolicy = (TextView) findViewById(R.id.tvPrivacyPolicyWords);
        tvPolicy.setTypeface(TypeFace.get(this, "Roboto-Medium"));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish() returns to whichever activity launched this one.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
