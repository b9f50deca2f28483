/*
 * A navigation item made of an image and a text label, inflated from thumview_item into this
 * RelativeLayout. The constructor caches both children in a ContentView holder, and every setter
 * works through that holder. enable and disable show or hide both children and switch the item's
 * enabled state together.
 */
package com.galnefen.kindergarten.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnefen.kindergarten.R;

/**
 * 自定义导航条view
 */

public class ThumView extends RelativeLayout {
    private ContentView mContentView;

    public ThumView(Context context) {
        this(context, null);
    }

    public ThumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this makes the layout's views children of ThumView, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.thumview_item, this, true);
        mContentView = new ContentView();
        mContentView.mImageView = (ImageView) findViewById(R.id.itemImg);
        mContentView.mTextView = (TextView) findViewById(R.id.itemText);
    }

    /**
     * 设置当前item 内容显示的背景图片
     *
     * @param d
     */
    public void setThumViewBackground(Drawable d) {
        mContentView.mImageView.setBackgroundDrawable(d);
    }

    /**
     * 设置当前item 内容显示的背景颜色
     *
     * @param color
     */
    public void setThumViewBackgroundColor(int color) {
        mContentView.mImageView.setBackgroundColor(color);
    }

    /**
     * 设置当前显示的图片
     *
     * @param d
     */
    public void setThumViewSrc(int d) {
        mContentView.mImageView.setImageResource(d);
    }

    /**
     * 启动功能模块
     *
     * @param res
     * @param moduleName
     */
    public void enable(int res, String moduleName) {
        // Sets image and text and makes them visible again after disable().
        setThumViewSrc(res);
        setThumViewText(moduleName);
        mContentView.mImageView.setVisibility(View.VISIBLE);
        mContentView.mTextView.setVisibility(View.VISIBLE);
        this.setEnabled(true);
    }

    /**
     * 禁用功能模块
     */
    public void disable() {
        // Both children become GONE and the item is disabled; enable restores them and sets the
        // image and text again.
        this.setEnabled(false);
        mContentView.mImageView.setVisibility(View.GONE);
        mContentView.mTextView.setVisibility(View.GONE);
    }


    /**
     * 内部类，如果需要多个子view 可以使用集合
     *
     */
    private class ContentView {
        protected ImageView mImageView;
        protected TextView mTextView;
    }


    /**
     * 设置当前item 的文字标题
     *
     * @param string
     */
    public void setThumViewText(String string) {
        mContentView.mTextView.setText(string);
    }

    /**
     * 设置当前item 文字标题的可见性
     *
     * @param visiable
     */
    public void setThumViewTextVisiable(int visiable) {
        // Takes a View visibility constant such as VISIBLE or GONE and affects only the label.
        mContentView.mTextView.setVisibility(visiable);
    }

}
