/*
 * Shows a two-page swipeable screen in a ViewPager fed through HomeFragmentAdapter, with a ranking
 * page at index 0 and a friends page at index 1. onCreate must bind the views, build the fragment
 * list and set the adapter before any listener fires, since every handler reads those fields.
 * Tapping a tab header and swiping to a page both end in the same header restyle, so the green
 * label and the visible indicator follow the current page. It also writes today's date into the
 * shared static drinkTime each time the screen is created.
 */
package com.calsalio.bluetoothcup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.HomeFragmentAdapter;
import com.calsalio.bluetoothcup.fragment.FriendsFragment;
import com.calsalio.bluetoothcup.fragment.RankingFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 互动页面
 */
public class InteractActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static, so every instance and any other class share one value; it stays empty until the
	 * first onCreate and is rewritten on each later one.
	 */
	public static String drinkTime = "";

	private ImageView backIv;

	private ViewPager mViewPager;

	private RelativeLayout rankingRe;

	private RelativeLayout frientsRe;

	private TextView frientsTv;

	private TextView rankingTv;

	private ImageView frientsIv;

	private ImageView rankingIv;

	private ImageView searchIv;

	private RankingFragment rankingFragment;

	private FriendsFragment friendsFragment;

	private ArrayList<Fragment> pageViews;

	private HomeFragmentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.interact);

		backIv = (ImageView) findViewById(R.id.backIv);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		rankingRe = (RelativeLayout) findViewById(R.id.rankingRe);
		rankingTv = (TextView) findViewById(R.id.rankingTv);
		rankingIv = (ImageView) findViewById(R.id.rankingIv);
		frientsRe = (RelativeLayout) findViewById(R.id.frientsRe);
		frientsTv = (TextView) findViewById(R.id.frientsTv);
		frientsIv = (ImageView) findViewById(R.id.frientsIv);
		searchIv = (ImageView) findViewById(R.id.searchIv);

		// Pages are indexed in the order they are added below, so the ranking fragment is page 0
		// and the friends fragment is page 1; setCurrentItem calls and onPageSelected depend on
		// that order.
		pageViews = new ArrayList<Fragment>();

		// Formats the current moment in the device's default time zone as a ten-character
		// year-month-day string, so two creations on the same calendar day give the same value.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		drinkTime = formatter.format(curDate);

		rankingFragment = new RankingFragment();
		friendsFragment = new FriendsFragment();

		pageViews.add(rankingFragment);
		pageViews.add(friendsFragment);
		adapter = new HomeFragmentAdapter(getSupportFragmentManager(),
				pageViews);
		mViewPager.setAdapter(adapter);

		rankingRe.setOnClickListener(this);
		frientsRe.setOnClickListener(this);
		searchIv.setOnClickListener(this);
		backIv.setOnClickListener(this);

		// Needed so that swiping, not just tapping a header, restyles the headers.
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			// overridePendingTransition has to follow finish directly so the two finish animations
			// replace the default exit transition.
			InteractActivity.this.finish();
			overridePendingTransition(R.anim.finish_alpha_action,
					R.anim.finish_scale_action);
			break;
		case R.id.searchIv:
			Intent intent = new Intent(InteractActivity.this,
					AddFriendsActivity.class);
			startActivity(intent);
			break;
		case R.id.rankingRe:
			rankingTv
					.setTextColor(getResources().getColor(R.color.mediumseagreen));
			frientsTv.setTextColor(getResources().getColor(R.color.black));
			rankingIv.setVisibility(View.VISIBLE);
			frientsIv.setVisibility(View.GONE);
			// Changing the page also triggers onPageSelected, which repeats this styling; when
			// page 0 is already shown no callback follows, so only the styling here runs.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.frientsRe:
			frientsTv
					.setTextColor(getResources().getColor(R.color.mediumseagreen));
			rankingTv.setTextColor(getResources().getColor(R.color.black));
			frientsIv.setVisibility(View.VISIBLE);
			rankingIv.setVisibility(View.GONE);
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	private class MyPagerOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Only positions 0 and 1 exist, matching the two fragments added in onCreate; any
			// other position would leave the headers unchanged.
			if (position == 0) {
				rankingTv.setTextColor(getResources()
						.getColor(R.color.mediumseagreen));
				frientsTv.setTextColor(getResources().getColor(
						R.color.black));
				rankingIv.setVisibility(View.VISIBLE);
				frientsIv.setVisibility(View.GONE);
			} else if (position == 1) {
				frientsTv.setTextColor(getResources()
						.getColor(R.color.mediumseagreen));
				rankingTv.setTextColor(getResources().getColor(
						R.color.black));
				frientsIv.setVisibility(View.VISIBLE);
				rankingIv.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen; repeats from a held key are ignored, so
		// finish runs once.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			InteractActivity.this.finish();
			overridePendingTransition(R.anim.finish_alpha_action,
					R.anim.finish_scale_action);
		}
		// Every key, back or not, is reported as handled, so none reaches the default handling.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 reloads the friends page, and other codes do nothing. friendsFragment is always
		// created in onCreate before this can run.
		case 1:
			friendsFragment.loadFriendList();
			break;
		}
	}

}
