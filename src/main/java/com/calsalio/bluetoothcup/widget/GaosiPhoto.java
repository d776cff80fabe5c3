/*
 * Image view that blurs a non-null bitmap with ImageUtils.BoxBlurFilter before passing it to
 * RemoteImageView; a null bitmap is dropped, so the call leaves the view as it was.
 */
package com.calsalio.bluetoothcup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.calsalio.bluetoothcup.utils.ImageUtils;

/**
 * 实现背景虚化效果的功能实现类
 */

public class GaosiPhoto extends RemoteImageView{
    public GaosiPhoto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GaosiPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GaosiPhoto(Context context) {
        super(context);
    }
    @Override
    public void setImageBitmap(Bitmap bm) {
        // Null returns early, so the parent is never called with null.
        if(bm!=null){
            bm = ImageUtils.BoxBlurFilter(bm);
        }
        else
            return;
        super.setImageBitmap(bm);
    }

}
