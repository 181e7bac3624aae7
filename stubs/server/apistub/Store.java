/*
 * Stand-in for the app's backend: the in-memory data of the API stand-in (accounts, sessions, SMS
 * codes, games and their joins, news and picture comments, albums, wallet, coupons, reports,
 * stored image objects). Callers hold the Store's lock while they read or change it.
 */
package apistub;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

	static class User {
		String uid, mobile = "", password = "", nickname = "", avatar = "", gender = "2", birthday = "",
				city_name = "", city_id = "", job = "", openid = "", register_time;
		int balance, income, pay;
		final Set<String> likedBy = new HashSet<>();
	}

	static class Game {
		int id;
		String uid, creator_name, creator_avatar, title, begin_time, end_time, coordinate_name,
				limit_number, fee_0, fee_1, type, game_desc, poster, pics, city_id, city_name, ctime, mtime;
		boolean deleted;
		int pv;
		final Set<String> likes = new HashSet<>();
		final Set<String> reports = new HashSet<>();
		/** Joins (free sign-ups; a paid one would count once paid), by uid. */
		final Map<String, Join> joins = new LinkedHashMap<>();
	}

	static class Join {
		String uid, total_fee, signin = "0", stime;
		int number_0, number_1;
	}

	static class News {
		int id, game_id, type;
		String uid, desc, city_id, city_name, ctime;
		List<String> pics = new ArrayList<>();
		final Set<String> likes = new HashSet<>();
	}

	static class Comment {
		int id, news_id, game_id;
		String pic, commentator, uid, content, city_id, city_name, ctime;
	}

	static class Photo {
		int id;
		String uid, pic, city_id, ctime;
	}

	static class Coupon {
		String id, uid, deadline;
		int money;
	}

	static class WalletEntry {
		String uid, time, fee;
		int type; // 1 withdrawal, 2 payment
	}

	static class Sms {
		String code;
		long time;
		boolean used;
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> sessions = new HashMap<>(); // verify token -> uid
	final Map<String, Sms> sms = new HashMap<>();          // mobile -> last code sent
	final Map<String, Long> checkedMobiles = new HashMap<>(); // mobile -> time its code was checked
	final Map<Integer, Game> games = new LinkedHashMap<>();
	final Map<Integer, News> news = new LinkedHashMap<>();
	final List<Comment> comments = new ArrayList<>();
	final Map<Integer, Photo> photos = new LinkedHashMap<>();
	final Map<String, Coupon> coupons = new LinkedHashMap<>();
	final List<WalletEntry> wallet = new ArrayList<>();
	final Set<String> userReports = new HashSet<>(); // "uid>target"
	final Map<String, byte[]> objects = new HashMap<>();
	final Map<String, String> objectTypes = new HashMap<>();

	private int nextId = 1;
	private final SecureRandom random = new SecureRandom();

	Store() {
		seed();
	}

	int nextId() {
		return nextId++;
	}

	String token() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			sb.append(Integer.toHexString(random.nextInt(16)));
		}
		return sb.toString();
	}

	/** A random code of 6 digits. */
	String smsCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	User userByMobile(String mobile) {
		for (User u : users.values()) {
			if (!u.mobile.isEmpty() && u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private void seed() {
		User u = new User();
		u.uid = String.valueOf(nextId());
		u.mobile = "13800000000";
		u.password = "123456";
		u.nickname = "小明";
		u.gender = "1";
		u.birthday = "1990-01-01";
		u.city_name = "北京市";
		u.city_id = "010";
		u.job = "工程师";
		u.register_time = now();
		u.balance = 200;
		u.income = 200;
		users.put(u.uid, u);
		addCoupon(u.uid, 5, "2030-12-31");
		addCoupon(u.uid, 20, "2030-12-31");
	}

	private void addCoupon(String uid, int money, String deadline) {
		Coupon c = new Coupon();
		c.id = String.valueOf(nextId());
		c.uid = uid;
		c.money = money;
		c.deadline = deadline;
		coupons.put(c.id, c);
	}
}
