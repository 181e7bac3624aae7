/*
 * Builds a POST request for a paged game list and hands it, together with the caller's Handler, to
 * HttpRequestNet to send. The caller gets the reply through that Handler.
 */
package com.bramevel.since.juka.home.request;

import android.os.Handler;

import com.bramevel.since.juka.framwork.http.HttpRequestNet;
import com.bramevel.since.juka.utils.MyLogUtil;

public class HomeRequest {

	/**
	 * Each argument is put as a form field of the same name. All fields except verify are also
	 * written to the "gamedebug" log before the request is sent.
	 */
	public static void getExerciseList(Handler handler, String uid, int type, String city_id, int page, int count, String verify){
		
		String url = "http://203.0.113.10/club/index.php?m=game&a=gameList";
		HttpRequestNet httpRequestNet = new HttpRequestNet();
		httpRequestNet.put("uid", uid);
		httpRequestNet.put("type", type);
		httpRequestNet.put("city_id", city_id);
		httpRequestNet.put("page", page);
		httpRequestNet.put("count", count);
		httpRequestNet.put("verify", verify);
		MyLogUtil.getInstance("gamedebug").print("------------uid------------" + uid);
		MyLogUtil.getInstance("gamedebug").print("------------type------------" + type);
		MyLogUtil.getInstance("gamedebug").print("------------city_id------------" + city_id);
		MyLogUtil.getInstance("gamedebug").print("------------page-----------" + page);
		MyLogUtil.getInstance("gamedebug").print("------------count-----------" + count);
		httpRequestNet.sendHttpPostRequest(url, handler);
		
	}
	
}
