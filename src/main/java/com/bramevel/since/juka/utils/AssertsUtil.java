/*
 * Reads a whole asset file as UTF-8 text, line by line. On an I/O failure it logs the error and
 * returns whatever was read up to that point.
 */
package com.bramevel.since.juka.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a text file from assets.
 */
public class AssertsUtil {

	/**
	 * 读取assets下的文本文件（UTF-8），失败时为""
	 */
	public static String getFromAssets(Context context, String fileName) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so each line is re-terminated with "\n". A last
				// line without a newline still gains one, and "\r\n" endings come back as "\n".
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			MyLogUtil.getInstance("AssertsUtil").print("------getFromAssets failed------" + fileName + "------" + e);
		} finally {
			// The reader is null when open itself failed, so only a stream that was actually
			// opened gets closed.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
}
