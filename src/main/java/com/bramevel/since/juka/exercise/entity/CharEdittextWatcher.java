/*
 * Caps an EditText by weighted length, where characters above 128 count as two and the rest as
 * one, trimming the overflow and toasting mReminderInfo. With the six-argument constructor and
 * inputZero false, it also clears a field whose whole text is "0" and toasts mZeroReminderText.
 * All work happens in afterTextChanged, and the other two callbacks are empty.
 */
package com.bramevel.since.juka.exercise.entity;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.ToastUtil;

public class CharEdittextWatcher implements TextWatcher {

    private EditText mEditText;
    private int mLimit;
    private Context mContext;
    private String mReminderInfo;

    /**
     * Defaults to true, so the four-argument constructor never rejects "0" and leaves
     * mZeroReminderText null.
     */
    private boolean mInputZero=true;
    private String mZeroReminderText;

    public CharEdittextWatcher(EditText editText,int limit,Context context,String reminderInfo){
        mEditText =editText;
        mLimit =limit;
        mContext =context;
        mReminderInfo =reminderInfo;
    }

    public CharEdittextWatcher(EditText editText,int limit,Context context,String reminderInfo,boolean inputZero,String zeroReminderText){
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

    }

    @Override
    public void afterTextChanged(Editable s) {
        Editable editable = mEditText.getText();
        //字符码大于0x80的字符按两个长度计算，其余按一个
        char[] textChars = editable.toString().toCharArray();
        int len=0;
        int chineseNum=0;
        int englishNum=0;
        // Counting stops as soon as len reaches mLimit; the extra len++ before break marks the
        // text as over the limit, and the two counters then hold only the characters already
        // counted.
        for(int i = 0; i < textChars.length; i++){
            if(len>=mLimit){
                len++;
                break;
            }else{
                if(textChars[i]>128){
                    len += 2;
                    chineseNum++;
                }else{
                    len++;
                    englishNum++;
                }
            }

        }
        MyLogUtil.getInstance("charDebug").print("----1---len-------"+len);
        MyLogUtil.getInstance("charDebug").print("-------mLimit-------"+mLimit);
        if(len > mLimit){
            // total is the number of counted characters, and if the last one pushed the weight
            // past mLimit it is dropped. Example, limit 5 and "ab中文": 2 English and 2 wide give
            // weight 6, so total drops to 3 and "ab中" remains. With limit 4 and "abcde" the loop
            // stops after four at weight 4, so "abcd" remains.
            int total =chineseNum+englishNum;
            if(chineseNum*2+englishNum>mLimit){
                total--;
            }
           int selEndIndex = Selection.getSelectionEnd(editable);
           String newString = editable.toString().substring(0, total);
            MyLogUtil.getInstance("charDebug").print("---2----len-------"+len);
            MyLogUtil.getInstance("charDebug").print("---2----newString-------"+newString);
           // setText notifies this watcher again; the trimmed text weighs at most mLimit, so that
           // nested call does not trim further.
           mEditText.setText(newString);
            editable = mEditText.getText();

           //新字符串的长度
           int newLen = editable.length();
           //旧光标位置超过字符串长度
           if(selEndIndex > newLen){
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
}
