/*
 * Sets up the app-wide pieces once per process and holds the session as statics that any screen
 * reads without a reference. onCreate publishes the instance first, then configures the image
 * loader so that every network image address goes through HttpRequestNet.getRealUrl, then starts
 * ShareSDK. unDestroyActivityList is kept up to date by the activities themselves, and quit()
 * finishes whatever is still in it. Nothing here fills the session statics; other code sets them,
 * and they are empty again in any new process.
 */
package com.bramevel.since.juka.application;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.bramevel.since.juka.framwork.http.HttpRequestNet;
import com.bramevel.since.juka.login.entity.UserInfo;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.view.cityselectview.CityEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

/**
 * Application class. Holds the signed-in session (user, verify token, city, like count) in
 * statics and the list of activities that are still alive, so quit() can close them all.
 */
public class MyApplication extends Application {

	public static MyApplication mApplication;
	//当前登录用户
	public static UserInfo userInfo;
	//登录返回的校验串，之后每个请求都要带上
	public static String verify;
	//当前选择的城市
	public static CityEntity mCity;
	//当前用户获得的点赞数
	public static String mLikeCount;

	//还没有销毁的activity，BaseActivity在创建时加入，销毁时移除
	public List<Activity> unDestroyActivityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Published before anything else because HttpRequestNet.isNetworkConnected reaches the
		// system connectivity service through this static.
		mApplication = this;
		//图片加载框架初始化，BaseFragment等字段初始化时就要用到；图片地址同样按juka.server改写
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						// Only network fetches are redirected; the loader's other URI schemes
						// still go through the base downloader unchanged.
						return super.getStreamFromNetwork(HttpRequestNet.getRealUrl(imageUri), extra);
					}
				}).build());
		//分享、第三方登录初始化
		ShareSDK.initSDK(this);
		MyLogUtil.getInstance("MyApplication").print("--------application onCreate--------");
	}

	/**
	 * 退出应用：关闭所有还没有销毁的activity
	 */
	public void quit() {
		// A copy is walked because finishing may remove entries from the list.
		List<Activity> activities = new ArrayList<Activity>(unDestroyActivityList);
		for (Activity activity : activities) {
			// Null entries and activities already finishing are skipped, so finish is not called
			// twice on the same screen.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing after the loop drops every reference at once, even if an activity's own removal
		// from the list has not run yet.
		unDestroyActivityList.clear();
	}
}
