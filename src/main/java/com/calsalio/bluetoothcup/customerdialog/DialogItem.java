/*
 * Holds a string resource id for the text and a layout resource id for the row; a subclass
 * overrides onClick to give the row its action.
 */
package com.calsalio.bluetoothcup.customerdialog;

/**
 * One row of a PhotoTools dialog: its text, its row layout, and what a tap on it does.
 */
public class DialogItem {
	private int textId;
	private int viewId;

	public DialogItem(int textId, int viewId) {
		this.textId = textId;
		this.viewId = viewId;
	}

	public int getTextId() {
		return textId;
	}

	public int getViewId() {
		return viewId;
	}

	/** Runs when the row is tapped, before the dialog closes; a title row keeps this no-op. */
	public void onClick() {
	}
}
