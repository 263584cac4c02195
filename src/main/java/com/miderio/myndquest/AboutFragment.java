/*
 * Builds the About screen from the about preference XML and turns three of its entries, each
 * looked up by key, into actions. One opens a license dialog with its own close button. One starts
 * a chooser for sending feedback with a prefilled recipient and subject. The last opens the
 * developer site in a browser, and each listener returns true to mark the click as handled.
 */
package com.miderio.myndquest;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Button;

public class AboutFragment extends PreferenceFragment {
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        addPreferencesFromResource(R.xml.about);
	        
	        // The key must match the XML; a missing key gives null and the listener call on the
	        // next line throws.
	        Preference openSource = findPreference("open_source");
			  openSource.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			  {
				  @Override
				  public boolean onPreferenceClick(Preference arg0)
				  {	
					  final Dialog dialog = new Dialog(getActivity());
					  dialog.setContentView(R.layout.open_source);
					  dialog.setTitle("License Agreement");
					  dialog.show();

					  // The close button lives in the dialog's own layout, so it is found through
					  // the dialog rather than the fragment's view.
					  Button dismiss = (Button) dialog.findViewById(R.id.bOpenSource);
					  dismiss.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					  
					  return true;
				  }
				
			  });
	      
	        
	        Preference contact = findPreference("Contact");
			  contact.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			  {
				  @Override
				  public boolean onPreferenceClick(Preference arg0)
				  {	
					  Intent mailintent = new Intent(Intent.ACTION_SEND);
					  mailintent.setType("plain/text");
					  mailintent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@studio.example"});
					  mailintent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MyndQuest for Android");
						 // The chooser lets the user pick any installed app that handles the send
						 // intent.
						 startActivity(Intent.createChooser(mailintent, "Send feedback with... "));
					  return true;
				  }
				
			  });
			  
			  
			  
			  Preference devSite = findPreference("dev_site");
			  devSite.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			  {
				  @Override
				  public boolean onPreferenceClick(Preference arg0)
				  {	
					  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example/android-apps/"));
					  startActivity(browserIntent);
					  return true;
				  }
				
			  });
	        

	 }
}
