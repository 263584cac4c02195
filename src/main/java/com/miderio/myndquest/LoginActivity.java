package com.miderio.myndquest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users that are already registered sign into MyndQuest with this activity
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "LoginActivitty.java";
    private static final int RC_SIGN_IN = 0;
    public GoogleApiClient mGoogleApiClient;
    private ProgressDialog pDialog; // Scoped to the activity

    private boolean mSignInClicked; //Scoped to the activity
    //The username and password values that the user entered
    private String username;
    private String password;
    //The email address of the user
    private String emailOfUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // Call the base classes onCreate method
        setContentView(R.layout.login);
        //Check for internet connectivity
        if(!MyndQuest.isNetworkAvailable(this)){
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle("No Internet Detected!");
            b.setMessage("Once you get back in internet range, please come back again!");
            b.setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            });
            b.show();
        }else
        {   // Close a duplicate LoginActivity started from the launcher on top of an existing task
            if (!isTaskRoot()) {
                final Intent intent = getIntent();
                final String intentAction = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this /* OnConnectionFailedListener */)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            // Find the Google sign in button.
            findViewById(R.id.sign_in_button).setOnClickListener(this);
            TextView tvHeader = (TextView) findViewById(R.id.tvSigninHeader);
            tvHeader.setTypeface(TypeFace.get(this, "league_gothic-webfont"));
            // Prepare the custom progressDialog that may be used
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setTitle("Logging in...");
            pDialog.setMessage("Please wait while we gather your account information.");
            //Check if the user is already logged in
            boolean LoggedStatus = PrefActivity.getUserLoggedInStatus(this);
            if(LoggedStatus)
            {
                //auto-login user
                Intent i = new Intent(this,MainActivity.class);
                startActivity(i);
                finish();
            }

            //Customize the action bar specifically for this activity
            setupActionBar();

            //The user's e-mail from the EditText
            final EditText etEmail = (EditText) this.findViewById(R.id.loginUsername);
            //The user's password from the EditText
            final EditText etPassword = (EditText) this.findViewById(R.id.loginPassword);
            //The button that the user will click to log in with their email & password
            final Button BLogin = (Button) findViewById(R.id.btnLogin);

            //Upon user pressing the log in button
            BLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //User entered username
                    username = etEmail.getText().toString();
                    //User entered password
                    password = etPassword.getText().toString();

                    new LoginCheckTask(LoginActivity.this, username, password).execute();
                }
            });

            //TextView for disconnecting the Google account
            TextView bDisconnect = (TextView) this.findViewById(R.id.tvDisconnectAccount);
            bDisconnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    revokeGplusAccess();
                }
            });

            //Button for emailing users their log in info
            final TextView bEmailInfo = (TextView) this.findViewById(R.id.tvEmailLogin);
            bEmailInfo.setTypeface(TypeFace.get(this, "Roboto-Light"));
            bEmailInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(LoginActivity.this);

                    //Set the inflated layout into the dialog
                    dialog.setContentView(R.layout.forgotlogin);

                    //Set the title of the dialog
                    dialog.setTitle("Enter Email Address");
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialog.show();
                    dialog.getWindow().setAttributes(lp);
                    //Find the EditText field
                    final EditText etInsert = (EditText) dialog.findViewById(R.id.etAddEmail);
                    //Find the button that sends the login by email
                    final Button bInsert = (Button) dialog.findViewById(R.id.bSendLogin);
                    //The on click listener for the send button
                    bInsert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Get whatever the user typed in the EditText
                            emailOfUser = etInsert.getText().toString();
                            //Check for empty and bad data
                            if (emailOfUser.equals(""))
                                //Show a Toast to the user
                                Toast.makeText(getBaseContext(), "Please add something first.", Toast.LENGTH_SHORT).show();
                            else if (!(emailOfUser.contains("@") && emailOfUser.contains("."))) {
                                //Show a Toast to the user
                                Toast.makeText(getBaseContext(), "Not a valid email address.", Toast.LENGTH_SHORT).show();
                            } else {
                                //Instantiate a new instance of the task
                                //The task will send them their login info by email
                                new EmailLogin().execute();
                                //Dismiss the dialog space
                                dialog.dismiss();
                                //Show a Toast to the user
                                Toast.makeText(getBaseContext(), "Your Login is being emailed to you!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Setup the custom action bar text & icon
     */
    private void setupActionBar(){
        ActionBar ab = getSupportActionBar();
        ab.setTitle("Welcome to MyndQuest");
        ab.setIcon(R.drawable.ic_launcher_white);
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data){
        Log.i("onActivityResult res", String.valueOf(res));
        Log.i("onActivityResult req", String.valueOf(req));
        super.onActivityResult(req, res, data);
        if(req == RC_SIGN_IN){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The sign in button
            case R.id.sign_in_button:
                signIn();
                break;
        }
    }

    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);

        startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        //Inflater for the menu
        MenuInflater inflater = getMenuInflater();
        //Set the inflated menu with the UI
        inflater.inflate(R.menu.signin, menu);
        return true;//Return true so the menu items showup
    }

    /**
     * Handles the 'Back Arrow' and the create account action bar buttons
     * @return true if the item was handled here, otherwise the result of the super class
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish(); //Kill this activity
                break;
            case R.id.action_create:
                //Launch the create account screen
                Intent i = new Intent(this, RegisterActivity.class);
                startActivity(i);
                break;
            //Default case
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }

    /**
     * Revoking access from Google.  If success, the app will no longer have access to the user's
     * data.  The next time the user signs into the app using a Google Account, they will be asked
     * to reauthorize the usage of their Google account.
     */
    private void revokeGplusAccess() {
        if (mGoogleApiClient.isConnected()) {
            Log.i("MARK", "Attempting to revoke access...");
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            Log.d(TAG, status.toString());
                            Toast.makeText(getBaseContext(),
                                    "Google Account Disconnected.  You may sign " +
                                            "back in without losing any previous user data.  Goodbye.",
                                    Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
            );
        } else {
            Toast.makeText(getBaseContext(), "You need to be connected first.", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, log into the service with the Google account
            new GooglePlusSignInTask(this, result).execute();
        } else {
            Toast.makeText(getBaseContext(), "There was a problem signing into your Google account!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends an e-mail to the user with their service login credentials (Given they enter in their
     * email address of the account that they registered with).
     */
    private class EmailLogin extends AsyncTask<String, String, Void> {
        //Perform the PHP query that sends them a e-mail
        @Override
        protected Void doInBackground(String... params) {
            //Map to hold the post parameters
            Map<String, String> map = new HashMap<String, String>();
            //Map the values to the appropriate fields
            map.put("email", emailOfUser);
            //Send the map off to the PHP file (which will email the login credentials to the correct email address)
            MyndQuest.getData("sendloginbyemail.php", map, LoginActivity.this);
            return null;
        }
    }

    /**
     * Handles the actual asynchronous login process for the service (Does NOT handle Google sign-in process)
     */
    private class LoginCheckTask extends AsyncTask<String, String, Void>{
        private String result = ""; // The JSON result from the PHP file that will contain the success value

        private final Context mContext;    //Activity context
        private final String username;     //The username entered by the user
        private final String password;     //The password entered by the user

        public LoginCheckTask(Context c, String u, String p){
            mContext = c;
            username = u;
            password = p;
        }

        /**
         * Setting up dialog before performing PHP query
         */
        @Override
        protected void onPreExecute(){
            //Show user something is happening with a dialog
            pDialog.show();
        }

        /**
         * Perform PHP query (AFTER SHOWING THE USER SOMETHING IS HAPPENING)
         */
        @Override
        protected Void doInBackground(String... params){
            //Map to hold the POST parameters
            Map<String, String> map = new HashMap<String, String>();
            //Map the values to the correct fields
            map.put("username", username);
            map.put("password", password);
            result = MyndQuest.getData("login.php", map, LoginActivity.this);

            return null;
        }

        /**
         * Perform handling of PHP query (dismiss dialog and actually handle JSON response)
         */
        @Override
        protected void onPostExecute(Void v)
        {
            try {
                JSONObject jsonObject = new JSONObject(result);
                result = jsonObject.getString("success");
                String usernameLogin = jsonObject.getString("username");
                long userId = jsonObject.getLong("user_id");
                //Handle for 0 return
                if (result.equals("0")) {
                    Toast.makeText(mContext, "Wrong Password or Username.", Toast.LENGTH_SHORT).show();
                } else //Sign in was success
                {
                    //Notification of success for the user
                    Toast.makeText(mContext, "You are signed in!", Toast.LENGTH_SHORT).show();
                    //Set the user's ID
                    PrefActivity.setLoggedInUserId(mContext, userId);
                    MyndQuest.userLogin();
                    //Set the sign-in status
                    PrefActivity.setUserLoggedInStatus(mContext, true);
                    //Set the Username
                    PrefActivity.setLoggedInUserName(mContext, usernameLogin);
                    //Move onto main activity
                    Intent i = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            } catch (JSONException e1) {
                Toast.makeText(mContext, "There was an error in signing in!", Toast.LENGTH_SHORT).show();
                e1.printStackTrace();
            }catch (ParseException e1){
                e1.printStackTrace();
            }
            //Dismiss the dialog
            pDialog.dismiss();
        }
    }

    /**
     * Handles the actual asynchronous login process for the service with a verified GoogleSignInResult
     */
    public class GooglePlusSignInTask extends AsyncTask<String, String, Void> {
        private String result; // The JSON result from the PHP file that will contain the success value

        private String username = "";               // The user's Google account name
        private String gEmail = "";                 // The user's public email
        private String password = "";            //The password as a string, unset "--gplus-unset" for Google Sign-IN
        private String gId;                         //The GID given to user by Google
        private String gPlusProfilePicPath;         //The URL of the user's profile image
        private final Context mContext;             //Activity context

        public GooglePlusSignInTask(Context c, GoogleSignInResult result) {
            //Username, email, and g+ id
            GoogleSignInAccount acct = result.getSignInAccount();
            mContext = c;
            if (acct != null) {
                if (acct.getPhotoUrl() != null) {
                    gPlusProfilePicPath = acct.getPhotoUrl().toString();
                }
            }
            username = acct.getDisplayName(); // Will hold the resolved Google user account display name
            gEmail = acct.getEmail();
            password = "--gplus-unset";
            gId = acct.getId();
        }

        /**
         * Setting up dialog before performing PHP query
         */
        @Override
        protected void onPreExecute() {
            //Show user something is happening with a dialog
            pDialog.show();

        }

        /**
         * Perform the PHP query with the result from the Google Sign in API
         */
        @Override
        protected Void doInBackground(String... params) {
            //Map to hold the post parameters
            Map<String, String> map = new HashMap<String, String>();
            //Map the values to the appropriate fields
            map.put("username", username);
            map.put("password", password);
            map.put("gId", gId);
            //Put the profile image url as a parameter
            map.put("gPlusProfilePicPath", gPlusProfilePicPath);
            map.put("email", gEmail);
            //Send the map off to the PHP file which will query the DB
            result = MyndQuest.getData("login.php", map, LoginActivity.this);

            return null;
        }

        /**
         * Perform handling of PHP query (dismiss dialog and actually handle JSON response)
         */
        @Override
        protected void onPostExecute(Void v) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                result = jsonObject.getString("success");
                //The user id
                long userId = jsonObject.getLong("user_id");
                //The username
                String usernameLogin = jsonObject.getString("username");
                //Email address
                String userEmail = "";
                if (jsonObject.getString("email") != null)
                    userEmail = jsonObject.getString("email");
                //Handle for 0 return
                if (result.equals("0")) {
                    Toast.makeText(mContext, "Wrong Password or Username.", Toast.LENGTH_SHORT).show();
                } else //Sign in was success
                {
                    //Notification of success for the user
                    Toast.makeText(mContext, "You are signed in!", Toast.LENGTH_SHORT).show();
                    //Set the user's ID
                    PrefActivity.setLoggedInUserId(mContext, userId);
                    MyndQuest.userLogin();
                    //Set the sign-in status
                    PrefActivity.setUserLoggedInStatus(mContext, true);
                    //Set the Username
                    PrefActivity.setLoggedInUserName(mContext, usernameLogin);
                    //Set the user email
                    MyndQuest.setUserEmail(userEmail);
                    //Set the email in permanent storage
                    PrefActivity.setLoggedInEmail(mContext, userEmail);
                    //Move onto main activity
                    Intent i = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(i);
                    finish(); // Kill this activity when main activity begins
                }
            } catch (JSONException e1) {
                Toast.makeText(mContext, "There was an error in signing in!", Toast.LENGTH_SHORT).show();
                e1.printStackTrace();
            } catch (ParseException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(mContext, "There was an unknown error in signing in!", Toast.LENGTH_SHORT).show();
            }
            //Dismiss the dialog
            pDialog.dismiss();
        }
    }
}
