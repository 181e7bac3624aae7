/*
 * Works like AlbumActivity's pager but lets the user delete the shown photo and hands the
 * remaining list back. A confirmed delete takes one of two routes. For the three local-only
 * statuses it removes the photo at once. Otherwise it calls MyRequest.deleteMyAlbumPhoto and waits
 * for the DELETE_PHOTO reply in handleReturnMessage, which removes the photo on success. mPhotos
 * and mViews are kept index-aligned with mCurrentPage, and removeView trims both and rebuilds the
 * adapter. Leaving by the back key or the back header broadcasts the updated mPhotos with
 * receivetype "refreshimage".
 */
package com.bramevel.since.juka.photo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.exercise.adapter.ImageAdapter;
import com.bramevel.since.juka.exercise.entity.NetPhoto;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.my.request.MyRequest;
import com.bramevel.since.juka.utils.DisPlayIamgeUtil;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.view.MyView.HackyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class AlbumWithDeleteActivity extends InsideHandlerBaseActivity {
	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBackLayout;
	@ViewInject(R.id.head_sure_layout)
	private RelativeLayout mDeleteLayout;
	@ViewInject(R.id.head_sure_text)
	private TextView mDeleteText;
	@ViewInject(R.id.alnum_img_viewpager)
	private HackyViewPager mViewPager;
	@ViewInject(R.id.album_current_page)
	private TextView mCurrentPageText;
	@ViewInject(R.id.album_total_page)
	private TextView mTotalPageText;
	
	/**
	 * Declared as an ArrayList rather than a List because putParcelableArrayListExtra needs one
	 * when the list is broadcast back.
	 */
	private ArrayList<NetPhoto> mPhotos = new ArrayList<NetPhoto>();
	private ArrayList<ImageView> mViews;
	private ImageAdapter mImageAdapter;
	private int mCurrentPage;
	
	/**
	 * This Handler is the one given to MyRequest; the DELETE_PHOTO reply is then read in
	 * handleReturnMessage.
	 */
	private final MyHandler<AlbumWithDeleteActivity> mHandler = new MyHandler<AlbumWithDeleteActivity>(this);
	
	@Override
	public void handleReturnMessage(Message msg) {
		// The switch on arg1 picks the request, and the inner switch on what picks the outcome.
		// Any other arg1 is ignored.
		switch (msg.arg1) {
		case MyRequest.DELETE_PHOTO:
			String result = (String) msg.obj;
			Log.d("deletephotodebug", "----------result------------" + result);
			switch (msg.what) {
			case HttpResponseConfig.CONNET_SUCCESS:
				// On success the photo at mCurrentPage is removed, so this relies on mCurrentPage
				// still pointing at the photo that was sent for deletion.
				parserResult(result);
				dismissProgressDialog();
				break;
			case HttpResponseConfig.CONNET_ERROR:
				// On CONNET_ERROR the server's message is parsed out of the body and shown, and
				// the photo stays.
				showToast(JsonUtil.getErrorMessage(result));
				dismissProgressDialog();
				break;
			case HttpResponseConfig.SERVER_ERROR:
				showToast("网络异常，请稍候重试！");
				dismissProgressDialog();
				break;
			}
			break;
		}
	}
	
	/**
	 * Handles a successful delete by removing the current page through removeView.
	 */
	public void parserResult(String result) {
		removeView();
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
		ViewUtils.inject(this);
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
		// The header's right-hand button is reused as the delete button.
		mDeleteLayout.setVisibility(View.VISIBLE);
		mDeleteText.setText("删除");
		mBackLayout.setOnClickListener(this);
		mDeleteLayout.setOnClickListener(this);
		initViewPager();
	}

	@Override
	public void dealLogicAfterInitView() {
	}
	
	@Override
	public void onBackPressed() {
		// The broadcast carries the whole remaining list, not just the removed photos.
		Intent intent = new Intent("con.bramevel.since.juka.my.broadcast.receiver");
		intent.putParcelableArrayListExtra("photos", mPhotos);
		intent.putExtra("receivetype", "refreshimage");
		sendBroadcast(intent);
		finish();
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.head_back_layout:
			// This mirrors onBackPressed, so both ways out send the same broadcast.
			Intent intent = new Intent("con.bramevel.since.juka.my.broadcast.receiver");
			intent.putParcelableArrayListExtra("photos", mPhotos);
			intent.putExtra("receivetype", "refreshimage");
			sendBroadcast(intent);
			finish();
			break;
		case R.id.head_sure_layout:
			// mViews is checked rather than mPhotos; removeView shrinks both lists together.
			if (mViews.size() > 0) {
				new AlertDialogWrapper.Builder(this)
				.setTitle("提示")
				.setMessage("您确定要删除这张照片吗?")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("确认删除",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// mCurrentPage indexes mPhotos directly; the page listener and
								// removeView keep it in step with the shown page.
								NetPhoto netPhoto =  mPhotos.get(mCurrentPage);
								// photos with these states exist only locally
								if (netPhoto.getStatus() == -12 || 
										netPhoto.getStatus() == -13 ||
										netPhoto.getStatus() == -16) {
									// These photos need no server call, so they are removed right
									// away with no progress dialog.
									removeView();
								} else {
									if (MyApplication.userInfo == null) {
										// If MyApplication.userInfo was cleared, it is reloaded
										// here because getUid() below reads it.
										SaveUserInfoUtil.restoreApplicationInfo(AlbumWithDeleteActivity.this);
									}
									// Every DELETE_PHOTO branch in handleReturnMessage dismisses
									// this dialog.
									showProgressDialog();
									MyRequest.deleteMyAlbumPhoto(mHandler, MyApplication.userInfo.getUid(), netPhoto.getPic_id(), MyApplication.verify);
								}
							}
						}).show();
			} else {
				showToast("已经没有图片了！");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 初始化适配器
	 */
	public void initAdapter() {
		mViews = new ArrayList<ImageView>();
		for (int i = 0; i < mPhotos.size(); i++) {
			PhotoView imageView = new PhotoView(this);
			// Photos with the local statuses go through the local-image loader; all others load
			// from the network.
			if (mPhotos.get(i).getStatus() == -12 || 
					mPhotos.get(i).getStatus() == -13 ||
					mPhotos.get(i).getStatus() == -16) {
				DisPlayIamgeUtil.displayLocalImageByImageLoader(mPhotos.get(i).getPics() , mImageLoader, imageView, mRoundImageOptions);
			} else {
				DisPlayIamgeUtil.displayImageByImageLoader(mPhotos.get(i).getPics() , mImageLoader, imageView, mRoundImageOptions);
			}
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
				// Once every photo is deleted, the views list is empty. The modulo is skipped and
				// the raw position is shown, for example "0".
				if (mViews.size() == 0) {
					mCurrentPage = position;
					mCurrentPageText.setText(mCurrentPage + "");
				} else {
					mCurrentPage = position % mViews.size();
					mCurrentPageText.setText((mCurrentPage + 1) + "");
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		mViewPager.setCurrentItem(mCurrentPage);
	}
	
	/**
	 * 删除图片之后重新初始化适配器
	 */
	public void removeView() {
		if (mPhotos.size() > 0) {
			// Both lists drop the same index so they stay aligned. Deleting the second of 4 photos
			// (index 1) leaves 3 photos and mCurrentPage at 0.
			mPhotos.remove(mCurrentPage);
			mViews.remove(mCurrentPage);
			// Stepping back keeps the index valid when the last page is deleted. With 3 photos at
			// index 2, the removal leaves 2 photos and index 1.
			if (mCurrentPage > 0) {
				mCurrentPage--;
			}
			if (mPhotos.size() == 0) {
				// With nothing left, the labels read "0" and "0" instead of showing "1".
				mCurrentPageText.setText(mCurrentPage + "");
			} else {
				mCurrentPageText.setText((mCurrentPage + 1) + "");
			}
			mTotalPageText.setText(mPhotos.size() + "");
			// A new adapter is set instead of updating the old one, so the pager is rebuilt from
			// the trimmed mViews.
			mImageAdapter = new ImageAdapter(mViews);
			mViewPager.setAdapter(mImageAdapter);
			mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					if (mViews.size() == 0) {
						mCurrentPage = position;
						mCurrentPageText.setText(mCurrentPage + "");
					} else {
						mCurrentPage = position % mViews.size();
						mCurrentPageText.setText((mCurrentPage + 1) + "");
					}
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			// The pager is only moved while a page remains; with an empty list there is no item to
			// select.
			if (mPhotos.size() > 0) {
				mViewPager.setCurrentItem(mCurrentPage);
			}
			showToast("图片删除成功！");
		} else {
			showToast("已经没有图片了！");
		}
	}

}
