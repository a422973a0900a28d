package com.galdadex.lagranja.components;

import android.app.Activity;
import android.content.DialogInterface;

// SKELETON: no behaviour yet
public class CheckVersion {

	public CheckVersion(Activity actividad, DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
	}

	public void checkCurrentVersion() {
	}
}
