/*
 * Shows one ViewPager page per PAGES entry, built in code with the matching background color and
 * an "n/total" counter above the text. The adapter creates pages on demand and removes them when
 * the pager drops them. Only the last page gets a button: on first launch it stores is_first as
 * "no" and opens SlidingActivity, and in every case it finishes this activity.
 */
package com.calsalio.bluetoothcup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;

/**
 * Guide pages swiped through; the button on the last page ends it. With extra flag "first" (first
 * launch) it goes on to the main screen, with "guide" (from More) it just closes.
 */
public class GuidePageActivity extends BaseActivity {
	private static final String[] PAGES = { "通过蓝牙绑定您的水杯",
			"每次饮水都同步到当天的计划", "提醒好友喝水，与好友PK" };
	/**
	 * Must stay as long as PAGES, because page(i) indexes both arrays with the same position.
	 */
	private static final int[] COLORS = { 0xFF4FC3F7, 0xFF81C784, 0xFFFFB74D };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view is its own key, because instantiateItem returns the view it
				// added.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = page(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The pager discards pages that fall out of its window, and removing them keeps
				// the container from holding stale views.
				container.removeView((View) object);
			}
		});
		setContentView(pager);
	}

	private View page(int i) {
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		page.setBackgroundColor(COLORS[i]);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(22);
		// For example i = 0 gives "1/3" on the first line and the first text below it.
		text.setText((i + 1) + "/" + PAGES.length + "\n" + PAGES[i]);
		page.addView(text);
		if (i == PAGES.length - 1) {
			Button start = new Button(this);
			start.setText("开始");
			start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is read at click time from the launching intent; a missing or other
					// value only finishes.
					if ("first".equals(getIntent().getStringExtra("flag"))) {
						AppPreferencesUtils.putString(GuidePageActivity.this, "is_first", "no");
						startActivity(new Intent(GuidePageActivity.this, SlidingActivity.class));
					}
					finish();
				}
			});
			page.addView(start);
		}
		return page;
	}
}
