/*
 * Shows account rows that each carry a radio button, and keeps a single choice in a map keyed by
 * row position as a string. A click on a row sets every stored flag to false, marks that position
 * true and triggers a full rebind. convert then reads the map to set each button, and callers read
 * the choice through getSelectedMap.
 */
package com.bramevel.since.juka.my.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.adapter.BaseViewHolder;
import com.bramevel.since.juka.framwork.adapter.CommonAdapter;
import com.bramevel.since.juka.my.entity.AliPayEntity;

import java.util.List;
import java.util.TreeMap;

/**
 * 阿里账户单选adapter
 */

public class AliAccountSingleSelecteListAdapter extends CommonAdapter<AliPayEntity> {

    /**
     * Keys are String.valueOf(position), so the TreeMap sorts them as text ("10" comes before
     * "2"), not as numbers.
     */
    private TreeMap<String, Boolean> states = new TreeMap<String, Boolean>();

    public AliAccountSingleSelecteListAdapter(Context context, List<AliPayEntity> datas, int itemLayoutId){
        super(context, datas, itemLayoutId);
    }

    public TreeMap<String, Boolean> getSelectedMap() {
        return states;
    }

    @Override
    public void convert(BaseViewHolder viewHolder, AliPayEntity aliPayEntity, final int position) {
        viewHolder.setText(R.id.aliaccount_account, aliPayEntity.getAccount());
        final RadioButton radioButton = (RadioButton) viewHolder.getView(R.id.aliaccount_radiobutton);

        viewHolder.getView(R.id.aliaccount_layout).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Every known key is reset before the clicked one is marked, so at most one entry
                // is true after a click.
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                states.put(String.valueOf(position), true);
                radioButton.setChecked(true);
                notifyDataSetChanged();
            }
        });
        // A position bound for the first time is stored as false, so the map gains an entry for
        // each row that has been bound.
        boolean res = false;
        if (states.get(String.valueOf(position)) == null
                || states.get(String.valueOf(position)) == false) {
            res = false;
            states.put(String.valueOf(position), false);
        } else {
            res = true;
        }
        radioButton.setChecked(res);
    }
}
