/*
 * Shows a swipeable gallery of the image addresses passed in the launching intent, opening at a
 * given index. dealLogicBeforeInitView injects the annotated views, copies the "position" and
 * "photos" extras into fields, and fills the page counter. initView then wires the back button and
 * calls initViewPager, which builds the adapter and listens for page changes. initAdapter creates
 * one PhotoView per address and loads it through the inherited mImageLoader and
 * mRoundImageOptions. The views must be injected before initView runs, or mBackLayout and
 * mViewPager would still be null.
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
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.utils.DisPlayIamgeUtil;
import com.bramevel.since.juka.view.MyView.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class NetPhotoAlbumActivity extends InsideHandlerBaseActivity{
	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBackLayout;
	@ViewInject(R.id.alnum_img_viewpager)
	private HackyViewPager mViewPager;
	@ViewInject(R.id.album_current_page)
	private TextView mCurrentPageText;
	@ViewInject(R.id.album_total_page)
	private TextView mTotalPageText;
	
	private int mCurrentPage;
	/**
	 * Holds one PhotoView per entry of mPhotos, in the same order, so a pager position maps
	 * directly to a photo index.
	 */
	private ArrayList<ImageView> mViews;
	private ImageAdapter mImageAdapter;
	/**
	 * Starts as an empty list rather than null, so the total count and the adapter loop still work
	 * when the intent carries no "photos" list.
	 */
	private List<String> mPhotos = new ArrayList<String>();
	
	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		// Zero-based index, displayed as index plus one: position 2 shows "3".
		mCurrentPage = getIntent().getIntExtra("position", 0);
		ArrayList<String> photos = getIntent().getStringArrayListExtra("photos");
		if(photos != null){
			mPhotos.clear();
			mPhotos.addAll(photos);
		}
		mCurrentPageText.setText(""+(mCurrentPage+1));
		mTotalPageText.setText(""+mPhotos.size());
	}
	
	@Override
	public void setFullScreen() {
	}
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_alnum_layout);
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
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.head_back_layout:
			finish();
			break;
		}
	}
	
	@Override
	public void handleReturnMessage(Message msg) {
	}
	
	public  void initAdapter() {
		mViews = new ArrayList<ImageView>();
		// Three addresses give three PhotoViews; each image loads into its view through the shared
		// loader.
		for(int i = 0; i < mPhotos.size(); i++){
			PhotoView imageView = new PhotoView(this);
			DisPlayIamgeUtil.displayImageByImageLoader(mPhotos.get(i), mImageLoader, imageView, mRoundImageOptions);
			mViews.add(imageView);
		}
		mImageAdapter = new ImageAdapter(mViews);
	}

	public void initViewPager() {
		initAdapter();
		mViewPager.setAdapter(mImageAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int position) {}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffestPixels) {}
			
			@Override
			public void onPageSelected(int position) {
				// The modulo keeps the counter inside the list size: with 4 photos, position 5
				// shows page 2.
				mCurrentPage = position%mViews.size();
				mCurrentPageText.setText(""+(mCurrentPage+1));
			}
		});
		// The counter text was already set from this same index, so it is correct even if
		// selecting the starting page fires no callback.
		mViewPager.setCurrentItem(mCurrentPage);
	}
}
