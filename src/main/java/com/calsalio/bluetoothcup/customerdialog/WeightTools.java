/*
 * Presents a wheel picker in a dialog pinned to the bottom of the window and stores the selected
 * list string in a TextView. The constructor keeps the list, the context and the target view.
 * createCustomDialog inflates its own layout on each call, wires cancel and save, preselects the
 * wheel from the view's current text, sets the window placement, and shows the dialog when the
 * context allows. Each call yields an independent Dialog.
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

public class WeightTools {
    private Context context;

    private ArrayList<String> list;

    /**
     * Raised when the wheel starts scrolling and lowered when it finishes; only the change
     * listener reads it.
     */
    private boolean scrolling = false;

    private TextView textView;

    public WeightTools(ArrayList<String> list, Context context, TextView textView) {
        this.list = list;
        this.context = context;
        this.textView=textView;
    }

    public Dialog createCustomDialog(int style) {

        final Dialog customDialog = new Dialog(context, style);

        View view = LayoutInflater.from(context).inflate(R.layout.weight_dialog, null);
        final WheelView weightWv= (WheelView) view.findViewById(R.id.weightWv);
        TextView cancelTv=(TextView) view.findViewById(R.id.cancelTv);
        TextView saveTv=(TextView) view.findViewById(R.id.saveTv);

        // The view's text is captured once, trimmed, before the wheel is set up, and is used only
        // to find the starting index.
        final String weightStr=textView.getText().toString().trim();

        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved text comes from list at the wheel's current index, so the list must be
                // the same one given to the adapter.
                String weightStr=list.get(weightWv.getCurrentItem());
                textView.setText(weightStr);
                customDialog.dismiss();
            }
        });

        weightWv.setVisibleItems(2);
        weightWv.setViewAdapter(new DialogAdapter(context, list));
        weightWv.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling) {
                }
            }
        });

        weightWv.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
            }
        });
        // Preselection example: list ["50","51","52"] with text "51" starts at index 1. Text that
        // is missing from the list, or empty, starts at 0. With duplicate entries, the last
        // matching index is used because the loop never breaks.
        if (!TextUtils.isEmpty(weightStr)){
            int indext=0;
            for (int i=0;i<list.size();i++){
                if (weightStr.equals(list.get(i))){
                    indext=i;
                }
            }
            weightWv.setCurrentItem(indext);
        }else {
            weightWv.setCurrentItem(0);
        }

        // BOTTOM gravity with x at 0 pins the dialog to the bottom of the window;
        // onWindowAttributesChanged applies these attributes before the content is set.
        Window window=customDialog.getWindow();
        WindowManager.LayoutParams localLayoutParams=window.getAttributes();
        localLayoutParams.x=0;
        localLayoutParams.y=-1000;
        localLayoutParams.gravity=Gravity.BOTTOM;
        // The huge minimum width makes the content measure as wide as the dialog window permits.
        view.setMinimumWidth(10000);
        customDialog.onWindowAttributesChanged(localLayoutParams);
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.setCancelable(true);
        customDialog.setContentView(view);
        // Only a non-finishing Activity gets the dialog shown; for other contexts, the returned
        // dialog has not been shown.
        if(context instanceof Activity){
            Activity activity=(Activity) context;
            if(!activity.isFinishing()){
                customDialog.show();
            }
        }
        return customDialog;
    }
}
