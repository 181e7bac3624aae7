/*
 * Caps an EditText at mLimit UTF-16 characters, checking in onTextChanged and cutting any excess
 * from the end. It keeps the cursor where it was when possible and toasts mReminderInfo. With the
 * six-argument constructor and inputZero false, a text of exactly "0" is cleared and
 * mZeroReminderText is toasted.
 */
package com.bramevel.since.juka.exercise.entity;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.bramevel.since.juka.utils.ToastUtil;

public class EdittextWatcher  implements TextWatcher {

    private EditText mEditText;
    private int mLimit;
    private Context mContext;
    private String mReminderInfo;

    private String mZeroReminderText;
    private boolean mInputZero=true;

    public EdittextWatcher(EditText editText,int limit,Context context,String reminderInfo){
        mEditText =editText;
        mLimit =limit;
        mContext =context;
        mReminderInfo =reminderInfo;
    }

    public EdittextWatcher(EditText editText,int limit,Context context,String reminderInfo,boolean inputZero,String zeroReminderText){
        mEditText =editText;
        mLimit =limit;
        mContext =context;
        mReminderInfo =reminderInfo;

        mInputZero=inputZero;
        mZeroReminderText=zeroReminderText;
    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = mEditText.getText();
        //新输入的字符串的长度
        int len = editable.length();
        // Example: limit 10 and a paste that makes 15 characters keeps the first 10, even if the
        // paste went in the middle. The setText inside this callback calls the watcher again with
        // 10 characters, which passes.
        if(len > mLimit)
        {
           //光标的位置
           int selEndIndex = Selection.getSelectionEnd(editable);
           //获取新输入的字符串
           String str = editable.toString();
           //新字符串
           String newStr = str.substring(0, mLimit);
           mEditText.setText(newStr);
           editable = mEditText.getText();

           //新字符串的长度
           int newLen = editable.length();
           //旧光标位置超过字符串长度
           if(selEndIndex > newLen)
           {
               selEndIndex = editable.length();
           }
           //设置新光标所在的位置
           Selection.setSelection(editable, selEndIndex);
           ToastUtil.showToastShort(mContext,mReminderInfo);
       }else if("0".equals(editable.toString())&&!mInputZero){
            mEditText.setText("");
            ToastUtil.showToastShort(mContext,mZeroReminderText);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
