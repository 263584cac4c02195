/*
 * Empties the shared MyndQuest.events list whenever this receiver's broadcast arrives, by
 * replacing it with a new list.
 */
package com.miderio.myndquest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class NotificationDeleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MyndQuest.events = new ArrayList<>();
	}

}
