/*
 * A date and time held as separate read-only ints. The constructor checks nothing, so out-of-range
 * values are kept as given.
 */
package com.bramevel.since.juka.framwork.entity;

/**
 * A date and time split into fields, as the pickers take them. month is 1-based.
 */
public class MyDate {

	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;

	/**
	 * The values are stored as given; for example month 13 or hour 25 is not rejected or rolled
	 * over.
	 */
	public MyDate(int year, int month, int day, int hour, int minute) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	@Override
	public String toString() {
		// Prints the raw fields; month is shown as stored, not as a zero-based index.
		return "MyDate{" +
				"year=" + year +
				", month=" + month +
				", day=" + day +
				", hour=" + hour +
				", minute=" + minute +
				'}';
	}
}
