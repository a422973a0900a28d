// Stand-in for the maker's analytics library (never fetched): it only logs what it is told.
package com.galdadex.andmedia;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AndMedia {

	private static final String TAG = "AndMedia";

	public AndMedia(Context context) {
		Log.i(TAG, "inicio " + context.getPackageName());
	}

	public void trackStart(Activity actividad) {
		Log.i(TAG, "start " + actividad.getClass().getSimpleName());
	}

	public void trackStop(Activity actividad) {
		Log.i(TAG, "stop " + actividad.getClass().getSimpleName());
	}

	public void trackView(String vista) {
		Log.i(TAG, "view " + vista);
	}
}
