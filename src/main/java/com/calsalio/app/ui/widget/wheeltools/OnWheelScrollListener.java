package com.calsalio.app.ui.widget.wheeltools;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when Wheel scrolling starts <br>
 * The onScrollingFinished() method is called when Wheel scrolling ends <br>
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel Wheel view whose scrolling is started
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel wheel the wheel view whose scrolling is ended
     */
    void onScrollingFinished(WheelView wheel);
}
