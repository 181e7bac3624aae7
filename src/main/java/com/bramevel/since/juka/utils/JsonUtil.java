/*
 * Reads values out of the server's JSON envelope by key and maps JSON text to entities with Gson.
 * Nested values are reached by chaining getKeyFindJsonStr: the "data" object comes back as JSON
 * text, which the next call parses again for its own key. Every failure is logged and turned into
 * "", null or an empty result instead of an exception.
 */
package com.bramevel.since.juka.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bramevel.since.juka.login.entity.UserInfo;
import com.bramevel.since.juka.my.entity.AccountEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON helpers over the server's envelope {"errcode":0,"errmsg":"...","data":{...}}.
 */
public class JsonUtil {

	private static final String TAG = "JsonUtil";

	/**
	 * Value of key in the JSON object json: a string or number as its text, an object or array as
	 * its JSON text. Gives "" when json is not an object, the key is absent or its value is null.
	 */
	public static String getKeyFindJsonStr(String json, String key) {
		if (TextUtils.isEmpty(json)) {
			return "";
		}
		try {
			// Any parse error, including text that is not JSON at all, lands in the catch and
			// gives "".
			JsonElement element = JsonParser.parseString(json);
			if (!element.isJsonObject()) {
				return "";
			}
			JsonObject jsonObject = element.getAsJsonObject();
			// Looks up direct members only; a dotted key such as "data.list" is not split.
			if (!jsonObject.has(key)) {
				return "";
			}
			JsonElement value = jsonObject.get(key);
			if (value == null || value.isJsonNull()) {
				return "";
			}
			if (value.isJsonPrimitive()) {
				// Primitives return their text without quotes, so 12 gives "12" and true gives
				// "true".
				return value.getAsString();
			}
			// Objects and arrays are re-serialized, so the result can be passed back to this
			// method or to toEntity and toList.
			return value.toString();
		} catch (Exception e) {
			MyLogUtil.getInstance(TAG).print("------getKeyFindJsonStr error------" + e);
			return "";
		}
	}

	/**
	 * 服务器返回的错误信息
	 */
	public static String getErrorMessage(String json) {
		return getKeyFindJsonStr(json, "errmsg");
	}

	/**
	 * Gives null when json is empty or cannot be parsed into clazz.
	 */
	public static <T> T toEntity(String json, Class<T> clazz) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// Creates a new Gson per call. Fields absent from the JSON keep the entity's default
			// values.
			return new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			MyLogUtil.getInstance(TAG).print("------toEntity error------" + e);
			return null;
		}
	}

	/**
	 * Gives null when json is empty or cannot be parsed.
	 */
	public static <T> List<T> toList(String json, TypeToken<List<T>> typeToken) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// The TypeToken carries the generic element type, which a Class alone cannot express.
			return new Gson().fromJson(json, typeToken.getType());
		} catch (Exception e) {
			MyLogUtil.getInstance(TAG).print("------toList error------" + e);
			return null;
		}
	}

	public static <T> ArrayList<T> toArrayList(String json, TypeToken<List<T>> typeToken) {
		List<T> list = toList(json, typeToken);
		if (list == null) {
			return null;
		}
		// Copied so callers always get an ArrayList, whatever List type Gson produced.
		return new ArrayList<T>(list);
	}

	/**
	 * 账户明细：data.list，never null.
	 */
	public static List<AccountEntity> getAccountEntityList(String result) {
		String data = getKeyFindJsonStr(result, "data");
		// Looks up two levels: data is pulled out as text, then its list. A missing level gives
		// "", toList then gives null, and the empty list below takes over.
		List<AccountEntity> list = toList(getKeyFindJsonStr(data, "list"), new TypeToken<List<AccountEntity>>() {
		});
		if (list == null) {
			list = new ArrayList<AccountEntity>();
		}
		return list;
	}

	/**
	 * 第三方登录返回的用户信息 data.account; never null (an empty user when absent).
	 */
	public static UserInfo getUserInfoByWeChatLoginResurn(String result) {
		String data = getKeyFindJsonStr(result, "data");
		// Uses the same two-level lookup into account. A missing or unparseable account yields a
		// UserInfo from its no-argument constructor.
		UserInfo userInfo = toEntity(getKeyFindJsonStr(data, "account"), UserInfo.class);
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}

	/**
	 * 第三方登录返回的verify (data.verify)
	 */
	public static String getVerfyByWeChatLoginResurn(String result) {
		// Gives "" when data or verify is absent; a numeric verify comes back as its digits.
		return getKeyFindJsonStr(getKeyFindJsonStr(result, "data"), "verify");
	}

	/**
	 * 第三方登录返回的点赞数 (data.like_count)
	 */
	public static String getLikeCountByWeChatLoginResurn(String result) {
		// Returns like_count as text, so 5 gives "5", and "" when it is absent.
		return getKeyFindJsonStr(getKeyFindJsonStr(result, "data"), "like_count");
	}
}
