// Plain stand-in for the Umeng share SDK's WeChat callback activity: WeChat starts it with the share result
// in the intent; it hands the result to onResp and closes itself.
package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseResp resp = new BaseResp();
		resp.errCode = getIntent().getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
		onResp(resp);
	}

	public void onResp(BaseResp resp) {
		finish();
	}
}
