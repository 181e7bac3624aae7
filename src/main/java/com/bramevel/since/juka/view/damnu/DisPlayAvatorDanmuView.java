/*
 * Shows avatar bubbles in rows down a 300 dp band, driven by a single-thread scheduler that ticks
 * every 2 s. A tick starts a round only when none is running and both mIsOpenDanmu and
 * mDanmuSwitch are set. sendAvatorDatas sleeps 500 ms per entity and posts each one to the UI
 * thread. There setAvatorDanmu builds a NormalAvatorDanmu, claims a random free row in avatorMap
 * and starts it. Animation callbacks free the row and drop the view, and the last entity's end
 * lets the next tick start again.
 */
package com.bramevel.since.juka.view.damnu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bramevel.since.juka.utils.DensityUtils;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 头像弹幕控件
 * 
 * 
 */
public class DisPlayAvatorDanmuView extends RelativeLayout {

	private ScheduledExecutorService mExecutor;
	private volatile List<DanmuEntity> mDanmuEntitys;
	private int avatorDanmuHeight;
	private int sWidth, sHeight;
	private Paint paint;

	private Context mContext;
	private DanmuControlTask task;

	/**
	 * mOneceDanmu is true while a round is being sent and until the last entity's animation ends
	 * (or it finds no free row); while it is true, no new round starts.
	 */
	private volatile boolean mIsOpenDanmu, mDanmuSwitch, mOneceDanmu;

	/**
	 * Maps each row index from 0 to avatorCount-1 to a busy flag; a row is true from when a bubble
	 * is placed in it until that bubble's clearPosition callback.
	 */
	private HashMap<Integer, Boolean> avatorMap = new HashMap<Integer, Boolean>();

	/**
	 * Row count; where 50 dp is 150 px and 300 dp is 900 px, 900 / 150 gives 6 rows.
	 */
	private int avatorCount;

	/**
	 * Holds the previous round's bubbles, danmuViewList holds the current round's, and tempList is
	 * scratch space for clearViewList.
	 */
	private List<NormalAvatorDanmu> formalDanmuViewList = new ArrayList<NormalAvatorDanmu>();
	private List<NormalAvatorDanmu> danmuViewList = new ArrayList<NormalAvatorDanmu>();
	private List<NormalAvatorDanmu> tempList = new ArrayList<NormalAvatorDanmu>();

	public DisPlayAvatorDanmuView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}

	public DisPlayAvatorDanmuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public DisPlayAvatorDanmuView(Context context) {
		super(context);
		mContext = context;
		init();

	}

	public void init() {
		MyLogUtil.getInstance("danmudebug").print("----init() is use--------");
		mIsOpenDanmu = true;
		mDanmuSwitch = true;
		danmuViewList.clear();
		paint = new Paint();
		paint.setTextSize(DensityUtils.sp2px(mContext, 13));
		mExecutor = Executors.newSingleThreadScheduledExecutor();
		if (task == null) {
			task = new DanmuControlTask();
		}
		avatorDanmuHeight = DensityUtils.dp2px(mContext, 50);

		sWidth = ScreenUtils.getScreenWidth(mContext);
		sHeight = DensityUtils.dp2px(mContext, 300);

		avatorCount = sHeight / avatorDanmuHeight;
		for (int i = 0; i < avatorCount; i++) {
			avatorMap.put(i, false);
		}
		// The first tick comes after 2 s, then one every 2 s. On one thread, a tick that outlasts
		// the period does not overlap the next one; for example, 10 entities take 5 s of sleeps,
		// and the next tick is delayed instead.
		mExecutor.scheduleAtFixedRate(task, 2, 2, TimeUnit.SECONDS);
	}

	public void openDanmu() {
		clearViewList();
		for (int i = 0; i < avatorMap.size(); i++) {
			avatorMap.put(i, false);
		}
		mIsOpenDanmu = true;
	}

	/**
	 * Setting the flag stops sendAvatorDatas' loop at its next check, and setAvatorDanmu then
	 * places nothing; only openDanmu, refreshDanmu and setData set it again.
	 */
	public void closeDanmu() {
		mIsOpenDanmu = false;
		clearViewList();
	}

	public void setDanmuSwitch(boolean danmuSwitch) {
		if (!danmuSwitch) {
			clearViewList();
		} else {
			// A round cut short by the switch never ends its last bubble: the next round may start.
			mOneceDanmu = false;
		}
		this.mDanmuSwitch = danmuSwitch;
	}

	public boolean isIsOpenDanmu() {
		return mIsOpenDanmu;
	}

	public boolean isDanmuSwitch() {
		return mDanmuSwitch;
	}

	public boolean isOneceDanmu() {
		return mOneceDanmu;
	}

	public List<DanmuEntity> getmDanmuEntitys() {
		return mDanmuEntitys;
	}

	public Map<Integer, Boolean> getDanmuMap() {
		return avatorMap;
	}

	/**
	 * Clearing the round flag lets the first tick after any running loop ends start a fresh round
	 * from the first entity.
	 */
	public void refreshDanmu() {
		clearViewList();
		mIsOpenDanmu = true;
		mOneceDanmu = false;
	}

	/**
	 * Stops, un-animates and detaches every bubble of the previous and current rounds, then
	 * empties both lists; this method itself leaves avatorMap unchanged.
	 */
	public void clearViewList() {

		for (int i = 0; i < formalDanmuViewList.size(); i++) {
			formalDanmuViewList.get(i).setStopContinue();
			formalDanmuViewList.get(i).clearAnimation();
			removeViewFromGroup(formalDanmuViewList.get(i));
		}
		formalDanmuViewList.clear();

		// Walks a copy in tempList so that danmuViewList can be removed from during the walk; the
		// outer loop repeats until the list is empty.
		while (danmuViewList.size() != 0) {
			tempList.clear();
			tempList.addAll(danmuViewList);
			for (int i = 0; i < tempList.size(); i++) {
				tempList.get(i).setStopContinue();
				tempList.get(i).clearAnimation();
				removeViewFromGroup(tempList.get(i));
				danmuViewList.remove(tempList.get(i));
			}
		}
	}

	/**
	 * 
	 * @param danmuEntityList
	 *            弹幕数据
	 */
	public void setData(List<DanmuEntity> danmuEntityList) {
		// closeDanmu ends any running loop before the list changes. openDanmu then frees all rows,
		// and clearing mOneceDanmu lets the next tick start on the new list.
		closeDanmu();
		mDanmuEntitys = danmuEntityList;
		openDanmu();
		mOneceDanmu = false;
	}

	public void sendAvatorDatas() {
		// An empty list sends nothing, so the round is over at once.
		mOneceDanmu = !mDanmuEntitys.isEmpty();

		// Runs on the executor thread, and mContext must be an Activity. One entity is posted
		// every 500 ms, and the loop stops early once mIsOpenDanmu turns false or destroy interrupts it.
		for (int i = 0; i < mDanmuEntitys.size() && mIsOpenDanmu; i++) {
			final int index = i;
			try {
				Thread.sleep(500);
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// setData may have swapped in a shorter list before this runs, so the
						// index is checked again.
						if (index < mDanmuEntitys.size()) {
							setAvatorDanmu(mDanmuEntitys.get(index), index);
						}
					}
				});
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	private class DanmuControlTask implements Runnable {

		@Override
		public void run() {
			// Nothing is sent until setData has given the list.
			if (!mOneceDanmu && mIsOpenDanmu && mDanmuSwitch && mDanmuEntitys != null) {
				// Views from the previous round move to formalDanmuViewList so that clearViewList
				// can still stop them; the lists are only touched on the UI thread.
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Posted before any entity of this round and run first: the first entity
						// is posted only after a 500 ms sleep, and the UI thread runs posts in
						// order.
						formalDanmuViewList.clear();
						formalDanmuViewList.addAll(danmuViewList);
						danmuViewList.clear();
					}
				});
				sendAvatorDatas();
			}
		}

	}

	/**
	 * position is the entity's index in mDanmuEntitys. The last index ends the round, either in
	 * animationEnd or below when no row was found.
	 */
	private void setAvatorDanmu(DanmuEntity danmuEntity, final int position) {

		String content = danmuEntity.getContent();

		// The last argument is minus the text width at 13 sp minus 55 dp; for example, 120 px of
		// text where 1 dp is 3 px gives -120 - 165 = -285.
		final NormalAvatorDanmu danmu = new NormalAvatorDanmu(mContext,
				danmuEntity.getAvatar(), content, sWidth, -(int) paint
						.measureText(content)
						- DensityUtils.dp2px(mContext, 11 + 11 + 33));

		danmu.setOnAnimationEndListener(new NormalAvatorDanmu.OnAnimationEndListener() {

			@Override
			public void clearPosition() {
				// Frees the row this bubble claimed so that a later bubble may take it.
				avatorMap.put(danmu.getPosition(), false);
			}

			@Override
			public void animationEnd() {
				removeViewFromGroup(danmu);
				if (danmuViewList.contains(danmu)) {
					danmuViewList.remove(danmu);
				}
				if (formalDanmuViewList.contains(danmu)) {
					formalDanmuViewList.remove(danmu);
				}
				if (position == (mDanmuEntitys.size() - 1)) {
					mOneceDanmu = false;
				}

			}
		});
		// Pick a random free row; give up after avatorCount occupied hits
		int count = 0;
		while (count < avatorCount) {
			if (!mIsOpenDanmu) {
				MyLogUtil.getInstance("danmudebug").print(
						"----mIsOpenDanmu is close--------");
				break;
			}

			if (!mDanmuSwitch) {
				MyLogUtil.getInstance("danmudebug").print(
						"----mDanmuSwitch is close--------");
				break;
			}

			// A hidden view stops the whole feed, because closeDanmu clears mIsOpenDanmu; it stays
			// stopped until openDanmu, refreshDanmu or setData runs.
			if (!isShown()) {
				closeDanmu();
				MyLogUtil.getInstance("danmudebug").print(
						"----view is not show--------");
				break;
			}
			if (avatorMap == null || avatorMap.size() == 0) {
				MyLogUtil
						.getInstance("danmudebug")
						.print("----avatorMap is null or size is 0!--------");
				break;
			}
			int row = (int) (Math.random() * avatorCount);
			if (avatorMap.get(row)) {
				count++;
			} else {
				danmu.setPosition(row);
				LayoutParams lp = new LayoutParams(
						LayoutParams.WRAP_CONTENT, avatorDanmuHeight);
				lp.addRule(ALIGN_PARENT_TOP);
				// Rows stack from the top: row 3 with 150 px rows sits 450 px down.
				lp.topMargin = row * avatorDanmuHeight;
				danmu.setGravity(Gravity.CENTER);
				addView(danmu, lp);
				danmuViewList.add(danmu);
				danmu.send();
				avatorMap.put(row, true);
				break;
			}

		}
		// The last entity found no free row: the round ends without its animation.
		if (danmu.getParent() == null && position == (mDanmuEntitys.size() - 1)) {
			mOneceDanmu = false;
		}

	}

	/**
	 * Bubbles are added to this view, so their parent here is this RelativeLayout.
	 */
	public void removeViewFromGroup(View view) {
		if (view != null) {
			final RelativeLayout parent = (RelativeLayout) view.getParent();
			if (parent != null) {
				parent.removeView(view);

			}
		}

	}

	/**
	 * shutdownNow interrupts the executor thread, which ends a sleep in sendAvatorDatas and stops
	 * all later ticks. Only init creates an executor, so the feed cannot tick again afterwards.
	 */
	public void destroy() {
		if (!mExecutor.isShutdown()) {
			MyLogUtil.getInstance("mExecutordebug").print(
					"-------mExecutor.shutdownNow() is use-----------");
			MyLogUtil.getInstance("mExecutordebug").print(
					"---------------" + mExecutor.toString());
			mExecutor.shutdownNow();
		} else {
			MyLogUtil.getInstance("mExecutordebug").print(
					"-------mExecutor is shutdown-----------");
		}
	}

}
