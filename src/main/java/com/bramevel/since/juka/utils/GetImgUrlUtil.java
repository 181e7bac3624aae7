/*
 * Splits a comma-separated picture string into a list of trimmed, non-blank urls.
 */
package com.bramevel.since.juka.utils;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Splits the server's comma-separated picture list ("pics") into urls.
 */
public class GetImgUrlUtil {

	/**
	 * 逗号分隔的图片地址转为列表，空串得到空列表（不会为null）
	 */
	public static ArrayList<String> getImageUrlFromString(String pics) {
		ArrayList<String> list = new ArrayList<String>();
		if (TextUtils.isEmpty(pics)) {
			return list;
		}
		// Blank entries are dropped, so "a, ,b," gives [a, b].
		for (String url : pics.split(",")) {
			if (!TextUtils.isEmpty(url.trim())) {
				list.add(url.trim());
			}
		}
		return list;
	}
}
