/*
 * Builds a new bottom PopupWindow on every showPopWindow call. The two sex options pass their own
 * displayed text to the listener and then dismiss the window; cancel only dismisses it. Showing
 * the window dims the host activity, and the dismiss listener restores full opacity, so every way
 * of closing it undoes the dim. The context must be an Activity, because its window is cast and
 * changed.
 */
package com.bramevel.since.juka.view.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bramevel.since.juka.R;

/**
 * 选择性别：底部弹出"男"、"女"、"取消"，选中后把文字交给监听器。
 */
public class SexPicPopwindow {

	public interface OnSexPicClickListener {
		public void click(String sex);
	}

	private Context mContext;
	private OnSexPicClickListener mOnSexPicClickListener;

	public SexPicPopwindow(Context context) {
		this.mContext = context;
	}

	public void setOnSexPicClickListener(OnSexPicClickListener onSexPicClickListener) {
		this.mOnSexPicClickListener = onSexPicClickListener;
	}

	/**
	 * Shows the choices at the bottom of the window and dims the activity to 0.5 until dismissed.
	 */
	public void showPopWindow(View v) {
		// Inflated with a null root, so the size given to the PopupWindow, full width and content
		// height, decides its size rather than the layout's root parameters.
		View view = LayoutInflater.from(mContext).inflate(R.layout.popwindow_sex_pic_layout, null, false);
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView manText = (TextView) view.findViewById(R.id.sex_pic_man_text);
		TextView womanText = (TextView) view.findViewById(R.id.sex_pic_woman_text);
		TextView cancelText = (TextView) view.findViewById(R.id.sex_pic_cancel_text);

		View.OnClickListener sexClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnSexPicClickListener != null) {
					// The listener gets the label text, so whatever the layout shows for each
					// option is the value passed on; with no listener set, a tap still closes the
					// window.
					mOnSexPicClickListener.click(((TextView) view).getText().toString());
				}
				popupWindow.dismiss();
			}
		};
		manText.setOnClickListener(sexClickListener);
		womanText.setOnClickListener(sexClickListener);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every dismissal, whether a choice, cancel, back or an outside touch
				// closed the window, so the alpha is always put back to 1.
				WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
				params.alpha = 1f;
				((Activity) mContext).getWindow().setAttributes(params);
			}
		});
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// Outside-touch dismissal needs a background on older platform versions; a fully
		// transparent one leaves the look unchanged.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setFocusable(true);
		// 显示在父控件的底部
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		// Set after showAtLocation; alpha 0.5 fades the whole activity window, not only the part
		// behind the popup.
		WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
		params.alpha = 0.5f;
		((Activity) mContext).getWindow().setAttributes(params);
	}
}
