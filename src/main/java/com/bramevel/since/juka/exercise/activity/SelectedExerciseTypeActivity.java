/*
 * Lets the user pick one of four activity types and returns it to the caller that started this
 * screen for a result. Each type click puts a display label under "type" and a HomeUrl constant
 * under "typeId", sets result code 1002, and finishes. Back finishes without calling setResult, so
 * the caller receives the default canceled result.
 */
package com.bramevel.since.juka.exercise.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.activity.BaseActivity;
import com.bramevel.since.juka.framwork.config.HomeUrl;

/**
 * @Describe 选择活动类型
 */
public class SelectedExerciseTypeActivity extends BaseActivity {

	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBack;			//	 	返回
	@ViewInject(R.id.head_title)
	private TextView mTitle;				//		标题
	
	@ViewInject(R.id.selected_exercise_type_night_club)
	private LinearLayout mNightClubLayout;	//		夜店
	@ViewInject(R.id.selected_exercise_type_outdoor)
	private LinearLayout mOutDoorLayout;	//		户外
	@ViewInject(R.id.selected_exercise_type_relax)
	private LinearLayout mRelaxLayout;		//		休闲
	@ViewInject(R.id.selected_exercise_type_game)
	private LinearLayout mGameLayout;		//		游戏
	
	public void setFullScreen() {}

	public void setContentLayout() {
		setContentView(R.layout.activity_selected_exercise_type_layout);
	}

	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
	}

	public void initView() {
		mTitle.setText("选择活动类型");							//		标题
		mBack.setOnClickListener(this);							//	 	返回
		mNightClubLayout.setOnClickListener(this);				//		夜店
		mOutDoorLayout.setOnClickListener(this);				//		户外
		mRelaxLayout.setOnClickListener(this);					//		休闲
		mGameLayout.setOnClickListener(this);					//		游戏
	}

	public void dealLogicAfterInitView() {}

	public void onClickEvent(View view) {
		// Built on every click but only filled and returned by the four type cases.
		Intent intent = new Intent();
		switch (view.getId()) {
		// No setResult on this path, so the caller sees RESULT_CANCELED and no data.
		case R.id.head_back_layout:						// 	返回
			hideKeyBoard(view);
			finish();
			break;
		case R.id.selected_exercise_type_night_club:	//		夜店
			intent.putExtra("type", "夜店");
			intent.putExtra("typeId", HomeUrl.ERERCISE_TYPE_NIGHTCLUB);
			// The caller must check for result code 1002 to read "type" and "typeId"; each type
			// case uses this same code.
			setResult(1002, intent);
			finish();
			break;
		case R.id.selected_exercise_type_outdoor:		//		户外
			intent.putExtra("type", "户外");
			intent.putExtra("typeId", HomeUrl.ERERCISE_TYPE_OUTDOOR);
			setResult(1002, intent);
			finish();
			break;
		case R.id.selected_exercise_type_relax:			//		休闲
			intent.putExtra("type", "休闲");
			intent.putExtra("typeId", HomeUrl.ERERCISE_TYPE_RELAX);
			setResult(1002, intent);
			finish();
			break;
		case R.id.selected_exercise_type_game:			//		游戏
			intent.putExtra("type", "游戏");
			intent.putExtra("typeId", HomeUrl.ERERCISE_TYPE_GAME);
			setResult(1002, intent);
			finish();
			break;
		}
	}

}
