// Plain stand-in for the Umeng share SDK's WeChat callback activity: closes itself once WeChat answers.
package com.umeng.socialize.view;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {

	public void onResp(BaseResp resp) {
		finish();
	}
}
