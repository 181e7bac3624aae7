/*
 * Binds each AccountEntity to one list row through the CommonAdapter convert hook, filling in a
 * text label for its type, its time and its fee.
 */
package com.bramevel.since.juka.my.adapter;

import android.content.Context;

import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.adapter.BaseViewHolder;
import com.bramevel.since.juka.framwork.adapter.CommonAdapter;
import com.bramevel.since.juka.my.entity.AccountEntity;

import java.util.List;

/**
 * 个人账户页面adapter
 */

public class AccountListAdapter extends CommonAdapter<AccountEntity> {

    public AccountListAdapter(Context context, List<AccountEntity> datas, int itemLayoutId){
        super(context, datas, itemLayoutId);
    }

    @Override
    public void convert(BaseViewHolder viewHolder, AccountEntity accountEntity, int position) {
        // Only type 1 gets the withdrawal label. Every other value, including 0 or any unknown
        // code, falls through to the payment label.
        if(accountEntity.getType() == 1){   //type == 1，则为提现
            viewHolder.setText(R.id.account_type,"提现");
        }else{
            viewHolder.setText(R.id.account_type,"支付");
        }
        viewHolder.setText(R.id.account_time, accountEntity.getTime());

        viewHolder.setText(R.id.account_fee,accountEntity.getFee());
    }
}
