/*
 * Shows a read-only, swipeable pager of photos handed over in the launching Intent.
 * dealLogicBeforeInitView reads the "photos" Parcelable list and the starting "position" into
 * mPhotos, and initViewPager then builds one PhotoView per photo from that list. Each view is
 * loaded through the shared image loader. A page listener keeps the "current / total" labels in
 * step with swipes, and the back header only finishes the screen. No requests are made, so
 * handleReturnMessage has nothing to handle.
 */
package com.bramevel.since.juka.photo.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.exercise.adapter.ImageAdapter;
import com.bramevel.since.juka.exercise.entity.NetPhoto;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.utils.DisPlayIamgeUtil;
import com.bramevel.since.juka.view.MyView.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class AlbumActivity extends InsideHandlerBaseActivity {
	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBackLayout;
	@ViewInject(R.id.alnum_img_viewpager)
	private HackyViewPager mViewPager;
	@ViewInject(R.id.album_current_page)
	private TextView mCurrentPageText;
	@ViewInject(R.id.album_total_page)
	private TextView mTotalPageText;
	
	/**
	 * Created eagerly, so size() returns 0 instead of failing when the Intent carries no "photos"
	 * extra.
	 */
	private List<NetPhoto> mPhotos = new ArrayList<NetPhoto>();
	private ArrayList<ImageView> mViews;
	private ImageAdapter mImageAdapter;
	private int mCurrentPage;
	@Override
	public void handleReturnMessage(Message msg) {
	}

	@Override
	public void setFullScreen() {
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_alnum_layout);
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		// Injection must run first, because the @ViewInject label fields used below are null until
		// it does.
		ViewUtils.inject(this);
		// Defaults to 0 when no position is passed. The index is zero-based, hence the +1 when
		// shown: position 2 is displayed as "3".
		mCurrentPage = getIntent().getIntExtra("position", 0);
		ArrayList<NetPhoto> photos = getIntent().getParcelableArrayListExtra("photos");
		if (photos != null) {
			mPhotos.clear();
			mPhotos.addAll(photos);
		}
		mCurrentPageText.setText((mCurrentPage + 1) + "");
		mTotalPageText.setText(mPhotos.size() + "");
	}

	@Override
	public void initView() {
		mBackLayout.setOnClickListener(this);
		initViewPager();
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.head_back_layout:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化适配器
	 */
	public void initAdapter() {
		// Every view is created up front, so 20 photos means 20 PhotoViews exist at once.
		mViews = new ArrayList<ImageView>();
		for (int i = 0; i < mPhotos.size(); i++) {
			PhotoView imageView = new PhotoView(this);
			DisPlayIamgeUtil.displayImageByImageLoader(mPhotos.get(i).getPics() , mImageLoader, imageView, mRoundImageOptions);
			mViews.add(imageView);
		}
		mImageAdapter = new ImageAdapter(mViews);
	}
	
	/**
	 * 初始化图片查看器
	 */
	public void initViewPager() {
		initAdapter();
		mViewPager.setAdapter(mImageAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The modulo maps the pager position back into the list. With 5 views, position 7
				// would give index 2 and show "3".
				mCurrentPage = position % mViews.size();
				mCurrentPageText.setText((mCurrentPage + 1) + "");
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// Jumps to the page passed in the Intent; its label was already set in
		// dealLogicBeforeInitView.
		mViewPager.setCurrentItem(mCurrentPage);
	}
}
