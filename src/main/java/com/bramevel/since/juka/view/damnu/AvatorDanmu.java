/*
 * Base bubble view for the avatar feed. The constructor inflates avator_tag, sets its text to
 * content, starts loading avatorUrl into the round image and adds the inflated layout as its only
 * child. Subclasses supply send(), and the row index kept in position is set by the view that
 * places the bubble.
 */
package com.bramevel.since.juka.view.damnu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.utils.DisPlayIamgeUtil;
import com.bramevel.since.juka.view.MyView.RoundImageView;

public abstract class AvatorDanmu extends RelativeLayout {
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	public DisplayImageOptions mAvatorImageOptions;

	private Context mContext;
	private int position;
	public void setPosition(int position) {
		this.position = position;
	}
	public int getPosition() {
		return position;
	}
	
	public  AvatorDanmu(Context context,String avatorUrl,String content) {
		super(context);
		mContext = context;
		// Cached in memory and on disk, with avator_def shown while loading, on failure and for an
		// empty URL; RGB_565 takes 2 bytes per pixel instead of 4.
		mAvatorImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.avator_def)
				.showImageOnFail(R.drawable.avator_def)
				.showImageOnLoading(R.drawable.avator_def)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		View layoutView = LayoutInflater.from(mContext).inflate(
				R.layout.avator_tag, null, false);
		RoundImageView avatorIcon = (RoundImageView) layoutView
				.findViewById(R.id.avator_icon);
		TextView tagText = (TextView) layoutView.findViewById(R.id.tag_text);
		tagText.setText(content);

		DisPlayIamgeUtil.displayImageByImageLoader(avatorUrl, mImageLoader,
				avatorIcon, mAvatorImageOptions);
		addView(layoutView);
	}
	
	public abstract  void send();

}
