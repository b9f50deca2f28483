// Plain stand-in for the WeChat SDK response (only the result code the app reads).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_SENT_FAILED = -3;
	}

	public int errCode;
}
