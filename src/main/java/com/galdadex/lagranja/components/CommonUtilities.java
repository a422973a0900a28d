package com.galdadex.lagranja.components;

import android.content.Context;

// SKELETON: no behaviour yet
public final class CommonUtilities {

	public static void displayMessage(Context context, String message) {
	}
}
