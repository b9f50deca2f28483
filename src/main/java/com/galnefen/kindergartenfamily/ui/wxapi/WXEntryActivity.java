/*
 * Handles share responses from the WeChat SDK by showing a long toast for success or send failure,
 * then passes the response on to the Umeng callback base class.
 */
package com.galnefen.kindergartenfamily.ui.wxapi;

import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.view.WXCallbackActivity;

/**
 * 微信终端(WXEntryActivity)
 * @功能说明： 继承微信中有关SDK的基类{@code WXCallbackActivity},重写onResp（）方法，自定义提示信息。
 */
public class WXEntryActivity extends WXCallbackActivity {

	@Override
	public void onResp(BaseResp resp) {
		CharSequence text = "";
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			text = "微信分享成功";
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			text = "微信分享失败";
			break;
		}
		// Any other error code keeps the empty text and still shows a toast.
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		super.onResp(resp);
	}

}
