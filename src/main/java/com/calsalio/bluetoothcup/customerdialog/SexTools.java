/*
 * Opens a bottom-anchored dialog with a single wheel over the caller's list and copies the chosen
 * entry into a TextView on save. The constructor stores the list, the context and the view. Unlike
 * the other pickers, the starting position is not searched for in the list: it is picked from the
 * view's current text by a fixed rule. Cancel, touching outside or back close the dialog without
 * changing the view.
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

public class SexTools {
    private Context context;

    private ArrayList<String> list;

    /**
     * True from scroll start to scroll finish, as set by the scrolling listener; read by the
     * change listener.
     */
    private boolean scrolling = false;

    private TextView textView;

    public SexTools(ArrayList<String> list, Context context, TextView textView) {
        this.list = list;
        this.context = context;
        this.textView=textView;
    }

    public Dialog createCustomDialog(int style) {

        final Dialog customDialog = new Dialog(context, style);

        View view = LayoutInflater.from(context).inflate(R.layout.sex_dialog, null);
        final WheelView sexWv= (WheelView) view.findViewById(R.id.sexWv);
        TextView cancelTv=(TextView) view.findViewById(R.id.cancelTv);
        TextView saveTv=(TextView) view.findViewById(R.id.saveTv);

        // Trimmed so surrounding spaces do not change which wheel position is preselected below.
        final String sexStr=textView.getText().toString().trim();

        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the list entry at the wheel's current index into the view, then
                // dismisses.
                String sexStr=list.get(sexWv.getCurrentItem());
                textView.setText(sexStr);
                customDialog.dismiss();
            }
        });

        sexWv.setVisibleItems(2);
        sexWv.setViewAdapter(new DialogAdapter(context, list));
        sexWv.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling) {
                }
            }
        });

        sexWv.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
            }
        });
        // The rule looks only at the text: "男" selects index 0, any other non-empty text selects
        // index 1, and empty text selects index 0. The preselection therefore depends on the order
        // of entries the caller puts in list.
        if (!TextUtils.isEmpty(sexStr)){
            if (sexStr.equals("男")){
                sexWv.setCurrentItem(0);
            }else {
                sexWv.setCurrentItem(1);
            }

        }else {
            sexWv.setCurrentItem(0);
        }

        // The window is anchored to the bottom with no horizontal offset, and the attributes are
        // applied before setContentView.
        Window window=customDialog.getWindow();
        WindowManager.LayoutParams localLayoutParams=window.getAttributes();
        localLayoutParams.x=0;
        localLayoutParams.y=-1000;
        localLayoutParams.gravity= Gravity.BOTTOM;
        // The very large minimum width makes the content ask for more width than the window
        // offers, so it spreads to the widest width allowed.
        view.setMinimumWidth(10000);
        customDialog.onWindowAttributesChanged(localLayoutParams);
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.setCancelable(true);
        customDialog.setContentView(view);
        // Showing is skipped for non-Activity contexts and for finishing Activities; the dialog is
        // still returned.
        if(context instanceof Activity){
            Activity activity=(Activity) context;
            if(!activity.isFinishing()){
                customDialog.show();
            }
        }
        return customDialog;
    }
}
