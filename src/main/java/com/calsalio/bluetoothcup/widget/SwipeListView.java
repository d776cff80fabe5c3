/*
 * Records the row under each down and closes any other open row. Once movement passes the slop,
 * the gesture is fixed as horizontal or vertical. Horizontal gestures are taken from the child
 * views and turned into scrollTo on the row, clamped to the right-part width and snapped on
 * release; vertical ones keep normal ListView handling. mCurrentItemView is static, so it is
 * shared by every instance.
 */
package com.calsalio.bluetoothcup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows swipe left to show their right part (item_right, getRightViewWidth() wide,
 * laid out past the row's right edge). One row is open at a time.
 */
public class SwipeListView extends ListView {
	/** The row last touched; it is the one a swipe opens. */
	public static View mCurrentItemView;
	private int mRightViewWidth;
	private int mSlop;
	private float mDownX, mDownY;
	private int mBase;
	// null until the gesture's direction is known
	private Boolean mHorizontal;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 80 dp in pixels, for example 240 at density 3; each row's right part must be this wide.
		mRightViewWidth = (int) (80 * getResources().getDisplayMetrics().density);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	/** Slides an opened row back. */
	public void hiddenRight(View view) {
		if (view != null) view.scrollTo(0, 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mHorizontal = null;
			int p = pointToPosition((int) mDownX, (int) mDownY);
			// getChildAt counts from the first visible row; for example position 12 with first
			// visible 10 gives child 2.
			View row = p == INVALID_POSITION ? null : getChildAt(p - getFirstVisiblePosition());
			// Touching another row or empty space closes the open row; touching the same row keeps
			// its offset so it can be dragged back.
			if (mCurrentItemView != row) hiddenRight(mCurrentItemView);
			mCurrentItemView = row;
			// The row's starting scroll, 0 when closed or the full width when open.
			mBase = row == null ? 0 : row.getScrollX();
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean horizontal(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
		// Decided once per gesture, on the first move past the slop; equal distances count as
		// vertical.
		if (mHorizontal == null && ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.max(dx, dy) > mSlop) {
			mHorizontal = dx > dy;
		}
		return Boolean.TRUE.equals(mHorizontal);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// From the moment a gesture is horizontal, it is taken from the child views.
		return horizontal(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!horizontal(ev) || mCurrentItemView == null) return super.onTouchEvent(ev);
		// A swipe is no click or list scroll: the list sees it as cancelled.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		// Moving the finger left raises the scroll and shows the right part; for example base 0,
		// down at 300 and now at 240 gives 60, clamped to 0 through the width.
		int x = (int) Math.max(0, Math.min(mRightViewWidth, mBase + mDownX - ev.getX()));
		int a = ev.getActionMasked();
		if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) {
			// Past half it snaps fully open: with width 240, 121 opens and 120 closes.
			x = x > mRightViewWidth / 2 ? mRightViewWidth : 0;
		}
		mCurrentItemView.scrollTo(x, 0);
		return true;
	}
}
