/*
 * Shrinks large image files to a size limit and saves them as JPEG, saves a given bitmap, and
 * draws QR codes as bitmaps. saveBigImgToSmallImg decodes in two passes, bounds first and then
 * sampled pixels, and scales the result if it is still too big. Both save paths end in saveBitmap,
 * which writes JPEG into a directory it creates when absent.
 */
package com.bramevel.since.juka.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Image compression, saving bitmaps to files and QR code drawing.
 */
public class ImageTools {

	private static final String TAG = "ImageTools";

	/**
	 * 把大图压缩为不超过 maxWidth x maxHeight 的jpg，保存为 dir/name，返回新图片路径。
	 * When the source cannot be decoded or written, the source path is returned unchanged.
	 */
	public static String saveBigImgToSmallImg(String srcPath, String dir, String name, int maxWidth, int maxHeight, int quality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sampleSize = 1;
		// Doubles the power-of-two sample size while halving once more still leaves a side at or
		// above the limit. For example, 3000x2000 into 1000x1000 stops at 2 and decodes 1500x1000,
		// which the scale step below brings to 1000x666. A zero or negative limit skips both
		// shrink steps.
		while (maxWidth > 0 && maxHeight > 0
				&& (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight)) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		// A missing or unreadable file leaves the bounds at -1. The loop then stays at 1 and this
		// decode returns null.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			MyLogUtil.getInstance(TAG).print("------decode failed------" + srcPath);
			return srcPath;
		}
		// Scale down further if one side is still above the limit, keeping the aspect ratio.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale < 1 && maxWidth > 0 && maxHeight > 0) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			// createScaledBitmap can return the same instance when the size is unchanged, so the
			// source is recycled only when a new bitmap was made.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		String path = saveBitmap(bitmap, dir, name, quality);
		// The bitmap was created in this method, so it is recycled after saving, whatever the
		// outcome.
		bitmap.recycle();
		// On failure the original path comes back, so callers can tell a failed shrink only by
		// comparing paths.
		return path == null ? srcPath : path;
	}

	/**
	 * 保存图片到 dir/name，返回图片路径；失败时为null
	 */
	public static String savePhotoToSDCard(Bitmap photo, String dir, String name) {
		if (photo == null) {
			return null;
		}
		// Quality 100 keeps the most detail. The bitmap stays with the caller and is not recycled
		// here.
		return saveBitmap(photo, dir, name, 100);
	}

	/**
	 * 生成二维码图片
	 */
	public static Bitmap create2DCoderBitmap(String content, int width, int height) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// A margin of 1 is the quiet zone, measured in modules, around the code.
			hints.put(EncodeHintType.MARGIN, 1);
			// The matrix is at least width by height and larger if the code needs more modules, so
			// the bitmap size is read from the matrix.
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Pixels are stored row by row, so (x, y) sits at index y * w + x. Set modules
					// are opaque black and the rest opaque white.
					pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException e) {
			MyLogUtil.getInstance(TAG).print("------create2DCoderBitmap failed------" + e);
			return null;
		}
	}

	private static String saveBitmap(Bitmap bitmap, String dir, String name, int quality) {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			// mkdirs also creates missing parents. Its result is not checked; a failure shows up
			// as an IOException when the file is opened.
			dirFile.mkdirs();
		}
		File file = new File(dirFile, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Always writes JPEG, whatever the extension of name. Quality runs from 0 to 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			MyLogUtil.getInstance(TAG).print("------save failed------" + file + "------" + e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
