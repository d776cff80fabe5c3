/*
 * Shows the clear icon only while the field has focus and text, rechecking on every focus and text
 * change. A tap released on the right compound-drawable band clears the text.
 */
package com.calsalio.bluetoothcup.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon on the right while it has focus and text; touching the icon clears it.
 */
public class ClearEditText extends EditText {
	private Drawable mClear;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// Bounds must be set here because setCompoundDrawables uses them as they are, without
		// applying intrinsic bounds.
		mClear.setBounds(0, 0, mClear.getIntrinsicWidth(), mClear.getIntrinsicHeight());
		update();
	}

	private void update() {
		Drawable[] d = getCompoundDrawables();
		// The other three drawables are passed back unchanged, so only the right slot changes.
		setCompoundDrawables(d[0], d[1], isFocused() && length() > 0 ? mClear : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		update();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// Also called from the super constructor, before mClear is set.
		if (mClear != null) update();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getTotalPaddingRight includes the icon and its padding, so the hit area is that right
		// band; clearing triggers onTextChanged, which hides the icon.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
			// The release is consumed without calling super, so it does not also move the cursor.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
