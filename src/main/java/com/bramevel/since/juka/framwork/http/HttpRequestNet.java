/*
 * Each instance collects form parameters with put and sends them to one URL. sendHttpPostRequest
 * encodes the parameters once, then runs post on a shared three-thread pool and turns the outcome
 * into a Message for the caller's Handler. getDanmusByUrl uses the same post, parses the list from
 * the reply, stores it in the caller's two-level cache and updates the view on the main thread.
 * getRealUrl is static and is also used by the image downloader set up in MyApplication, so
 * requests and images follow the same server override.
 */
package com.bramevel.since.juka.framwork.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.view.damnu.DanmuEntity;
import com.bramevel.since.juka.view.damnu.DisPlayAvatorDanmuView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form POST (UTF-8) to the server, run off the main thread. The reply reaches the caller's Handler
 * as a Message: what 200 when the body's errcode is 0, 400 when it is not, 500 when the request
 * fails (I/O, HTTP status other than 200), 401 when there is no network. arg1/arg2 echo the
 * caller's codes and obj is the body String ("" when there is none).
 * When the system property "juka.server" is set (e.g. http://127.0.0.1:8080) it replaces the
 * scheme and host of every URL.
 */
public class HttpRequestNet {

	private static final String TAG = "HttpRequestNet";
	/**
	 * Applied to both connecting and reading, so one request can take up to about 30 seconds
	 * before it fails.
	 */
	private static final int TIME_OUT = 15 * 1000;
	/**
	 * Shared by every instance, so at most three requests run at once and the rest wait in the
	 * queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	/**
	 * A LinkedHashMap keeps parameters in put order. Putting the same key again keeps its first
	 * position and the last value.
	 */
	private Map<String, String> mParams = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		mParams.put(key, value);
	}

	/**
	 * int values are stored as their decimal text; for example 7 becomes "7".
	 */
	public void put(String key, int value) {
		mParams.put(key, String.valueOf(value));
	}

	public void sendHttpPostRequest(String url, Handler handler) {
		sendHttpPostRequest(url, handler, 0, 0);
	}

	public void sendHttpPostRequest(String url, Handler handler, int arg1) {
		sendHttpPostRequest(url, handler, arg1, 0);
	}

	public void sendHttpPostRequest(final String url, final Handler handler, final int arg1, final int arg2) {
		// With no network, the reply is sent straight from the caller's thread, with no worker
		// thread, and arg1 and arg2 are still echoed.
		if (!isNetworkConnected()) {
			Message message = Message.obtain();
			message.what = HttpResponseConfig.NETWORK_ERROR;
			message.arg1 = arg1;
			message.arg2 = arg2;
			message.obj = "";
			handler.sendMessage(message);
			return;
		}
		// The body is built before the work is handed off, so put calls made after this call do
		// not change this request.
		final String body = getParamsString();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				message.arg1 = arg1;
				message.arg2 = arg2;
				try {
					String result = post(url, body);
					message.obj = result;
					if (isSuccess(result)) {
						message.what = HttpResponseConfig.CONNET_SUCCESS;
					} else {
						message.what = HttpResponseConfig.CONNET_ERROR;
					}
				} catch (IOException e) {
					MyLogUtil.getInstance(TAG).print("------request failed------" + url + "------" + e);
					message.obj = "";
					message.what = HttpResponseConfig.SERVER_ERROR;
				}
				MyLogUtil.getInstance(TAG).print("------reply------" + url + "------what=" + message.what);
				// Sent from the worker thread; the Handler delivers the message on its own thread.
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * 获取某张图片的弹幕（批注）列表，缓存到allDanmuSparseArray[position][index]，并在主线程交给弹幕控件显示。
	 * The reply's list is data.list (array of DanmuEntity). A failed request shows an empty list
	 * and caches nothing, so the next click on that picture asks again.
	 */
	public void getDanmusByUrl(final String url, final DisPlayAvatorDanmuView danmuView,
			final SparseArray<SparseArray<List<DanmuEntity>>> allDanmuSparseArray,
			final int position, final int index) {
		// The danmu view and the cache are only touched through this main-looper handler.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		if (!isNetworkConnected()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					danmuView.setData(new ArrayList<DanmuEntity>());
				}
			});
			return;
		}
		final String body = getParamsString();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				List<DanmuEntity> list = null;
				// success is set before parsing, so a reply whose errcode is 0 is cached even when
				// its list comes back null and is replaced by an empty one.
				boolean success = false;
				try {
					String result = post(url, body);
					if (isSuccess(result)) {
						success = true;
						// The list sits two levels down, in data.list, so the data object is taken
						// out first and the list is read from it.
						String data = JsonUtil.getKeyFindJsonStr(result, "data");
						String listString = JsonUtil.getKeyFindJsonStr(data, "list");
						list = JsonUtil.toList(listString, new TypeToken<List<DanmuEntity>>() {
						});
					}
				} catch (IOException e) {
					MyLogUtil.getInstance(TAG).print("------getDanmusByUrl failed------" + e);
				}
				if (list == null) {
					list = new ArrayList<DanmuEntity>();
				}
				final List<DanmuEntity> danmuEntities = list;
				final boolean cache = success;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The cache is two-level: outer key position, inner key index, with the
						// inner array created on first use. For example position 2 and index 0
						// store the list at allDanmuSparseArray.get(2).get(0).
						if (cache) {
							SparseArray<List<DanmuEntity>> sparseArray = allDanmuSparseArray.get(position);
							if (sparseArray == null) {
								sparseArray = new SparseArray<List<DanmuEntity>>();
								allDanmuSparseArray.put(position, sparseArray);
							}
							sparseArray.put(index, danmuEntities);
						}
						danmuView.setData(danmuEntities);
					}
				});
			}
		});
	}

	/**
	 * Replaces scheme and host (and port) of the url with the "juka.server" system property
	 * when it is set; otherwise the url is returned unchanged.
	 */
	public static String getRealUrl(String url) {
		String server = System.getProperty("juka.server");
		if (TextUtils.isEmpty(server)) {
			return url;
		}
		try {
			URL u = new URL(url);
			String file = u.getFile();
			if (TextUtils.isEmpty(file)) {
				file = "/";
			}
			if (server.endsWith("/")) {
				server = server.substring(0, server.length() - 1);
			}
			return server + file;
		} catch (IOException e) {
			return url;
		}
	}

	private boolean isSuccess(String result) {
		return "0".equals(JsonUtil.getKeyFindJsonStr(result, "errcode"));
	}

	private String getParamsString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				// '&' goes between pairs only, never before the first one, so no parameters give
				// an empty body.
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as an empty value; for example key "a" with null becomes
				// "a=".
				String value = entry.getValue() == null ? "" : entry.getValue();
				// URLEncoder uses form encoding, so spaces become '+' and non-ASCII text becomes
				// UTF-8 percent escapes.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private String post(String url, String body) throws IOException {
		String realUrl = getRealUrl(url);
		MyLogUtil.getInstance(TAG).print("------post------" + realUrl);
		HttpURLConnection connection = (HttpURLConnection) new URL(realUrl).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] bytes = body.getBytes("UTF-8");
			// The exact byte count is declared, so the body is streamed with a fixed length
			// instead of being chunked. It counts bytes, not chars, because UTF-8 characters can
			// take several bytes.
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			out.write(bytes);
			out.flush();
			out.close();
			int code = connection.getResponseCode();
			// Any status other than 200 is turned into an IOException, which the callers report as
			// a failure.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("http status " + code);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The body is read fully into memory in 4096-byte chunks and decoded as UTF-8 only
			// once the whole body has arrived.
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			// The connection is released on every path, including the throws above.
			connection.disconnect();
		}
	}

	private boolean isNetworkConnected() {
		// This depends on MyApplication.onCreate having set mApplication.
		ConnectivityManager manager = (ConnectivityManager) MyApplication.mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null info, which counts as not connected.
		return info != null && info.isConnected();
	}
}
