/*
 * Shows a picker dialog anchored to the bottom of the window, whose wheel lists the caller's
 * strings, and writes the chosen string back into a given TextView. The constructor only stores
 * the list, the context and the target view. Each call to createCustomDialog builds a new dialog,
 * preselects the wheel from the view's current text, and wires a save button and a cancel button.
 */
package com.calsalio.bluetoothcup.customerdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calsalio.app.ui.widget.wheeltools.OnWheelChangedListener;
import com.calsalio.app.ui.widget.wheeltools.OnWheelScrollListener;
import com.calsalio.app.ui.widget.wheeltools.WheelView;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.DialogAdapter;

import java.util.ArrayList;

public class AgeTools {

	private Context context;

	private ArrayList<String> list;

	/**
	 * Set while the wheel is dragged or flung and cleared when it settles; the change listener
	 * reads it.
	 */
	private boolean scrolling = false;

	private TextView textView;

	public AgeTools(ArrayList<String> list, Context context, TextView textView) {
		this.list = list;
		this.context = context;
		this.textView=textView;
	}

	public Dialog createCustomDialog(int style) {

		final Dialog customDialog = new Dialog(context, style);

		View view = LayoutInflater.from(context).inflate(R.layout.age_dialog, null);
		final WheelView ageWv= (WheelView) view.findViewById(R.id.ageWv);
		TextView cancelTv=(TextView) view.findViewById(R.id.cancelTv);
		TextView saveTv=(TextView) view.findViewById(R.id.saveTv);

		// Read before the wheel is set up so the preselection matches what the view showed when
		// the dialog opened; trimming lets padded text still match a list entry.
		final String ageStr=textView.getText().toString().trim();

		cancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		saveTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the entry under the wheel into the target view; cancel and touching
				// outside leave the view as it was.
				String ageStr=list.get(ageWv.getCurrentItem());
				textView.setText(ageStr);
				customDialog.dismiss();
			}
		});

		ageWv.setVisibleItems(2);
		ageWv.setViewAdapter(new DialogAdapter(context, list));
		ageWv.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
				}
			}
		});

		ageWv.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
			}
		});
		// The scan never stops early, so with duplicate entries the last match wins. Against
		// ["18","19","20"], the text "19" selects index 1, while "abc" keeps index 0.
		if (!TextUtils.isEmpty(ageStr)){
			int indext=0;
			for (int i=0;i<list.size();i++){
				if (ageStr.equals(list.get(i))){
					indext=i;
				}
			}
			ageWv.setCurrentItem(indext);
		}else {
			ageWv.setCurrentItem(0);
		}

		Window window=customDialog.getWindow();
		WindowManager.LayoutParams localLayoutParams=window.getAttributes();
		localLayoutParams.x=0;
		localLayoutParams.y=-1000;
		localLayoutParams.gravity=Gravity.BOTTOM;
		view.setMinimumWidth(10000);
		customDialog.onWindowAttributesChanged(localLayoutParams);
		customDialog.setCanceledOnTouchOutside(true);
		customDialog.setCancelable(true);
		customDialog.setContentView(view);
		// The dialog is shown only for an Activity that is not finishing; otherwise it is returned
		// unshown and the caller decides.
		if(context instanceof Activity){
			Activity activity=(Activity) context;
			if(!activity.isFinishing()){
				customDialog.show();
			}
		}
		return customDialog;
	}
  
}
