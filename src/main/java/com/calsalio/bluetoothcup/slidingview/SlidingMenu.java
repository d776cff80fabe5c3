/*
 * Wraps an activity's content view in a FrameLayout, with a menu container underneath and the
 * content on top. Opening shifts the content right by the view width minus the behind offset, so a
 * strip of content stays in view. attachToActivity must run before any open, toggle, resize or
 * touch, since all of these move mAbove. onInterceptTouchEvent records the down point and decides
 * whether a drag may start, dragging() confirms a horizontal drag past the touch slop, and
 * onTouchEvent moves the content and snaps it on release.
 */
package com.calsalio.bluetoothcup.slidingview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Left menu behind the activity's content: opening slides the content right, leaving a strip of
 * behind-offset width in view. A drag from the left margin opens it; a drag or tap on the strip
 * closes it.
 */
public class SlidingMenu extends FrameLayout {
	/**
	 * Only this value is compared; any other mode lets a drag begin anywhere while the menu is
	 * closed.
	 */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;

	private FrameLayout mBehind;
	private View mAbove;
	private Drawable mShadow;
	private int mShadowWidth, mOffset, mTouchMode, mSlop, mMargin;
	private boolean mOpen, mDragging, mCanDrag;
	/**
	 * mBase is the content's translation when the gesture began, 0 closed or menuWidth() open;
	 * drags move relative to it.
	 */
	private float mDownX, mDownY, mBase;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		// Kept invisible while closed so the menu's views neither draw nor take touches behind the
		// content.
		mBehind.setVisibility(INVISIBLE);
		addView(mBehind);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 48 dp in pixels, for example 96 at density 2; a closed menu's drag may only start this
		// close to the left edge.
		mMargin = (int) (48 * getResources().getDisplayMetrics().density);
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	/** Only the LEFT menu is built. */
	public void setMode(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidth(int pixels) {
		mShadowWidth = pixels;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mOffset = getResources().getDimensionPixelSize(resId);
		// Right padding as wide as the strip keeps menu content out of the part the content still
		// covers.
		mBehind.setPadding(0, 0, mOffset, 0);
	}

	/** Puts the menu in place of the activity's content view, which becomes the sliding part. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		// Only the first child of the content frame is moved; it is added after mBehind, so it
		// draws above it.
		mAbove = parent.getChildAt(0);
		parent.removeView(mAbove);
		addView(mAbove);
		parent.addView(this);
	}

	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mBehind);
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	public void showContent() {
		open(false);
	}

	public void toggle() {
		open(!mOpen);
	}

	private void open(boolean open) {
		mOpen = open;
		slide(open ? menuWidth() : 0);
	}

	private int menuWidth() {
		// For example width 1080 and offset 200 give 880; before layout the width is 0 and the
		// result is clamped to 0.
		return Math.max(0, getWidth() - mOffset);
	}

	private void slide(float x) {
		mAbove.setTranslationX(x);
		mBehind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// menuWidth() depends on the width, so an open menu is re-translated to the new size;
		// skipped before attachToActivity.
		if (mAbove != null) open(mOpen);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow is drawn after the children, so it lies over the menu and ends at the
		// content's left edge.
		int left = mAbove == null ? 0 : (int) mAbove.getTranslationX();
		if (mShadow != null && left > 0) {
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}

	private boolean dragging(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		// Once set, the drag stays on until the next down resets it, even if the finger later
		// moves vertically.
		if (!mDragging && mCanDrag && dx > mSlop && dx > Math.abs(ev.getY() - mDownY)) mDragging = true;
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mBase = mOpen ? menuWidth() : 0;
			// Open: only touches on the visible content strip (x at least menuWidth) may drag.
			// Closed: margin mode limits the start to the left 48 dp.
			mCanDrag = mOpen ? mDownX >= mBase : mTouchMode != TOUCHMODE_MARGIN || mDownX <= mMargin;
			// A touch on the content strip of an open menu is the menu's own.
			return mOpen && mCanDrag;
		case MotionEvent.ACTION_MOVE:
			// Returning true once dragging steals the rest of the gesture from the child views.
			return dragging(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mCanDrag;
		case MotionEvent.ACTION_MOVE:
			// Clamped to 0 through menuWidth(); for example base 0, down at 10, finger at 300
			// gives 290.
			if (dragging(ev)) slide(Math.max(0, Math.min(menuWidth(), mBase + ev.getX() - mDownX)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past half the menu width it snaps open, for example 441 of 880. A tap on the strip
			// never drags, so it closes the menu.
			open(mDragging && mAbove.getTranslationX() > menuWidth() / 2);
			mDragging = false;
			break;
		}
		return true;
	}
}
