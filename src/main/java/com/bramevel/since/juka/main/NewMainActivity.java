/*
 * Hosts the app's three bottom tabs, each backed by a fragment in the realtabcontent container,
 * and exits the app on a second back press within three seconds. handleSelectedTabLayout is the
 * single switching path: it records the tab in mPosition, resets and highlights the tab icons,
 * then hides every fragment and shows the chosen one, creating it on first use. The selected tab
 * is saved in onSaveInstanceState and read back into mIndex in dealLogicBeforeInitView. initView
 * re-finds fragments by tag so a recreated activity reuses them instead of adding duplicates.
 */
package com.bramevel.since.juka.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.dynamic.DynamicFragment;
import com.bramevel.since.juka.framwork.activity.BaseActivity;
import com.bramevel.since.juka.home.HomeFragment;
import com.bramevel.since.juka.my.MyFragment;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 程序主界面
 */
public class NewMainActivity extends BaseActivity {

	@ViewInject(R.id.realtabcontent)
	private FrameLayout mFrameLayout;

	@ViewInject(R.id.munu_first_tab_layout)// 首页选项卡布局
	private RelativeLayout mFirstLayout;

	@ViewInject(R.id.munu_first_tab_imageview)// 首页选项卡图标显示
	private ImageView mFirstImageView;

	@ViewInject(R.id.munu_first_tab_textview)// 首页选项卡文字显示
	private TextView mFirstTextView;

	@ViewInject(R.id.munu_second_tab_layout)// 动态选项卡布局
	private RelativeLayout mSecondLayout;

	@ViewInject(R.id.munu_second_tab_imageview)// 动态选项卡图标显示
	private ImageView mSecondImageView;

	@ViewInject(R.id.munu_second_tab_textview)// 动态选项卡文字显示
	private TextView mSecondTextView;

	@ViewInject(R.id.munu_third_tab_layout)// 我的选项卡布局
	private RelativeLayout mThirdLayout;

	@ViewInject(R.id.munu_third_tab_imageview)// 我的选项卡图标显示
	private ImageView mThirdImageView;

	@ViewInject(R.id.munu_third_tab_textview)// 我的选项卡文字显示
	private TextView mThirdTextView;

	private FragmentManager mManager;// Fragment管理器

	private int mPosition;// 标记当前选中的tab

	private HomeFragment mHomeFragment; // 首页界面

	private DynamicFragment mDynamicFragment;// 动态界面

	private MyFragment mMyFragment;// 用户信息界面

	/**
	 * Tab to open when the view is set up: 1 by default, or the saved position after recreation;
	 * read only by initView.
	 */
	private int mIndex;

	/**
	 * Static, so it is shared by all instances of this activity; set by the first back press and
	 * cleared by a timer after 3 s.
	 */
	private static boolean isExit = false;


	@Override
	public void setFullScreen() {

	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_new_main);
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		mIndex = 1;
		// 恢复之前保存的选中tab位置
		if (savedInstanceState != null) {
			// Reads the key written in onSaveInstanceState; Bundle.getInt yields 0 if the key is
			// absent, and 0 matches no tab case.
			mIndex = savedInstanceState.getInt("position");
			Log.d("NewMainActivity", "-----savedInstanceState is not null----");
		} else {
			Log.d("NewMainActivity", "-----savedInstanceState is null----");
		}

		
		// With no user info in memory it is restored from storage; otherwise the current user,
		// verify, city and like count are written out.
		if (MyApplication.userInfo == null) {
			SaveUserInfoUtil.restoreApplicationInfo(this);
		} else {
			MyLogUtil.getInstance("NewMainActivity").print("----NewMainActivity---MyApplication.mCity------"+MyApplication.mCity);
			SaveUserInfoUtil.saveApplicationInfo(this, MyApplication.userInfo, MyApplication.verify, MyApplication.mCity, MyApplication.mLikeCount);
			
		}
		
		// Starts the Baidu auto-update check; its completion callback does nothing.
		BDAutoUpdateSDK.uiUpdateAction(getApplicationContext(),
				new UICheckUpdateCallback() {

					@Override
					public void onCheckComplete() {

					}
				});

	}

	@Override
	public void initView() {
		// Overwritten at once by handleSelectedTabLayout(mIndex) below.
		mPosition = 1;
		mFirstLayout.setOnClickListener(this);
		mSecondLayout.setOnClickListener(this);
		mThirdLayout.setOnClickListener(this);
		mManager = getSupportFragmentManager();
		// 重建后由系统恢复的选项卡内容按标签找回，不再重复添加
		mHomeFragment = (HomeFragment) mManager.findFragmentByTag("home");
		mDynamicFragment = (DynamicFragment) mManager.findFragmentByTag("dynamic");
		mMyFragment = (MyFragment) mManager.findFragmentByTag("my");
		// Must run after the tag lookups above, so fragments already restored are shown or hidden
		// rather than added a second time.
		handleSelectedTabLayout(mIndex);

	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.munu_first_tab_layout:// 首页选项卡布局
			handleSelectedTabLayout(1);
			break;
		case R.id.munu_second_tab_layout:// 动态选项卡布局
			handleSelectedTabLayout(2);
			break;
		case R.id.munu_third_tab_layout:// 我的选项卡布局
			handleSelectedTabLayout(3);
			break;
		}
	}

	/**
	 * 恢复选项卡图标显示
	 */
	public void restoreTabLayout(){
		// Every tab is reset to its default icon and colour so that, after the switch below, only
		// the chosen tab stays highlighted.
		mFirstImageView.setImageResource(R.drawable.exercise_default);
		mFirstTextView.setTextColor(getResources().getColor(R.color.nemu_bottom_text_default));
		mSecondImageView.setImageResource(R.drawable.dynamic_default);
		mSecondTextView.setTextColor(getResources().getColor(R.color.nemu_bottom_text_default));
		mThirdImageView.setImageResource(R.drawable.my_default);
		mThirdTextView.setTextColor(getResources().getColor(R.color.nemu_bottom_text_default));
	}
	
	/**
	 * 恢复选项卡内容显示
	 */
	public void restoreTabContent() {
		// A separate transaction from the one in handleSelectedTabContent, committed first, so all
		// hides are queued before the show. Fragments not created yet are null and skipped.
		FragmentTransaction tansation = mManager.beginTransaction();
		if (mHomeFragment != null) {
			tansation.hide(mHomeFragment);
			mHomeFragment.setHideState(true);
		}
		if (mDynamicFragment != null) {
			tansation.hide(mDynamicFragment);
			mDynamicFragment.setHideState(true);
		}
		if (mMyFragment != null) {
			tansation.hide(mMyFragment);
			mMyFragment.setHideState(true);
		}
		// commitAllowingStateLoss lets this run even after state has been saved, at the risk that
		// the change is lost on restore.
		tansation.commitAllowingStateLoss();
	}

	/**
	 * 处理选项卡布局
	 */
	public void handleSelectedTabLayout(int index) {
		mPosition = index;
		restoreTabLayout();
		// An index outside 1 to 3 leaves every tab at its default look, though mPosition still
		// stores it.
		switch (index) {
		case 1:
			mFirstImageView.setImageResource(R.drawable.exercise_selected);
			mFirstTextView.setTextColor(getResources().getColor(R.color.nemu_bottom_text_selected));
			break;
		case 2:
			mSecondImageView.setImageResource(R.drawable.dynamic_selected);
			mSecondTextView.setTextColor(getResources().getColor(R.color.nemu_bottom_text_selected));
			break;
		case 3:
			mThirdImageView.setImageResource(R.drawable.my_selected);
			mThirdTextView.setTextColor(getResources().getColor(R.color.nemu_bottom_text_selected));
			break;
		}
		handleSelectedTabContent(index);
	}

	/**
	 * 处理选项卡内容
	 */
	public void handleSelectedTabContent(int index) {
		// Begun before restoreTabContent commits its own hide transaction, but committed after it,
		// so the show is applied last. Example: moving from tab 1 to tab 3 hides home, then adds
		// MyFragment under tag "my" if it is new, and shows it.
		FragmentTransaction tansation = mManager.beginTransaction();
		restoreTabContent();
		switch (index) {
		case 1:
			if (mHomeFragment == null) {
				mHomeFragment = new HomeFragment();
				// The tags "home", "dynamic" and "my" must match the findFragmentByTag lookups in
				// initView, or recreation would add a second copy.
				tansation.add(R.id.realtabcontent, mHomeFragment, "home");
			}
			mHomeFragment.setHideState(false);
			tansation.show(mHomeFragment);
			break;
		case 2:
			if (mDynamicFragment == null) {
				mDynamicFragment = new DynamicFragment();
				tansation.add(R.id.realtabcontent, mDynamicFragment, "dynamic");
			}
			mDynamicFragment.setHideState(false);
			tansation.show(mDynamicFragment);
			break;
		case 3:
			if (mMyFragment == null) {
				mMyFragment = new MyFragment();
				tansation.add(R.id.realtabcontent, mMyFragment, "my");
			}
			mMyFragment.setHideState(false);
			tansation.show(mMyFragment);
			break;
		}
		tansation.commitAllowingStateLoss();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存当前选中的tab位置
		outState.putInt("position", mPosition);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is never called, for back or for any other key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitByTwoClick();
		}
		return false;
	}
	
	/**
	 * 连续点击两次退出APP
	 */
	public void exitByTwoClick(){
		// On the first press the flag is set, a toast is shown, and a one-shot timer is scheduled
		// to clear the flag after 3000 ms. A second press inside that window takes the else
		// branch.
		if (!isExit) {  
            isExit = true;  
            ToastUtil.showToastShort(NewMainActivity.this, "再按一次回退键退出聚咖！");  
            Timer tExit = new Timer();  
            tExit.schedule(new TimerTask() {  
                @Override  
                public void run() {  
                    // Runs on the Timer's own background thread, not the UI thread.
                    isExit = false;  
                }  
            }, 3000); // 3秒后重置退出标记
        } else {  
            // finish() followed by System.exit(0) ends the whole process, not just this activity.
            finish();  
            System.exit(0);  
        }  
	}
	
}
