/*
 * Shows a user's profile: a round avatar in a list header, a feed of entries below it, and buttons
 * that open ProfileButtonActivity for that user. onCreate reads username and user_num from the
 * launching intent and compares user_num with the logged-in id. For another user, GetStatusTask
 * fetches the friendship status and then starts ProfileActivityTask, which either fills the list
 * or shows a not-friends panel. For your own profile the list loads at once, and the avatar's
 * context menu offers gallery, camera or remove. Picked and captured images both pass through a
 * square crop, whose output is read back from the shared destination field, displayed, and
 * uploaded as Base64.
 */
package com.miderio.myndquest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileMainActivity extends AppCompatActivity {

    private static final String TAG = "ProfileMainActivity";
    /**
     * Where the crop writes its output. The camera and gallery branches of onActivityResult set
     * it, and a later REQUEST_CROP result reads the bitmap back from it.
     */
    private Uri destination;
    /**
     * Kept so that getProfileMenu can add items after onCreateContextMenu has returned, including
     * from onRequestPermissionsResult once access is granted.
     */
    private ContextMenu profileContextMenu;
    /**
     * Request code for the camera intent. onActivityResult tests it in its own if, separate from
     * the Crop pick/crop chain.
     */
    protected static final int CAMERA_REQUEST = 3;
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 10;
    private String pic_url;
    /**
     * Assigned by ProfileActivityTask on its worker thread and read in its onPostExecute.
     * AsyncTask runs those two in order, so the UI thread sees the parsed value.
     */
    public List<Place> list;

    protected String username;
    private LinearLayout pDialog;
    private Button bStatus;
    /**
     * Id of the profile being shown. When it equals the logged-in id the screen is in own-profile
     * mode. When it is 0 (also the value if the extra is missing), most buttons are hidden.
     */
    protected long user_num;
    /**
     * Tells ProfileButtonActivity which view to open: 1, 2, 3 or 4, one per button in onCreate.
     */
    private int frag_type;
    protected ProfileAdapter adapter;
    protected ImageView ivUserImage;
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        LayoutInflater inflater = getLayoutInflater();
        ViewGroup header = (ViewGroup)inflater.inflate(
                R.layout.profile_header, lv, false);

        lv = (ListView) findViewById(R.id.list);
        lv.setDivider(null);
        // Added with isSelectable false, so the header scrolls with the feed but does not act as a
        // list item.
        lv.addHeaderView(header, null, false);
        lv.setFastScrollEnabled(true);
        lv.setFastScrollAlwaysVisible(false);

        ivUserImage = (ImageView) findViewById(R.id.ivUserImage);

        // The launching intent must carry extras: getExtras() is dereferenced with no check. A
        // missing user_num reads as 0.
        username = getIntent().getExtras().getString("username");
        user_num = getIntent().getExtras().getLong("user_num");

        // The avatar is fetched only when a picture name was passed. It shows the stub drawable
        // until loaded and is cropped to a circle by CircularTransform. Errors while setting up
        // the load are printed and the default image stays.
        if (getIntent().getExtras().getString("pic_url") != null) {
            pic_url = getIntent().getExtras().getString("pic_url");
            try {
                Picasso.with(this)
                        .load("http://www.app-server.example/includes_myndquest/user_profile_pics/" + pic_url)
                        .placeholder(R.drawable.stub)
                        .transform(new CircularTransform())
                        .into(ivUserImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d("USER INFO", username + " " + String.valueOf(user_num)
                + " " + pic_url);


        setUpActionBar();
        pDialog = (LinearLayout) findViewById(R.id.pb);


        // Tapping the avatar asks for a context menu. onCreateContextMenu gives it items only on
        // your own profile.
        ivUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.showContextMenu();
            }
        });

        bStatus = (Button) findViewById(R.id.bProfileFriendStatus);
        final Button bFortress = (Button) findViewById(R.id.bProfileFortresses);
        final Button bFriends = (Button) findViewById(R.id.bProfileFriends);
        final Button bPlunder = (Button) findViewById(R.id.bProfilePlunder);
        final Button bGeoQuests = (Button) findViewById(R.id.bProfileGeoQuests);

        // Capture button clicks
        if (user_num != PrefActivity.getLoggedInUserId(this)) {
            // Viewing someone else: the status lookup starts here, and its result decides whether
            // the feed is shown (see GetStatusTask.onPostExecute).
            new GetStatusTask().execute();
            bStatus.setVisibility(View.VISIBLE);
            bStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new FriendButtonTask().execute();
                }
            });
            // Capture button clicks
            bFortress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The four buttons differ only in this frag_type value (1 fortresses, 2
                    // plunder, 3 geo-quests, 4 friends by button id). Each also passes the same
                    // username and user_num.
                    frag_type = 1;
                    Intent nextActivity = new Intent(ProfileMainActivity.this, ProfileButtonActivity.class);
                    nextActivity.putExtra("username", username);
                    nextActivity.putExtra("frag_type", frag_type);
                    nextActivity.putExtra("user_num", user_num);
                    startActivity(nextActivity);
                }
            });

            bPlunder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    frag_type = 2;
                    Intent nextActivity = new Intent(ProfileMainActivity.this, ProfileButtonActivity.class);
                    nextActivity.putExtra("username", username);
                    nextActivity.putExtra("frag_type", frag_type);
                    nextActivity.putExtra("user_num", user_num);
                    startActivity(nextActivity);
                }
            });

            bGeoQuests.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    frag_type = 3;
                    Intent nextActivity = new Intent(ProfileMainActivity.this, ProfileButtonActivity.class);
                    nextActivity.putExtra("username", username);
                    nextActivity.putExtra("frag_type", frag_type);
                    nextActivity.putExtra("user_num", user_num);
                    startActivity(nextActivity);
                }
            });

            bFriends.setVisibility(View.VISIBLE);
            bFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    frag_type = 4;
                    Intent nextActivity = new Intent(ProfileMainActivity.this, ProfileButtonActivity.class);
                    nextActivity.putExtra("username", username);
                    nextActivity.putExtra("frag_type", frag_type);
                    nextActivity.putExtra("user_num", user_num);
                    startActivity(nextActivity);
                }
            });
        }  else {
            // Own profile: no status lookup, so the feed is requested directly with showActivity
            // true.
            bStatus.setVisibility(View.GONE);
            bFortress.setVisibility(View.GONE);
            bFriends.setVisibility(View.GONE);
            bPlunder.setVisibility(View.GONE);
            bGeoQuests.setVisibility(View.GONE);
            new ProfileActivityTask(true).execute();
        }

        // Runs after the branch above, so it overrides it. Example: user_num 0 while logged in as
        // 5 takes the other-user branch, then hides four buttons here, leaving only the fortress
        // button visible.
        if (user_num == 0) {
            bPlunder.setVisibility(View.GONE);
            bStatus.setVisibility(View.GONE);
            bGeoQuests.setVisibility(View.GONE);
            bFriends.setVisibility(View.GONE);
        }

        setUpImageDownload();

        // Registers the list for context menus; the header avatar's showContextMenu call above
        // goes through the same menu callbacks.
        registerForContextMenu(lv);
    }

    /**
     * Ensures a MyndQuest directory exists under external storage. mkdirs returns false when it
     * already exists, and that result is ignored.
     */
    private void setUpImageDownload() {
        File myndQuestDirectory = new File(Environment.getExternalStorageDirectory(),
                "MyndQuest");
            myndQuestDirectory.mkdirs();


        String fileName = String.valueOf(PrefActivity.getLoggedInUserId(this));
        File file = new File(myndQuestDirectory, fileName + ".jpg");
    }

    /**
     * Requires the theme to provide a support action bar; getSupportActionBar is used without a
     * null check. Zero elevation removes the bar's shadow.
     */
    private void setUpActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setElevation(0);

        ab.setTitle(username);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this activity instead of navigating to a declared parent.
                finish();
                break;
            default:
                itemSelected = super.onOptionsItemSelected(item);
        }

        return itemSelected;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("resultCode", String.valueOf(resultCode));
        Log.d("requestCode", String.valueOf(requestCode));
        Log.d("data", String.valueOf(data));
        Log.d("Activity OK code", String.valueOf(RESULT_OK));

        if (requestCode == CAMERA_REQUEST) {
            Log.d("onActivityResult()", "CAMERA_REQUEST");
            try {
                // With no output file given to the camera, only a thumbnail bitmap comes back in
                // the "data" extra. If the capture was cancelled, data can be null; the exception
                // is caught and printed.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                destination = getImageUri(this, photo);
                // Drops Picasso's cached copy of this user's server picture so the next load
                // fetches the new upload.
                Picasso.with(this).invalidate("http://www.app-server.example/includes_myndquest/user_profile_pics/" + user_num + ".jpg");
                Log.d("onActivityResult()", "CAMERA_REQUEST destination "+destination.toString());
                // The crop result comes back as Crop.REQUEST_CROP, which reads its output from
                // destination, so destination must be assigned before the crop starts. The camera
                // returns no data URI: the crop starts from the thumbnail saved at destination.
                Crop.of(destination, destination).asSquare().withMaxSize(300, 300).start(this);
                // Shows the uncropped thumbnail right away; the REQUEST_CROP branch replaces it
                // with the cropped image.
                Picasso.with(this).load(destination).into(ivUserImage);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            Log.d("onActivityResult()", "REQUEST_PICK");
            // A null file means external storage is not mounted; the pick is then dropped with
            // only a log line.
            File theFile = getFileOnSD();
            if (theFile != null) {
                try {
                    destination = Uri.fromFile(theFile);
                    Picasso.with(this).invalidate("http://www.app-server.example/includes_myndquest/user_profile_pics/" + user_num + ".jpg");
                    // Crops from the picked content URI into the local file, so the REQUEST_CROP
                    // branch later reads the result from destination.
                    Crop.of(data.getData(), destination).asSquare().withMaxSize(300, 300).start(this);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "There was a problem converting the image to a bitmap.", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Log.d("onActivityResult()", "theFile is Null");
            }
        }
        else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            Log.d("onActivityResult()", "REQUEST_CROP");
            try {
                // Reads the cropped image back through the content resolver from the same
                // destination the crop wrote to, then shows it and uploads it.
                Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), destination);
                Picasso.with(this).load(destination).into(ivUserImage);
                new UploadImage(photo).execute();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "There was a problem converting the image to a bitmap.", Toast.LENGTH_SHORT).show();
            }
        }

    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only your own profile gets menu items; for anyone else the menu is passed straight to
        // super with none added.
        if (user_num == PrefActivity.getLoggedInUserId(ProfileMainActivity.this)) {
            profileContextMenu = menu;
            menu.setHeaderTitle("Available Actions");
            // Cleared before adding so that repeated opens do not stack duplicate items.
            menu.clear();

            List<String> permissionsNeeded = new ArrayList<>();

            final List<String> permissionsList = new ArrayList<>();
            // permissionsList collects every missing permission. permissionsNeeded collects a
            // phrase only when addPermission returns false (missing and no rationale due).
            // Example: storage granted, camera missing, no rationale gives list [CAMERA] and
            // phrase ["your Camera"], so the dialog appears.
            if (!addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("to write to the External Storage");
            if (!addPermission(permissionsList, android.Manifest.permission.CAMERA))
                permissionsNeeded.add("your Camera");

            if (permissionsList.size() > 0) {
                if (permissionsNeeded.size() > 0) {

                    // Joins the phrases with commas. Both missing gives "to write to the External
                    // Storage, your Camera" after the prefix.
                    String message = "we need to grant access to " + permissionsNeeded.get(0);
                    for (int i = 1; i < permissionsNeeded.size(); i++)
                        message = message + ", " + permissionsNeeded.get(i);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileMainActivity.this);
                    builder.setTitle("Permissions Required");
                    builder.setMessage("Hey, " + message + " so we can take and store your profile pics!  Are you in?");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ProfileMainActivity.this,
                                    permissionsList.toArray(new String[permissionsList.size()]),
                                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

                        }
                    });
                    builder.show();
                    // Returns with the menu still empty; items are added later by
                    // onRequestPermissionsResult if the grant succeeds.
                    return;
                }
                // Reached when permissions are missing but every one has a rationale due, so no
                // phrases were collected: the request is made without the dialog.
                ActivityCompat.requestPermissions(ProfileMainActivity.this,
                        permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return;
            }
            // All permissions are already held, so the three actions are added at once.
            getProfileMenu();
        }
        super.onCreateContextMenu(menu, v, menuInfo);

    }

    /**
     * Item ids 1, 2 and 3 must match the cases in onContextItemSelected. All three share group 1
     * and order 0, so they appear in insertion order.
     */
    private void getProfileMenu() {

        profileContextMenu.add(1, 1, 0, "Pick From Gallery");

        profileContextMenu.add(1, 2, 0, "Capture Picture");

        profileContextMenu.add(1, 3, 0, "Remove");
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only when it is
     * missing and the platform says no rationale should be shown; returns true otherwise,
     * including when it is already granted.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ActivityCompat.checkSelfPermission(ProfileMainActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(ProfileMainActivity.this, permission))
                return false;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult"+String.valueOf(requestCode));
        for (int i : grantResults)
            Log.d("Grant Results", String.valueOf(i));
        for (String permission : permissions)
            Log.d("Permissions", String.valueOf(permission));
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Only the first requested permission is checked
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                            // grantResults[0] is the first entry of permissionsList: storage if it
                            // was missing, otherwise camera. On success, the items go into the
                            // menu stored earlier.
                            getProfileMenu();
                } else {
                    // Permission Denied
                    Toast.makeText(ProfileMainActivity.this, "Some or All of the Permissions Denied by User are needed to complete this action!", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        Intent i = new Intent();
        // Sets result code 55 on every item choice; the caller receives it when this activity
        // finishes.
        setResult(55, i);
        switch (item.getItemId()) {
            case 1:
                // Starts the gallery picker; its result arrives in onActivityResult as
                // Crop.REQUEST_PICK.
                Crop.pickImage(this);
                handled = true;
                break;
            case 2:
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // No output URI is supplied, which is why onActivityResult gets a thumbnail bitmap
                // rather than a full-size file.
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
                handled = true;
                break;
            case 3:
                // The local avatar resets to the launcher icon before the server call. The
                // server's reply is not checked, so the icon stays even if deletion fails.
                ivUserImage.setImageResource(R.drawable.ic_launcher);
                new DeleteProfilePicture().execute();
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Returns null when external storage is not mounted. Otherwise returns
     * Pictures/MyndCast/<logged-in id>.jpg, creating the folder if needed. Example: id 42 gives
     * MyndCast/42.jpg, so each pick overwrites the same file.
     */
    private File getFileOnSD() {
        File dir;
        File theFile = null;
        //first check whether external storage is in fact available & writable
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.e(TAG, "no sdcard present");

        } else {
            //sdcard present.
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyndCast");
            //check if dir does exist
            if (!dir.exists()) {
                Log.i(TAG, "dir doest exist");
                dir.mkdir();
            }
            String FileName = String.valueOf(PrefActivity.getLoggedInUserId(ProfileMainActivity.this)) + ".jpg";
            theFile = new File(dir, FileName);
        }

        return theFile;
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Saves the bitmap into the shared image store and returns its content URI. If insertion
        // fails, insertImage returns null and Uri.parse throws, which the camera branch catches.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Returns null for a null bitmap. Otherwise JPEG at quality 100, Base64.DEFAULT encoded, which
     * wraps the text into lines.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String encodedImage = null;
        if (bmp != null) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        }
        return encodedImage;
    }

    /**
     * Sends the logged-in user's id, not user_num, and ignores the reply.
     */
    private class DeleteProfilePicture extends AsyncTask<String, String, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            Map<String, String> params = new HashMap<>();
            params.put("user_num", String.valueOf(PrefActivity.getLoggedInUserId(ProfileMainActivity.this)));

            MyndQuest.getData("profile_delete-user-image.php", params, ProfileMainActivity.this);

            return null;
        }
    }

    /**
     * The bitmap comes from the constructor; the execute arguments are ignored. doInBackground
     * returns "" once the request is sent and null when encoding gave nothing, and only null
     * triggers the failure toast.
     */
    private class UploadImage extends AsyncTask<Bitmap,Void,String> {

        private Bitmap bitmap;

        UploadImage(Bitmap bitmap) {
            this.bitmap = bitmap;
        }


        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            String encodedImage = getStringImage(bitmap);
            if (encodedImage != null) {
                Map<String, String> params = new HashMap<>();
                // The map carries only the encoded image under "File".
                params.put("File", encodedImage);
                MyndQuest.getData("profile_upload-new-image.php", params, ProfileMainActivity.this);
                return "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) {
                Toast.makeText(ProfileMainActivity.this, "There was a problem sending the image to our server.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the feed for user_num. showActivity false means the request still runs, but the feed
     * is replaced by the not-friends panel.
     */
    private class ProfileActivityTask extends AsyncTask<String, String, Void> {

        private boolean showActivity;

        public ProfileActivityTask(boolean showFriendActivityFeed) {
            this.showActivity = showFriendActivityFeed;
        }

        @Override
        protected void onPreExecute() {
            // Skips touching the progress view while the activity is closing.
            if (!isFinishing()) {
                pDialog.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            Map<String, String> params = new HashMap<>();
            params.put("user_num", String.valueOf(user_num));
            String result = MyndQuest.getData("profile_activity.php", params, ProfileMainActivity.this);
            Gson gson = new Gson();
            // A TypeToken is needed because List<Place> loses its element type at runtime; without
            // it Gson could not build Place objects.
            Type collectionType = new TypeToken<List<Place>>() {
            }.getType();
            list = gson.fromJson(result, collectionType);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!isFinishing()) {
                pDialog.setVisibility(View.GONE);
            }
            // The adapter is built even when showActivity is false; it is detached again a few
            // lines below.
            adapter = new ProfileAdapter(ProfileMainActivity.this, list);

            lv.setAdapter(adapter);

            // Not friends: shows the not-friends panel and detaches the adapter, leaving only the
            // header in the list.
            if (!showActivity) {
                TextView tv = (TextView) findViewById(R.id.tvNotFriends);
                tv.setTypeface(TypeFace.get(ProfileMainActivity.this, "Roboto-Light"));
                LinearLayout llNotFriends = (LinearLayout) findViewById(R.id.llNotFriends);
                llNotFriends.setVisibility(View.VISIBLE);
                lv.setAdapter(null);
            }
        }
    }

    /**
     * Asks for the friendship between the logged-in user and user_num. The reply is stored in
     * result and parsed on the UI thread.
     */
    private class GetStatusTask extends AsyncTask<String, String, Void> {

        private String status;
        private String result;

        @Override
        protected Void doInBackground(String... strings) {
            Map<String, String> params = new HashMap<>();
            params.put("logged_in_user_num", String.valueOf(PrefActivity.getLoggedInUserId(ProfileMainActivity.this)));
            params.put("friend_user_num", String.valueOf(user_num));
            result = MyndQuest.getData("profile_check_friend_status.php", params, ProfileMainActivity.this);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // A reply that is not JSON, or has no "status", leaves status null. Then the
                // button keeps its text and the feed is never requested.
                status = new JSONObject(result).getString("status");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (status != null) {
                bStatus.setText(status.toUpperCase(Locale.getDefault()));
                // Compares the raw status before it is upper-cased for display. Example: "We're
                // Friends" shows "WE'RE FRIENDS" and loads the feed; any other status gives the
                // not-friends panel unless user_num is 0.
                if (status.equals("We're Friends") || user_num == PrefActivity.getLoggedInUserId(ProfileMainActivity.this)
                        || user_num == 0) {
                    new ProfileActivityTask(true).execute();
                }
                else {
                    new ProfileActivityTask(false).execute();
                }
            }
        }
    }

    /**
     * Sends both ids when the status button is tapped and shows the returned status on the button.
     * It does not reload the feed, so the list stays as it was.
     */
    public class FriendButtonTask extends AsyncTask<String, String, Void> {

        private String status;
        private String result;

        @Override
        protected void onPreExecute() {
            // Shown without an isFinishing check, unlike ProfileActivityTask; it is hidden again
            // after the reply is handled.
            pDialog.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... strings) {
            Map<String, String> params = new HashMap<>();
            params.put("logged_in_user_num", String.valueOf(PrefActivity.getLoggedInUserId(ProfileMainActivity.this)));
            params.put("friend_user_num", String.valueOf(user_num));
            result = MyndQuest.getData("profile_friend_button.php", params, ProfileMainActivity.this);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                status = new JSONObject(result).getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (status != null) {
                bStatus.setText(status.toUpperCase(Locale.getDefault()));
            }
            pDialog.setVisibility(View.GONE);
        }
    }
}
