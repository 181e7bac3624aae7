/* Stand-in for the SMS SDK (client-side SMS verification codes): getVerificationCode(zone, mobile)
 * asks the API stand-in to send a code (POST <host>/sms/send, form field mobile) through the app's
 * HttpRequestNet, which rewrites the host by juka.server; the reply is ignored. */
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;

import com.bramevel.since.juka.framwork.http.HttpRequestNet;

public class SMSSDK {

	private static final String SEND_URL = "http://203.0.113.10/sms/send";

	private SMSSDK() {
	}

	/**
	 * The zone argument is ignored here, while SMSSDK itself sends it as the country code.
	 */
	public static void getVerificationCode(String zone, String mobile) {
		HttpRequestNet request = new HttpRequestNet();
		request.put("mobile", mobile);
		request.sendHttpPostRequest(SEND_URL, new Handler(Looper.getMainLooper()));
	}
}
