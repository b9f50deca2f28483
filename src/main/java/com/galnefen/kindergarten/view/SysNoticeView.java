/*
 * Adds a white, bold count badge to ThumView's navigation item. The badge is 20 dp square, placed
 * 55 dp from the left and 35 dp from the top, and hidden until shown.
 */
package com.galnefen.kindergarten.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnefen.kindergarten.common.utils.AndroidUtils;

public class SysNoticeView extends ThumView {

    private TextView notifycationCount;

    public SysNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        notifycationCount = new TextView(context);
        notifycationCount.setTextColor(Color.WHITE);
        notifycationCount.setGravity(Gravity.CENTER);
        notifycationCount.getPaint().setFakeBoldText(true);
        // Hidden at creation; setCount only changes the text, so showing the badge also needs
        // setCountVisibility(VISIBLE).
        setCountVisibility(GONE);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                AndroidUtils.dip2px(context, 20), AndroidUtils.dip2px(context, 20));
        rl.setMargins(AndroidUtils.dip2px(context, 55),
                AndroidUtils.dip2px(context, 35), 0, 0);
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(notifycationCount, rl);
    }

    public void setCount(int count) {
        notifycationCount.setText(String.valueOf(count));
    }

    public void setCountVisibility(int visibility) {
        notifycationCount.setVisibility(visibility);
    }
}
