/*
 * About screen that shows the online-help title and text; the constructor sets them so onCreate
 * reads them.
 */
package com.galnefen.kindergarten.activity;

import com.galnefen.kindergarten.R;

/** 在线帮助 */
public class OnlineAssistence extends About {

	public OnlineAssistence() {
		titleRes = R.string.online_assistence_title;
		textRes = R.string.online_assistence_text;
	}
}
