/*
 * Shows a bottom popup of date (and optionally time) wheels built by WheelManager, and hands the
 * chosen values to an OnDatePickListener when the confirm button is tapped. The scroll listener
 * copies every wheel's position into mYear to mMinute each time a wheel stops. The callback
 * therefore reports the last settled values, or the constructor's starting values if nothing was
 * scrolled. While the popup is shown, the host window is dimmed to half alpha and restored on
 * dismiss, so the Context must be an Activity.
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

public class DatePickPopwindow extends PopupWindow {

	private Context mContext;
	private OnDatePickListener mOnDatePickListener;
	private WheelManager mWheelManager;
	/**
	 * Mirror of the current selection; the month here is 1-based (1–12), unlike the 0-based month
	 * WheelManager keeps internally.
	 */
	private int mYear, mMonth, mDay, mHour,mMinute;
	Calendar c = Calendar.getInstance();
	/**
	 * Passed into WheelManager and attached to every wheel, so any wheel settling refreshes all
	 * five values at once.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {

		}

		public void onScrollingFinished(WheelView wheel) {
			mYear = mWheelManager.getYear();
			mMonth = mWheelManager.getMonth();
			// Rebuilds the day wheel for the new year and month before reading the day, so the day
			// count follows month length; e.g. moving to month 2 in a year with year % 4 == 0
			// gives a 29-item wheel.
			mWheelManager.initDay(mYear, mMonth);
			mDay = mWheelManager.getDay();
			// getHour and getMinute return 0 when the manager was built without time wheels.
			mHour = mWheelManager.getHour();
			mMinute = mWheelManager.getMinute();
		}
	};

	/**
	 * Starts from the current date and time; Calendar.MONTH is 0-based, hence the +1.
	 */
	public DatePickPopwindow(Context context,boolean isHaveTime){
		this.mContext = context;
		mWheelManager = new WheelManager(context,isHaveTime,scrollListener);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay=c.get(Calendar.DATE);
		mHour=c.get(Calendar.HOUR_OF_DAY);
		mMinute=c.get(Calendar.MINUTE);
	}

	/**
	 * month is 1-based here and WheelManager subtracts 1 itself; hour and minute come from the
	 * current time.
	 */
	public DatePickPopwindow(Context context,boolean isHaveTime,int year, int month, int day) {
		this.mContext = context;
		mWheelManager = new WheelManager(context, isHaveTime, scrollListener, year, month,day);
		this.mYear = year;
		this.mMonth = month;
		this.mDay = day;
		this.mHour=c.get(Calendar.HOUR_OF_DAY);
		this.mMinute=c.get(Calendar.MINUTE);
	}

	public DatePickPopwindow(Context context, boolean isHaveTime, int year, int month, int day, int hour, int minute) {
		this.mContext = context;
		mWheelManager = new WheelManager(context, isHaveTime, scrollListener, year, month,day,hour,minute);
		this.mYear = year;
		this.mMonth = month;
		this.mDay = day;
		this.mHour = hour;
		this.mMinute = minute;
	}

	@SuppressWarnings("deprecation")
	public void showPopWindow(View v){
		// getDataPick inflates a fresh view on each call and rebinds the manager's wheel fields to
		// it.
		View view = mWheelManager.getDataPick();
		// The window actually shown is this inner PopupWindow, and it is what the listener
		// receives so it can dismiss it.
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView sureButton = (TextView) view
				.findViewById(R.id.date_picke_sure_button);
		sureButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// setOnDatePickListener must have been called first; the popup stays open
						// until the listener dismisses it.
						mOnDatePickListener.onClick(popupWindow,mYear,mMonth,mDay,mHour,mMinute);
					}
				});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = ((Activity) mContext).getWindow()
						.getAttributes();
				params.alpha = 1f;
				((Activity) mContext).getWindow().setAttributes(params);
			}
		});
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setFocusable(true);
		// 显示在父控件的底部
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		// Dimming happens after showAtLocation; the dismiss listener above sets alpha back to 1.
		WindowManager.LayoutParams params = ((Activity) mContext).getWindow()
				.getAttributes();
		params.alpha = 0.5f;
		((Activity) mContext).getWindow().setAttributes(params);
	}



	public void setOnDatePickListener(OnDatePickListener onDatePickListener){
		this.mOnDatePickListener = onDatePickListener;
	}

	public interface OnDatePickListener {
		/**
		 * Hour and minute can still hold the starting time when the time wheels are hidden, until
		 * a finished scroll sets them to 0.
		 */
		public void onClick(PopupWindow popupWindow,int year, int month, int day,int hour,int minute);
	}

}
