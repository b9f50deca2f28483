/*
 * About screen that shows the new-features title and text; the constructor sets them so onCreate
 * reads them.
 */
package com.galnefen.kindergarten.activity;

import com.galnefen.kindergarten.R;

/** 新功能介绍 */
public class NewFeaturesIntroduce extends About {

	public NewFeaturesIntroduce() {
		titleRes = R.string.new_features_title;
		textRes = R.string.new_features_text;
	}
}
