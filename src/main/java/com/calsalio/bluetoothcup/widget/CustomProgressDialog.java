/*
 * Loading dialog kept in one static instance: createDialog builds it with the custom theme and
 * layout and stores it, and the static and instance methods act on that stored dialog rather than
 * on this. Call createDialog before setMessage, showMyDialog or closeMyDialog; show and close do
 * nothing while no dialog has been created. The loading image's background animation is started
 * from focus changes.
 */
package com.calsalio.bluetoothcup.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.bluetoothcup.R;

public class CustomProgressDialog extends Dialog {
	/**
	 * Shared by every method; each createDialog call replaces it, so only the most recently
	 * created dialog is shown or closed.
	 */
	private static CustomProgressDialog mProgressDialog = null;
	private Context mContext;
	
	private CustomProgressDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public static CustomProgressDialog createDialog(Context context) {
		mProgressDialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		mProgressDialog.setContentView(R.layout.custom_progress_dialog);
		mProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return mProgressDialog;
	}

	public void onWindowFocusChanged(boolean hasFocus) {

		if (mProgressDialog == null) {
			return;
		}

		ImageView imageView = (ImageView) mProgressDialog
				.findViewById(R.id.iv_loadingImg);
		// Assumes iv_loadingImg's background is an AnimationDrawable; it is started on every focus
		// change, gained or lost.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();

	}

	public CustomProgressDialog setTitile(String strTitle) {
		mProgressDialog.setTitle(strTitle);
		return mProgressDialog;
	}

	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) mProgressDialog
				.findViewById(R.id.tv_loadingmsg);

		// Skipped when the layout has no tv_loadingmsg view.
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return mProgressDialog;
	}
	/**
	 * Returning true consumes each touch reaching the dialog, so Dialog's default touch handling,
	 * such as cancel on touching outside, does not run.
	 */
	public boolean onTouchEvent(MotionEvent event) {
       
        return true;
    }
	public static void showMyDialog(){
		if (mProgressDialog != null && !mProgressDialog.isShowing() ) {
			mProgressDialog.show();
		}
		
	}
	public static void closeMyDialog(){
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
	}
}
