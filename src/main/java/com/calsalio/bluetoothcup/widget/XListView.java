/*
 * Extends ListView with a pull-to-refresh header and a load-more footer, both driven from
 * onTouchEvent. The header is a TextView whose layout height follows the pull. If it is taller
 * than mReadyHeight on release, mRefreshing is set, the header is held at mReadyHeight, and
 * onRefresh runs; stopRefresh later collapses it. The footer starts a load when tapped, or when a
 * gesture ends higher than it began with the last row visible; stopLoadMore resets it.
 * setXListViewListener must come before either can fire, because the listener is called directly.
 */
package com.calsalio.bluetoothcup.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down-to-refresh (a header that grows as it is pulled) and load-more (a
 * footer, tapped or reached by pulling up at the end of the list).
 */
public class XListView extends ListView {

	/**
	 * Both callbacks run on the UI event that starts the work; the view stays in its loading state
	 * until the matching stop method is called.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String PULL = "下拉刷新", READY = "松开刷新",
			LOADING = "加载中...", MORE = "加载更多";
	private IXListViewListener mListener;
	private TextView mHeader, mFooter;
	/**
	 * Header height in pixels past which a release refreshes: 5 × 12 dp = 60 dp, so 180 px at
	 * density 3.
	 */
	private int mReadyHeight;
	/**
	 * mLoadEnable starts false, so the footer does nothing until setPullLoadEnable(true);
	 * mRefreshing and mLoading block a second start while one runs.
	 */
	private boolean mRefreshEnable = true, mLoadEnable, mRefreshing, mLoading;
	private String mTime;
	/**
	 * mLastY is the previous event's Y, for per-move deltas; mDownY is where the gesture began,
	 * for spotting an upward swipe on release.
	 */
	private float mLastY, mDownY;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		mReadyHeight = 5 * pad;
		// Each is wrapped in a LinearLayout so that a height of 0 really hides it.
		mHeader = text(context, 0);
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Because the header is a list row, getFirstVisiblePosition() == 0 in onTouchEvent means
		// the header is on screen.
		addHeaderView(header, null, false);
		mFooter = text(context, pad);
		mFooter.setText(MORE);
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooter, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addFooterView(footer, null, false);
	}

	private TextView text(Context context, int pad) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setPadding(0, pad, 0, pad);
		return tv;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
	}

	/** Shows or hides the footer; either way a running load counts as stopped. */
	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		stopLoadMore();
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		// Guarded so that a call with no refresh running leaves a header the user is still pulling
		// alone.
		if (mRefreshing) {
			mRefreshing = false;
			showHeader(0);
		}
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText(MORE);
	}

	/** The "last updated" time shown in the header from the next pull on. */
	public void setRefreshTime(String time) {
		mTime = time;
	}

	private void showHeader(int height) {
		// Clamped because upward moves subtract from the height.
		height = Math.max(0, height);
		mHeader.getLayoutParams().height = height;
		// The loading text wins while refreshing; otherwise the ready text shows above
		// mReadyHeight (181 px against 180), else the pull text.
		mHeader.setText((mRefreshing ? LOADING : height > mReadyHeight ? READY : PULL)
				+ (mTime == null ? "" : "\n最后更新：" + mTime));
		mHeader.requestLayout();
	}

	private void startLoadMore() {
		if (mLoadEnable && !mLoading) {
			mLoading = true;
			mFooter.setText(LOADING);
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Raw screen Y, so deltas do not shift as the list moves under the finger.
		float y = ev.getRawY();
		int height = mHeader.getLayoutParams().height;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = mDownY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			mLastY = y;
			// Upward moves shrink the header only once it is open. Each move adds the delta
			// divided by 1.8, so a 90 px drag adds 50 px.
			if (mRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				showHeader(height + (int) (dy / 1.8f));
				// Keeps the list pinned at the top, so the growing header pushes the rows down
				// instead of scrolling.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// height is the value from before this event.
			if (height > 0 && !mRefreshing) {
				if (height > mReadyHeight) {
					mRefreshing = true;
					showHeader(mReadyHeight);
					mListener.onRefresh();
				} else {
					showHeader(0);
				}
			} else if (y < mDownY && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		}
		// The event is always passed on, so normal scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}
}
