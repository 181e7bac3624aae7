/* Stand-in for the WeChat SDK PayResp (the SDK is not served by any registry): the pay result;
 * errCode 0 (BaseResp.ErrCode.ERR_OK) means paid. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}
