/*
 * Builds the date/time wheel view and converts between wheel positions and calendar values. The
 * constructors turn -1 arguments into the current date and time, and they store the month 0-based.
 * getDataPick must run before initDay or any getter, because it creates the wheel references those
 * methods use. The year wheel holds only the current year and the next one. Month and day
 * positions are value minus 1, and hour and minute positions equal their values.
 */
package com.bramevel.since.juka.view.wheelview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bramevel.since.juka.R;

import java.util.Calendar;

public class WheelManager {

    private WheelView year;
    private WheelView month;
    private WheelView day;
    private WheelView hour;
    private WheelView minute;

    private int mYear = 2015;
    /**
     * 0-based month (0–11), the same form Calendar.MONTH returns.
     */
    private int mMonth = 0;
    private int mDay = 1;
    private int mHour = 0;
    private int mMinute = 0;
    private boolean mIsHaveTime = false;

    Calendar c = Calendar.getInstance();
    /**
     * Base year of the year wheel: index 0 is this year.
     */
    private int mCurYear;


    private OnWheelScrollListener mScrollListener;
    private Context mContext;

    public WheelManager(Context context, boolean isHaveTime, OnWheelScrollListener scrollListener) {
        // -1 tells the full constructor to use the current value for that field.
        this(context, isHaveTime, scrollListener, -1, -1,-1,-1,-1);
    }

    public WheelManager(Context context, boolean isHaveTime, OnWheelScrollListener scrollListener, int year, int month,int day) {
        this(context, isHaveTime, scrollListener, year, month,day,-1,-1);
    }

    public WheelManager(Context context, boolean isHaveTime, OnWheelScrollListener scrollListener, int year, int month,int day,int hour,int minute) {
        this.mContext = context;
        this.mIsHaveTime = isHaveTime;
        this.mScrollListener = scrollListener;
        this.mCurYear = c.get(Calendar.YEAR);

        if (year == -1) {
            this.mYear = c.get(Calendar.YEAR);
        } else {
            this.mYear = year;
        }

        if (month == -1) {
            this.mMonth = c.get(Calendar.MONTH);
        } else {
            // Converts the caller's 1-based month to the stored 0-based form; e.g. 3 is stored as
            // 2.
            this.mMonth = month-1;
        }

        if (day == -1) {
            this.mDay = c.get(Calendar.DATE);
        } else {
            this.mDay = day;
        }

        if(hour == -1){
            mHour = c.get(Calendar.HOUR_OF_DAY);
        }else{
            mHour = hour;
        }

        if(minute==-1){
            mMinute = c.get(Calendar.MINUTE);
        }else{
            mMinute = minute;
        }
    }

    public View getDataPick() {
        // Upper bound of the year adapter, so the year wheel offers exactly two years.
        int norYear = mCurYear + 1;
        int curYear = mYear;
        // Back to 1-based, which initDay and the month index below expect.
        int curMonth = mMonth + 1;
        int curDate = mDay;
        int curHour = mHour;
        int curMinute = mMinute;

        // Inflated without a parent; the caller attaches it, as DatePickPopwindow does by passing
        // it to a PopupWindow.
        View view = LayoutInflater.from(mContext).inflate(R.layout.wheel_date_time_picker, null,false);

        // 年
        year = (WheelView) view.findViewById(R.id.year);
        NumericWheelAdapter numericWheelAdapterYear = new NumericWheelAdapter(
                mCurYear, norYear);
        year.setAdapter(numericWheelAdapterYear);// 设置"年"的显示数据
        year.setLabel("年");
        year.setCyclic(false);// 不可循环滚动
        year.addScrollingListener(mScrollListener);

        // 月
        month = (WheelView) view.findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapterMonth = new NumericWheelAdapter(1,
                12, "%02d");
        month.setAdapter(numericWheelAdapterMonth);
        month.setLabel("月");
        month.setCyclic(true);
        month.addScrollingListener(mScrollListener);

        // 日
        day = (WheelView) view.findViewById(R.id.day);
        // The day count depends on the starting year and month; e.g. month 4 gives 30 items.
        initDay(curYear, curMonth);
        day.setLabel("日");
        day.setCyclic(true);
        day.addScrollingListener(mScrollListener);

        hour = (WheelView) view.findViewById(R.id.hour);
        minute = (WheelView) view.findViewById(R.id.minute);

        // Both time wheels are always looked up but only configured when time is enabled;
        // otherwise they are hidden and the getters return 0 without reading them.
        if (mIsHaveTime) {
            //时
            hour.setVisibility(View.VISIBLE);
            NumericWheelAdapter numericWheelAdapterHour = new NumericWheelAdapter(0,23,"%02d");
            hour.setAdapter(numericWheelAdapterHour);
            hour.setLabel("时");
            hour.setCyclic(true);
            hour.addScrollingListener(mScrollListener);
            //分
            minute.setVisibility(View.VISIBLE);
            NumericWheelAdapter numericWheelAdapterMinute = new NumericWheelAdapter(0,59,"%02d");
            minute.setAdapter(numericWheelAdapterMinute);
            minute.setLabel("分");
            minute.setCyclic(true);
            minute.addScrollingListener(mScrollListener);

            // The hour and minute adapters start at 0, so the value is the index itself.
            hour.setCurrentItem(curHour);
            minute.setCurrentItem(curMinute);
        }else{
            hour.setVisibility(View.GONE);
            minute.setVisibility(View.GONE);
        }

        // Example: a starting year equal to the current year gives index 0, and the next year
        // gives index 1.
        year.setCurrentItem(curYear - mCurYear);// 初始化时显示的数据
        month.setCurrentItem(curMonth - 1);// 初始化时显示的数据
        // Days start at 1, so day 15 sits at index 14.
        day.setCurrentItem(curDate - 1);
        return view;
    }

    /**
     * Replaces the day adapter with one sized for this 1-based month; it needs the day wheel set
     * by getDataPick.
     */
    public void initDay(int year, int month) {
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1,
                getDay(year, month), "%02d");
        day.setAdapter(numericWheelAdapter);
    }

    /**
     * Month 2 gets 29 days only when year % 4 is 0; any month outside 1–12 falls to the default of
     * 30.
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
        // Index plus base year; e.g. index 1 is the year after the current one.
        return year.getCurrentItem() + mCurYear;
    }

    public int getMonth() {
        // Returns 1–12, the form initDay and getDay(int, int) expect.
        return month.getCurrentItem() + 1;
    }

    public int getDay() {
        return day.getCurrentItem() + 1;
    }

    public int getHour(){
        // Returns 0 when time is off, because those wheels then have no adapter set.
        return mIsHaveTime ? hour.getCurrentItem():0;
    }

    public int getMinute(){
        return mIsHaveTime ? minute.getCurrentItem():0;
    }
}
