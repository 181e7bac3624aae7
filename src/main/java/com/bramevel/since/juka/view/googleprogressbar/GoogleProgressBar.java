/*
 * An indeterminate ProgressBar: the constructor forces indeterminate mode, so it always spins,
 * whatever the layout attributes say.
 */
package com.bramevel.since.juka.view.googleprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载进度圈：一直转动的ProgressBar，由布局放置，通过setVisibility显示或隐藏。
 */
public class GoogleProgressBar extends ProgressBar {

	public GoogleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
