/*
 * Loads images from URLs through the shared ImageLoader, using one default resource for the
 * loading, empty and failed states.
 */
package com.calsalio.bluetoothcup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageView that loads its image from a URL through the app's ImageLoader. The loaded bitmap
 * arrives through setImageBitmap on the UI thread, so subclasses can change it there; a later URL
 * replaces a load still running for this view.
 */
public class RemoteImageView extends ImageView {
	/**
	 * Read on each setImageUrl call, so set it before the URL.
	 */
	private int mDefaultRes;

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shown while loading, for an empty URL and when the load fails. */
	public void setDefaultImageResource(int resId) {
		mDefaultRes = resId;
	}

	/** An empty URL clears the image (or shows the default resource). */
	public void setImageUrl(String url) {
		ImageLoader loader = ImageLoader.getInstance();
		// The application's set-up may have failed, leaving the loader without a configuration.
		if (!loader.isInited()) return;
		// New options are built on every call, and caching in memory and on disk lets a URL
		// already loaded come back without the network.
		loader.displayImage(url, this, new DisplayImageOptions.Builder()
				.showStubImage(mDefaultRes).showImageForEmptyUri(mDefaultRes).showImageOnFail(mDefaultRes)
				.cacheInMemory(true).cacheOnDisc(true).build());
	}
}
