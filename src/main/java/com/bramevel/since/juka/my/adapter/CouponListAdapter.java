/*
 * Binds each CouponEntity to a list row: the amount alone in the icon area, the amount followed by
 * the coupon label in the text field, and the deadline in the time field.
 */
package com.bramevel.since.juka.my.adapter;

import android.content.Context;

import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.adapter.BaseViewHolder;
import com.bramevel.since.juka.framwork.adapter.CommonAdapter;
import com.bramevel.since.juka.my.entity.CouponEntity;

import java.util.List;

public class CouponListAdapter extends CommonAdapter<CouponEntity> {
    public CouponListAdapter(Context context, List<CouponEntity> datas, int itemLayoutId){
        super(context, datas, itemLayoutId);
    }

    @Override
    public void convert(BaseViewHolder viewHolder,CouponEntity couponEntity,int position) {
        // Concatenating with an empty string turns the numeric amount into text before it is
        // passed to setText.
        viewHolder.setText(R.id.coupon_account_in_icon,""+couponEntity.getMoney());
        viewHolder.setText(R.id.coupon_account_text,couponEntity.getMoney()+"元优惠券");
        viewHolder.setText(R.id.coupon_time, couponEntity.getDeadline());
    }
}
