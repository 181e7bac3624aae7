/*
 * Hands an image source to the caller's Universal Image Loader for one view with the given
 * options, adding the uri scheme the loader needs for local files and drawable resources.
 */
package com.bramevel.since.juka.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a network url, a local file or a drawable resource through the image loader.
 */
public class DisPlayIamgeUtil {

	/**
	 * 显示网络图片
	 */
	public static void displayImageByImageLoader(String url, ImageLoader imageLoader, ImageView imageView, DisplayImageOptions options) {
		imageLoader.displayImage(url, imageView, options);
	}

	/**
	 * 显示本地图片（文件路径）
	 */
	public static void displayLocalImageByImageLoader(String path, ImageLoader imageLoader, ImageView imageView, DisplayImageOptions options) {
		imageLoader.displayImage("file://" + path, imageView, options);
	}

	/**
	 * 显示drawable资源图片
	 */
	public static void displayLocalIDImageByImageLoader(int drawableId, ImageLoader imageLoader, ImageView imageView, DisplayImageOptions options) {
		// The loader reads this as a resource id, so drawableId must be an R.drawable value.
		imageLoader.displayImage("drawable://" + drawableId, imageView, options);
	}
}
