package com.miderio.myndquest;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the launcher activity, found through the manifest's MAIN/LAUNCHER
 * intent, against the server stand-in; prints what the screen shows.
 */
public class Launcher extends AppTest {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Activity a = start((Class<Activity>) Class.forName(launcher.activityInfo.name), main);
		System.out.println("Game server stand-in on 127.0.0.1:" + server.port());
		System.out.println("== " + ((AppCompatActivity) a).getSupportActionBar().getTitle());
		for (String text : texts(a.getWindow().getDecorView())) System.out.println(text);
	}
}
