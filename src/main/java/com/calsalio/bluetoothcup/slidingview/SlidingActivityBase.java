package com.calsalio.bluetoothcup.slidingview;

import android.view.View;
import android.view.ViewGroup;

/**
 * The SlidingActivityBase provides access to the sliding menu portion of an
 * Activity.
 */
public interface SlidingActivityBase {

	/**
	 * Sets the behind content view.
	 *
	 * @param view
	 *            The content view to set
	 * @param layoutParams
	 *            the layout parameters for the content view
	 */
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	/**
	 * Sets the behind content view.
	 *
	 * @param view
	 *            The content view to set
	 */
	public void setBehindContentView(View view);

	/**
	 * Sets the behind content view.
	 *
	 * @param layoutResID
	 *            The layout resource ID
	 */
	public void setBehindContentView(int layoutResID);

	/**
	 * Retrieve the {@link SlidingMenu} being used in this Activity.
	 *
	 * @return The SlidingMenu
	 */
	public SlidingMenu getSlidingMenu();

	/**
	 * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
	 */
	public void toggle();

	/**
	 * Close the SlidingMenu and show the content view.
	 */
	public void showContent();

	/**
	 * Open the SlidingMenu and show the menu view.
	 */
	public void showMenu();

	/**
	 * Open the SlidingMenu and show the secondary menu view.
	 */
	public void showSecondaryMenu();

	/**
	 * Control whether the ActionBar slides along with the main content view.
	 *
	 * @param slidingActionBarEnabled
	 *            true to slide the ActionBar, false otherwise.
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

}
