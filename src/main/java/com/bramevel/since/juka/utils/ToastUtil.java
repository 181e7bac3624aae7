/*
 * Shows a toast that uses the custom toast_style_layout instead of the system look, with the text
 * placed in its toast_text view. The toast is anchored at the bottom and raised 80dp, converted to
 * pixels for the device density by DensityUtils. The four methods differ only in duration (short
 * or long) and in whether the text is a string resource id or a plain String. Each call inflates a
 * fresh view and builds a new Toast, so rapid calls queue separate toasts.
 */
package com.bramevel.since.juka.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bramevel.since.juka.R;

public class ToastUtil {

    public static void showToastShort(Context mContext,int content){
        // No parent is passed, because the Toast attaches the view to its own window.
        View view= LayoutInflater.from(mContext).inflate(R.layout.toast_style_layout, null, false);
        TextView toastView= (TextView) view.findViewById(R.id.toast_text);
        // In this overload, content is a resource id; an unknown id makes getText throw
        // Resources.NotFoundException.
        toastView.setText(mContext.getResources().getText(content));
        Toast mToast=new Toast(mContext);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.BOTTOM, 0, DensityUtils.dp2px(mContext,80));
        mToast.setView(view);
        mToast.show();



    }

    public static void showToastShort(Context mContext,String content){
        View view= LayoutInflater.from(mContext).inflate(R.layout.toast_style_layout, null, false);
        TextView toastView= (TextView) view.findViewById(R.id.toast_text);
        toastView.setText(content);
        Toast mToast=new Toast(mContext);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.BOTTOM, 0, DensityUtils.dp2px(mContext,80));
        mToast.setView(view);
        mToast.show();



    }

    public static void showToastLong(Context mContext, String content) {

        View view= LayoutInflater.from(mContext).inflate(R.layout.toast_style_layout, null, false);
        TextView toastView= (TextView) view.findViewById(R.id.toast_text);
        toastView.setText(content);
        Toast mToast=new Toast(mContext);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.BOTTOM, 0, DensityUtils.dp2px(mContext,80));
        mToast.setView(view);
        mToast.show();

    }

    public static void showToastLong(Context mContext,int content) {

        View view= LayoutInflater.from(mContext).inflate(R.layout.toast_style_layout, null, false);
        TextView toastView= (TextView) view.findViewById(R.id.toast_text);
        toastView.setText(mContext.getResources().getText(content));
        Toast mToast=new Toast(mContext);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.BOTTOM, 0, DensityUtils.dp2px(mContext,80));
        mToast.setView(view);
        mToast.show();

    }
}
