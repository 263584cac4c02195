/*
 * Hosts the place's item list fragment under an action bar with Up and Drop actions. The fragment
 * fills the static place_num and ipAdapter fields, and the Drop action reads them to decide
 * whether DropItemActivity may open. The drop result then returns here and is handed to the
 * fragment's static dropItem, which appends the new row.
 */
package com.miderio.myndquest;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public class ItemsAtPlaceActivity extends AppCompatActivity
{
	/**
	 * Same value as the fragment's drop code; results for requests started here arrive in this
	 * activity's onActivityResult.
	 */
	private static final int REQUEST_DROP = 99;
    public static long place_num;
	public static ItemsAtPlacesAdapter ipAdapter;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_layout_no_drawer);

		FragmentTransaction t = this.getFragmentManager().beginTransaction();

		Fragment itemsFrag = new ItemsAtPlaceFragment();
		t.replace(R.id.main_frag_no_drawer, itemsFrag, "iap_frag");
		t.commit();

		setupActionBar();
	}

	private void setupActionBar()
	{
		ActionBar ab = getSupportActionBar();
		ab.setElevation(0);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setTitle("Items Available");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.items_at_places_menu, menu);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case android.R.id.home:
			this.finish();
			return true;
		case R.id.action_drop:
			// Before the list has loaded the adapter is null, so Drop does nothing, yet the click
			// still counts as handled.
			if(ipAdapter != null)
			{
				// With 3 items the drop screen opens; with 4 the toast is shown instead.
				int issue_limit = 4;
                if(ipAdapter.getCount() < issue_limit)
                {
                    Intent i = new Intent(ItemsAtPlaceActivity.this, DropItemActivity.class);
                    i.putExtra("place_num", place_num);
                    startActivityForResult(i, REQUEST_DROP);
                }else{
                    Toast.makeText(getApplicationContext(), "This location item limit has been reached!", Toast.LENGTH_SHORT).show();
                }
			}
			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Check which request we're responding to
		if(data != null)
		{
            // A result without data is ignored even when it reports success.
            if(requestCode == REQUEST_DROP)
            {
                // Make sure the request was successful
                if(resultCode == RESULT_OK)
                {
                    ItemsAtPlaceFragment.dropItem(data, this);
                }
            }
        }
	}
}
