// Stand-in for the SlidingMenu library (not served): the menu view that lies over the screen's
// content; toggle() shows it or hides it.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(View.GONE);
		setClickable(true);
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setBehindOffsetRes(int resId) {
		setPadding(0, 0, getResources().getDimensionPixelSize(resId), 0);
	}

	public void setBehindScrollScale(float f) {
	}

	public boolean isMenuShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
	}
}
