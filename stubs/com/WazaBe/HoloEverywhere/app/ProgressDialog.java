// Stand-in for HoloEverywhere's ProgressDialog (not served under this package): it is the
// platform's android.app.ProgressDialog.
package com.WazaBe.HoloEverywhere.app;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
	}
}
