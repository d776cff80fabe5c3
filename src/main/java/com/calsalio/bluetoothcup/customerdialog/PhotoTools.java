/*
 * Builds a dialog in code whose content is a vertical list of inflated rows, one per DialogItem,
 * pinned to the bottom of the window at full width. Each row's first TextView gets the item's
 * text, and both the row and that text run the item's action and then dismiss the dialog. The
 * dialog is shown only when the context is an Activity that is not finishing.
 */
package com.calsalio.bluetoothcup.customerdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Bottom action sheet: one row per DialogItem, in order; a tap runs the item's onClick and closes it.
 */
public class PhotoTools {

	public static Dialog createCustomDialog(Context context, List<DialogItem> items, int style) {
		final Dialog customDialog = new Dialog(context, style);
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		for (final DialogItem item : items) {
			// Inflated against the list as parent but not attached, so the row keeps its XML
			// layout params and addView places it.
			View row = LayoutInflater.from(context).inflate(item.getViewId(), view, false);
			// Each row layout must contain a TextView; with none, this is null and setText throws.
			TextView text = findText(row);
			text.setText(item.getTextId());
			View.OnClickListener click = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action runs before dismiss, so it sees the dialog still open.
					item.onClick();
					customDialog.dismiss();
				}
			};
			row.setOnClickListener(click);
			// Also set on the text, so the action still runs if the layout makes the text view
			// clickable and it takes the tap.
			text.setOnClickListener(click);
			view.addView(row);
		}

		Window window = customDialog.getWindow();
		WindowManager.LayoutParams localLayoutParams = window.getAttributes();
		localLayoutParams.x = 0;
		localLayoutParams.y = -1000;
		localLayoutParams.gravity = Gravity.BOTTOM;
		// A minimum width far beyond any screen makes the list fill the window's width.
		view.setMinimumWidth(10000);
		customDialog.onWindowAttributesChanged(localLayoutParams);
		customDialog.setCanceledOnTouchOutside(true);
		customDialog.setCancelable(true);
		customDialog.setContentView(view);
		// For any other context, or a finishing Activity, the dialog is built but returned
		// unshown.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (!activity.isFinishing()) {
				customDialog.show();
			}
		}
		return customDialog;
	}

	/** The row layouts name no text id: the row's text is its first TextView. */
	private static TextView findText(View v) {
		// Depth-first, so the first TextView in layout order wins, even one nested inside an
		// earlier child group.
		if (v instanceof TextView) return (TextView) v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i));
				if (t != null) return t;
			}
		}
		return null;
	}
}
