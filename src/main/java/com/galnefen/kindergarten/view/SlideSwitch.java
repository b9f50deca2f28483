/*
 * Draws a two-state slide switch from an on background, an off background and a knob bitmap.
 * nowChoose holds the state: true draws bg_on with the knob at the left, false draws bg_off with
 * the knob at the right. While a finger drags, onDraw follows nowX. On release, the state is set
 * by which half of the background the finger is over, and the changed listener is told if it
 * changed. updateSwitchState keeps a separate flag that only feeds the listener.
 */
package com.galnefen.kindergarten.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galnefen.kindergarten.R;

public class SlideSwitch extends View implements View.OnTouchListener {

    private boolean nowChoose = false;
    /**
     * Set during a drag so that onDraw places the knob from nowX instead of from nowChoose.
     */
    private boolean onSlip = false;
    private boolean curSwitchState;
    private boolean preSwitchState;
    private float downX, nowX;
    private Rect btn_on, btn_off;

    private boolean isChgLsnOn = false;
    private boolean unTouchable = false;

    private OnChangedListener changedLis;
    private Bitmap bg_on, bg_off, slip_btn;

    private int mClickTimeout;

    public SlideSwitch(Context context) {
        super(context);
        init();
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        //加载图片资源
        bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.sild_bg_off);
        bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.sild_bg_on);
        slip_btn = BitmapFactory.decodeResource(getResources(), R.drawable.sild_btn);

        //左右滑动时设置滑动范围
        btn_off = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0, bg_off.getWidth(), slip_btn.getHeight());
        btn_on = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());

        mClickTimeout = 100;

        setOnTouchListener(this);
    }

    @Override
    public boolean performClick() {
        // Toggles without telling the changed listener; nowX is set here, but onDraw only reads it
        // during a drag.
        if (nowChoose) {
            nowX = bg_on.getWidth();
            nowChoose = false;

        } else {
            nowX = 0;
            nowChoose = true;
        }

        System.out.println("========performClick=========");
        invalidate();
        return true;
    }

    //实现绘画
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        float x = 0;
        //判断左右滑动
        if (onSlip) {
            // During a drag, the left half shows bg_on, matching the release rule, and the knob is
            // centred on the finger. With a 100 px background and a 40 px knob, a finger at 30
            // gives x 10, and a finger at 90 gives 70, which is then clamped down to 60.
            if (nowX < (bg_on.getWidth() / 2)) {
                canvas.drawBitmap(bg_on, matrix, paint);
            } else {
                canvas.drawBitmap(bg_off, matrix, paint);
            }

            if (nowX >= bg_on.getWidth()) {
                x = bg_on.getWidth() - slip_btn.getWidth() / 2;
            } else {
                x = nowX - slip_btn.getWidth() / 2;
            }

        } else {
            if (nowChoose) {
                x = btn_on.left;
                canvas.drawBitmap(bg_on, matrix, paint);
            } else {
                x = btn_off.left;
                canvas.drawBitmap(bg_off, matrix, paint);
            }
        }

        //对滑动按钮进行限制
        if (x < 0) {
            x = 0;
        } else if (x > bg_on.getWidth() - slip_btn.getWidth()) {
            x = bg_on.getWidth() - slip_btn.getWidth();
        }
        canvas.drawBitmap(slip_btn, x, 0, paint);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //滑动设置
        if (!unTouchable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    System.out.println("========ACTION_MOVE========");
                    onSlip = true;
                    nowX = event.getX();
                    break;

                case MotionEvent.ACTION_UP:
                    long time = event.getEventTime() - event.getDownTime();
                    System.out.println("==========ACTION_UP============  " + time);
                    onSlip = false;
                    boolean lastChoose = nowChoose;
                    // The threshold is the integer half width, e.g. 50 for a 101 px background; a
                    // release left of it turns the switch on.
                    if (event.getX() >= (bg_on.getWidth() / 2)) {
                        nowChoose = false;
                    } else {
                        nowChoose = true;
                    }
                    // The listener runs only when the release changes the state and
                    // SetOnChangedListener has been called.
                    if (isChgLsnOn && lastChoose != nowChoose) {
                        changedLis.OnChanged(nowChoose);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    System.out.println("=============ACTION_DOWN==============");
                    // A touch that starts outside the background bitmap is reported as unhandled,
                    // before downX and nowX are updated.
                    if (event.getX() > bg_on.getWidth() || event.getY() > bg_on.getHeight()) {
                        return false;
                    }
                    downX = event.getX();
                    nowX = downX;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    onSlip = false;
                    break;

                default:
                    break;
            }
            invalidate();
        }
        return true;
    }

    //设置手机中SlideSwitch的规格
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed to the off background bitmap, whatever the measure specs ask.
        setMeasuredDimension(bg_off.getWidth(), bg_off.getHeight());
    }

    //监听接口
    public void SetOnChangedListener(OnChangedListener listener) {
        isChgLsnOn = true;
        changedLis = listener;
    }

    //更新滑动开关的状态
    public void updateSwitchState(boolean b) {
        // Notifies only when the value differs from the last one sent; preSwitchState starts
        // false, so a first call with false sends nothing. The drawn state is not changed.
        curSwitchState = b;
        if (changedLis != null && curSwitchState != preSwitchState) {
            changedLis.OnChanged(curSwitchState);
            preSwitchState = curSwitchState;
        }
        System.out.println("==========onCliect===========");
        invalidate();
    }

    public boolean isNowChoose() {
        return nowChoose;
    }

    /**
     * Sets the drawn state without telling the listener.
     */
    public void setNowChoose(boolean nowChoose) {
        this.nowChoose = nowChoose;
        invalidate();
    }

    public void setUntouchable(boolean b) {
        unTouchable = b;
    }

    public interface OnChangedListener {
        abstract void OnChanged(boolean CheckState);
    }
}
