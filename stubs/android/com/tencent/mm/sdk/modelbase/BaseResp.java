/* Stand-in for the WeChat SDK BaseResp (the SDK is not served by any registry): the answer to a
 * request, handed to IWXAPIEventHandler.onResp; errCode 0 is success. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {

		int ERR_OK = 0;

		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	public abstract int getType();
}
