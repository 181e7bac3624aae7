/* Stand-in for the WeChat SDK ConstantsAPI (the SDK is not served by any registry): the command
 * type of a pay request and its response. */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

	int COMMAND_PAY_BY_WX = 5;
}
