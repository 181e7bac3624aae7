/*
 * Keeps which saved Alipay account is chosen in states, keyed by row position as a string, and
 * redraws every radio button from that map on each fillValues. Tapping the radio button or the
 * account text sets every known key to false, marks the tapped position true, then refreshes.
 * Deleting removes the entity, shifts later selection entries down one index so the chosen account
 * stays chosen, writes the remaining list back through SaveUserInfoUtil under the current user's
 * mobile, and refreshes.
 */
package com.bramevel.since.juka.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.my.entity.AliPayEntity;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 支付宝账号单选列表，支持侧滑删除
 */
public class NewAliAccountSingleSelecteListAdapter extends BaseSwipeAdapter {
   /**
    * A TreeMap orders string keys lexicographically ("10" before "2"), which is harmless here
    * because the code only reads single keys or resets them all.
    */
   private TreeMap<String, Boolean> states = new TreeMap<String, Boolean>();
   private Context mContext;
   private ArrayList<AliPayEntity> mDatas;

   public NewAliAccountSingleSelecteListAdapter(Context context, ArrayList<AliPayEntity> datas) {
      mContext = context;
      mDatas = datas;
   }

   /**
    * Returns the live map the adapter keeps mutating, not a copy; its true entry, if any, is an
    * index string into the list.
    */
   public TreeMap<String, Boolean> getSelectedMap() {
      return states;
   }

   @Override
   public int getSwipeLayoutResourceId(int position) {
      return R.id.swipe;
   }

   @Override
   public View generateView(int position, ViewGroup parent) {
      // Built once per row; fillValues then reads this holder back from the tag on every bind.
      ViewHolder holder = new ViewHolder();
      View v = LayoutInflater.from(mContext).inflate(R.layout.aliaccount_item_layout, null);
      holder.account = (TextView) v.findViewById(R.id.aliaccount_account);
      holder.radioButton = (RadioButton) v.findViewById(R.id.aliaccount_radiobutton);
      holder.delete = (TextView) v.findViewById(R.id.aliaccount_delete_button);
      holder.swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
      holder.swipeLayout.addSwipeListener(new SimpleSwipeListener());

      v.setTag(holder);
      return v;
   }

   @Override
   public void fillValues(final int position, View convertView) {
      final ViewHolder holder = (ViewHolder) convertView.getTag();
      final AliPayEntity aliPayEntity = mDatas.get(position);

      //显示账号
      holder.account.setText(aliPayEntity.getAccount());

      //删除
      holder.delete.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            //删除item
            mDatas.remove(position);
            //规整map的角标逻辑
            for (int i=0;i<mDatas.size();i++){
               if(i>=position){
                  states.put(String.valueOf(i), states.get(String.valueOf(i + 1)));
               }
            }
            // The old last key now points past the end, so removing it leaves one entry per
            // remaining row.
            states.remove(String.valueOf(mDatas.size()));

            //提前隐藏menu
            if (position<mDatas.size())
               holder.swipeLayout.close();

            //删除完更新xml
            SaveUserInfoUtil.updateAliAccount(mContext,mDatas,MyApplication.userInfo.getMobile());

            MyLogUtil.getInstance("deletebug").print("-------mDatas-------"+String.valueOf(mDatas));
            MyLogUtil.getInstance("deletebug").print("-------states-------"+String.valueOf(states));

            notifyDataSetChanged();


         }
      });

      //单选按钮
      holder.radioButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The reset covers only keys already in states; every bound row gets one in
            // fillValues, so all shown rows are cleared.
            for (String key : states.keySet()) {
               states.put(key, false);
            }
            states.put(String.valueOf(position), true);
            // Checks the button at once; notifyDataSetChanged then rebinds every row from states.
            holder.radioButton.setChecked(true);
            notifyDataSetChanged();
         }
      });

      holder.account.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            for (String key : states.keySet()) {
               states.put(key, false);
            }
            states.put(String.valueOf(position), true);
            holder.radioButton.setChecked(true);
            notifyDataSetChanged();
         }
      });

      //根据存储的选择状态设置选中
      boolean res;
      // A missing key counts as unselected and is stored as false, so later resets and the delete
      // shift include this row.
      if (states.get(String.valueOf(position)) == null || !states.get(String.valueOf(position))) {
         res = false;
         states.put(String.valueOf(position), false);
      } else
         res = true;

      holder.radioButton.setChecked(res);

   }

   @Override
   public int getCount() {
      return mDatas.size();
   }

   @Override
   public Object getItem(int position) {
      return mDatas.get(position);
   }

   @Override
   public long getItemId(int position) {
      // The id is the position, so ids move after a deletion.
      return position;
   }

   class ViewHolder {
      SwipeLayout swipeLayout;
      TextView account;
      RadioButton radioButton;
      TextView delete;
   }

}
