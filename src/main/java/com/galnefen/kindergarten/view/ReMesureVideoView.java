/*
 * Takes the size the parent offers instead of fitting the video's aspect ratio.
 */
package com.galnefen.kindergarten.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 重新测量的VideoView: 铺满父布局,不按视频比例缩小
 */
public class ReMesureVideoView extends VideoView {

    public ReMesureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST, and 0 for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
