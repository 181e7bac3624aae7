/*
 * Draws a vertical wheel of adapter items centred on mCurrentItem and moved by mScrollingOffset
 * pixels, between two lines that mark the selected row. Touches go to a GestureDetector: drags
 * call doScroll directly, flings start the Scroller, and computeScroll feeds the scroller's steps
 * into doScroll on each redraw. When the finger lifts without a fling, or a fling runs out,
 * justify starts a short scroll that snaps the offset to zero, and only the end of that snap
 * reports onScrollingFinished. doScroll is the only place that turns pixel movement into a new
 * current item and offset.
 */
package com.bramevel.since.juka.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.bramevel.since.juka.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件。
 * Shows the visible items around the current one, scrolls by drag and fling and then snaps to the
 * nearest item. Scrolling listeners hear when a scroll starts and when it has settled.
 */
public class WheelView extends View {

	/** 默认可见条目数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 文字大小(sp) */
	private static final int TEXT_SIZE = 18;
	/** 条目上下留白(dp) */
	private static final int ITEM_PADDING = 8;
	/** 左右留白(dp) */
	private static final int SIDE_PADDING = 8;
	/** 数值与标签的间距(dp) */
	private static final int LABEL_GAP = 4;
	/** 对齐动画时长(ms) */
	private static final int JUSTIFY_DURATION = 200;

	/**
	 * The current value and the other items are drawn with separate paints in these colours; the
	 * line colour is for the two row lines.
	 */
	private static final int VALUE_TEXT_COLOR = 0xFF333333;
	private static final int ITEMS_TEXT_COLOR = 0xFFAAAAAA;
	private static final int LINE_COLOR = 0xFFDDDDDD;

	private WheelAdapter mAdapter;
	/**
	 * Index into the adapter; during a scroll it changes each time the offset passes a whole row.
	 */
	private int mCurrentItem;
	private int mVisibleItems = DEF_VISIBLE_ITEMS;
	private String mLabel;
	private boolean isCyclic;

	/**
	 * One row's height in pixels: font ascent to descent plus ITEM_PADDING dp above and below,
	 * e.g. 48 px of text at density 3 gives 48 + 48 = 96 px; fixed after construction.
	 */
	private int mItemHeight;
	/**
	 * Pixels the items are moved down from their rest place, always less than one item in size.
	 */
	private int mScrollingOffset;

	private Paint mItemsPaint;
	private Paint mValuePaint;
	private Paint mLinePaint;

	private Scroller mScroller;
	private GestureDetector mGestureDetector;
	/**
	 * The scroller's previous Y; fling and justify both start the scroller at 0 and reset this to
	 * 0, so computeScroll can turn absolute positions into steps.
	 */
	private int mLastScrollY;
	/**
	 * Set by startScrolling and cleared by finishScrolling, so listeners hear one start and one
	 * finish per gesture.
	 */
	private boolean isScrollingPerformed;
	/**
	 * isJustifying and isFlinging tell computeScroll which kind of scroller run it is stepping;
	 * isTouching keeps it from stepping while a finger is down.
	 */
	private boolean isJustifying;
	private boolean isTouching;
	private boolean isFlinging;

	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	private void initData(Context context) {
		mItemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mItemsPaint.setTextSize(DensityUtils.sp2px(context, TEXT_SIZE));
		mItemsPaint.setColor(ITEMS_TEXT_COLOR);
		mItemsPaint.setTextAlign(Paint.Align.CENTER);

		mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mValuePaint.setTextSize(DensityUtils.sp2px(context, TEXT_SIZE));
		mValuePaint.setColor(VALUE_TEXT_COLOR);
		mValuePaint.setTextAlign(Paint.Align.CENTER);

		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setColor(LINE_COLOR);
		// Half a dp, but never thinner than one pixel.
		mLinePaint.setStrokeWidth(Math.max(1, DensityUtils.dp2px(context, 1) / 2));

		Paint.FontMetricsInt fm = mValuePaint.getFontMetricsInt();
		mItemHeight = (fm.descent - fm.ascent) + 2 * DensityUtils.dp2px(context, ITEM_PADDING);

		mScroller = new Scroller(context, new DecelerateInterpolator());
		mGestureDetector = new GestureDetector(context, mGestureListener);
		// Long press is off because a detected long press would stop the detector from delivering
		// further scroll events.
		mGestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * A new adapter keeps the current index, moved back to the last item when it has fewer items
	 * (a day wheel on 31 gets 28 for February).
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.mAdapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// An empty adapter leaves mCurrentItem unchanged, and a larger adapter keeps the index as
		// it is.
		if (count > 0 && mCurrentItem >= count) {
			mCurrentItem = count - 1;
		}
		// A layout pass is needed because the natural width depends on the adapter's longest item.
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.mLabel = label;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Outside 0..count-1 the index wraps on a cyclic wheel and is ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// With 12 items, -1 becomes ((-1 % 12) + 12) % 12 = 11 and 13 becomes 1.
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		// Drops any partial scroll offset; listeners are not told about this jump.
		mScrollingOffset = 0;
		mCurrentItem = index;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getTextWidth() {
		int maxLength = mAdapter == null ? 0 : mAdapter.getMaximumLength();
		if (maxLength <= 0) {
			maxLength = 2;
		}
		// Sized from the width of "0" times the longest item's length, two characters when the
		// adapter gives none, so it fits items made of digits.
		return (int) Math.ceil(mValuePaint.measureText("0") * maxLength);
	}

	private int getLabelWidth() {
		if (mLabel == null || mLabel.length() == 0) {
			return 0;
		}
		return (int) Math.ceil(mValuePaint.measureText(mLabel)) + DensityUtils.dp2px(getContext(), LABEL_GAP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			// Without an exact width: text, label and SIDE_PADDING on both sides plus the view
			// padding, capped at the parent's size under AT_MOST.
			width = getTextWidth() + getLabelWidth() + 2 * DensityUtils.dp2px(getContext(), SIDE_PADDING)
					+ getPaddingLeft() + getPaddingRight();
			width = Math.max(width, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// The natural height shows mVisibleItems rows, e.g. 5 rows of 96 px give 480 px plus
			// padding.
			height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
			height = Math.max(height, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * Adapter index shown at the given position, or -1 when a non-cyclic wheel has nothing there.
	 */
	private int getItemIndex(int index) {
		int count = mAdapter.getItemsCount();
		if (isCyclic) {
			// The same wrap as in setCurrentItem; needed because drawing reaches positions before
			// 0 and past the end.
			return ((index % count) + count) % count;
		}
		return (index >= 0 && index < count) ? index : -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;

		// The two lines mark the selected row.
		canvas.drawLine(0, centerY - mItemHeight / 2f, width, centerY - mItemHeight / 2f, mLinePaint);
		canvas.drawLine(0, centerY + mItemHeight / 2f, width, centerY + mItemHeight / 2f, mLinePaint);

		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}

		int labelWidth = getLabelWidth();
		float textCenterX = (width - labelWidth) / 2f;
		Paint.FontMetricsInt fm = mValuePaint.getFontMetricsInt();
		// One extra row on each side: with 5 visible rows, i runs from -3 to 3, so rows sliding in
		// during a scroll are drawn before they reach the edge.
		int half = mVisibleItems / 2 + 1;

		for (int i = -half; i <= half; i++) {
			int index = getItemIndex(mCurrentItem + i);
			if (index < 0) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text == null) {
				continue;
			}
			// Row i sits i rows below the centre, moved by the current scroll offset.
			int itemCenterY = centerY + i * mItemHeight + mScrollingOffset;
			// Whichever row lies within half a row of the centre is painted as the value, so the
			// highlight passes to the next item in the middle of a scroll.
			boolean isValue = Math.abs(itemCenterY - centerY) < mItemHeight / 2;
			Paint paint = isValue ? mValuePaint : mItemsPaint;
			// Ascent is negative, so subtracting (ascent + descent) / 2 puts the baseline where
			// the glyphs are centred vertically on the row.
			float baseline = itemCenterY - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(text, textCenterX, baseline, paint);
		}

		if (labelWidth > 0) {
			// The label goes LABEL_GAP dp to the right of the text column and is drawn at the
			// centre row, so it does not scroll.
			float labelX = textCenterX + getTextWidth() / 2f + DensityUtils.dp2px(getContext(), LABEL_GAP)
					+ mValuePaint.measureText(mLabel) / 2f;
			canvas.drawText(mLabel, labelX, centerY - (fm.ascent + fm.descent) / 2f, mValuePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is still consumed, so a disabled or empty wheel swallows its touches.
		if (mAdapter == null || mAdapter.getItemsCount() == 0 || !isEnabled()) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isTouching = true;
				isFlinging = false;
				isJustifying = false;
				// A touch stops any fling or snap where it is; the offset stays as it was until
				// the next snap.
				mScroller.forceFinished(true);
				if (getParent() != null) {
					// Keeps a scrolling parent from taking over vertical drags.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
		}
		// The detector runs between the two switches so that isFlinging, set by onFling during
		// ACTION_UP, is already known when the second switch decides whether to snap.
		mGestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isTouching = false;
				// A tap with no movement never started scrolling, so nothing snaps and no listener
				// hears anything.
				if (!isFlinging && isScrollingPerformed) {
					justify();
				}
				break;
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous Y minus the current Y, so a downward drag gives a negative
			// value, which becomes a positive, downward move.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			isFlinging = true;
			mLastScrollY = 0;
			// The scroller counts in content position, which grows as later items come up, the
			// opposite way to the finger.
			mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			invalidate();
			return true;
		}
	};

	/**
	 * Moves the items by delta pixels (positive = down, toward earlier items).
	 */
	private void doScroll(int delta) {
		int count = mAdapter.getItemsCount();
		int offset = mScrollingOffset + delta;
		// Integer division truncates toward zero, so shift counts whole rows and the remainder
		// keeps its sign: with 96 px rows, offset 200 gives shift 2 and offset 8, and offset -100
		// gives shift -1, one item later, and offset -4.
		int shift = offset / mItemHeight;
		int pos = mCurrentItem - shift;
		offset = offset - shift * mItemHeight;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else {
			// A non-cyclic wheel stops at its first and last items.
			boolean atEnd = false;
			if (pos < 0) {
				pos = 0;
				offset = 0;
				atEnd = true;
			} else if (pos >= count) {
				pos = count - 1;
				offset = 0;
				atEnd = true;
			}
			// At the first item the rows may not move down, and at the last they may not move up,
			// so drags there hold the offset at 0.
			if ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0)) {
				offset = 0;
				atEnd = true;
			}
			if (atEnd) {
				// Stops a fling that has reached an end, so it does not keep pushing against it.
				mScroller.forceFinished(true);
			}
		}
		mScrollingOffset = offset;
		mCurrentItem = pos;
		invalidate();
	}

	/**
	 * Snaps to the item nearest the middle.
	 */
	private void justify() {
		int count = mAdapter.getItemsCount();
		boolean canPrev = isCyclic || mCurrentItem > 0;
		boolean canNext = isCyclic || mCurrentItem < count - 1;
		int delta;
		// An offset of more than half a row snaps to the neighbour: with 96 px rows, offset 60
		// gives delta 36 and moves to the earlier item, while offset 30 gives delta -30 and
		// returns to the current one.
		if (mScrollingOffset > mItemHeight / 2 && canPrev) {
			delta = mItemHeight - mScrollingOffset;
		} else if (mScrollingOffset < -mItemHeight / 2 && canNext) {
			delta = -mItemHeight - mScrollingOffset;
		} else {
			delta = -mScrollingOffset;
		}
		// Already aligned: report the finish at once, with no animation.
		if (delta == 0) {
			finishScrolling();
			return;
		}
		isJustifying = true;
		mLastScrollY = 0;
		// The scroller's Y runs opposite to doScroll's delta, hence -delta; computeScroll negates
		// it back.
		mScroller.startScroll(0, 0, 0, -delta, JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called on every redraw; it steps only while a fling or snap owns the scroller, a gesture
		// is under way and no finger is down.
		if (!isScrollingPerformed || isTouching || !(isFlinging || isJustifying)) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			int currY = mScroller.getCurrY();
			// The step is the change since the last call, e.g. Y going from -10 to -25 gives 15 px
			// down.
			int delta = mLastScrollY - currY;
			mLastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// postInvalidate asks for another draw, which calls computeScroll again until the run
			// ends.
			if (!mScroller.isFinished()) {
				postInvalidate();
				return;
			}
		}
		// A finished snap ends the gesture; a finished fling, including one stopped at an end,
		// still snaps to the nearest item.
		if (isJustifying) {
			isJustifying = false;
			finishScrolling();
		} else {
			isFlinging = false;
			justify();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
