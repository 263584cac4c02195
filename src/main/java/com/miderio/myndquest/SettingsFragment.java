/*
 * Builds the settings screen from the preferences XML and gives each entry its own handler. The
 * distance-unit list stores its choice, copies it into MainActivity's static unit fields and sets
 * an activity result. Clearing search history wipes the recent-suggestions provider. Sign-out
 * clears login and GCM state, opens LoginActivity and finishes the host activity. The password,
 * email and username dialogs each copy typed text into a shared field and start an UpdateTask,
 * which posts all three fields plus the user number to account_info.php and then saves the name
 * and email locally.
 */
package com.miderio.myndquest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Default shared preferences of the host activity, assigned in onCreate before any listener is
     * attached, so the unit listener can always write through it.
     */
    private SharedPreferences mSettings;
    /**
     * Distance-unit list whose summary shows Miles for stored value "0" and Kilometers for "1".
     */
    private ListPreference mUnits;
    /**
     * The three edit fields start empty and stay set after a task runs, so each UpdateTask sends
     * every value entered (a password once confirmed) so far in this fragment, not just the latest
     * one.
     */
    private String mNewEmail = "";
    private String mNewPassword = "";
    private String mNewUserName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Registering here makes this fragment receive every preference change, though the
        // callback below handles none of them.
        mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mSettings.registerOnSharedPreferenceChangeListener(this);

        mUnits = (ListPreference) findPreference("distance_option");
        // An empty default matches neither branch, so on first run the summary from the XML is
        // kept.
        String units = mSettings.getString("distance_option", "");
        if (units.equals("0")) {
            mUnits.setSummary("Miles");
        }
        else if(units.equals("1")){
            mUnits.setSummary("Kilometers");
        }
        mUnits.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor settingsEditor = mSettings.edit();
                // Written explicitly through the editor; returning true below also lets the
                // ListPreference persist the same value itself.
                settingsEditor.putString("distance_option", newValue.toString());
                settingsEditor.apply();

                Intent iSetResult = new Intent();
                // The result is returned to whichever activity started this screen.
                getActivity().setResult(MainActivity.RESULT_UNITS, iSetResult);

                // Example: choosing "1" sets distance_units to "1", distance_abbreviation to "km"
                // and the summary to Kilometers.
                MainActivity.distance_units = newValue.toString();

                // newValue is an Object, so equals compares it to the string literal; any other
                // value leaves the abbreviation and summary unchanged.
                if(newValue.equals("0")) {
                    MainActivity.distance_abbreviation = "mi";
                    mUnits.setSummary("Miles");
                }
                else if(newValue.equals("1")) {
                    MainActivity.distance_abbreviation = "km";
                    mUnits.setSummary("Kilometers");
                }
                // True accepts the change so the list shows the new selection.
                return true;
            }
        });

        Preference clearSearchHistory = findPreference("search_history");
        clearSearchHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Toast.makeText(getActivity(), "Search History Cleared", Toast.LENGTH_SHORT).show();
                // Uses the provider's own authority and mode so that clearHistory empties the same
                // table the search box reads suggestions from.
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getActivity(),
                        MyCustomSuggestionProvider.AUTHORITY, MyCustomSuggestionProvider.MODE);
                suggestions.clearHistory();
                return true;
            }
        });

        Preference signOut = findPreference("Sign Out");
        signOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Local state is cleared in steps: the MyndQuest session, the logged-in flag, the
                // GCM registration on the server for the stored user id and then on the device,
                // and finally the saved user name.
                MyndQuest.userLogout();
                PrefActivity.setUserLoggedInStatus(getActivity(),false);
                GCM mGcm = new GCM(getActivity());
                mGcm.unRegister(PrefActivity.getLoggedInUserId(getActivity()));
                mGcm.clearRegistrationId(getActivity());
                PrefActivity.clearLoggedInUserName(getActivity());
                Toast.makeText(getActivity(), "You have Signed Out", Toast.LENGTH_LONG).show();
                Intent iLogout = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(iLogout, 32);
                // The result is set before finish() so the calling activity receives it.
                SettingsActivity.setResultFromFragment(MainActivity.RESULT_SIGNED_OUT,getActivity());
                getActivity().finish();
                return true;
            }
        });

        Preference password = findPreference("Password");
        password.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A new dialog is built on each click, so both fields start empty every time.
                final AppCompatDialog dialog = new AppCompatDialog(getActivity());
                dialog.setTitle("Password");
                dialog.setContentView(R.layout.dialog_password);

                final EditText etPass1 = (EditText) dialog.findViewById(R.id.etPass1);
                final EditText etPass2 = (EditText) dialog.findViewById(R.id.etPass2);

                Button dialogButton = (Button) dialog.findViewById(R.id.bChangePassword);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field is filled before validation; on a mismatch it is reset to
                        // empty so a later task from another dialog does not send it.
                        mNewPassword = etPass1.getText().toString();
                        String pass2 = etPass2.getText().toString();
                        // Example: "abc" and "abc" starts the task; "abc" and "abd" shows a
                        // mismatch; an empty first field asks for both fields even if the second
                        // has text.
                        if(!mNewPassword.equals("")) {
                            if (mNewPassword.equals(pass2)) {
                                new UpdateTask().execute();
                            }
                            else {
                                mNewPassword = "";
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Fill out both fields", Toast.LENGTH_SHORT).show();
                        }
                        // The dialog closes in every branch, so a rejected entry has to be typed
                        // again in a fresh dialog.
                        dialog.dismiss();
                    }
                });

                dialog.show();
                return true;
            }
        });

        Preference email = findPreference("Email");
        email.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final AppCompatDialog dialog = new AppCompatDialog(getActivity());
                dialog.setTitle("Email");
                dialog.setContentView(R.layout.dialog_email);

                final EditText etEmail = (EditText) dialog.findViewById(R.id.etUpdateEmail);
                // Prefills with the email cached in MyndQuest when it is non-empty.
                if(MyndQuest.userEmail.length() > 0)
                    etEmail.setText(MyndQuest.userEmail);

                Button dialogButton = (Button) dialog.findViewById(R.id.bUpdateEmail);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty entry also sets mNewEmail to empty, so a later task from
                        // another dialog would send no email.
                        mNewEmail = etEmail.getText().toString();
                        if(!mNewEmail.equals("")) {
                            new UpdateTask().execute();
                        }
                        else {
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Email can not be blank", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });

                dialog.show();
                return true;
            }
        });

        Preference username = findPreference("Username");
        username.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final AppCompatDialog dialog = new AppCompatDialog(getActivity());
                dialog.setTitle("Username");
                dialog.setContentView(R.layout.dialog_username);

                final EditText userName = (EditText) dialog.findViewById(R.id.etUsername);
                // The stored user name is read twice, once to test its length and once to prefill
                // the field.
                if(PrefActivity.getLoggedInUserName(getActivity()).length() > 0)
                    userName.setText(PrefActivity.getLoggedInUserName(getActivity()));

                Button dialogButton = (Button) dialog.findViewById(R.id.bChangeUsername);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As with email, an empty entry clears mNewUserName and starts no task.
                        mNewUserName = userName.getText().toString();
                        if(!mNewUserName.equals("")) {
                            new UpdateTask().execute();
                        }
                        else {
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Fill out the field", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });

                dialog.show();
                return true;
            }
        });
    }

    /**
     * Required by the interface registered in onCreate; it handles no keys, because each
     * preference has its own listener.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {}

    /**
     * Sends the current values of all three edit fields regardless of which dialog started it; the
     * params passed to execute are not used.
     */
    private class UpdateTask extends AsyncTask<String, String, String> {

        // Kept so that the reply is still saved when the user has left this screen.
        private final Context mContext = getActivity().getApplicationContext();

        @Override
        protected String doInBackground(String... params) {

            //Put the updated account information in the request data
            Map<String, String> data = new HashMap<String, String>();
            // Fields the user never entered go as empty strings.
            data.put("email", mNewEmail);
            data.put("password", mNewPassword);
            data.put("user_name", mNewUserName);
            // The stored user number identifies which account the server updates.
            data.put("user_num", String.valueOf(PrefActivity.getLoggedInUserId(mContext)));

            // Page to connect to; data is sent along with the request
            String url = "account_info.php";

            // The server reply returned here is passed to onPostExecute and shown as a toast.
            return MyndQuest.getData(url, data, mContext);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; the saved name and email are updated from the fields without
            // inspecting result.
            if(mNewUserName.length() > 0)
                PrefActivity.setLoggedInUserName(mContext, mNewUserName);
            if(mNewEmail.length() > 0) {
                MyndQuest.userEmail = mNewEmail;
                PrefActivity.setLoggedInEmail(mContext,mNewEmail);
            }
            // The fragment may be detached if the user left before the reply arrived; the toast is
            // then skipped.
            if(getActivity() != null)
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
        }
    }

}
