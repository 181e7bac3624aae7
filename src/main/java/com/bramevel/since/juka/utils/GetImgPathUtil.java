/*
 * Turns an image Uri into a filesystem path. File Uris give their path directly, content Uris are
 * looked up through the resolver's DATA column, and any other scheme gives null.
 */
package com.bramevel.since.juka.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File path of an image Uri (file:// or a MediaStore content:// Uri).
 */
public class GetImgPathUtil {

	/**
	 * 获取图片的本地路径，无法得到时为null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[]{MediaStore.Images.Media.DATA}, null, null, null);
				// moveToFirst is false on an empty result, so a Uri that matches no provider row
				// gives null.
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// getColumnIndex returns -1 when the provider has no DATA column.
					if (index >= 0) {
						return cursor.getString(index);
					}
				}
			} catch (Exception e) {
				MyLogUtil.getInstance("GetImgPathUtil").print("------getPath failed------" + e);
			} finally {
				if (cursor != null) {
					// Closed in finally, so the cursor is released on success, on the early return
					// and on failure.
					cursor.close();
				}
			}
		}
		return null;
	}
}
