/*
 * Moves one avatar bubble horizontally at a fixed dp speed with a TranslateAnimation and reports
 * to an OnAnimationEndListener, first that its row may be reused and then that it has finished.
 * Both reports check the listener when they fire, so setOnAnimationEndListener must come before
 * send. The flags mStopContinue, mPositionCleared and mMoving keep each report to at most one
 * call, whether the move ends on its own or is stopped.
 */
package com.bramevel.since.juka.view.damnu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.bramevel.since.juka.utils.DensityUtils;

/**
 * 从右向左匀速飘过的头像弹幕。
 * The bubble moves from fromX to toX. Once its tail has come in by a small gap, clearPosition
 * frees its row; when the move ends, animationEnd lets the host remove it. setStopContinue stops it
 * midway: the host calls it while it walks its lists of bubbles, so both are then told once, after
 * that walk, and the host can start its next round.
 */
public class NormalAvatorDanmu extends AvatorDanmu {

	/**
	 * Both methods are called on the main thread, and clearPosition always comes before
	 * animationEnd.
	 */
	public interface OnAnimationEndListener {
		/**
		 * The bubble has fully entered, so its row can take another one.
		 */
		public void clearPosition();

		/**
		 * The bubble has left the screen.
		 */
		public void animationEnd();
	}

	/**
	 * Speed in dp per second.
	 */
	private static final int SPEED_DP = 80;
	/**
	 * Gap in dp that must open behind the bubble before its row is freed.
	 */
	private static final int ROW_GAP_DP = 20;

	/**
	 * Kept only to turn dp into pixels in send.
	 */
	private Context mContext;
	private int fromX, toX;
	private OnAnimationEndListener mOnAnimationEndListener;
	private boolean mStopContinue;
	/**
	 * The row is freed once only, since another bubble may take it afterwards.
	 */
	private boolean mPositionCleared;
	/**
	 * True from send until the move has ended or been stopped.
	 */
	private boolean mMoving;

	/**
	 * Held in a field so that setStopContinue and onAnimationEnd can cancel the delayed post with
	 * removeCallbacks.
	 */
	private Runnable mClearPositionTask = new Runnable() {
		@Override
		public void run() {
			clearPosition();
		}
	};

	public NormalAvatorDanmu(Context context, String avatorUrl, String content, int fromX, int toX) {
		super(context, avatorUrl, content);
		mContext = context;
		this.fromX = fromX;
		this.toX = toX;
	}

	public void setOnAnimationEndListener(OnAnimationEndListener onAnimationEndListener) {
		this.mOnAnimationEndListener = onAnimationEndListener;
	}

	/**
	 * 停止飘动：清除动画时不再直接通知监听器，而是在宿主遍历完弹幕列表后通知一次。
	 */
	public void setStopContinue() {
		// Repeated calls during the host's walk do nothing after the first.
		if (mStopContinue) {
			return;
		}
		mStopContinue = true;
		removeCallbacks(mClearPositionTask);
		// If send never ran or the move has already ended, nothing is posted, so the host is never
		// told twice.
		if (mMoving && mOnAnimationEndListener != null) {
			mMoving = false;
			// Captured now so the posted call reaches this listener even if another one is set
			// before the post runs.
			final OnAnimationEndListener listener = mOnAnimationEndListener;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// A bubble stopped before its tail came in frees its row here, so a stop never
					// leaves the row held.
					if (!mPositionCleared) {
						mPositionCleared = true;
						listener.clearPosition();
					}
					listener.animationEnd();
				}
			});
		}
	}

	private void clearPosition() {
		// Does nothing after a stop, because the post made in setStopContinue frees the row
		// itself.
		if (!mStopContinue && !mPositionCleared && mOnAnimationEndListener != null) {
			mPositionCleared = true;
			mOnAnimationEndListener.clearPosition();
		}
	}

	@Override
	public void send() {
		mMoving = true;
		// With fromX at the right edge and toX at minus the bubble width, this is the screen width
		// plus the bubble width.
		int distance = Math.abs(fromX - toX);
		int speed = DensityUtils.dp2px(mContext, SPEED_DP);
		// For example 1080 px at 3.0 density plus a 300 px bubble: 1380 / 240 = 5.75 s.
		long duration = distance * 1000L / Math.max(speed, 1);
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
		animation.setDuration(duration);
		animation.setInterpolator(new LinearInterpolator());
		// Keeps the bubble at toX after the end instead of snapping it back to fromX, until the
		// host removes it.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// If the move ends before the delayed task runs, the row is freed here and the
				// pending task is cancelled so it cannot fire later.
				removeCallbacks(mClearPositionTask);
				clearPosition();
				// A stopped bubble reports its end only through the post made in setStopContinue.
				if (!mStopContinue && mOnAnimationEndListener != null) {
					mMoving = false;
					mOnAnimationEndListener.animationEnd();
				}
			}
		});

		// -toX is the bubble's own width, so the tail is in after that distance plus the gap.
		long enterDistance = Math.min(distance, Math.abs(toX) + DensityUtils.dp2px(mContext, ROW_GAP_DP));
		// The delay is the share of the duration needed to cover enterDistance: 5750 ms, distance
		// 1380 px and toX -300 with a 60 px gap give 5750 * 360 / 1380 = 1500 ms; a distance of 0
		// frees the row at once.
		postDelayed(mClearPositionTask, distance == 0 ? 0 : duration * enterDistance / distance);
		startAnimation(animation);
	}
}
