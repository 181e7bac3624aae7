/*
 * Home screen fragment that shows five activity categories as tabs in a ViewPager with a
 * TabPageIndicator, under a header with a city picker and a publish button. onCreate creates the
 * five child fragments, and onCreateView builds and binds the layout through initView. Header
 * clicks reach onClickEvent, which starts the city picker for a result or opens the publish
 * screen. The picker's answer comes back in onActivityResult, which saves the city to the
 * "cityInfo" preferences and the shared MyApplication.mCity, then makes every tab reload.
 * MyApplication.userInfo and MyApplication.mCity are application-wide static state that initView
 * reads and restores when they are null.
 */
package com.bramevel.since.juka.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.exercise.activity.AddExerciseActivity;
import com.bramevel.since.juka.framwork.activity.BaseFragment;
import com.bramevel.since.juka.home.adapter.TabPagerAdapter;
import com.bramevel.since.juka.home.fragment.AllFragment;
import com.bramevel.since.juka.home.fragment.NewGameFragment;
import com.bramevel.since.juka.home.fragment.NewNightClubFragment;
import com.bramevel.since.juka.home.fragment.NewOutDoorFragment;
import com.bramevel.since.juka.home.fragment.NewRelaxFragment;
import com.bramevel.since.juka.login.activity.CitySelectedActivity;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.view.cityselectview.CityEntity;
import com.bramevel.since.juka.view.viewindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Fragment
 */

public class HomeFragment extends BaseFragment {

    // 选项卡所要显示的文字
    public final static String[] TITLES = new String[]{"所有", "夜店", "户外", "休闲", "游戏"};
    // 城市
    private TextView mCityTextView;
    // 标题
    private TextView mTitleTextView;
    // 选择城市布局
    private LinearLayout mCitySelectedLayout;
    // 添加活动布局
    private LinearLayout mAddExerciseLayout;
    /**
     * Label inside the add layout, set to "发布" in initView.
     */
    private TextView mAddExerciseText;
    /**
     * Rebuilt on every initView call over the same five fragment instances.
     */
    private TabPagerAdapter mTabPagerAdapter;
    // 根布局
    private View mView;
    // indicator
    private TabPageIndicator mTabPageIndicator;
    // ViewPager
    private ViewPager mViewPager;
    // 所有Fragment
    private AllFragment mAllFragment;
    /**
     * Tabs 1 to 4 in TITLES order; like mAllFragment, each is kept for the life of this fragment
     * instance.
     */
    private NewNightClubFragment mNightClubFragment;
    private NewOutDoorFragment mOutDoorFragment;
    private NewRelaxFragment mRelaxFragment;
    private NewGameFragment mGameFragment;
    /**
     * Selected tab position, 0 to 4. It is set by onPageSelected.
     */
    private int index;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A non-null saved state means the fragment is being recreated; it is hidden with
        // commitAllowingStateLoss, which does not throw if the state was already saved, and the
        // hidden flag is recorded through setHideState.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
            setHideState(true);
        }
        // The null checks create each child fragment only if this instance does not already hold
        // one.
        if (mAllFragment == null)
            mAllFragment = new AllFragment();

        if (mNightClubFragment == null)
            mNightClubFragment = new NewNightClubFragment();

        if (mOutDoorFragment == null)
            mOutDoorFragment = new NewOutDoorFragment();

        if (mRelaxFragment == null)
            mRelaxFragment = new NewRelaxFragment();

        if (mGameFragment == null)
            mGameFragment = new NewGameFragment();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initView inflates a new layout and rebinds every view field on each call, so mView
        // always holds the latest layout.
        initView();
        return mView;
    }

    /**
     * 初始化View
     */
    public void initView() {
        // The application context is wrapped with the indicator theme so the cloned inflater
        // styles the TabPageIndicator; inflating with a null parent means layout params from a
        // container are not applied to the root.
        Context ctxWithTheme = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.Theme_MyPageIndicatorDefaults);
        mView = LayoutInflater.from(getActivity()).cloneInContext(ctxWithTheme).inflate(R.layout.fragment_home, null);
        // 绑定控件
        mCityTextView = (TextView) mView.findViewById(R.id.home_city_text);
        // 绑定控件
        mTitleTextView = (TextView) mView.findViewById(R.id.home_head_title);
        // 绑定控件
        mCitySelectedLayout = (LinearLayout) mView.findViewById(R.id.home_head_city_select_layout);
        // 绑定控件
        mAddExerciseLayout = (LinearLayout) mView.findViewById(R.id.home_head_add_exercise_layout);
        // 绑定控件
        mAddExerciseText = (TextView) mView.findViewById(R.id.home_head_add_exercise_text);
        mAddExerciseText.setText("发布");
        // The fragment itself is the click listener; onClickEvent tells the two header layouts
        // apart by view id.
        mAddExerciseLayout.setOnClickListener(this);

        // If the static user info is missing, it is restored through SaveUserInfoUtil; the log
        // lines only record which branch ran.
        if (MyApplication.userInfo == null) {
            MyLogUtil.getInstance("homefragmentdebug").print("--------MyApplication.userInfo is null------");
            SaveUserInfoUtil.restoreApplicationInfo(getActivity());
            MyLogUtil.getInstance("homefragmentdebug").print("--------MyApplication.userInfo------" + MyApplication.userInfo);
        } else {
            MyLogUtil.getInstance("homefragmentdebug").print("--------MyApplication.userInfo is not null------");
        }
        // With no city in memory, the last saved city is read from "cityInfo"; on a first run no
        // key exists, each field falls back to an empty string, and the city label shows empty.
        if (MyApplication.mCity == null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cityInfo", Context.MODE_PRIVATE);
            MyApplication.mCity = new CityEntity(sharedPreferences.getString("cityname", ""), sharedPreferences.getString("citypinyin", ""), sharedPreferences.getString("citycode", ""));
        }
        mCityTextView.setText(MyApplication.mCity.getCity());
        mTitleTextView.setText("聚咖");
        mCitySelectedLayout.setOnClickListener(this);

        mTabPageIndicator = (TabPageIndicator) mView.findViewById(R.id.home_indicator);
        mViewPager = (ViewPager) mView.findViewById(R.id.home_viewpager);

        // List order fixes tab positions 0 to 4 and must match TITLES, which gives each position
        // its label.
        List<Fragment> frags = new ArrayList<>();
        frags.add(mAllFragment);
        frags.add(mNightClubFragment);
        frags.add(mOutDoorFragment);
        frags.add(mRelaxFragment);
        frags.add(mGameFragment);
        mTabPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), frags, TITLES);
        // 为viewpager设置adapter
        mViewPager.setAdapter(mTabPagerAdapter);
        // A city change reloads tabs the user may have jumped over: all five stay created.
        mViewPager.setOffscreenPageLimit(TITLES.length - 1);
        // 第一次进来是第一项
        index = 0;
        // Each view rebuild starts again on the first tab, position 0.
        mViewPager.setCurrentItem(index);
        // Only onPageSelected does work, keeping index on the current tab; the two scroll
        // callbacks are empty.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                index = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 为indicator绑定viewpager
        mTabPageIndicator.setViewPager(mViewPager);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 30001, the city picker, is handled here; a 10002 result is expected to
        // carry a CityEntity under "cityentity".
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 30001) {
            if (resultCode == 10002) {
                CityEntity cityEntity = data.getParcelableExtra("cityentity");
                MyLogUtil.getInstance("citydebug").print("--------cityEntity is ------" + cityEntity);
                // The city is saved and the tabs reloaded only when MyApplication.userInfo is set;
                // otherwise the choice is dropped and the label keeps the old city.
                if (MyApplication.userInfo != null) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cityInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("cityname", cityEntity.getCity());
                    editor.putString("citycode", cityEntity.getCode());
                    editor.putString("citypinyin", cityEntity.getPinyin());
                    // apply saves in the background, so this method does not wait for the disk
                    // write.
                    editor.apply();
                    // The in-memory city is updated before the tabs reload, so MyApplication.mCity
                    // and the saved preferences agree when loadFirst runs.
                    MyApplication.mCity = cityEntity;
                    mCityTextView.setText(cityEntity.getCity());
                    // Every tab stays created (setOffscreenPageLimit), so all five reload.
                    mAllFragment.loadFirst();
                    mNightClubFragment.loadFirst();
                    mOutDoorFragment.loadFirst();
                    mRelaxFragment.loadFirst();
                    mGameFragment.loadFirst();

                }
            } else {
                // Any other result for this request only logs, leaving the city and the tabs
                // unchanged.
                MyLogUtil.getInstance("citydebug").print("--------resultCode is not 10003------");
            }
        }
    }

    /**
     * Left empty: this fragment processes no returned messages.
     */
    @Override
    public void handleReturnMessage(Message msg) {

    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.home_head_city_select_layout:
                //选择城市
                Intent ciryIntent = new Intent(getActivity(), CitySelectedActivity.class);
                // Request code 30001 must stay equal to the value checked in onActivityResult, or
                // the chosen city is never applied.
                startActivityForResult(ciryIntent, 30001);
                break;
            case R.id.home_head_add_exercise_layout:
                //添加活动
                Intent intent = new Intent(getActivity(), AddExerciseActivity.class);
                // Plain startActivity is used here, so no result comes back to onActivityResult.
                startActivity(intent);

                break;
        }
    }
}
