/*
 * Shows BirthWheelManager's date or date-and-time wheels in a separate PopupWindow at the bottom,
 * not in this instance. The fields start from the constructor arguments or the current time.
 * scrollListener refreshes them from the wheels each time a scroll stops, rebuilding the day wheel
 * for the chosen month. The confirm button hands the popup and these fields to the listener, which
 * must be set first. While the popup shows, the Activity window is dimmed to half alpha and
 * restored on dismiss, so mContext must be an Activity.
 */
package com.bramevel.since.juka.view.wheelview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bramevel.since.juka.R;

import java.util.Calendar;

/**
 * 选择出生日期
 *
 */
public class BirthDatePickPopwindow extends PopupWindow {

    public interface OnDatePickListener {
        public void onClick(PopupWindow mPopupWindow, int year, int month, int day,int hour,int minute);
    }

    private OnDatePickListener mOnDatePickListener;

    private Context mContext;
    private BirthWheelManager mWheelManager;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;

    public BirthDatePickPopwindow(Context context, boolean isHaveTime) {
        mContext=context;
        mWheelManager = new BirthWheelManager(context, isHaveTime, scrollListener);
        mYear = c.get(Calendar.YEAR);
        // Calendar months start at 0, so adding 1 matches the 1-based month that getMonth returns;
        // March gives 2 + 1 = 3.
        mMonth = c.get(Calendar.MONTH) + 1;
        mDay = c.get(Calendar.DATE);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
    }

    public BirthDatePickPopwindow(Context context, boolean isHaveTime, int year, int month, int day) {
        this.mContext = context;
        // month here runs from 1 to 12, and BirthWheelManager stores it minus 1.
        mWheelManager = new BirthWheelManager(context, isHaveTime, scrollListener, year, month, day);
        mYear = year;
        mMonth = month;
        mDay = day;
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
    }

    public BirthDatePickPopwindow(Context context, boolean isHaveTime, int year, int month, int day, int hour, int minute) {
        this.mContext = context;
        mWheelManager = new BirthWheelManager(context, isHaveTime, scrollListener, year, month, day,hour,minute);
        mYear = year;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
    }

    public void showPopWindow(View v) {

        final View view = mWheelManager.getDataPick();

        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView sureButton = (TextView) view.findViewById(R.id.date_picke_sure_button);

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the values from the last finished scroll, or the constructor's values if
                // no wheel has moved.
                mOnDatePickListener.onClick(popupWindow, mYear, mMonth, mDay,mHour,mMinute);
            }
        });

        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams p = ((Activity) mContext).getWindow()
                        .getAttributes();
                p.alpha = 1.0f;
                ((Activity) mContext).getWindow().setAttributes(p);
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams p = ((Activity) mContext).getWindow()
                .getAttributes();
        p.alpha = 0.5f;
        ((Activity) mContext).getWindow().setAttributes(p);
    }

    public void setOnDatePickListener(OnDatePickListener mOnDatePickListener) {
        this.mOnDatePickListener = mOnDatePickListener;
    }

    /**
     * Field initializers run before constructor bodies, so c and scrollListener are ready when the
     * constructors above use them.
     */
    Calendar c = Calendar.getInstance();

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            mYear = mWheelManager.getYear();
            mMonth = mWheelManager.getMonth();
            // The day count follows the new year and month, so February 2023 gets 28 days; mDay is
            // read only after this rebuild.
            mWheelManager.initDay(mYear, mMonth);
            mDay = mWheelManager.getDay();
            mHour = mWheelManager.getHour();
            mMinute = mWheelManager.getMinute();
        }
    };

}
