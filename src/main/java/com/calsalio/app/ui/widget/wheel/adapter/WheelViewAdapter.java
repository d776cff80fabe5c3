package com.calsalio.app.ui.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 * 
 */
public interface WheelViewAdapter {
    /**
     * count of Items
     * 
     * @return
     */
    public int getItemsCount();

    /**
     * the view of the Item
     * 
     * @param index
     * @param cachedView
     * @param parent
     * @return
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * show white space in the view that not belongs to wheel view
     * 
     * @param cachedView
     * @param parent
     * @return
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * register an observer,notify the wheel view when the data changed
     * 
     * @param paramDataSetObserver
     */
    public void registerDataSetObserver(DataSetObserver paramDataSetObserver);

    /**
     * unregister the observer
     * 
     * @param paramDataSetObserver
     */
    public void unregisterDataSetObserver(
            DataSetObserver paramDataSetObserver);
}
