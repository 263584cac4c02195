/*
 * Turns incoming cloud messages into status-bar notifications. onHandleIntent picks a text by
 * message type, passes it to sendNotification and then completes the wakeful intent.
 * sendNotification chooses a notification id from the text: 2 if it contains "friend", 3 if it
 * contains "geoquest", otherwise 1, and only id-1 messages are added to the shared
 * MyndQuest.events list. Id 1 shows a single message while that list holds one entry and an inbox
 * summary of the stored events after that. Nothing is posted while the "notify" preference, on by
 * default, is off.
 */
package com.miderio.myndquest;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
	
    String TAG = "GCM";
    int i = 0;
    
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	
        Bundle extras = intent.getExtras();
        Log.i(TAG, extras.toString());
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        Log.i(TAG, messageType);

        // An empty bundle posts nothing but still reaches completeWakefulIntent below.
        if (!extras.isEmpty()) {

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                
            	sendNotification("Send error: " + extras.toString());
            	
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            	
                sendNotification("Deleted messages on server: " + extras.toString());
                
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {                
            	
                sendNotification(extras.getString("message"));
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Runs on every path so the wake lock held for this wakeful broadcast is released.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    private void sendNotification(String msg) {
    	
    	int NID = 1;
    	
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent cIntent = new Intent(this, MainActivity.class);
		
    	// Matching ignores case and "friend" is checked first, so a message that mentions both
    	// words gets id 2.
    	if(msg.toLowerCase().contains("friend")){
    		cIntent.putExtra("notify", "notify2");
    		NID = 2;
    	}
    	else if(msg.toLowerCase().contains("geoquest")){
    		cIntent.putExtra("notify", "notify1");
    		NID = 3;
    	}
    	else{
    		cIntent.putExtra("notify", "notify1");
    		
    		MyndQuest.events.add(msg);
    	}
            // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one
            // PendingIntent, whose "notify" extra is replaced by the latest message's value.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, cIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            
            //add delete intent to notification
            Intent intent = new Intent(this, NotificationDeleteReceiver.class);
            // The notification id is the request code, so each of the three ids gets its own
            // delete broadcast.
            PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(),
            		NID, intent, 0);
    	
	   	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	   	boolean notify = prefs.getBoolean("notify", true);
	   	
	   	if(notify){
	   		
	   	// Example: the first general message makes events size 1 and is posted alone; the second
	   	// makes size 2 and posts the inbox summary, which replaces the first because both use id
	   	// 1.
	   	if(MyndQuest.events.size()==1 || NID == 2 || NID == 3){
	   		
	   		NotificationCompat.Builder mBuilder =
	    		new NotificationCompat.Builder(this)
	    			.setSmallIcon(R.drawable.ic_notify)
	    			.setContentTitle("MyndQuest")
	    			.setLights(0xFF0000, 500, 500)
	    			.setDeleteIntent(pi)
	    			.setContentText(msg)
	    			.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
	   		
	   		mBuilder.setAutoCancel(true);
	    	mBuilder.setContentIntent(contentIntent);
	    	mNotificationManager.notify(NID, mBuilder.build());
	   	}
	   	else{
	   		NotificationCompat.Builder mBuilder =
	   				new NotificationCompat.Builder(this)
	    			.setSmallIcon(R.drawable.ic_notify)
	    			.setContentTitle("MyndQuest")
	   				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
	    			.setLights(0xFF0000, 1000, 1000)
	    			.setDeleteIntent(pi)
	    			.setContentText(msg);
	   		
	        NotificationCompat.InboxStyle inboxStyle =
			        new NotificationCompat.InboxStyle();
	        
	        inboxStyle.setBigContentTitle("MyndQuest Activity");
	        
				for(int i = 0; i<MyndQuest.events.size(); i++)
				{
					if(!(MyndQuest.events.get(i).toLowerCase().contains("friend")))
					{
						if(!(MyndQuest.events.get(i).toLowerCase().contains("geoquest")))
						{
								inboxStyle.addLine(MyndQuest.events.get(i));
						}
					}
				}
				
				// Example: with 10 stored events the summary reads "+3 more MyndQuest events...";
				// below 8 a fixed caption is used.
				if(MyndQuest.events.size()>=8)
					inboxStyle.setSummaryText("+"+(MyndQuest.events.size()-7)+" more MyndQuest events...");
				else
					inboxStyle.setSummaryText("Recent MyndQuest Notifications");
	        
			mBuilder.setStyle(inboxStyle);
			// The badge number is the count of stored events, not the number of lines added above.
			mBuilder.setNumber(MyndQuest.events.size());
			mBuilder.setAutoCancel(true);
			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(NID, mBuilder.build());
	   	}
	   }
    }
}
