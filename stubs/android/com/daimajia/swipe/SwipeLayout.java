/* Stand-in for the daimajia SwipeLayout (the library is not served by any registry): a
 * FrameLayout, usable from XML, whose last child (the surface) slides left under a horizontal drag
 * to reveal the children before it (the bottom views, laid out at the right edge). Released past
 * half of the bottom width it stays open, otherwise it closes. */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

	public interface SwipeListener {

		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}

	private final List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();

	private final int mTouchSlop;

	private float mDownX;

	private float mDownY;

	private float mDownTranslation;

	private boolean mDragging;

	private boolean mOpen;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addSwipeListener(SwipeListener listener) {
		mSwipeListeners.add(listener);
	}

	private void open() {
		View surface = getSurfaceView();
		if (surface == null) {
			return;
		}
		surface.setTranslationX(-getBottomWidth());
		if (!mOpen) {
			mOpen = true;
			for (SwipeListener listener : mSwipeListeners) {
				listener.onOpen(this);
			}
		}
	}

	/**
	 * The surface jumps back at once here, while the library's close() animates the slide by
	 * default.
	 */
	public void close() {
		View surface = getSurfaceView();
		if (surface == null) {
			return;
		}
		surface.setTranslationX(0);
		if (mOpen) {
			mOpen = false;
			for (SwipeListener listener : mSwipeListeners) {
				listener.onClose(this);
			}
		}
	}

	private View getSurfaceView() {
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	/** Width of the widest bottom view: how far the surface can slide. */
	private int getBottomWidth() {
		int width = 0;
		for (int i = 0; i < getChildCount() - 1; i++) {
			width = Math.max(width, getChildAt(i).getWidth());
		}
		return width;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The bottom views stay fixed at the right edge while the surface moves, as in the
		// library's LayDown mode; its default PullOut mode slides them in together with the
		// surface.
		int rightEdge = right - left - getPaddingRight();
		for (int i = 0; i < getChildCount() - 1; i++) {
			View child = getChildAt(i);
			child.layout(rightEdge - child.getMeasuredWidth(), child.getTop(), rightEdge, child.getBottom());
		}
		if (mOpen) {
			View surface = getSurfaceView();
			surface.setTranslationX(-getBottomWidth());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startDrag(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev);
		default:
			return mDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View surface = getSurfaceView();
		if (surface == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startDrag(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev)) {
				float translation = mDownTranslation + ev.getX() - mDownX;
				translation = Math.max(-getBottomWidth(), Math.min(0, translation));
				surface.setTranslationX(translation);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				if (-surface.getTranslationX() > getBottomWidth() / 2f) {
					open();
				} else {
					close();
				}
			}
			return true;
		default:
			return true;
		}
	}

	private void startDrag(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		View surface = getSurfaceView();
		mDownTranslation = surface == null ? 0 : surface.getTranslationX();
		mDragging = false;
	}

	/** Starts the drag once the finger has moved sideways more than up or down. */
	private boolean checkDrag(MotionEvent ev) {
		if (!mDragging) {
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dx > mTouchSlop && dx > dy) {
				mDragging = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
		}
		return mDragging;
	}
}
