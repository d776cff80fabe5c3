/*
 * Image view that crops a non-null bitmap to a round one with ImageUtils.toRoundBitmap before
 * handing it to RemoteImageView.
 */
package com.calsalio.bluetoothcup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.calsalio.bluetoothcup.utils.ImageUtils;

public class CircleRemoteImageView extends RemoteImageView {

	public CircleRemoteImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public CircleRemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public CircleRemoteImageView(Context context) {
		super(context);
		
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Null skips the rounding step, so null still reaches the parent call unchanged.
		if(bm!=null){
			bm = ImageUtils.toRoundBitmap(bm);
		}
		super.setImageBitmap(bm);
	}
	
	
}
