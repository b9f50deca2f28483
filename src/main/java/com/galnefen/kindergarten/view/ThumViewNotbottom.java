/*
 * An image-only variant of ThumView that inflates thumview_item_notbottom and keeps just its image
 * view in a ContentView holder. Its setters change that image's background or picture. Unlike
 * ThumView, it sets the picture from a Drawable instead of a resource id, and it has no text and
 * no enable or disable.
 */
package com.galnefen.kindergarten.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnefen.kindergarten.R;

/**
 * 自定义导航条view
 *
 */

public class ThumViewNotbottom extends RelativeLayout{
	private ContentView mContentView;
	
	public ThumViewNotbottom(Context context) {
		this(context,null);
	}
	
	public ThumViewNotbottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.thumview_item_notbottom, this, true);
		mContentView = new ContentView();
		// Only the image child is kept, and every setter below acts on it.
		mContentView.mImageView = (ImageView) findViewById(R.id.itemImg);
	}

	/**
	 * 设置当前item 内容显示的背景图片
	 * @param d
	 */
	public void setThumViewBackground(Drawable d){
		mContentView.mImageView.setBackgroundDrawable(d);
	}
	/**
	 * 设置当前item 内容显示的背景颜色
	 * @param color
	 */
	public void setThumViewBackgroundColor(int color){
		mContentView.mImageView.setBackgroundColor(color);
	}
	
	/**
	 * 设置当前显示的图片
	 * @param d
	 */
	public void setThumViewSrc(Drawable d){
		mContentView.mImageView.setImageDrawable(d);
	}
	/**
	 * 内部类，如果需要多个子view 可以使用集合
	 *
	 */
	private class ContentView{
		protected ImageView mImageView;
	}
}
