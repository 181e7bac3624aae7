/*
 * Lets the user pick one coupon and hands it back to the calling screen. The caller's intent
 * supplies the currently chosen coupon and the order total. After the views are set up, the coupon
 * list is requested through mHandler. The reply comes back to handleReturnMessage, which parses it
 * into mLists and builds a single-select adapter. The confirm header button reads the adapter's
 * selection map, looks the chosen coupon up in mLists by index and returns it with result code
 * 1005.
 */
package com.bramevel.since.juka.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.my.adapter.CouponSingleSelecteListAdapter;
import com.bramevel.since.juka.my.entity.CouponEntity;
import com.bramevel.since.juka.my.request.MyRequest;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * 优惠券的单选界面
 */
public class CouponSelecteActivity extends InsideHandlerBaseActivity {
	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBackLayout;
	@ViewInject(R.id.head_title)
	private TextView mTitle;
	@ViewInject(R.id.head_sure_layout)
	private RelativeLayout mSureLayout;
    @ViewInject(R.id.coupon_listview)
    private ListView mListView;
	/**
	 * Stays null until a successful list reply is parsed; the confirm button checks it to tell
	 * whether any list was loaded.
	 */
	private CouponSingleSelecteListAdapter mAdapter;
	private int mTotalFee;
	private CouponEntity mCouponEntity;
	/**
	 * Starts empty and is replaced only by a non-null parsed list, so the index checks on confirm
	 * never see null.
	 */
	private List<CouponEntity> mLists = new ArrayList<CouponEntity>();
    private final MyHandler<CouponSelecteActivity> mHandler = new MyHandler<CouponSelecteActivity>(this);

	@Override
	public void handleReturnMessage(Message msg) {
		// arg1 names the request behind the message and what names its outcome (success,
		// connection error or server error); only the coupon list request is handled.
		switch (msg.arg1) {
		case MyRequest.GET_COUPON_LIST:
			String result = (String) msg.obj;
			MyLogUtil.getInstance("accountlistdebug").print("----------result---------"+result);
			switch (msg.what) {
			case HttpResponseConfig.CONNET_SUCCESS:
				parseResult(result);
				dismissProgressDialog();
				break;
			case HttpResponseConfig.CONNET_ERROR:
				dismissProgressDialog();
				showToast(JsonUtil.getErrorMessage(result));
				break;
			case HttpResponseConfig.SERVER_ERROR:
				dismissProgressDialog();
				showToast("网络异常，请稍候重试！");
				break;
			}
			break;
		}
	}

	public void parseResult(String result) {
		// The array sits under data.list in the reply, so the two key lookups run in that order
		// before the JSON is turned into CouponEntity objects.
		String json = JsonUtil.getKeyFindJsonStr(result, "data");
		json = JsonUtil.getKeyFindJsonStr(json, "list");
		List<CouponEntity> list = JsonUtil.toList(json, new TypeToken<List<CouponEntity>>() {
		});
		if(list!=null){
			mLists = list;
		}
		// selectedPosition is the position of the coupon passed in by the caller, matched by coupon_id,
		// or -1 when there is no match or no coupon was passed.
		int selectedPosition = -1;
        if(mCouponEntity!=null){
        	for(int i=0;i<mLists.size();i++){
        		if(mLists.get(i).getCoupon_id().equals(mCouponEntity.getCoupon_id())){
        			selectedPosition = i;
        			break;
        		}
        	}
        }
        // The adapter receives the preselected position and mTotalFee, the total read from the
        // intent's totalfee extra (0 when absent).
        mAdapter = new CouponSingleSelecteListAdapter(CouponSelecteActivity.this, mLists,
				R.layout.activity_wallet_coupon_list_item_single_selecte_layout, selectedPosition,mTotalFee);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void setFullScreen() {

	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_coupon_selecte_layout);
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		mCouponEntity = getIntent().getParcelableExtra("couponentity");
		mTotalFee = getIntent().getIntExtra("totalfee", 0);
		MyLogUtil.getInstance("coupondebug").print("---dealLogicBeforeInitView---mCouponEntity------"+mCouponEntity);
		MyLogUtil.getInstance("coupondebug").print("---dealLogicBeforeInitView---mTotalFee------"+mTotalFee);
	}

	@Override
	public void initView() {
		mTitle.setText("选择优惠券");
		mSureLayout.setVisibility(View.VISIBLE);
		mBackLayout.setOnClickListener(this);
		mSureLayout.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		if(MyApplication.userInfo==null){
			SaveUserInfoUtil.restoreApplicationInfo(CouponSelecteActivity.this);
		}
		showProgressDialog();
		// The uid and verify values come from the application-wide login state, which is restored
		// from storage first when the in-memory user is null.
		MyRequest.getCouPonList(mHandler, MyApplication.userInfo.getUid(),MyApplication.verify);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.head_back_layout:
			finish();
			break;
		case R.id.head_sure_layout :
			if(mAdapter==null){
				showToast("暂无优惠券！");
			}else{
				// The map's keys are row positions as strings. TreeMap orders them as text, so
				// "10" is visited before "2", and the first key mapped to true wins. For example,
				// {"0"=false, "3"=true} gives index 3.
				TreeMap<String, Boolean> selectedMap = mAdapter.getSelectedMap();
				MyLogUtil.getInstance("coupondebug").print("---surebutton---map------"+selectedMap);
				int index = -1;
				Set<String> set = selectedMap.keySet();
				for(String key : set){
					boolean isSelected = selectedMap.get(key);
					if(isSelected){
						index = Integer.parseInt(key);
						break;
					}
				}
				MyLogUtil.getInstance("coupondebug").print("---surebutton---index------"+index);
				// Only an index within mLists sets a result; with nothing selected, index stays
				// -1, no result is set and the screen still finishes.
				if(index>=0&&index<mLists.size()){
					CouponEntity couponEntity = mLists.get(index);
					Intent intent = new Intent();
					intent.putExtra("couponentity", couponEntity);
					setResult(1005, intent);
					MyLogUtil.getInstance("coupondebug").print("---surebutton---couponEntity------"+couponEntity);
				}
			    finish();
			}
			break;
		default:
			break;
		}

	}
}
