/*
 * Builds empty-state views in code and attaches them to a ListView. Each method creates a
 * full-size vertical LinearLayout hidden with GONE, adds it to the list's parent and registers it
 * through setEmptyView. From then on the ListView shows the layout only while its adapter is
 * empty. noNetUI shows a fixed network-error message, and emptyUI shows an image above a
 * caller-supplied prompt.
 */
package com.calsalio.bluetoothcup.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalio.bluetoothcup.R;

public class UIUtils {

    /**
     * 网络异常
     *
     * @param mContext
     * @param vTarget 需要显示无网络view的控件
     */
    public static void noNetUI(final Context mContext, final View vTarget) {
        // Each call creates and adds a new layout, so calling it twice on the same list leaves two
        // layouts in the parent, with only the latest registered as the empty view.
        LinearLayout ll_empty = new LinearLayout(mContext);
        ll_empty.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ll_empty.setOrientation(LinearLayout.VERTICAL);
        ll_empty.setGravity(Gravity.CENTER);
        // The layout starts GONE; once it is registered, the ListView sets its visibility from
        // whether the adapter is empty.
        ll_empty.setVisibility(View.GONE);
        ll_empty.setBackgroundColor(mContext.getResources().getColor(
                R.color.white));

        TextView empty = new TextView(mContext);
        empty.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Text size is in sp, the TextView default unit, while the 100 top padding below is in
        // pixels, so the gap varies with screen density.
        empty.setTextSize(16);
        empty.setTextColor(mContext.getResources().getColor(R.color.grey));
        empty.setGravity(Gravity.CENTER);
        empty.setPadding(0, 100, 0, 0);
        empty.setText("网络异常,请检查网络");
        ll_empty.addView(empty);

        // Only a ListView target receives the layout; other views are left unchanged. As in
        // emptyUI, the layout is added to the target's parent, which must be a ViewGroup.
        if (vTarget instanceof ListView) {
            ((ViewGroup) vTarget.getParent()).addView(ll_empty);
            ((ListView) vTarget).setEmptyView(ll_empty);
        }
    }

    /**
     * 数据为空 处理
     *
     * @param mContext
     * @param vTarget
     * @param promt    提示语
     */
    public static void emptyUI(final Context mContext, final View vTarget, String promt) {
        // Built the same way as noNetUI but with a different background colour, an image above the
        // text, and the caller's prompt in place of a fixed message.
        LinearLayout ll_empty = new LinearLayout(mContext);
        ll_empty.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ll_empty.setOrientation(LinearLayout.VERTICAL);
        ll_empty.setGravity(Gravity.CENTER);
        ll_empty.setVisibility(View.GONE);
        ll_empty.setBackgroundColor(mContext.getResources().getColor(
                R.color.blank_bg_color));

        ImageView mImage = new ImageView(mContext);
        LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mImage.setLayoutParams(lpImage);
        // FIT_XY stretches the drawable to the view bounds, which here match the drawable's own
        // size because both dimensions wrap content.
        mImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mImage.setPadding(10, 0, 0, 0);
        mImage.setImageResource(R.drawable.blank_note);
        ll_empty.addView(mImage);

        TextView empty = new TextView(mContext);
        empty.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        empty.setTextSize(16);
        empty.setTextColor(mContext.getResources().getColor(R.color.text_color));
        // The text view wraps its content, so its placement comes from the parent's CENTER
        // gravity; CENTER_HORIZONTAL only aligns lines within the text.
        empty.setGravity(Gravity.CENTER_HORIZONTAL);
        empty.setPadding(0, 10, 0, 0);
        empty.setText(promt);
        ll_empty.addView(empty);

        if (vTarget instanceof ListView) {
            // getParent() returns null for a list not yet attached to a hierarchy, which would
            // make vg.addView throw, so the list must already be in its layout.
            ViewGroup vg = (ViewGroup) vTarget.getParent();
            vg.addView(ll_empty);
            ((ListView) vTarget).setEmptyView(ll_empty);
        }
    }
}
