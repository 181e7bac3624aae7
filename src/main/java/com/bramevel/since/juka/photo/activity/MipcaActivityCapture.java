/*
 * Scans ticket QR codes from the camera preview and forwards a matching ticket to the confirmation
 * screen. The camera opens only once the activity is resumed and the preview surface exists,
 * whichever happens last, and it closes on pause. Each preview frame goes to decodeFrame, which
 * reads the frame's brightness with a reader limited to QR codes. The decoded text then passes
 * handleDecode's checks on source, content and event id. Accepting one ticket sets mDecodeDone,
 * closes the camera and ends the activity; a refused code leaves scanning running.
 */
package com.bramevel.since.juka.photo.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.my.activity.SureTicketActivity;
import com.bramevel.since.juka.my.entity.QRcode;
import com.bramevel.since.juka.my.entity.Ticket;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫一扫验票：相机预览帧交给 zxing 解码，二维码内容为 Gson 序列化的 QRcode（source "juka"，content 为 Ticket）。
 * 只接受本活动（extra "gameId"）的入场券，解码成功后进入确认验票界面。
 */
public class MipcaActivityCapture extends InsideHandlerBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBack;
	@ViewInject(R.id.head_title)
	private TextView mTitle;
	@ViewInject(R.id.mipca_capture_preview_view)
	private SurfaceView mSurfaceView;

	/**
	 * Set to -1 when the extra is missing. It is compared as text with the ticket's game_id, so it
	 * then matches only a ticket whose id is "-1".
	 */
	private int mGameId;
	private Camera mCamera;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume opens the camera only while it is
	 * set, because the preview needs a surface to draw on.
	 */
	private boolean mHasSurface;
	private MultiFormatReader mMultiFormatReader;
	// 已经识别成功，不再处理后续的帧
	private boolean mDecodeDone;
	// 上一次被拒绝的二维码内容，同一个码不重复提示
	private String mLastRefusedContent;

	@Override
	public void setFullScreen() {

	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_mipca_capture_layout);
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		mGameId = getIntent().getIntExtra("gameId", -1);
		mMultiFormatReader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Limiting the formats to QR_CODE stops the reader from trying other barcode types on
		// every frame; the hints are set once and reused by each decodeWithState call.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		mMultiFormatReader.setHints(hints);
	}

	@Override
	public void initView() {
		mTitle.setText("扫一扫验票");
		mBack.setOnClickListener(this);
		mSurfaceView.getHolder().addCallback(this);
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHasSurface) {
			openCamera(mSurfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps a repeated surface callback from opening the camera again; openCamera
		// also returns at once if a camera is already held.
		if (!mHasSurface) {
			mHasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	public void openCamera(SurfaceHolder holder) {
		// Returning early makes the calls from both onResume and surfaceCreated harmless.
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			// This rotates only the on-screen preview; the frame bytes handed to onPreviewFrame
			// keep the sensor's orientation.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			MyLogUtil.getInstance("capturedebug").print("------openCamera failed------" + e);
			// Any failure, including a null from Camera.open when no camera is available, releases
			// whatever was opened before the screen closes.
			closeCamera();
			showToast("相机打开失败，请检查相机权限！");
			finish();
		}
	}

	public void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared before stopping so no frame is delivered to a camera that is
			// being released; setting the field to null lets openCamera open the camera again
			// later.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The frame size is read from the camera's current parameters so the byte array is read
		// with the size it was captured at.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeFrame(data, size.width, size.height);
	}

	/**
	 * 解码一帧预览图像（YUV，取亮度），识别到二维码则交给 handleDecode
	 */
	public void decodeFrame(byte[] data, int width, int height) {
		// Frames already queued when a ticket was accepted are dropped here.
		if (mDecodeDone) {
			return;
		}
		Result result = null;
		try {
			// Uses the whole frame with no crop or flip; the source reads only the leading
			// width*height brightness bytes of the preview frame.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			result = mMultiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException e) {
			// 这一帧没有识别到二维码
		} finally {
			// Runs whether or not decoding succeeded, clearing the reader's state so a failed
			// frame does not affect the next one.
			mMultiFormatReader.reset();
		}
		if (result != null) {
			handleDecode(result.getText());
		}
	}

	/**
	 * 处理二维码内容
	 */
	public void handleDecode(String content) {
		MyLogUtil.getInstance("ZXingdebug").print("---------content----------" + content);
		// Only the most recently refused text is remembered. Scanning one wrong code again and
		// again gives one toast, but alternating between two wrong codes A and B gives a toast
		// each time.
		if (content == null || content.equals(mLastRefusedContent)) {
			return;
		}
		QRcode qRcode = JsonUtil.toEntity(content, QRcode.class);
		// Text that does not parse into the expected shape, a different source and a missing
		// ticket are all refused the same way.
		if (qRcode == null || !"juka".equals(qRcode.getSource()) || qRcode.getContent() == null) {
			mLastRefusedContent = content;
			showToast("该二维码不是聚咖的入场券！");
			return;
		}
		Ticket ticket = qRcode.getContent();
		// Example: mGameId 12 becomes "12", which matches a game_id of "12" but not "012" or null.
		if (!String.valueOf(mGameId).equals(ticket.getGame_id())) {
			mLastRefusedContent = content;
			showToast("该入场券不是本活动的入场券！");
			return;
		}
		// The flag is set before leaving so that a frame still being delivered cannot open a
		// second confirmation screen.
		mDecodeDone = true;
		closeCamera();
		Intent intent = new Intent(this, SureTicketActivity.class);
		intent.putExtra("ticket", ticket);
		startActivity(intent);
		finish();
	}

	@Override
	public void handleReturnMessage(Message msg) {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.head_back_layout:
			finish();
			break;
		default:
			break;
		}
	}
}
