/*
 * Lists coupons, each with a radio button, and allows one to be chosen, refusing any coupon whose
 * amount is not below the total fee. The selection lives in two places: mIndex, which holds the
 * preselected or last clicked position, and a map from position strings to flags. An accepted
 * click updates both and rebinds every row. convert then checks a row when its map flag is true,
 * or when it has no true flag and equals mIndex.
 */
package com.bramevel.since.juka.my.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.adapter.BaseViewHolder;
import com.bramevel.since.juka.framwork.adapter.CommonAdapter;
import com.bramevel.since.juka.my.entity.CouponEntity;

import java.util.List;
import java.util.TreeMap;

/**
 * 优惠券单选adapter
 */

public class CouponSingleSelecteListAdapter extends CommonAdapter<CouponEntity> {

    /**
     * Position treated as selected. It starts as the constructor's index and is replaced on each
     * accepted click.
     */
    private int mIndex;
    private int mTotalFee;
    private TreeMap<String, Boolean> states = new TreeMap<String, Boolean>();

    public CouponSingleSelecteListAdapter(Context context, List<CouponEntity> datas, int itemLayoutId,int index,int totalFee){
        super(context, datas, itemLayoutId);
        this.mIndex = index;
        this.mTotalFee = totalFee;
    }

    public TreeMap<String, Boolean> getSelectedMap() {
        return states;
    }

    @Override
    public void convert(final BaseViewHolder viewHolder, final CouponEntity couponEntity, final int position) {
        viewHolder.setText(R.id.coupon_account_in_icon,""+couponEntity.getMoney());
        viewHolder.setText(R.id.coupon_account_text,couponEntity.getMoney()+"元优惠券");
        viewHolder.setText(R.id.coupon_time, couponEntity.getDeadline());
        final RadioButton radioButton = (RadioButton) viewHolder.getView(R.id.coupon_radiobutton);

        viewHolder.getView(R.id.coupon_selecte_layout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A coupon worth at least the total is refused. With a total of 50, a 50 coupon
                // shows the toast and leaves the selection unchanged, while a 30 coupon is
                // accepted.
                if(couponEntity.getMoney() >= mTotalFee){
                    viewHolder.showToastShort("该优惠券金额过大，请选择其他小面额优惠券");
                }else{
                    for (String key : states.keySet()) {
                        states.put(key, false);
                    }
                    mIndex = position;
                    states.put(String.valueOf(position), true);
                    radioButton.setChecked(true);
                    notifyDataSetChanged();
                }
            }
        });
        boolean res = false;
        if (states.get(String.valueOf(position)) == null
                || states.get(String.valueOf(position)) == false) {
            // Rows without a true flag fall back to mIndex, so the initial index shows as checked
            // on its first bind and is then recorded as true in the map.
            if(mIndex == position){
                res = true;
                states.put(String.valueOf(position), true);
            }else{
                res = false;
                states.put(String.valueOf(position), false);
            }
        } else {
            res = true;
        }
        radioButton.setChecked(res);
    }
}
