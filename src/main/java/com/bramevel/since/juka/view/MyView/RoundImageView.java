/*
 * Draws the image through a circular clip centred in the view, sized to the shorter side.
 */
package com.bramevel.since.juka.view.MyView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：图片按控件内切圆裁剪后显示。
 */
public class RoundImageView extends ImageView {

	/**
	 * Reused across draws, so onDraw allocates nothing; reset clears the previous circle each
	 * time.
	 */
	private Path mClipPath = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			// A zero-size view draws nothing, not even the unclipped image.
			return;
		}
		// The circle fits the shorter side and is centred, e.g. a 100x80 view gets radius 40.
		mClipPath.reset();
		mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		// Restoring to the saved count removes the clip, so drawing after this method is not cut
		// to the circle.
		canvas.restoreToCount(save);
	}
}
