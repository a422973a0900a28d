package com.galdadex.lagranja.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Messages of the push service to the user.
 */
public final class CommonUtilities {

	/**
	 * Logs the message and shows it as a toast; callable from the push service's background thread.
	 */
	public static void displayMessage(final Context context, final String message) {
		Log.i("DemogeoLog", message);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
