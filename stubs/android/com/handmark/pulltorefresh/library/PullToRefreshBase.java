/* Stand-in for the handmark pull-to-refresh PullToRefreshBase (the library is not served by any
 * registry): a vertical LinearLayout holding the refreshable view between a header and a footer
 * label. Dragging down while the view is at its top calls onPullDownToRefresh; dragging up while
 * it is at its end calls onPullUpToRefresh; onRefreshComplete ends the refresh. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;

	private final TextView mHeaderText;

	private final TextView mFooterText;

	private OnRefreshListener2<T> mOnRefreshListener;

	private boolean mRefreshing;

	private final int mTouchSlop;

	/** How far a drag must go before releasing it refreshes. */
	private final float mPullDistance;

	private float mDownY;

	/** 1 while pulling down from the top, -1 while pulling up from the end, 0 otherwise. */
	private int mPullDirection;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The padding from XML is applied once, to the refreshable view.
		setPadding(0, 0, 0, 0);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = 48 * context.getResources().getDisplayMetrics().density;

		mRefreshableView = createRefreshableView(context, attrs);
		// The id, background and visibility from XML belong to this layout, not to the inner view.
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setBackground(null);
		mRefreshableView.setVisibility(View.VISIBLE);

		mHeaderText = createLabel(context, "正在刷新...");
		mFooterText = createLabel(context, "正在加载...");
		addView(mHeaderText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView createLabel(Context context, String text) {
		TextView label = new TextView(context);
		label.setText(text);
		label.setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		label.setPadding(0, padding, 0, padding);
		label.setVisibility(View.GONE);
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first row at the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its last row at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderText.setVisibility(View.GONE);
		mFooterText.setVisibility(View.GONE);
	}

	/** Starts a refresh from the top (pull down) or the end (pull up), unless one is running. */
	private void startRefresh(boolean fromStart) {
		if (mRefreshing || mOnRefreshListener == null) {
			return;
		}
		mRefreshing = true;
		if (fromStart) {
			mHeaderText.setVisibility(View.VISIBLE);
			mOnRefreshListener.onPullDownToRefresh(this);
		} else {
			mFooterText.setVisibility(View.VISIBLE);
			mOnRefreshListener.onPullUpToRefresh(this);
		}
	}

	private boolean checkPullStart(float dy) {
		if (mRefreshing || mOnRefreshListener == null) {
			return false;
		}
		// Both directions are always available in this stub; the library pulls from the end only
		// when its mode allows it, and its default mode pulls from the start only.
		if (dy > mTouchSlop && isReadyForPullStart()) {
			mPullDirection = 1;
		} else if (dy < -mTouchSlop && isReadyForPullEnd()) {
			mPullDirection = -1;
		}
		return mPullDirection != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullDirection == 0) {
				return checkPullStart(ev.getY() - mDownY);
			}
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullDirection = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullDirection == 0) {
				checkPullStart(dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
			// Nothing moves under the finger in this stub: the pull is judged only by the distance
			// at release, while the library drags its header into view and refreshes once it is
			// pulled past the header's size.
			if (mPullDirection == 1 && dy >= mPullDistance) {
				startRefresh(true);
			} else if (mPullDirection == -1 && -dy >= mPullDistance) {
				startRefresh(false);
			}
			mPullDirection = 0;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mPullDirection = 0;
			return true;
		default:
			return true;
		}
	}
}
