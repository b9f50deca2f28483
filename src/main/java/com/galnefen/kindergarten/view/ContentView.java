/*
 * Package-private, so only classes in this view package can reach these two fields.
 */
package com.galnefen.kindergarten.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 图标和文字控件的持有者
 */
class ContentView {
	ImageView mImageView;
	TextView mTextView;
}
