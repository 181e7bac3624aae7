/*
 * Builds the year, month, day and optional hour and minute wheels, and converts between their item
 * indices and date values. The constructors fix the start values, with -1 meaning the current
 * time. getDataPick inflates the layout, fills each wheel, attaches the shared scroll listener and
 * selects the start values. It must run before initDay or the getters, which use the wheels it
 * assigns.
 */
package com.bramevel.since.juka.view.wheelview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bramevel.since.juka.R;

import java.util.Calendar;

/**
 * 出生日期选择器 , 可选年月日、时分。
 *
 */
public class BirthWheelManager {

    private WheelView year, month, day;
    private WheelView hour;//时
    private WheelView minute;//分
    private Context mContext;
    /**
     * The constructor always overwrites these defaults; mMonth is 0-based like Calendar.MONTH.
     */
    private int mYear = 1996;
    private int mMonth = 0;
    private int mDay = 1;
    private int mHour = 0;//Calendar 24进制
    private int mMinute = 0;
    private boolean mIsHaveTime = false;
    Calendar c = Calendar.getInstance();
    private OnWheelScrollListener mScrollListener;

    public BirthWheelManager(Context context, boolean isHaveTime, OnWheelScrollListener scrollListener) {
        this(context, isHaveTime, scrollListener, -1, -1, -1, -1, -1);
    }

    public BirthWheelManager(Context context, boolean isHaveTime, OnWheelScrollListener scrollListener, int year, int month, int day) {
        this(context, isHaveTime, scrollListener, year, month, day, -1, -1);
    }

    public BirthWheelManager(Context context, boolean isHaveTime, OnWheelScrollListener scrollListener, int year, int month, int day, int hour, int minute) {
        this.mContext = context;
        this.mIsHaveTime = isHaveTime;
        this.mScrollListener = scrollListener;
        if (year == -1) {
            this.mYear = c.get(Calendar.YEAR);
        } else {
            this.mYear = year;
        }

        if (month == -1) {
            this.mMonth = c.get(Calendar.MONTH);
        } else {
            // Callers give 1 to 12; the value is stored as 0 to 11, and getDataPick adds the 1
            // back.
            this.mMonth = month - 1;
        }
        if (day == -1) {
            this.mDay = c.get(Calendar.DATE);
        } else {
            this.mDay = day;
        }

        if (hour == -1) {
            this.mHour = c.get(Calendar.HOUR_OF_DAY);
        } else {
            this.mHour = hour;
        }

        if (minute == -1) {
            this.mMinute = c.get(Calendar.MINUTE);
        } else {
            this.mMinute = minute;
        }
    }


    public View getDataPick() {
        //当前年
        int norYear = c.get(Calendar.YEAR);
        int curYear = mYear;
        int curMonth = mMonth + 1;
        int curDate = mDay;
        int curHour = mHour;
        int curMinute = mMinute;
        View view = LayoutInflater.from(mContext).inflate(R.layout.wheel_date_time_picker, null, false);
        year = (WheelView) view.findViewById(R.id.year);
        // Years run from 1950 to the current year, so index 0 is 1950 and 1996 sits at index 46.
        NumericWheelAdapter numericWheelAdapterYear = new NumericWheelAdapter(1950, norYear);
        year.setAdapter(numericWheelAdapterYear);
        year.setLabel("年");
        year.setCyclic(true);
        year.addScrollingListener(mScrollListener);

        month = (WheelView) view.findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapterMonth = new NumericWheelAdapter(1, 12, "%02d");
        month.setAdapter(numericWheelAdapterMonth);
        month.setLabel("月");
        month.setCyclic(true);
        month.addScrollingListener(mScrollListener);

        day = (WheelView) view.findViewById(R.id.day);
        // Needs day, which is assigned just above; curMonth is 1-based, as getDay(int, int)
        // expects.
        initDay(curYear, curMonth);
        day.setLabel("日");
        day.setCyclic(true);
        day.addScrollingListener(mScrollListener);

        hour = (WheelView) view.findViewById(R.id.hour);
        minute = (WheelView) view.findViewById(R.id.minute);

        if (mIsHaveTime) {
            hour.setVisibility(View.VISIBLE);
            NumericWheelAdapter numericWheelAdapterHour = new NumericWheelAdapter(0, 23, "%02d");
            hour.setAdapter(numericWheelAdapterHour);
            hour.setLabel("时");
            hour.setCyclic(true);
            hour.addScrollingListener(mScrollListener);

            minute.setVisibility(View.VISIBLE);
            NumericWheelAdapter numericWheelAdapterMinute = new NumericWheelAdapter(0, 59, "%02d");
            minute.setAdapter(numericWheelAdapterMinute);
            minute.setLabel("分");
            minute.setCyclic(true);
            minute.addScrollingListener(mScrollListener);
            // The hour and minute adapters start at 0, so each value equals its index.
            hour.setCurrentItem(curHour);
            minute.setCurrentItem(curMinute);

        } else {
            hour.setVisibility(View.GONE);
            minute.setVisibility(View.GONE);
        }

        // Each index is the value minus the adapter's start: month 3 is index 2, and date 15 is
        // index 14.
        year.setCurrentItem(curYear - 1950);// 初始化时显示的数据
        month.setCurrentItem(curMonth - 1);
        day.setCurrentItem(curDate - 1);
        return view;
    }


    /**
     * Replaces the day adapter with a 1-based month's length; (2024, 2) gives days 1 to 29.
     */
    public void initDay(int year, int month) {
        day.setAdapter(new NumericWheelAdapter(1, getDay(year, month), "%02d"));
    }

    /**
     * Returns the length of a 1-based month. Years divisible by 4 count as leap, which across the
     * wheel's range from 1950 to the present matches the Gregorian rule. Any month outside 1 to 12
     * falls to 30.
     */
    public int getDay(int year, int month) {
        int day = 30;
        boolean flag = false;
        switch (year % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = flag ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

    public int getYear() {
        // Inverts the index setup in getDataPick: index 46 returns 1996.
        return (year.getCurrentItem() + 1950);
    }

    public int getMonth() {
        return (month.getCurrentItem() + 1);
    }

    public int getDay() {
        return day.getCurrentItem() + 1;
    }

    /**
     * 不含时间时返回0
     */
    public int getHour() {
        // Without time, the hour wheel is hidden and never given an adapter, so it is not read.
        return mIsHaveTime ? hour.getCurrentItem() : 0;
    }

    /**
     * 不含时间时返回0
     */
    public int getMinute() {
        return mIsHaveTime ? minute.getCurrentItem() : 0;
    }

}
