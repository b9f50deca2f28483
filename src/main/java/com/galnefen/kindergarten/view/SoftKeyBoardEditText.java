/*
 * An EditText that, when its first styleable attribute is enabled, swaps views as the back key
 * reaches it ahead of the input method. hide() makes one view gone and up to four others visible.
 * The views come from the setters, and the view to hide defaults to the edit text itself.
 */
package com.galnefen.kindergarten.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.galnefen.kindergarten.R;

public class SoftKeyBoardEditText extends EditText {
    private boolean mAutoHideOnSoftKeyBoardClose;
    private View mHideView, mShowView, mShowView1, mShowView2, mShowView3;            //要隐藏/显示的view


    public SoftKeyBoardEditText(Context context) {
        this(context, null);
    }

    public SoftKeyBoardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.SoftKeyBoardEditText);
        // Reads the first attribute of the SoftKeyBoardEditText styleable with a default of false,
        // so hide() does nothing unless the layout sets it.
        mAutoHideOnSoftKeyBoardClose = typeArray.getBoolean(0, false);
        mHideView = this;
        typeArray.recycle();
    }


    /**
     * 设置要隐藏的view
     *
     * @param view
     */
    public void setHideView(View view) {
        mHideView = view;
    }

    public void setShowView1(View view) {
        mShowView1 = view;
    }

    public void setShowView2(View view) {
        mShowView2 = view;
    }

    public void setShowView3(View view) {
        mShowView3 = view;
    }

    public void setShowView(View view) {
        mShowView = view;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees both the down and the up of the back key, so hide() runs twice; the
        // isShown check makes the second call do nothing. The event still goes on to super, so
        // normal back handling continues.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                hide();
                break;
            default:
                break;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * 隐藏
     */
    public void hide() {
        if (mAutoHideOnSoftKeyBoardClose) {
            // The show views are made visible only when the hide view was actually showing.
            if (mHideView != null && mHideView.isShown()) {
                mHideView.setVisibility(View.GONE);
                if (mShowView != null) {
                    mShowView.setVisibility(View.VISIBLE);
                }
                if (mShowView1 != null) {
                    mShowView1.setVisibility(View.VISIBLE);
                }
                if (mShowView2 != null) {
                    mShowView2.setVisibility(View.VISIBLE);
                }
                if (mShowView3 != null) {
                    mShowView3.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private View getHideViewFromParent(View view, int id) {
        // Searches each ancestor's subtree in turn, going up one level per call, and throws when
        // an ancestor has no parent.
        View parent = (View) view.getParent();
        if (parent == null) {
            throw new IllegalStateException("没有父元素");
        }
        View resultView;
        if ((resultView = parent.findViewById(id)) != null) {
        } else {
            resultView = getHideViewFromParent(parent, id);
        }
        return resultView;
    }

}
