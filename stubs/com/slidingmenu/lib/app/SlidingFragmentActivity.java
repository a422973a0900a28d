// Stand-in for the SlidingMenu library's activity (not served): a SherlockFragmentActivity whose
// side menu is laid over its content and shown or hidden with toggle().
package com.slidingmenu.lib.app;

import android.view.ViewGroup.LayoutParams;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) mSlidingMenu = new SlidingMenu(this);
		return mSlidingMenu;
	}

	public void setBehindContentView(int layoutResID) {
		SlidingMenu menu = getSlidingMenu();
		menu.removeAllViews();
		getLayoutInflater().inflate(layoutResID, menu, true);
		if (menu.getParent() == null) addContentView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSlidingActionBarEnabled(boolean b) {
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
