/*
 * A RecyclerView that asks a listener for the next page when a downward scroll brings the last
 * item into view, and can pause image loading while scrolling. isLoadingMore gates requests: it is
 * set just before loadMore and cleared only by loadFinish. The page loader therefore has to call
 * loadFinish after every load, successful or not, or no further page is requested.
 */
package com.bramevel.since.juka.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramevel.since.juka.home.callback.LoadFinishCallBack;
import com.bramevel.since.juka.utils.MyLogUtil;

/**
 * 滑动到底部自动加载更多的RecyclerView。
 * 最后一项出现时调用loadMore；在loadFinish之前不会再次调用；setLoadMoreSwitch(false)后不再加载。
 */
public class AutoLoadRecyclerView extends RecyclerView implements LoadFinishCallBack {

	private static final String TAG = "AutoLoadRecyclerView";

	/**
	 * Implemented by the screen that fetches the next page. It is called from the scroll callback
	 * on the UI thread.
	 */
	public interface onLoadMoreListener {
		void loadMore();
	}

	private onLoadMoreListener mLoadMoreListener;
	/**
	 * True while a load started here has not been answered by loadFinish.
	 */
	private boolean isLoadingMore;
	/**
	 * Turned off by the caller when the last page has arrived.
	 */
	private boolean mLoadMoreSwitch = true;

	/**
	 * Null until setOnPauseListenerParams is called; until then, scroll states leave image loading
	 * alone.
	 */
	private ImageLoader mImageLoader;
	private boolean mPauseOnScroll;
	private boolean mPauseOnFling;

	public AutoLoadRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoLoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Registered once per instance here. The two-argument constructor delegates to this one,
		// so inflated views get the listener too.
		addOnScrollListener(new AutoLoadScrollListener());
	}

	public void setLoadMoreListener(onLoadMoreListener loadMoreListener) {
		this.mLoadMoreListener = loadMoreListener;
	}

	public void setLoadMoreSwitch(boolean loadMoreSwitch) {
		this.mLoadMoreSwitch = loadMoreSwitch;
	}

	/**
	 * 滑动时是否暂停图片加载
	 */
	public void setOnPauseListenerParams(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		this.mImageLoader = imageLoader;
		this.mPauseOnScroll = pauseOnScroll;
		this.mPauseOnFling = pauseOnFling;
	}

	@Override
	public void loadFinish(Object obj) {
		// Only clears the flag and ignores the argument. The next downward scroll that reaches the
		// end triggers another request.
		isLoadingMore = false;
	}

	private class AutoLoadScrollListener extends OnScrollListener {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Only a downward scroll asks for more; the layout pass after an adapter change
			// reports dy 0.
			if (dy <= 0 || mLoadMoreListener == null || !mLoadMoreSwitch || isLoadingMore) {
				return;
			}
			LayoutManager layoutManager = getLayoutManager();
			// Only LinearLayoutManager and its subclasses, such as GridLayoutManager, report the
			// last visible position. Any other layout manager never loads more.
			if (!(layoutManager instanceof LinearLayoutManager)) {
				return;
			}
			int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
			int totalItemCount = layoutManager.getItemCount();
			// With 20 items, loading starts once position 19 is visible. An empty list never
			// triggers a load.
			if (totalItemCount > 0 && lastVisibleItem >= totalItemCount - 1) {
				MyLogUtil.getInstance(TAG).print("----loadMore----totalItemCount=" + totalItemCount);
				// Set before the callback, so a loadMore that calls loadFinish synchronously
				// leaves the flag cleared rather than stuck.
				isLoadingMore = true;
				mLoadMoreListener.loadMore();
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (mImageLoader == null) {
				return;
			}
			switch (newState) {
				case SCROLL_STATE_IDLE:
					// Idle always resumes, so images skipped during a drag or fling load once the
					// list stops.
					mImageLoader.resume();
					break;
				case SCROLL_STATE_DRAGGING:
					if (mPauseOnScroll) {
						mImageLoader.pause();
					} else {
						mImageLoader.resume();
					}
					break;
				case SCROLL_STATE_SETTLING:
					if (mPauseOnFling) {
						mImageLoader.pause();
					} else {
						mImageLoader.resume();
					}
					break;
			}
		}
	}
}
