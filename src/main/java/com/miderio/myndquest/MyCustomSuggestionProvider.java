package com.miderio.myndquest;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Recent user searches, saved by SearchUserFragment and cleared from the settings.
 */
public class MyCustomSuggestionProvider extends SearchRecentSuggestionsProvider {

	public final static String AUTHORITY = "com.miderio.myndquest.MyCustomSuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public MyCustomSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
