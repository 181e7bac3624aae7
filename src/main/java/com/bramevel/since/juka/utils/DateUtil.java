/*
 * Parses the app's date strings through one shared parser and turns them into display text,
 * milliseconds, ages and MyDate parts. Empty or unparseable input gives 0, "" or the current time,
 * depending on the method, instead of throwing. Every formatter is created per call, so none is
 * shared between threads.
 */
package com.bramevel.since.juka.utils;

import android.text.TextUtils;

import com.bramevel.since.juka.framwork.entity.MyDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Times are "yyyy-MM-dd HH:mm:ss" (server, pickers) or "yyyy-MM-dd HH:mm" (the
 * add-exercise screen leaves the seconds off); birthdays are "yyyy-MM-dd".
 */
public class DateUtil {

	private static final String TAG = "DateUtil";
	/**
	 * Order matters: SimpleDateFormat.parse(String) accepts a matching prefix and ignores the
	 * rest. Trying "yyyy-MM-dd" first would accept a full timestamp and drop its time, so trying
	 * the longest pattern first keeps every field.
	 */
	private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

	/**
	 * Parses with the longest pattern that fits; null when none does.
	 */
	private static Date parse(String time) {
		if (TextUtils.isEmpty(time)) {
			return null;
		}
		for (String pattern : PATTERNS) {
			try {
				// A string without seconds fails the first pattern with ParseException and
				// succeeds with the second. The formatter is lenient, so out-of-range fields such
				// as month 13 roll over instead of failing.
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim());
			} catch (ParseException e) {
				// try the next, shorter pattern
			}
		}
		MyLogUtil.getInstance(TAG).print("------unparseable time------" + time);
		return null;
	}

	/**
	 * 时间字符串转毫秒数，无法解析时为0
	 */
	public static long getTimeMillis(String time) {
		Date date = parse(time);
		// 0 is the epoch, so callers comparing against now treat an unparseable time as long past.
		return date == null ? 0 : date.getTime();
	}

	/**
	 * 列表显示的开始时间，如 "9月1日 20:00"
	 */
	public static String getForMatTime(String beginTime) {
		Date date = parse(beginTime);
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(date);
	}

	/**
	 * 列表显示的起止时间，同一天如 "9月1日 20:00-23:00"，否则 "9月1日 20:00-9月2日 02:00"
	 */
	public static String getForMatTime(String beginTime, String endTime) {
		Date begin = parse(beginTime);
		Date end = parse(endTime);
		if (begin == null) {
			return "";
		}
		String beginString = new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(begin);
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Compares calendar days as yyyyMMdd text. A 23:00 start and a 01:00 end on the next
		// morning count as different days, so both show their date.
		if (dayFormat.format(begin).equals(dayFormat.format(end))) {
			return beginString + "-" + new SimpleDateFormat("HH:mm", Locale.CHINA).format(end);
		}
		return beginString + "-" + new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(end);
	}

	/**
	 * 毫秒数转为不带秒的时间字符串 "yyyy-MM-dd HH:mm"
	 */
	public static String getNoSecondsDateString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 根据生日计算年龄（周岁）
	 */
	public static String calculateDatePoor(String birthday) {
		Date date = parse(birthday);
		if (date == null) {
			return "";
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(date);
		Calendar now = Calendar.getInstance();
		// Takes the year difference first, then subtracts one if this year's birthday has not come
		// yet. Someone born in June, checked in May 26 calendar years later, gets 25.
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return String.valueOf(age);
	}

	/**
	 * "yyyy-MM-dd HH:mm" (no seconds), month 1-based
	 */
	public static String changeTimeToFormateString(int year, int month, int day, int hour, int minute) {
		// %02d zero-pads each field, so month 9, day 1, hour 8 and minute 5 give "-09-01 08:05".
		// This is the no-seconds form that parse accepts.
		return String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", year, month, day, hour, minute);
	}

	/**
	 * "yyyy-MM-dd", month 1-based
	 */
	public static String changeTimeToFormateString(int year, int month, int day) {
		return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
	}

	/**
	 * true when the time is before now
	 */
	public static boolean compareCurrentDate(String time) {
		// An unparseable time gives 0 and so always counts as before now.
		return getTimeMillis(time) < System.currentTimeMillis();
	}

	/**
	 * true when the end is not after the start
	 */
	public static boolean compareTwoDate(String startTime, String endTime) {
		// Equal times also return true. Two unparseable strings both give 0 and therefore return
		// true.
		return getTimeMillis(endTime) <= getTimeMillis(startTime);
	}

	/**
	 * 时间字符串拆分为年月日时分，无法解析时为当前时间
	 */
	public static MyDate getDateFromDateString(String time) {
		Date date = parse(time);
		// Calendar.getInstance starts at the current time, which stays in place when parsing
		// fails.
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		// Calendar months are 0-based, so 1 is added to give MyDate a 1-based month.
		return new MyDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));
	}

	/**
	 * 日期字符串 "yyyy-MM-dd" 拆分为年月日，时分为0
	 */
	public static MyDate getNoTimeDateFromDateString(String date) {
		MyDate myDate = getDateFromDateString(date);
		// Builds a new MyDate with hour and minute forced to 0, even when the string held a time.
		return new MyDate(myDate.getYear(), myDate.getMonth(), myDate.getDay(), 0, 0);
	}

	/**
	 * 生日不能是未来的日期
	 */
	public static boolean isUsefulBirthday(int year, int month, int day) {
		Calendar birth = Calendar.getInstance();
		// clear() drops the current time of day and milliseconds, so the birthday is midnight at
		// the start of that day and today's date passes. set takes a 0-based month, hence month -
		// 1.
		birth.clear();
		birth.set(year, month - 1, day);
		return birth.getTimeInMillis() <= System.currentTimeMillis();
	}
}
