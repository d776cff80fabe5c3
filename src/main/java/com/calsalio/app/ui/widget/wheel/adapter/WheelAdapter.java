package com.calsalio.app.ui.widget.wheel.adapter;

/**
 * Interface for wheel adapter.
 * 
 */
public interface WheelAdapter {
    /**
     * 
     * the total count of Items
     * 
     * 
     * 
     * @return
     */
    public int getItemsCount();

    /**
     * the text of the Item at the given index
     * 
     * 
     * @param index
     * @return
     */
    public String getItem(int index);

    /**
     * the length of the longest element in the array
     * 
     * 
     * 
     * @return
     */
    public int getMaximumLength();
}
