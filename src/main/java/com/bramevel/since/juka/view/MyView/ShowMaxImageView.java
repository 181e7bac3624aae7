/*
 * An ImageView that fills the width it is given and sets its height from the drawable's aspect
 * ratio, ignoring the height spec.
 */
package com.bramevel.since.juka.view.MyView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按宽度完整显示图片的ImageView：宽度占满，高度按图片宽高比计算。
 */
public class ShowMaxImageView extends ImageView {

	public ShowMaxImageView(Context context) {
		super(context);
	}

	public ShowMaxImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Drawables without an intrinsic size, such as colour drawables reporting -1, fall back to
		// normal measuring. So does an unspecified width of 0.
		if (drawable != null && width > 0 && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0) {
			// For example a 400x300 picture in a 1080 px wide view is 810 px high.
			int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			// The height is computed by multiplying before dividing, so integer division loses
			// less. The result is truncated, not rounded.
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
