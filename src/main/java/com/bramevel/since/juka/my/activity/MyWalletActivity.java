/*
 * Holds two wallet pages, account balance and coupons, as fragments in a ViewPager. initView wires
 * the header texts as tabs and builds the pager. Tapping a tab moves the pager, and the
 * page-change listener writes the shown page back into mIndex so tapping the current tab does
 * nothing. The screen sends no requests, so handleReturnMessage and dealLogicAfterInitView stay
 * empty.
 */
package com.bramevel.since.juka.my.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.my.adapter.MyFragmntAdapter;
import com.bramevel.since.juka.my.fragment.MyAccountBalanceFragment;
import com.bramevel.since.juka.my.fragment.MyCouponFragment;

import java.util.ArrayList;

/**
 * Function :  我的钱包或者是账户余额
 */
public class MyWalletActivity extends InsideHandlerBaseActivity {
	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBackLayout;							// 返回按钮
	@ViewInject(R.id.head_title)
	private TextView mTitle;									// 标题
	@ViewInject(R.id.my_wallet_account_balance)
	private TextView mAccountBalance;							// 账户余额
	@ViewInject(R.id.my_wallet_coupon)
	private TextView mCoupon;									// 优惠券
	@ViewInject(R.id.my_wallet_viewpager)
	private ViewPager mViewPager;
	
	private ArrayList<Fragment> fragmentList;
	/**
	 * 0 for the balance page and 1 for coupons, matching the order in fragmentList. It is kept
	 * current only by onPageSelected.
	 */
	private int mIndex;                                    // fragment的索引
	
	@Override
	public void setFullScreen() {
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_my_wallet_layout);
	}

	@Override
	public void handleReturnMessage(Message msg) {
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
	}

	@Override
	public void initView() {
		mTitle.setText("我的钱包");
		mBackLayout.setOnClickListener(this);
		mAccountBalance.setOnClickListener(this);
		mCoupon.setOnClickListener(this);
		initViewPager();
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.head_back_layout:                  // 返回上一个界面
			finish();
			break;
		case R.id.my_wallet_account_balance: 
			// Compares with the last selected page, so a tap on the tab already shown leaves the
			// pager alone.
			if (mIndex != 0) {
				mViewPager.setCurrentItem(0);
			}
			break;
		case R.id.my_wallet_coupon:
			if (mIndex != 1) {
				mViewPager.setCurrentItem(1);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化viewpager
	 */
	public void initViewPager() {
		mIndex = 0;
		fragmentList = new ArrayList<>();
		MyAccountBalanceFragment accountBalance = new MyAccountBalanceFragment();
		MyCouponFragment myCouponFragment = new MyCouponFragment();
		// The add order fixes the page indices: balance is 0 and coupons is 1, as onClickEvent and
		// mIndex expect.
		fragmentList.add(accountBalance); 
		fragmentList.add(myCouponFragment);
		mViewPager.setAdapter(new MyFragmntAdapter(getSupportFragmentManager(), fragmentList));
		mViewPager.setCurrentItem(mIndex);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Runs for both swipes and setCurrentItem calls, so mIndex follows whichever way
				// the page changed.
				mIndex = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

}
