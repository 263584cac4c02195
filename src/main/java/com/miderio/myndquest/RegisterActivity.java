/*
 * Registers a new account. The screen reads a username, an email, a password and a password
 * confirmation from the form, and checks locally that none is empty and that the password has at
 * least six characters. The click handler copies the values into the activity's fields, and
 * RegTask reads those fields on a background thread, so they must be set before execute(). RegTask
 * posts them to register_user.php through MyndQuest.getData while the shared progress dialog is
 * shown. The reply is parsed as JSON, and its "message" code picks a toast; code "1" also closes
 * the screen.
 */
package com.miderio.myndquest;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Holds the form values captured on the last click; RegTask reads these fields directly, so
     * execute() passes it no parameters.
     */
    private String Username = "";
    private String Email = "";
    private String Password = "";
    private String PasswordConfirm = "";
    /**
     * This is null when the latest response did not parse, which selects the generic failure toast.
     */
    private String message;
    /**
     * There is one dialog per activity, created in onCreate and reused by every RegTask run; it is
     * shown in onPreExecute and dismissed in onPostExecute or onDestroy.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        setupActionBar();
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Registering...");
        pDialog.setMessage("Thank you for using MyndQuest!");
        TextView regUser = (TextView) findViewById(R.id.tvRegUser);
        TextView regEmail = (TextView) findViewById(R.id.tvRegEmail);
        TextView regPass = (TextView) findViewById(R.id.tvRegPass);
        TextView regPass2 = (TextView) findViewById(R.id.tvRegPasswordConfirm);
        TextView regPrivacy = (TextView) findViewById(R.id.tvRegPPDialog);
        TextView regTitle = (TextView) findViewById(R.id.tvRegisterTitle);

        regUser.setTypeface(TypeFace.get(this, "Roboto-Light"));
        regEmail.setTypeface(TypeFace.get(this, "Roboto-Light"));
        regPass.setTypeface(TypeFace.get(this, "Roboto-Light"));
        regPass2.setTypeface(TypeFace.get(this, "Roboto-Light"));
        regPrivacy.setTypeface(TypeFace.get(this, "Roboto-Light"));
        regTitle.setTypeface(TypeFace.get(this, "league_gothic-webfont"));

        final EditText etUserName = (EditText) findViewById(R.id.etRegUsername);
        final EditText etEmail = (EditText) findViewById(R.id.etRegEmail);
        final EditText etPasswordOne = (EditText) findViewById(R.id.etRegPasswordOne);
        final EditText etPasswordTwo = (EditText) findViewById(R.id.etRegPasswordTwo);

        Button bPrivacyPolicy = (Button) findViewById(R.id.bPrivacyPolicy);
        bPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RegisterActivity.this, PrivacyPolicyActivity.class);
                RegisterActivity.this.startActivity(i);
            }
        });

        Button bRegisterNow = (Button) findViewById(R.id.bRegisterNow);

        bRegisterNow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Username = etUserName.getText().toString();
                Email = etEmail.getText().toString();
                Password = etPasswordOne.getText().toString();
                PasswordConfirm = etPasswordTwo.getText().toString();

                // The checks run in order: any empty field first, then length. For example, a
                // five-character password "abcde" passes the first test and is stopped by the
                // second. Whether the two passwords match is reported by the server's code "3",
                // not tested here.
                if (Username.equals("") || Email.equals("") || Password.equals("") || PasswordConfirm.equals("")) {
                    Toast.makeText(getBaseContext(), "Please fill in top 5 fields", Toast.LENGTH_SHORT)
                            .show();
                }
                else if (Password.length() < 6) {
                    Toast.makeText(getBaseContext(), "Password must be at least 6 char's long.", Toast.LENGTH_SHORT).show();
                } else {
                    // A fresh task is created on each click, because an AsyncTask instance can be
                    // executed only once.
                    new RegTask().execute();
                }
            }

        });

    }

    /**
     * The dialog belongs to this screen's window, so it goes with it; a task that ends later finds
     * it dismissed.
     */
    @Override
    protected void onDestroy() {
        pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up/home closes this screen; any other item is handed to the superclass, and its return
        // value is passed back.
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

    /**
     * Assumes the theme supplies an action bar, since getSupportActionBar returns null otherwise.
     */
    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle("Register New Account");
        ab.setIcon(R.drawable.ic_launcher_white);
    }

    /**
     * No input parameters or progress values are used and the result type is Void; the server
     * reply travels in the result field instead.
     */
    private class RegTask extends AsyncTask<String, String, Void> {

        /**
         * Written on the background thread in doInBackground and read on the UI thread in
         * onPostExecute; AsyncTask guarantees that order.
         */
        private String result = "";

        @Override
        protected void onPreExecute() {
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            Map<String, String> map = new HashMap<>();
            map.put("username", Username);
            map.put("email", Email);
            map.put("password", Password);
            map.put("passwordConfirm", PasswordConfirm);
            // This blocking network call is allowed here only because doInBackground runs off the
            // main thread.
            result = MyndQuest.getData("register_user.php", map, RegisterActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The dialog may already have been dismissed by onDestroy if the screen went away
            // first.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // The field is reset before parsing, so a failed parse in this run yields null rather
            // than the code left over from an earlier run.
            message = null;
            try {
                // A reply that is not JSON, or that lacks a "message" key, throws here and leaves
                // message null; for example, plain text or {"status":1} both fall to the generic
                // toast.
                JSONObject jsonObject = new JSONObject(result);
                message = jsonObject.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (message != null) {
                // Code "1" ends the screen so the user returns to the previous one to sign in;
                // codes "2" to "6" keep the form open for another try, and any other code matches
                // no case and shows nothing.
                switch (message) {
                    case "1":
                        Toast.makeText(getBaseContext(), "Thank you, please sign in now...", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case "2":
                        Toast.makeText(getBaseContext(), "There was an error, please try again.", Toast.LENGTH_LONG).show();
                        break;
                    case "3":
                        Toast.makeText(getBaseContext(), "Your passwords do not match.", Toast.LENGTH_LONG).show();
                        break;
                    case "4":
                        Toast.makeText(getBaseContext(), "That username already exists.", Toast.LENGTH_LONG).show();
                        break;
                    case "5":
                        Toast.makeText(getBaseContext(), "That email address is already being used.", Toast.LENGTH_LONG).show();
                        break;
                    case "6":
                        Toast.makeText(getBaseContext(), "That email address is not valid, silly.", Toast.LENGTH_LONG).show();
                        break;
                }
            } else {
                // Reached only when the reply did not parse or had no message.
                Toast.makeText(getBaseContext(), "There was a problem registering.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
