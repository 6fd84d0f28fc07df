package com.devspark.sidenavigation;

/**
 * Stand-in for the SideNavigation library (com.devspark.sidenavigation), written from its callers:
 * receives the id of the menu item tapped in a SideNavigationView.
 */
public interface ISideNavigationCallback {

	/**
	 * @param itemId the android:id of the tapped menu item
	 */
	void onSideNavigationItemClick(int itemId);
}
