/*
 * Uploads one image per start request on the IntentService worker thread and then reports the
 * outcome in a broadcast whose action the caller supplies. Requests are handled one at a time in
 * arrival order, so the blocking upload call can run here.
 */
package com.bramevel.since.juka.photo.service;

import android.app.IntentService;
import android.content.Intent;

import com.bramevel.since.juka.photo.util.NewUploadImageUtil;
import com.bramevel.since.juka.utils.MyLogUtil;

/**
 * 后台上传图片到阿里云OSS，上传完成后发送广播通知
 * 启动参数：imagePath 本地图片路径，receiveaction 广播 action，receivetype 广播类型，position 图片位置
 * 广播参数：receivetype、position、uploadresult（"successful" 成功 / "failed" 失败）、url（图片地址，与 MyFragment 显示头像的地址同形：http://img-bucket.example/<objectKey>）
 */
public class NewUploadImageService extends IntentService {

	private static final String TAG = "NewUploadImageService";

	public NewUploadImageService() {
		super("NewUploadImageService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String imagePath = intent.getStringExtra("imagePath");
		String receiveAction = intent.getStringExtra("receiveaction");
		String receiveType = intent.getStringExtra("receivetype");
		// Set to -1 when no position is given; it is passed back unchanged so the receiver can
		// tell which image finished.
		int position = intent.getIntExtra("position", -1);
		MyLogUtil.getInstance(TAG).print("------imagePath------" + imagePath + "------position------" + position);

		// Blocks until the upload ends. A null result covers a missing path, an unreadable file, a
		// network error and any response other than 200.
		String url = NewUploadImageUtil.getIntence().upLoadImage(imagePath);

		Intent resultIntent = new Intent(receiveAction);
		resultIntent.putExtra("receivetype", receiveType);
		resultIntent.putExtra("position", position);
		if (url != null) {
			resultIntent.putExtra("uploadresult", "successful");
			resultIntent.putExtra("url", "http://img-bucket.example/" + url);
		} else {
			resultIntent.putExtra("uploadresult", "failed");
			// A failure still sends the broadcast, with an empty url, so the receiver always hears
			// back.
			resultIntent.putExtra("url", "");
		}
		MyLogUtil.getInstance(TAG).print("------uploadresult------" + resultIntent.getStringExtra("uploadresult") + "------url------" + url);
		sendBroadcast(resultIntent);
	}
}
