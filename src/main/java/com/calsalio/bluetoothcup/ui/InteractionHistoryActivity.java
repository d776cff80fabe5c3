/*
 * Shows a two-page history screen in a ViewPager fed through HomeFragmentAdapter, with a drink
 * notification page at index 0 and a PK history page at index 1. Tapping a header and swiping to a
 * page both lead to the same header restyle: the selected label turns green and only its indicator
 * image stays visible. The back image closes the screen.
 */
package com.calsalio.bluetoothcup.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.HomeFragmentAdapter;
import com.calsalio.bluetoothcup.fragment.DrinkNotificationFragment;
import com.calsalio.bluetoothcup.fragment.PKHistoryFragment;

import java.util.ArrayList;

public class InteractionHistoryActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivBack;
	
	private ViewPager mViewPager;

	private RelativeLayout notificationRe;
	
	private RelativeLayout PKRe;

	private TextView notificationTv;

	private TextView PKTv;
	
	private ImageView notificationIv;
	
	private ImageView PKIv;

	private ArrayList<Fragment> pageViews;

	private HomeFragmentAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.interaction_history);
		
		notificationRe = (RelativeLayout) findViewById(R.id.notificationRe);
		notificationTv = (TextView) findViewById(R.id.notificationTv);
		notificationIv = (ImageView) findViewById(R.id.notificationIv);
		PKRe = (RelativeLayout) findViewById(R.id.PKRe);
		PKTv = (TextView) findViewById(R.id.PKTv);
		PKIv = (ImageView) findViewById(R.id.PKIv);
		// The back view's id is backIv, which is the case onClick matches to close the screen.
		ivBack=(ImageView) findViewById(R.id.backIv);		
		ivBack.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		
		pageViews = new ArrayList<Fragment>();
		
		// The fragments are kept only in pageViews, not in fields, so this activity cannot call
		// into them later, for example from onActivityResult.
		DrinkNotificationFragment notificationFragment = new DrinkNotificationFragment();
		PKHistoryFragment pkHistoryFragment = new PKHistoryFragment();
		// Add order sets the page indices, notifications 0 and PK history 1; both onClick and
		// onPageSelected assume these indices.
		pageViews.add(notificationFragment);
		pageViews.add(pkHistoryFragment);
		
		adapter = new HomeFragmentAdapter(getSupportFragmentManager(),
				pageViews);
		mViewPager.setAdapter(adapter);
		
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		
		notificationRe.setOnClickListener(this);		
		PKRe.setOnClickListener(this);		
	}

	//监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		  case R.id.backIv:
			  // No transition is overridden here, unlike the back handling in InteractActivity, so
			  // the closing animation is whatever the platform or theme provides.
			  InteractionHistoryActivity.this.finish();
			  break;
		  case R.id.notificationRe:
			  notificationTv.setTextColor(getResources().getColor(R.color.mediumseagreen));
			  PKTv.setTextColor(getResources().getColor(R.color.black));
			  notificationIv.setVisibility(View.VISIBLE);
			  PKIv.setVisibility(View.GONE);				
			  // If the page changes, onPageSelected runs too and repeats this styling; tapping the
			  // header of the page already shown only runs the styling here.
			  mViewPager.setCurrentItem(0);
			  break;
		  case R.id.PKRe:
			  PKTv.setTextColor(getResources().getColor(R.color.mediumseagreen));
			  notificationTv.setTextColor(getResources().getColor(R.color.black));
			  PKIv.setVisibility(View.VISIBLE);
			  notificationIv.setVisibility(View.GONE);				
			  mViewPager.setCurrentItem(1);
			  break;
		  default:
			  break;
		  }
	}

	// 滑动监听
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
			// Positions other than 0 and 1 cannot occur with two fragments, so no other branch is
			// needed.
			if (position == 0) {
				notificationTv.setTextColor(getResources()
						.getColor(R.color.mediumseagreen));
				PKTv.setTextColor(getResources().getColor(
						R.color.black));
				notificationIv.setVisibility(View.VISIBLE);
				PKIv.setVisibility(View.GONE);
			} else if (position == 1) {
				PKTv.setTextColor(getResources()
						.getColor(R.color.mediumseagreen));
				notificationTv.setTextColor(getResources().getColor(
						R.color.black));
				PKIv.setVisibility(View.VISIBLE);
				notificationIv.setVisibility(View.GONE);					
			} 
		}

	}
}
