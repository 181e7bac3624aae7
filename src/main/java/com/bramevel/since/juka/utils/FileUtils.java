/*
 * Builds unique image file names and deletes single images or whole directory trees, logging each
 * single-image deletion.
 */
package com.bramevel.since.juka.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * File names for saved images, and deleting images and directories.
 */
public class FileUtils {

	/**
	 * Shared across calls, so two names made in the same millisecond still differ by their suffix.
	 */
	private static final AtomicInteger COUNTER = new AtomicInteger();

	/**
	 * 生成不重复的文件名（不含扩展名），如 "IMG_20260901200000123_7"
	 */
	public static String getFileName() {
		// Uses a millisecond timestamp plus the counter. The counter restarts with the process, so
		// uniqueness across restarts rests on the timestamp.
		return "IMG_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date())
				+ "_" + COUNTER.incrementAndGet();
	}

	/**
	 * 删除本地图片
	 */
	public static void DeleteImage(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		// Directories and missing paths are skipped silently. Only an existing regular file is
		// deleted, and the result of delete is logged.
		if (file.exists() && file.isFile()) {
			boolean deleted = file.delete();
			MyLogUtil.getInstance("FileUtils").print("------DeleteImage------" + path + "------" + deleted);
		}
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void deleteFile(Context context, File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are deleted first, depth first, because File.delete cannot remove a non-empty
		// directory.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null when the directory cannot be read; in that case only the
			// final delete is tried.
			if (files != null) {
				for (File child : files) {
					deleteFile(context, child);
				}
			}
		}
		file.delete();
	}
}
