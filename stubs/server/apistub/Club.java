/*
 * Stand-in for the app's backend: the endpoints of club/index.php?m=<module>&a=<action>, each doing
 * its work on the Store. Parameter and reply field names are the ones the app's request classes send
 * and its screens read.
 *
 * Image fields: the app sends object keys (what the upload hands back) or, when it echoes a value it
 * was given, absolute URLs. Keys are stored without this server's base URL (key()), and every image
 * field in a reply is an absolute URL (url()), because the screens hand avatar, poster, pics, album
 * pics and danmu avatars straight to the image loader; only share code prefixes a host, and only when
 * "http" is missing. A value that already holds "http" is returned as stored.
 *
 * Numbers that screens read through JsonUtil.getKeyFindJsonStr and Integer.parseInt (data.total,
 * balance, like_count, ...) are sent as strings; fields that entity classes declare int (game_id,
 * number_0, money, status, ...) as JSON numbers; DynamicEntity.liked as a JSON boolean.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class Club {

	static class ApiError extends RuntimeException {
		final String code;

		ApiError(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final long SMS_VALID_MS = 10 * 60 * 1000L;
	private static final long CHECKED_VALID_MS = 30 * 60 * 1000L;

	private final Store s;
	private final String baseUrl;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	Club(Store store, String baseUrl) {
		this.s = store;
		this.baseUrl = baseUrl;
	}

	// ---------------------------------------------------------------- envelope

	String call(String m, String a, Map<String, String> p) {
		try {
			return envelope("0", "", dispatch(m + "&" + a, p));
		} catch (ApiError e) {
			return envelope(e.code, e.getMessage(), new JsonObject());
		}
	}

	private String envelope(String code, String msg, JsonObject data) {
		JsonObject o = new JsonObject();
		if ("0".equals(code)) {
			o.addProperty("errcode", 0);
		} else {
			o.addProperty("errcode", code);
		}
		o.addProperty("errmsg", msg);
		o.add("data", data);
		return gson.toJson(o);
	}

	private JsonObject dispatch(String action, Map<String, String> p) {
		switch (action) {
		case "user&userLogin": return userLogin(p);
		case "user&oauthLogin": return oauthLogin(p);
		case "user&userCheckcode": return userCheckcode(p);
		case "user&userRegister": return userRegister(p);
		case "user&userResetPassword": return userResetPassword(p);
		case "user&oauthUserModifyMobile": return oauthUserModifyMobile(p);
		case "user&userInfo": return userInfo(p);
		case "user&userHomeLike": return userHomeLike(p);
		case "user&userDelate": return userDelate(p);
		case "user&userModifyAvatar": return userModifyAvatar(p);
		case "user&userModifyInfos": return userModifyInfos(p);
		case "user&userCouponList": return userCouponList(p);
		case "game&gameList": return gameList(p);
		case "game&gameDetail": return gameDetail(p);
		case "game&gameDolike": return gameDolike(p);
		case "game&gameCreate": return gameCreate(p);
		case "game&gameShareWX": return gameShareWX(p);
		case "game&gameJoin": return gameJoin(p);
		case "game&gameDelate": return gameDelate(p);
		case "game&gameWithme": return gameWithme(p);
		case "game&gameWithmeCreate": return gameWithmeCreate(p);
		case "game&gameWithmeJoin": return gameWithmeJoin(p);
		case "game&gameMyTicket": return gameMyTicket(p);
		case "game&gameConfirmTicket": return gameConfirmTicket(p);
		case "game&gameDelete": return gameDelete(p);
		case "wallet&myWallet": return myWallet(p);
		case "wallet&myWalletHistory": return myWalletHistory(p);
		case "wallet&moneyOutReq": return moneyOutReq(p);
		case "wallet&wxpayReqJoingame": return wxpayReqJoingame(p);
		case "album&photoList": return photoList(p);
		case "album&photoUpload": return photoUpload(p);
		case "album&photoDelete": return photoDelete(p);
		case "news&newsList": return newsList(p);
		case "news&newsDolike": return newsDolike(p);
		case "news&newsCreate": return newsCreate(p);
		case "news&newsCommentCreate": return newsCommentCreate(p);
		case "news&newsPicComment": return newsPicComment(p);
		default: throw new ApiError("10000", "接口不存在");
		}
	}

	// ---------------------------------------------------------------- SMS outbox

	/** Sends a new random code to the mobile's outbox (what the SMS service would text). */
	String smsSend(String mobile) {
		if (mobile == null || !mobile.matches("\\d{11}")) {
			return envelope("10001", "手机号码不正确", new JsonObject());
		}
		Store.Sms sms = new Store.Sms();
		sms.code = s.smsCode();
		sms.time = System.currentTimeMillis();
		s.sms.put(mobile, sms);
		System.out.println("[sms] " + mobile + " <- " + sms.code);
		return envelope("0", "", obj("mobile", mobile));
	}

	/** Reads the last code sent to the mobile. */
	String smsOutbox(String mobile) {
		Store.Sms sms = mobile == null ? null : s.sms.get(mobile);
		if (sms == null) {
			return envelope("10004", "没有发送给该手机号的验证码", new JsonObject());
		}
		return envelope("0", "", obj("mobile", mobile, "code", sms.code));
	}

	// ---------------------------------------------------------------- helpers

	private static String str(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v.trim();
	}

	private static int num(Map<String, String> p, String name, int def) {
		try {
			return Integer.parseInt(str(p, name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String need(Map<String, String> p, String name, String message) {
		String v = str(p, name);
		if (v.isEmpty()) {
			throw new ApiError("10001", message);
		}
		return v;
	}

	/** The user of the session token; when actorParam is given, that parameter must name the same user. */
	private Store.User auth(Map<String, String> p, String tokenParam, String actorParam) {
		String uid = s.sessions.get(str(p, tokenParam));
		Store.User u = uid == null ? null : s.users.get(uid);
		if (u == null) {
			throw new ApiError("10002", "登录已失效，请重新登录！");
		}
		if (actorParam != null && !u.uid.equals(str(p, actorParam))) {
			throw new ApiError("10003", "用户身份验证失败！");
		}
		return u;
	}

	private Store.User me(Map<String, String> p) {
		return auth(p, "verify", "uid");
	}

	/** Stored form of an image value: this server's base URL is taken off. */
	private String key(String v) {
		if (v == null) {
			return "";
		}
		v = v.trim();
		if (v.contains("@1e_")) { // thumbnail suffix of utils/PhotoUrlUtil
			v = v.substring(0, v.indexOf("@1e_"));
		}
		return v.startsWith(baseUrl + "/") ? v.substring(baseUrl.length() + 1) : v;
	}

	/** Reply form of an image value: keys become absolute URLs on this server. */
	private String url(String key) {
		if (key == null || key.isEmpty() || "no_avator".equals(key)) {
			return "";
		}
		return key.contains("http") ? key : baseUrl + "/" + key;
	}

	private List<String> keys(String list) {
		List<String> out = new ArrayList<>();
		for (String part : list.split(",")) {
			if (!part.trim().isEmpty()) {
				out.add(key(part));
			}
		}
		return out;
	}

	private String urls(List<String> keys) {
		List<String> out = new ArrayList<>();
		for (String k : keys) {
			out.add(url(k));
		}
		return String.join(",", out);
	}

	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		int page = Math.max(1, num(p, "page", 1));
		int count = num(p, "count", 20);
		if (count <= 0) {
			count = 20;
		}
		long from = (long) (page - 1) * count;
		if (from >= all.size()) {
			return new ArrayList<>();
		}
		return all.subList((int) from, (int) Math.min(all.size(), from + count));
	}

	/** "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm", in milliseconds; -1 when neither. */
	private static long time(String v) {
		for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
			SimpleDateFormat fmt = new SimpleDateFormat(f);
			fmt.setLenient(false);
			try {
				return fmt.parse(v).getTime();
			} catch (ParseException e) {
				// try the next form
			}
		}
		return -1;
	}

	private static String timeString(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(millis));
	}

	private Store.Game game(Map<String, String> p) {
		Store.Game g = s.games.get(num(p, "game_id", -1));
		if (g == null || g.deleted) {
			throw new ApiError("20001", "活动不存在或已被删除");
		}
		return g;
	}

	private Store.User user(String uid) {
		Store.User u = s.users.get(uid);
		if (u == null) {
			throw new ApiError("80001", "用户不存在");
		}
		return u;
	}

	/** A JSON object from name/value pairs: JsonElement, Number and Boolean values as they are, others as strings. */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add(k, (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty(k, (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty(k, (Boolean) v);
			} else {
				o.addProperty(k, v == null ? "" : v.toString());
			}
		}
		return o;
	}

	// ---------------------------------------------------------------- JSON of records

	/** UserInfo (login data.account, userInfo data.user_info, game members and users). */
	private JsonObject userJson(Store.User u) {
		return obj("uid", u.uid, "mobile", u.mobile, "nickname", u.nickname, "avatar", url(u.avatar),
				"gender", u.gender, "birthday", u.birthday, "city_name", u.city_name, "city_id", u.city_id,
				"job", u.job);
	}

	/** my/entity/JoinedUserInfo: the user plus the join (no password). */
	private JsonObject joinedUserJson(Store.Join j) {
		Store.User u = s.users.get(j.uid);
		JsonObject o = userJson(u);
		o.addProperty("register_time", u.register_time);
		o.addProperty("stime", j.stime);
		o.addProperty("signin", j.signin);
		o.addProperty("number_0", j.number_0);
		o.addProperty("number_1", j.number_1);
		return o;
	}

	/** home/entity/ExerciseEntity. */
	private JsonObject gameJson(Store.Game g) {
		return obj("game_id", g.id, "uid", g.uid, "creator_name", g.creator_name,
				"avatar", url(g.creator_avatar), "title", g.title, "begin_time", g.begin_time,
				"end_time", g.end_time, "coordinate_name", g.coordinate_name,
				"limit_number", g.limit_number, "fee_0", g.fee_0, "fee_1", g.fee_1, "type", g.type,
				"game_desc", g.game_desc, "poster", url(g.poster), "pics", urls(keys(g.pics)),
				"status", "1", "city_id", g.city_id, "city_name", g.city_name, "ctime", g.ctime,
				"official", "0", "recommend", "0", "mtime", g.mtime, "dtime", "", "ttime", "", "rtime", "");
	}

	private JsonArray gamesJson(List<Store.Game> games) {
		JsonArray a = new JsonArray();
		for (Store.Game g : games) {
			a.add(gameJson(g));
		}
		return a;
	}

	/** data.members: [{"<game_id>":[users]}, ...], one object per game of the page. */
	private JsonArray membersJson(List<Store.Game> games, boolean joined) {
		JsonArray a = new JsonArray();
		for (Store.Game g : games) {
			JsonArray users = new JsonArray();
			for (Store.Join j : g.joins.values()) {
				users.add(joined ? joinedUserJson(j) : userJson(s.users.get(j.uid)));
			}
			a.add(obj(String.valueOf(g.id), users));
		}
		return a;
	}

	/** view/damnu/DanmuEntity. */
	private JsonObject commentJson(Store.Comment c) {
		Store.User who = s.users.get(c.commentator);
		return obj("comment_id", String.valueOf(c.id), "news_id", String.valueOf(c.news_id),
				"pic", url(c.pic), "avatar", url(who.avatar), "nickname", who.nickname,
				"commentator", c.commentator, "uid", c.uid, "game_id", c.game_id, "content", c.content,
				"city_id", c.city_id, "city_name", c.city_name, "ctime", c.ctime);
	}

	private JsonArray picComments(int newsId, String picKey) {
		JsonArray a = new JsonArray();
		for (Store.Comment c : s.comments) {
			if (c.news_id == newsId && c.pic.equals(picKey)) {
				a.add(commentJson(c));
			}
		}
		return a;
	}

	/** dynamic/entity/DynamicEntity, seen by the asking user. */
	private JsonObject newsJson(Store.News n, Store.User asker) {
		Store.User author = s.users.get(n.uid);
		Store.Game g = s.games.get(n.game_id);
		return obj("news_id", String.valueOf(n.id), "uid", n.uid, "nickname", author.nickname,
				"avatar", url(author.avatar), "birthday", author.birthday, "gender", author.gender,
				"title", g == null ? "" : g.title, "news_desc", n.desc, "pics", urls(n.pics),
				"game_id", n.game_id, "type", n.type, "city_id", n.city_id, "city_name", n.city_name,
				"ctime", n.ctime, "like_count", n.likes.size(), "liked", n.likes.contains(asker.uid),
				"comments", n.pics.isEmpty() ? new JsonArray() : picComments(n.id, n.pics.get(0)));
	}

	// ---------------------------------------------------------------- user

	private JsonObject loginReply(Store.User u) {
		String token = s.token();
		s.sessions.put(token, u.uid);
		return obj("account", userJson(u), "verify", token, "like_count", String.valueOf(u.likedBy.size()));
	}

	private JsonObject userLogin(Map<String, String> p) {
		Store.User u = s.userByMobile(need(p, "mobile", "手机号不能为空"));
		if (u == null) {
			throw new ApiError("80001", "该手机号尚未注册");
		}
		if (!u.password.equals(str(p, "password"))) {
			throw new ApiError("80004", "密码错误");
		}
		return loginReply(u);
	}

	/** oauth_data is the Gson JSON of the app's OauthData(access_token, openid); the account is found or made by the openid. */
	private JsonObject oauthLogin(Map<String, String> p) {
		String openid;
		try {
			JsonElement e = JsonParser.parseString(need(p, "oauth_data", "授权信息不能为空")).getAsJsonObject().get("openid");
			openid = e != null && e.isJsonPrimitive() ? e.getAsString() : "";
		} catch (RuntimeException e) {
			throw new ApiError("10001", "授权信息格式不正确");
		}
		if (openid.isEmpty()) {
			throw new ApiError("10001", "授权信息不完整");
		}
		String key = str(p, "type") + ":" + openid;
		for (Store.User u : s.users.values()) {
			if (key.equals(u.openid)) {
				return loginReply(u);
			}
		}
		Store.User u = new Store.User();
		u.uid = String.valueOf(s.nextId());
		u.openid = key;
		u.nickname = "微信用户";
		u.register_time = Store.now();
		s.users.put(u.uid, u);
		return loginReply(u);
	}

	/** Accepts only the last code sent to this mobile (once, within 10 minutes). */
	private JsonObject userCheckcode(Map<String, String> p) {
		String mobile = need(p, "mobile", "手机号不能为空");
		String code = need(p, "code", "验证码不能为空");
		Store.Sms sms = s.sms.get(mobile);
		if (sms == null || sms.used || !sms.code.equals(code)
				|| System.currentTimeMillis() - sms.time > SMS_VALID_MS) {
			throw new ApiError("80002", "验证码错误");
		}
		sms.used = true;
		s.checkedMobiles.put(mobile, System.currentTimeMillis());
		return obj("mobile", mobile);
	}

	private void requireChecked(String mobile) {
		Long t = s.checkedMobiles.get(mobile);
		if (t == null || System.currentTimeMillis() - t > CHECKED_VALID_MS) {
			throw new ApiError("80005", "请先验证手机号");
		}
	}

	/** Registers the mobile whose code was checked, and signs the new user in (same data as userLogin). */
	private JsonObject userRegister(Map<String, String> p) {
		String mobile = need(p, "mobile", "手机号不能为空");
		requireChecked(mobile);
		if (s.userByMobile(mobile) != null) {
			throw new ApiError("80003", "该手机号已注册");
		}
		Store.User u = new Store.User();
		u.uid = String.valueOf(s.nextId());
		u.mobile = mobile;
		u.password = need(p, "password", "密码不能为空");
		u.nickname = need(p, "nickname", "昵称不能为空");
		u.gender = str(p, "gender");
		u.avatar = key(str(p, "avatar"));
		u.birthday = str(p, "birthday");
		u.city_name = str(p, "city_name");
		u.city_id = str(p, "city_id");
		u.job = str(p, "job");
		u.register_time = Store.now();
		s.users.put(u.uid, u);
		s.checkedMobiles.remove(mobile);
		return loginReply(u);
	}

	/** Sent without a token (forgot password after the code check, and from settings). */
	private JsonObject userResetPassword(Map<String, String> p) {
		Store.User u = s.userByMobile(need(p, "mobile", "手机号不能为空"));
		if (u == null) {
			throw new ApiError("80001", "该手机号尚未注册");
		}
		u.password = need(p, "password", "密码不能为空");
		return new JsonObject();
	}

	/** Binds a checked mobile to the (WeChat) account; the token comes as "verfy". */
	private JsonObject oauthUserModifyMobile(Map<String, String> p) {
		Store.User u = auth(p, "verfy", "uid");
		String mobile = need(p, "mobile", "手机号不能为空");
		requireChecked(mobile);
		Store.User other = s.userByMobile(mobile);
		if (other != null && other != u) {
			throw new ApiError("80003", "该手机号已被其他账号绑定");
		}
		u.mobile = mobile;
		s.checkedMobiles.remove(mobile);
		return obj("account", userJson(u));
	}

	/** uid names the user looked at, not the asker. */
	private JsonObject userInfo(Map<String, String> p) {
		auth(p, "verify", null);
		Store.User u = user(str(p, "uid"));
		return obj("user_info", userJson(u), "like_count", String.valueOf(u.likedBy.size()));
	}

	/** One like per user per home page; a repeat leaves the total as it was. */
	private JsonObject userHomeLike(Map<String, String> p) {
		Store.User me = me(p);
		Store.User target = user(str(p, "target_uid"));
		target.likedBy.add(me.uid);
		return obj("total", String.valueOf(target.likedBy.size()));
	}

	private JsonObject userDelate(Map<String, String> p) {
		Store.User me = me(p);
		Store.User target = user(str(p, "target_uid"));
		if (!s.userReports.add(me.uid + ">" + target.uid)) {
			throw new ApiError("20013", "您已经举报过该用户");
		}
		return new JsonObject();
	}

	private JsonObject userModifyAvatar(Map<String, String> p) {
		Store.User me = me(p);
		me.avatar = key(need(p, "avatar", "头像不能为空"));
		return obj("avatar", url(me.avatar));
	}

	/** "20037": nothing changed (the screen then closes without a message). */
	private JsonObject userModifyInfos(Map<String, String> p) {
		Store.User me = me(p);
		String nickname = need(p, "nickname", "昵称不能为空");
		String gender = str(p, "gender");
		String birthday = str(p, "birthday");
		String city = str(p, "city_name");
		String job = str(p, "job");
		if (nickname.equals(me.nickname) && gender.equals(me.gender) && birthday.equals(me.birthday)
				&& city.equals(me.city_name) && job.equals(me.job)) {
			throw new ApiError("20037", "用户信息没有变化");
		}
		me.nickname = nickname;
		me.gender = gender;
		me.birthday = birthday;
		me.city_name = city;
		me.job = job;
		return obj("account", userJson(me));
	}

	/** Coupons whose deadline has not passed. */
	private JsonObject userCouponList(Map<String, String> p) {
		Store.User me = me(p);
		String today = Store.now().substring(0, 10);
		JsonArray list = new JsonArray();
		for (Store.Coupon c : s.coupons.values()) {
			if (c.uid.equals(me.uid) && c.deadline.compareTo(today) >= 0) {
				list.add(obj("coupon_id", c.id, "money", c.money, "deadline", c.deadline));
			}
		}
		return obj("list", list);
	}

	// ---------------------------------------------------------------- game

	/** Newest first; type 0 all, 1-4 one type; city_id "" all cities. A page past the end has no games (the screens read a missing list as the end). */
	private JsonObject gameList(Map<String, String> p) {
		me(p);
		int type = num(p, "type", 0);
		String city = str(p, "city_id");
		List<Store.Game> all = new ArrayList<>();
		for (Store.Game g : s.games.values()) {
			if (!g.deleted && (type == 0 || String.valueOf(type).equals(g.type))
					&& (city.isEmpty() || city.equals(g.city_id))) {
				all.add(g);
			}
		}
		Collections.reverse(all);
		List<Store.Game> page = page(all, p);
		if (page.isEmpty()) {
			return new JsonObject();
		}
		return obj("games", gamesJson(page), "members", membersJson(page, false));
	}

	/** Each call counts one view (pv). */
	private JsonObject gameDetail(Map<String, String> p) {
		me(p);
		Store.Game g = game(p);
		g.pv++;
		JsonArray users = new JsonArray();
		for (Store.Join j : g.joins.values()) {
			users.add(userJson(s.users.get(j.uid)));
		}
		return obj("detail", gameJson(g), "users", users, "pv", String.valueOf(g.pv),
				"like_count", String.valueOf(g.likes.size()));
	}

	/** One like per user; a repeat returns the same total, which the screen shows as "亲，只能点一次赞哦！". */
	private JsonObject gameDolike(Map<String, String> p) {
		Store.User me = me(p);
		Store.Game g = game(p);
		g.likes.add(me.uid);
		return obj("total", String.valueOf(g.likes.size()));
	}

	private JsonObject gameCreate(Map<String, String> p) {
		Store.User me = me(p);
		String title = need(p, "title", "活动标题不能为空");
		long begin = time(str(p, "begin_time"));
		long end = time(str(p, "end_time"));
		if (begin < 0 || end < 0) {
			throw new ApiError("20002", "活动时间格式不正确");
		}
		if (end <= begin) {
			throw new ApiError("20003", "活动结束时间必须晚于开始时间");
		}
		int limit = num(p, "limit_number", -1);
		if (limit < 1) {
			throw new ApiError("20004", "活动人数限制不正确");
		}
		int fee0 = num(p, "fee_0", -1);
		int fee1 = num(p, "fee_1", -1);
		if (fee0 < 0 || fee1 < 0) {
			throw new ApiError("20005", "活动费用不正确");
		}
		int type = num(p, "type", -1);
		if (type < 1 || type > 4) {
			throw new ApiError("20006", "活动类型不正确");
		}
		Store.Game g = new Store.Game();
		g.id = s.nextId();
		g.uid = me.uid;
		g.creator_name = str(p, "creator_name").isEmpty() ? me.nickname : str(p, "creator_name");
		g.creator_avatar = key(str(p, "creator_avatar"));
		g.title = title;
		g.begin_time = timeString(begin);
		g.end_time = timeString(end);
		g.coordinate_name = need(p, "coordinate_name", "活动地点不能为空");
		g.limit_number = String.valueOf(limit);
		g.fee_0 = String.valueOf(fee0);
		g.fee_1 = String.valueOf(fee1);
		g.type = String.valueOf(type);
		g.game_desc = str(p, "game_desc");
		g.poster = key(str(p, "poster"));
		g.pics = String.join(",", keys(str(p, "pics")));
		g.city_id = str(p, "city_id");
		g.city_name = str(p, "city_name");
		g.ctime = Store.now();
		g.mtime = g.ctime;
		s.games.put(g.id, g);
		return obj("game_id", String.valueOf(g.id));
	}

	private JsonObject gameShareWX(Map<String, String> p) {
		me(p);
		game(p);
		return new JsonObject();
	}

	/** The checks of a join; returns the fee of the tickets. */
	private int joinFee(Store.Game g, Store.User me, int n0, int n1) {
		if (g.joins.containsKey(me.uid)) {
			throw new ApiError("20015", "您已经报名过该活动");
		}
		if (n0 < 0 || n1 < 0 || n0 + n1 < 1) {
			throw new ApiError("20016", "至少购买一张入场券！");
		}
		if (time(g.begin_time) <= System.currentTimeMillis()) {
			throw new ApiError("20017", "活动已开始，无法报名");
		}
		int taken = 0;
		for (Store.Join j : g.joins.values()) {
			taken += j.number_0 + j.number_1;
		}
		int left = Integer.parseInt(g.limit_number) - taken;
		if (n0 + n1 > left) {
			throw new ApiError("20018", left <= 0 ? "该活动报名人数已满" : "该活动只剩" + left + "个名额");
		}
		return n0 * Integer.parseInt(g.fee_0) + n1 * Integer.parseInt(g.fee_1);
	}

	/** Free join (no tickets to pay). number_0 women, number_1 men. */
	private JsonObject gameJoin(Map<String, String> p) {
		Store.User me = me(p);
		Store.Game g = game(p);
		int n0 = num(p, "number_0", 0);
		int n1 = num(p, "number_1", 0);
		if (joinFee(g, me, n0, n1) > 0) {
			throw new ApiError("20021", "该活动需要付费报名");
		}
		Store.Join j = new Store.Join();
		j.uid = me.uid;
		j.number_0 = n0;
		j.number_1 = n1;
		j.total_fee = "0";
		j.stime = Store.now();
		g.joins.put(me.uid, j);
		return new JsonObject();
	}

	/** Report; "20013" the second time. */
	private JsonObject gameDelate(Map<String, String> p) {
		Store.User me = me(p);
		Store.Game g = game(p);
		if (!g.reports.add(me.uid)) {
			throw new ApiError("20013", "您已经举报过该活动");
		}
		return new JsonObject();
	}

	private interface GameFilter {
		boolean keep(Store.Game g);
	}

	private List<Store.Game> newestFirst(GameFilter f) {
		List<Store.Game> all = new ArrayList<>();
		for (Store.Game g : s.games.values()) {
			if (!g.deleted && f.keep(g)) {
				all.add(g);
			}
		}
		Collections.reverse(all);
		return all;
	}

	/** Games I created or joined, as data.list; a page past the end has no list (the app's last-page sign). */
	private JsonObject gameWithme(Map<String, String> p) {
		Store.User me = me(p);
		List<Store.Game> page = page(newestFirst(g -> g.uid.equals(me.uid) || g.joins.containsKey(me.uid)), p);
		return page.isEmpty() ? new JsonObject() : obj("list", gamesJson(page));
	}

	private JsonObject gameWithmeCreate(Map<String, String> p) {
		Store.User me = me(p);
		List<Store.Game> page = page(newestFirst(g -> g.uid.equals(me.uid)), p);
		return obj("games", gamesJson(page), "members", membersJson(page, true));
	}

	private JsonObject gameWithmeJoin(Map<String, String> p) {
		Store.User me = me(p);
		List<Store.Game> page = page(newestFirst(g -> g.joins.containsKey(me.uid)), p);
		return obj("games", gamesJson(page));
	}

	/** my/entity/SimpleTicket of my join. */
	private JsonObject gameMyTicket(Map<String, String> p) {
		Store.User me = me(p);
		Store.Game g = game(p);
		Store.Join j = g.joins.get(me.uid);
		if (j == null) {
			throw new ApiError("20019", "您还没有报名该活动");
		}
		return obj("number_0", j.number_0, "number_1", j.number_1, "total_fee", j.total_fee,
				"signin", j.signin, "stime", j.stime);
	}

	/** uid is the ticket holder; the token is the checker's, who must have created the game. */
	private JsonObject gameConfirmTicket(Map<String, String> p) {
		Store.User checker = auth(p, "verify", null);
		Store.Game g = game(p);
		if (!g.uid.equals(checker.uid)) {
			throw new ApiError("20020", "只有活动发起人才能验票");
		}
		Store.Join j = g.joins.get(str(p, "uid"));
		if (j == null) {
			throw new ApiError("20019", "该用户没有报名此活动");
		}
		if (!"0".equals(j.signin)) {
			throw new ApiError("20014", "这张票已经验过，不需要重复验票！");
		}
		j.signin = "1";
		return new JsonObject();
	}

	/** Only the creator, and only while nobody has joined. */
	private JsonObject gameDelete(Map<String, String> p) {
		Store.User me = me(p);
		Store.Game g = game(p);
		if (!g.uid.equals(me.uid)) {
			throw new ApiError("20025", "只能删除自己发起的活动");
		}
		if (!g.joins.isEmpty()) {
			throw new ApiError("20026", "该活动已经有人报名，无法删除！");
		}
		g.deleted = true;
		return new JsonObject();
	}

	// ---------------------------------------------------------------- wallet

	private JsonObject myWallet(Map<String, String> p) {
		Store.User me = me(p);
		return obj("balance", String.valueOf(me.balance), "total_income", String.valueOf(me.income),
				"total_pay", String.valueOf(me.pay));
	}

	/** data.list of AccountEntity {type 1 withdrawal / 2 payment, time, fee}, newest first. */
	private JsonObject myWalletHistory(Map<String, String> p) {
		Store.User me = me(p);
		JsonArray list = new JsonArray();
		for (int i = s.wallet.size() - 1; i >= 0; i--) {
			Store.WalletEntry e = s.wallet.get(i);
			if (e.uid.equals(me.uid)) {
				list.add(obj("type", e.type, "time", e.time, "fee", e.fee));
			}
		}
		return obj("list", list);
	}

	/** Withdrawal of whole yuan: at least 10, not above the balance. */
	private JsonObject moneyOutReq(Map<String, String> p) {
		Store.User me = me(p);
		int money = num(p, "money", -1);
		if (money < 0) {
			throw new ApiError("30001", "请输入正确的提现金额");
		}
		if (money < 10) {
			throw new ApiError("30002", "提现金额不能少于10元");
		}
		if (money > me.balance) {
			throw new ApiError("30003", "提现金额大于可提现金额");
		}
		Store.WalletEntry e = new Store.WalletEntry();
		e.uid = me.uid;
		e.type = 1;
		e.fee = String.valueOf(money);
		e.time = Store.now();
		me.balance -= money;
		s.wallet.add(e);
		return obj("balance", String.valueOf(me.balance));
	}

	/**
	 * Paid join: checks the join and returns data.order, the WeChat pay request {appid, partnerid,
	 * prepayid, package, noncestr, timestamp, sign}. Nothing is joined: the join would count only
	 * once paid, which no call here does. The coupon (less than the fee) is checked by the screen.
	 */
	private JsonObject wxpayReqJoingame(Map<String, String> p) {
		Store.User me = me(p);
		joinFee(game(p), me, num(p, "number_0", 0), num(p, "number_1", 0));
		// The order has the fields of a WeChat Pay app request, but appid and partnerid are fixed
		// values, and prepayid, noncestr and sign are random tokens from the store. The sign is
		// not computed over the other fields, as WeChat Pay requires, so WeChat would not accept
		// this request the way it accepts one signed by a real backend.
		return obj("order", obj("appid", "wx0000000000000000", "partnerid", "1000000000",
				"prepayid", "wx" + s.token(), "package", "Sign=WXPay", "noncestr", s.token(),
				"timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", s.token().toUpperCase()));
	}

	// ---------------------------------------------------------------- album

	/** exercise/entity/NetPhoto list of target_uid, newest first. */
	private JsonObject photoList(Map<String, String> p) {
		Store.User me = me(p);
		String target = str(p, "target_uid").isEmpty() ? me.uid : str(p, "target_uid");
		user(target);
		List<Store.Photo> all = new ArrayList<>();
		for (Store.Photo ph : s.photos.values()) {
			if (ph.uid.equals(target)) {
				all.add(ph);
			}
		}
		Collections.reverse(all);
		JsonArray list = new JsonArray();
		for (Store.Photo ph : page(all, p)) {
			list.add(obj("pic_id", String.valueOf(ph.id), "uid", ph.uid, "pics", url(ph.pic), "ctime", ph.ctime,
					"comefrom", "Android", "post_id", "", "org_post_id", "", "status", 0,
					"city_id", ph.city_id));
		}
		return obj("list", list);
	}

	/** data.album_id is the pic_id of photoList and the album_id of photoDelete. */
	private JsonObject photoUpload(Map<String, String> p) {
		Store.User me = me(p);
		Store.Photo ph = new Store.Photo();
		ph.id = s.nextId();
		ph.uid = me.uid;
		ph.pic = key(need(p, "pics", "图片地址不能为空"));
		ph.city_id = str(p, "city_id");
		ph.ctime = Store.now();
		s.photos.put(ph.id, ph);
		return obj("album_id", String.valueOf(ph.id));
	}

	private JsonObject photoDelete(Map<String, String> p) {
		Store.User me = me(p);
		Store.Photo ph = s.photos.get(num(p, "album_id", -1));
		if (ph == null || !ph.uid.equals(me.uid)) {
			throw new ApiError("40001", "照片不存在或已被删除");
		}
		s.photos.remove(ph.id);
		return new JsonObject();
	}

	// ---------------------------------------------------------------- news

	private Store.News news(Map<String, String> p) {
		Store.News n = s.news.get(num(p, "news_id", -1));
		if (n == null) {
			throw new ApiError("50001", "该动态不存在");
		}
		return n;
	}

	/** All news, newest first, as the asker sees them (liked, first picture's comments). */
	private JsonObject newsList(Map<String, String> p) {
		Store.User me = me(p);
		List<Store.News> all = new ArrayList<>(s.news.values());
		Collections.reverse(all);
		JsonArray list = new JsonArray();
		for (Store.News n : page(all, p)) {
			list.add(newsJson(n, me));
		}
		// A page past the end has no news: the feed reads that as no data / the last page.
		return list.size() == 0 ? new JsonObject() : obj("news", list);
	}

	/** Toggles my like. */
	private JsonObject newsDolike(Map<String, String> p) {
		Store.User me = me(p);
		Store.News n = news(p);
		boolean liked = n.likes.add(me.uid);
		if (!liked) {
			n.likes.remove(me.uid);
		}
		return obj("total", String.valueOf(n.likes.size()), "liked", liked);
	}

	/** Needs at least one picture (the feed shows the first) and the bound game. */
	private JsonObject newsCreate(Map<String, String> p) {
		Store.User me = me(p);
		Store.News n = new Store.News();
		n.desc = need(p, "desc", "动态的内容不能为空");
		n.pics = keys(str(p, "pics"));
		if (n.pics.isEmpty()) {
			throw new ApiError("50002", "请至少上传一张图片");
		}
		n.game_id = game(p).id;
		n.id = s.nextId();
		n.uid = me.uid;
		n.type = num(p, "type", 0);
		n.city_id = str(p, "city_id");
		n.city_name = str(p, "city_name");
		n.ctime = Store.now();
		s.news.put(n.id, n);
		return obj("news_id", String.valueOf(n.id));
	}

	/** commentator is the asker; uid is the news author; pic is one of the news pictures. */
	private JsonObject newsCommentCreate(Map<String, String> p) {
		Store.User me = auth(p, "verify", "commentator");
		Store.News n = news(p);
		String pic = key(str(p, "pic"));
		if (!n.pics.contains(pic)) {
			throw new ApiError("50004", "该图片不存在");
		}
		Store.Comment c = new Store.Comment();
		c.id = s.nextId();
		c.news_id = n.id;
		c.pic = pic;
		c.commentator = me.uid;
		c.uid = n.uid;
		c.game_id = n.game_id;
		c.content = need(p, "content", "评论内容不能为空");
		c.city_id = str(p, "city_id");
		c.city_name = str(p, "city_name");
		c.ctime = Store.now();
		s.comments.add(c);
		return obj("comment_id", String.valueOf(c.id));
	}

	/** data.list: the comments (DanmuEntity) of one picture, oldest first. */
	private JsonObject newsPicComment(Map<String, String> p) {
		auth(p, "verify", null);
		Store.News n = news(p);
		return obj("list", picComments(n.id, key(str(p, "pic"))));
	}
}
