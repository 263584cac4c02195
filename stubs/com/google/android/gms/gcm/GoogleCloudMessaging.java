// Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm), a client of the Google Play
// services push service that no machine here has. A message's type is its "message_type" extra; the
// registration id is made from the app package and the sender ids.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public final class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    public String register(String... senderIds) throws IOException {
        return "reg-" + context.getPackageName() + "-" + String.join(",", senderIds);
    }

    public void unregister() throws IOException {
    }
}
