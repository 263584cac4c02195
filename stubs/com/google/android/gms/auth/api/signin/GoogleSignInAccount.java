// Stand-in for Google Play services' GoogleSignInAccount, which cannot be had here. The account travels in
// the sign-in result Intent's extras.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public final class GoogleSignInAccount {
    private static final String ID = "googleSignInAccount.id", EMAIL = "googleSignInAccount.email",
            NAME = "googleSignInAccount.displayName", PHOTO = "googleSignInAccount.photoUrl";

    private final String id, email, displayName;
    private final Uri photoUrl;

    private GoogleSignInAccount(Intent data) {
        id = data.getStringExtra(ID);
        email = data.getStringExtra(EMAIL);
        displayName = data.getStringExtra(NAME);
        String photo = data.getStringExtra(PHOTO);
        photoUrl = photo != null ? Uri.parse(photo) : null;
    }

    /**
     * Host-side entry point: the result Intent the device's account picker hands back for this account
     * (photoUrl may be null).
     */
    public static Intent toResultIntent(String id, String email, String displayName, String photoUrl) {
        return new Intent().putExtra(ID, id).putExtra(EMAIL, email).putExtra(NAME, displayName)
                .putExtra(PHOTO, photoUrl);
    }

    /** The account in a sign-in result Intent, or null when it carries none (a failed sign-in). */
    static GoogleSignInAccount fromIntent(Intent data) {
        return data != null && data.hasExtra(ID) ? new GoogleSignInAccount(data) : null;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
