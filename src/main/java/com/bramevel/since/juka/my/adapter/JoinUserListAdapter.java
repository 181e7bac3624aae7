/*
 * Binds each joined user to a row showing nickname, age derived from the birthday, a badge styled
 * by gender, mobile number, ticket count, amount paid and ticket-check state. The two fees passed
 * to the constructor are per-ticket prices matched to the entity's two ticket counts. The amount
 * paid is computed here from those fees and counts rather than read from the entity.
 */
package com.bramevel.since.juka.my.adapter;

import android.content.Context;

import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.adapter.BaseViewHolder;
import com.bramevel.since.juka.framwork.adapter.CommonAdapter;
import com.bramevel.since.juka.my.entity.JoinedUserInfo;
import com.bramevel.since.juka.utils.DateUtil;

import java.util.List;

public class JoinUserListAdapter extends CommonAdapter<JoinedUserInfo> {

    /**
     * Price applied to the count from getNumber_0; mFee1 pairs with getNumber_1.
     */
    private int mFee0;
    private int mFee1;
    public JoinUserListAdapter(Context context, List<JoinedUserInfo> datas, int itemLayoutId,int fee0,int fee1){
        super(context, datas, itemLayoutId);
        mFee0 = fee0;
        mFee1 = fee1;
    }

    @Override
    public void convert(final BaseViewHolder viewHolder, final JoinedUserInfo joinedUserInfo, final int position) {
        viewHolder.setText(R.id.user_nicknme,joinedUserInfo.getNickname());
        viewHolder.setText(R.id.user_age, DateUtil.calculateDatePoor(joinedUserInfo.getBirthday()));

        // Gender "0" gets the women background and icon, and "1" gets the men ones. Any other
        // value, including null, leaves both untouched.
        if("0".equals(joinedUserInfo.getGender())){ //女性
            viewHolder.setLinearLayoutBackGroundResource(R.id.user_age_layout,R.drawable.women_radius_round_shape);
            viewHolder.setDrawableImage(R.id.user_age_icon,R.drawable.women_icon);
        }else if("1".equals(joinedUserInfo.getGender())){
            viewHolder.setLinearLayoutBackGroundResource(R.id.user_age_layout,R.drawable.men_radius_round_shape);
            viewHolder.setDrawableImage(R.id.user_age_icon,R.drawable.men_icon);
        }

        viewHolder.setText(R.id.user_mobile,joinedUserInfo.getMobile());
        viewHolder.setText(R.id.user_ticket_num,""+(joinedUserInfo.getNumber_0() + joinedUserInfo.getNumber_1()));
        // Example: 2 tickets of the first kind at 30 and 1 of the second kind at 50 give a ticket
        // count of 3 and an amount of 2*30 + 1*50 = 110.
        viewHolder.setText(R.id.user_pay_money,""+ (joinedUserInfo.getNumber_0() * mFee0 + joinedUserInfo.getNumber_1() * mFee1));
        // Only the exact string "0" shows as not checked. Any other value, including null, shows
        // as checked.
        if("0".equals(joinedUserInfo.getSignin())){
            viewHolder.setText(R.id.user_is_check_ticket,"未验票");
        }else{
            viewHolder.setText(R.id.user_is_check_ticket,"已验票");
        }
    }
}
