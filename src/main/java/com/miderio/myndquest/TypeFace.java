package com.miderio.myndquest;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Loads the fonts in assets/fonts once and keeps them, since every list row asks for one.
 */
public class TypeFace {

	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface get(Context c, String name) {
		synchronized (cache) {
			if (!cache.containsKey(name)) {
				cache.put(name, Typeface.createFromAsset(c.getAssets(), "fonts/" + name + ".ttf"));
			}
			return cache.get(name);
		}
	}
}
