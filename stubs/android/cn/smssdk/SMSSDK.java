/* Stand-in for the SMS SDK (client-side SMS verification codes): getVerificationCode(zone, mobile)
 * asks the API stand-in to send a code (POST <host>/sms/send?mobile=..., form fields mobile and zone)
 * off the main thread; the host is the app's API host, rewritten by juka.server (HttpRequestNet.getRealUrl). */
package cn.smssdk;

import android.util.Log;

import com.bramevel.since.juka.framwork.http.HttpRequestNet;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SMSSDK {

	private static final String TAG = "SMSSDK";
	private static final String SEND_URL = "http://203.0.113.10/sms/send";

	private SMSSDK() {
	}

	public static void getVerificationCode(final String zone, final String mobile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					String encodedMobile = URLEncoder.encode(mobile == null ? "" : mobile, "UTF-8");
					String body = "mobile=" + encodedMobile
							+ "&zone=" + URLEncoder.encode(zone == null ? "" : zone, "UTF-8");
					String url = HttpRequestNet.getRealUrl(SEND_URL + "?mobile=" + encodedMobile);
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					int code = connection.getResponseCode();
					InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
					if (in != null) {
						in.close();
					}
					Log.d(TAG, "getVerificationCode " + mobile + " -> " + code);
				} catch (Exception e) {
					Log.e(TAG, "getVerificationCode failed", e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
