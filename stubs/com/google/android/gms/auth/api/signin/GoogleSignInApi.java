// Stand-in for Google Play services' GoogleSignInApi (Auth.GoogleSignInApi), a client of the Google Play
// services app that no machine here has. The sign-in Intent names no activity; its result Intent carries
// the account (see GoogleSignInAccount.toResultIntent). Revoking always succeeds.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(GoogleSignInAccount.fromIntent(data));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<>(new Status());
    }
}
