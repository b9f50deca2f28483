// Replacement for the Easemob chat SDK 2.x callback interface (the SDK is not on any Maven registry).
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
