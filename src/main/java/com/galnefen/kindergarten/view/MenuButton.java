/*
 * Icon-and-label button built from XML. The constructor inflates menu_btn_item into this layout
 * and keeps its image and text views, which the setters then change.
 */
package com.galnefen.kindergarten.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnefen.kindergarten.R;

/**
 * 带图标和文字的菜单按钮
 */
public class MenuButton extends LinearLayout
{
	private ContentView mContentView;

	public MenuButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Because attachToRoot is true, the layout's views become children of this button and
		// findViewById below can find them.
		LayoutInflater.from(context).inflate(R.layout.menu_btn_item, this, true);

		mContentView = new ContentView();
		mContentView.mImageView = (ImageView) findViewById(R.id.menu_btn);
		mContentView.mTextView = (TextView) findViewById(R.id.menu_tag);
	}

	/**
	 * 设置按钮背景
	 * @param d 背景图
	 */
	public void setBakcground(Drawable d)
	{
		// Sets the background of the image view, not of this layout; it sits behind whatever
		// setRes puts in front.
		mContentView.mImageView.setBackgroundDrawable(d);
	}

	/**
	 * 设置按钮前景
	 * @param d 前景图
	 */
	public void setRes(Drawable d)
	{
		mContentView.mImageView.setImageDrawable(d);
	}
	
	/**
	 * 设置按钮文字
	 */
	public void setText(String text)
	{
		mContentView.mTextView.setText(text);
	}
}
