/*
 * Uploads a local image file as the body of a single HTTP PUT under a newly generated object key.
 * It can block on the caller's thread or run on a new thread that reports back through a Handler.
 * The asynchronous form wraps the blocking one and turns its key, or its null, into a success
 * message or a server-error message. The singleton keeps no state between calls.
 */
package com.bramevel.since.juka.photo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bramevel.since.juka.framwork.config.AliCloudConfig;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.framwork.http.HttpRequestNet;
import com.bramevel.since.juka.utils.MyLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 上传图片到阿里云OSS：把文件内容 PUT 到 http://<bucket>.<endpoint>/<objectKey>（由 juka.server 改写），
 * 在子线程中执行。结果通过 Handler 返回：what 200 成功，obj 为 objectKey（如 "juka/xxx.jpg"）；
 * what 500 失败。arg1 / arg2 原样带回。
 */
public class NewUploadImageUtil {

	private static final String TAG = "NewUploadImageUtil";
	/**
	 * The limit is applied to connecting and to each read separately, so a whole upload can take
	 * longer than 30 s.
	 */
	private static final int TIME_OUT = 30 * 1000;

	private static NewUploadImageUtil mInstance;

	private NewUploadImageUtil() {
	}

	/**
	 * Synchronized so that two threads calling it at the same moment cannot create two instances.
	 */
	public static synchronized NewUploadImageUtil getIntence() {
		if (mInstance == null) {
			mInstance = new NewUploadImageUtil();
		}
		return mInstance;
	}

	/**
	 * 上传图片
	 * @param handler 接收结果
	 * @param context 上下文
	 * @param path 本地图片路径
	 * @param arg1 请求码
	 */
	public void upLoadImage(Handler handler, Context context, String path, int arg1) {
		// The single-image form sends 0 as arg2.
		upLoadImage(handler, context, path, 0, arg1);
	}

	/**
	 * 上传图片
	 * @param handler 接收结果
	 * @param context 上下文
	 * @param path 本地图片路径
	 * @param arg2 图片序号
	 * @param arg1 请求码
	 */
	public void upLoadImage(final Handler handler, Context context, final String path, final int arg2, final int arg1) {
		// Each call starts its own thread; sendMessage then queues the result on the thread whose
		// Looper the Handler was built with.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String objectKey = upLoadImage(path);
				Message message = Message.obtain();
				message.arg1 = arg1;
				message.arg2 = arg2;
				if (objectKey != null) {
					message.what = HttpResponseConfig.CONNET_SUCCESS;
					message.obj = objectKey;
				} else {
					message.what = HttpResponseConfig.SERVER_ERROR;
					message.obj = "";
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 在当前线程上传图片
	 * @return 成功返回 objectKey，失败返回 null
	 */
	public String upLoadImage(String path) {
		// Example: "A.PNG" ends with ".png" once lowercased, so it is sent as image/png; ".jpeg",
		// ".gif" and a null path all get ".jpg" and image/jpeg.
		boolean png = path != null && path.toLowerCase().endsWith(".png");
		// A random UUID without its dashes gives 32 hex characters, so each call writes to a fresh
		// object name.
		String objectKey = "juka/" + UUID.randomUUID().toString().replace("-", "") + (png ? ".png" : ".jpg");
		String url = HttpRequestNet.getRealUrl("http://" + AliCloudConfig.OSS_TEST_BUCKET + "."
				+ AliCloudConfig.OSS_ENDPOINT + "/" + objectKey);
		MyLogUtil.getInstance(TAG).print("------upload------" + path + "------" + url);
		HttpURLConnection connection = null;
		try {
			// The whole file is read into memory first because its exact length is needed for the
			// fixed-length mode below. A null path or a missing file throws here and ends as a
			// null return.
			byte[] bytes = readFile(path);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("PUT");
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", png ? "image/png" : "image/jpeg");
			// Declares the body length in advance so the body is streamed rather than buffered;
			// writing any number of bytes other than bytes.length would fail.
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			out.write(bytes);
			out.flush();
			out.close();
			int code = connection.getResponseCode();
			MyLogUtil.getInstance(TAG).print("------upload result------" + code);
			// Only 200 counts as success; any other status, other 2xx codes included, falls
			// through to null.
			if (code == HttpURLConnection.HTTP_OK) {
				return objectKey;
			}
		} catch (IOException e) {
			MyLogUtil.getInstance(TAG).print("------upload failed------" + e);
		} finally {
			if (connection != null) {
				// Runs on success and on failure alike to release the connection.
				connection.disconnect();
			}
		}
		return null;
	}

	/**
	 * Reads in 8192-byte chunks until the end of the stream; the stream is closed in finally even
	 * if a read throws.
	 */
	private byte[] readFile(String path) throws IOException {
		if (path == null) {
			throw new IOException("no image path");
		}
		InputStream in = new FileInputStream(new File(path));
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}
}
