/*
 * Shows every city in one list, with the hot cities first in their given order and the other
 * cities after them in letter groups. dealLogicAfterInitView builds mCityList and passes the same
 * list and the number of hot cities to CityListAdapter. That count is how convert knows where the
 * hot section ends and where each letter header goes. A tap looks up the city by position in that
 * same list and returns it to the caller on the launching intent with result code 10002, then
 * closes the screen.
 */
package com.bramevel.since.juka.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.adapter.BaseViewHolder;
import com.bramevel.since.juka.framwork.adapter.CommonAdapter;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.view.cityselectview.CityDataUtil;
import com.bramevel.since.juka.view.cityselectview.CityEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择城市：热门城市在前，其余城市按首字母分组
 * 点击城市后返回 resultCode 10002，extra "cityentity"
 */
public class CitySelectedActivity extends InsideHandlerBaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBack;
	@ViewInject(R.id.head_title)
	private TextView mTitle;
	@ViewInject(R.id.city_selected_listview)
	private ListView mListView;

	private List<CityEntity> mCityList;

	@Override
	public void setFullScreen() {

	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_city_selected_layout);
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
	}

	@Override
	public void initView() {
		mTitle.setText("选择城市");
		mBack.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		// Hot cities are not sorted; their given order is the order shown at the top.
		List<CityEntity> hotCityList = CityDataUtil.getHotCityList();
		List<CityEntity> cityList = CityDataUtil.getCityList(this);
		// 其余城市按首字母、拼音排序
		Collections.sort(cityList, new Comparator<CityEntity>() {
			@Override
			public int compare(CityEntity lhs, CityEntity rhs) {
				// Cities are ordered by sortLetters first and by pinyin within the same letter, so
				// each letter's cities sit next to each other, which the group headers rely on.
				int result = lhs.getSortLetters().compareTo(rhs.getSortLetters());
				if (result == 0) {
					result = lhs.getPinyin().compareTo(rhs.getPinyin());
				}
				return result;
			}
		});
		mCityList = new ArrayList<CityEntity>();
		mCityList.addAll(hotCityList);
		// Hot cities come first, so positions 0 to hotCount-1 are the hot section and the sorted
		// cities follow.
		mCityList.addAll(cityList);
		MyLogUtil.getInstance("citydebug").print("--------city count--------" + mCityList.size());
		// The adapter gets the same list used in onItemClick, so a tapped position always maps to
		// the city it shows.
		mListView.setAdapter(new CityListAdapter(this, mCityList, hotCityList.size()));
	}

	@Override
	public void handleReturnMessage(Message msg) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CityEntity cityEntity = mCityList.get(position);
		MyLogUtil.getInstance("citydebug").print("--------selected city--------" + cityEntity.getCity());
		Intent intent = getIntent();
		// The result is the launching intent with the city added as the "cityentity" extra.
		setResult(10002, intent.putExtra("cityentity", cityEntity));
		finish();
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.head_back_layout:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 城市列表：每组第一项显示分组标题（热门城市 / 首字母）
	 */
	private static class CityListAdapter extends CommonAdapter<CityEntity> {

		/**
		 * The index where the sorted section begins; positions from here on get letter headers.
		 */
		private int mHotCount;

		public CityListAdapter(Context context, List<CityEntity> datas, int hotCount) {
			super(context, datas, R.layout.activity_city_selected_item_layout);
			mHotCount = hotCount;
		}

		@Override
		public void convert(BaseViewHolder viewHolder, CityEntity item, int position) {
			viewHolder.setText(R.id.city_selected_item_name, item.getCity());
			// Example with mHotCount 3 and letters A, A, B at positions 3, 4 and 5: position 0
			// shows the hot label, 1 and 2 hide it, 3 shows A because it starts the section, 4
			// hides it because it matches 3, and 5 shows B.
			if (position == 0) {
				viewHolder.setVisibility(R.id.city_selected_item_letter, View.VISIBLE);
				viewHolder.setText(R.id.city_selected_item_letter, "热门城市");
			} else if (position >= mHotCount
					&& (position == mHotCount || !item.getSortLetters().equals(getItem(position - 1).getSortLetters()))) {
				viewHolder.setVisibility(R.id.city_selected_item_letter, View.VISIBLE);
				viewHolder.setText(R.id.city_selected_item_letter, item.getSortLetters());
			} else {
				// Rows are recycled, so the header has to be hidden explicitly or a reused row
				// would keep the previous header.
				viewHolder.setVisibility(R.id.city_selected_item_letter, View.GONE);
			}
		}
	}
}
