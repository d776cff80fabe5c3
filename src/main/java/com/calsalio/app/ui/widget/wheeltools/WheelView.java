/*
 * Draws a vertical picker by laying out a private LinearLayout of adapter rows and painting it
 * translated, rather than hosting child views. Position is the pair mCurrent and mOffset: the
 * selected index, and the pixel shift of the rows away from resting on it. Drags go through the
 * GestureDetector into scroll, and flings run on the Scroller and are stepped in computeScroll.
 * When the Scroller stops, computeScroll scrolls back by mOffset so the wheel rests on an item.
 * Change listeners hear each index change, and scroll listeners hear one start and one finish per
 * gesture.
 */
package com.calsalio.app.ui.widget.wheeltools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.calsalio.app.ui.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: shows visibleItems rows of its adapter around the current item; a drag or fling
 * scrolls it and it settles on the nearest item.
 */
public class WheelView extends View {
	private WheelViewAdapter mAdapter;
	/**
	 * mVisible is the row count the view is sized for; mOffset stays within half a row either
	 * side; mItemHeight is 0 until the first layout, and scrolling is blocked until then; mLastY
	 * is the Scroller position already applied.
	 */
	private int mVisible = 5, mCurrent, mOffset, mItemHeight, mLastY;
	/**
	 * mTouching is true while a finger is down and holds computeScroll off; mScrolling runs from a
	 * gesture's first movement until the wheel has settled.
	 */
	private boolean mTouching, mScrolling;
	// The rows, laid out and drawn by hand (not a child view).
	private final LinearLayout mItems;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private final Paint mPaint = new Paint();
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling or settle, so the finger takes over from
				// wherever the wheel is.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				started();
				// GestureDetector's dy is the previous y minus the current one, positive when the
				// finger moves up, so it is negated to make a downward drag positive, as scroll
				// expects.
				scroll((int) -dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				started();
				// The fling starts from 0 and mLastY is reset to match, so computeScroll passes
				// scroll only the change since the last frame; the huge bounds leave scroll's own
				// clamp to stop the wheel at the ends.
				mLastY = 0;
				mScroller.fling(0, 0, 0, (int) vy, 0, 0, -1000000, 1000000);
				return true;
			}
		});
		mPaint.setColor(0xFF33B5E5);
		mPaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		// Rows from the previous adapter are dropped so layoutItems asks the new adapter for every
		// row; mCurrent is not reset.
		mItems.removeAllViews();
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisible = count;
		// The number of rows built depends on the visible count, and so does the measured height,
		// hence the rebuild and requestLayout.
		mItems.removeAllViews();
		requestLayout();
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	/** Out-of-range indexes are clamped to the adapter's items. */
	public void setCurrentItem(int index) {
		// With no items the call does nothing and mCurrent keeps its value.
		if (mAdapter == null || mAdapter.getItemsCount() == 0) return;
		// The jump is immediate, with no animation; clearing the shift leaves the row resting
		// exactly, and index 12 with 10 items selects 9.
		mOffset = 0;
		change(Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1)));
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private void change(int item) {
		int old = mCurrent;
		// Listeners hear only real changes, so setting the same index twice fires nothing.
		if (item == old) return;
		mCurrent = item;
		// Called synchronously from scroll, so a fast fling can report a jump of several rows in
		// one call, for example from 2 to 5.
		for (OnWheelChangedListener l : mChangingListeners) l.onChanged(this, old, item);
	}

	private void started() {
		// A drag followed by a fling calls this twice, and the guard keeps it to one start per
		// gesture.
		if (mScrolling) return;
		mScrolling = true;
		for (OnWheelScrollListener l : mScrollingListeners) l.onScrollingStarted(this);
	}

	/** Moves the rows by dy pixels (down is positive), kept within the first and last item. */
	private void scroll(int dy) {
		// Before the first layout there is no row height to turn pixels into rows.
		if (mItemHeight == 0) return;
		// Absolute pixel position of the rows, 0 at item 0: with 40-pixel rows, current 3, offset
		// 10 and dy 15, raw is 120 - 10 - 15 = 95.
		int raw = mCurrent * mItemHeight - mOffset - dy;
		// For 10 rows of 40 pixels the allowed range is 0 to 360.
		int p = Math.max(0, Math.min(raw, (mAdapter.getItemsCount() - 1) * mItemHeight));
		// Reaching an end stops a running fling, so computeScroll moves on to settling instead of
		// pushing against the clamp.
		if (p != raw) mScroller.forceFinished(true);
		// Rounds to the nearest row: p 95 with 40-pixel rows gives (95 + 20) / 40 = 2.
		int item = (p + mItemHeight / 2) / mItemHeight;
		// The remainder becomes the shift from that row: 2 * 40 - 95 = -15.
		mOffset = item * mItemHeight - p;
		change(item);
		invalidate();
	}

	/** Fills mItems with the rows current-half..current+half (empty rows past the ends) and lays them out. */
	private int layoutItems(int width) {
		// One extra row above and below the visible ones means a row sliding into view is already
		// laid out: 5 visible gives half 3 and 7 rows.
		int n = mAdapter.getItemsCount(), half = mVisible / 2 + 1;
		for (int k = 0; k <= 2 * half; k++) {
			// Row k stands for index mCurrent - half + k, so row half is always the current item;
			// with mCurrent 0 and half 3, rows 0 to 2 are empty.
			int i = mCurrent - half + k;
			// The existing child is passed back as cachedView for reuse; it is null on the first
			// pass or after removeAllViews.
			View old = mItems.getChildAt(k);
			View v = i >= 0 && i < n ? mAdapter.getItem(i, old, mItems) : mAdapter.getEmptyItem(old, mItems);
			// A new view replaces the child at the same position, so child order always matches k.
			if (v != old) {
				if (old != null) mItems.removeViewAt(k);
				mItems.addView(v, k);
			}
		}
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Width is exact once the view's width is known and free in onMeasure; height is always
		// free, so every row takes its natural height.
		mItems.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : unspecified, unspecified);
		mItems.layout(0, 0, mItems.getMeasuredWidth(), mItems.getMeasuredHeight());
		// scroll and onDraw use this one height for every row in their pixel arithmetic.
		mItemHeight = mItems.getChildAt(half).getMeasuredHeight();
		return half;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0;
		// With no adapter or no items the view asks for width 0, and for a height of mVisible
		// times mItemHeight, which is 0 before any layout.
		if (mAdapter != null && mAdapter.getItemsCount() > 0) {
			// Laid out at natural width, so the widest row sets the view's width.
			layoutItems(0);
			w = mItems.getMeasuredWidth();
		}
		// resolveSize lets a parent's exact or at-most size override the wanted mVisible rows.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(mItemHeight * mVisible, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) return;
		// Layout is redone on every draw so the rows follow mCurrent; top is where the current
		// row's band starts, centred vertically.
		int half = layoutItems(getWidth()), top = (getHeight() - mItemHeight) / 2;
		canvas.save();
		// With half 3, 40-pixel rows and offset -15, the rows start at top - 135, which puts the
		// current row 15 pixels above its band.
		canvas.translate(0, top + mOffset - half * mItemHeight);
		mItems.draw(canvas);
		canvas.restore();
		// Lines above and below the current item.
		canvas.drawLine(0, top, getWidth(), top, mPaint);
		canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when the wheel is empty, so they do not reach views behind it.
		if (mAdapter == null || mAdapter.getItemsCount() == 0) return true;
		int a = event.getActionMasked();
		// Set before the detector runs, so a fling started on ACTION_UP is stepped only after
		// release.
		mTouching = a != MotionEvent.ACTION_UP && a != MotionEvent.ACTION_CANCEL;
		mGesture.onTouchEvent(event);
		// On release computeScroll runs the fling, then settles on an item.
		if (!mTouching) invalidate();
		return true;
	}

	@Override
	public void computeScroll() {
		// A plain tap never sets mScrolling, so it changes nothing; a tap that stops a fling
		// leaves mScrolling set, so the wheel still settles on release.
		if (mTouching || !mScrolling) return;
		// computeScroll runs again on each redraw, and scroll requests one through invalidate, so
		// this repeats until the Scroller ends.
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			scroll(y - mLastY);
			mLastY = y;
		} else if (mOffset != 0) {
			mLastY = 0;
			// A scroll of -mOffset from 0 adds the shift back: an offset of -15 scrolls 15 pixels
			// down and leaves mOffset at 0.
			mScroller.startScroll(0, 0, 0, -mOffset);
			invalidate();
		} else {
			// The gesture ends only after settling, so the finish is heard once, matching started.
			mScrolling = false;
			for (OnWheelScrollListener l : mScrollingListeners) l.onScrollingFinished(this);
		}
	}
}
