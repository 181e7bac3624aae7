/*
 * Shows the signed-in user's album as a paged grid, and moves each photo through a series of
 * upload states. The grid's last cell is always an "add" item. Pages of mCount photos are
 * requested through ExerciseRequest, the replies arrive in handleReturnMessage, and successful
 * ones are turned into mList by parseGetOtherPhotoResult. Picking an image starts
 * NewPhotoSelecteActivity; its result, and later the upload service's result, come back as
 * broadcasts on one action to MyALbumBroadCastReceiver. A finished upload then posts the image URL
 * through MyRequest, and that reply updates the status of the same grid position. mList, mPage and
 * canLoadMore are shared by all of these steps and survive recreation through onSaveInstanceState
 * and restoreView.
 */
package com.bramevel.since.juka.my.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.exercise.entity.NetPhoto;
import com.bramevel.since.juka.exercise.request.ExerciseRequest;
import com.bramevel.since.juka.framwork.activity.BaseFragment;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.my.adapter.MyAlbumAdapter;
import com.bramevel.since.juka.my.request.MyRequest;
import com.bramevel.since.juka.photo.activity.AlbumWithDeleteActivity;
import com.bramevel.since.juka.photo.activity.NewPhotoSelecteActivity;
import com.bramevel.since.juka.photo.service.NewUploadImageService;
import com.bramevel.since.juka.utils.DensityUtils;
import com.bramevel.since.juka.utils.FileUtils;
import com.bramevel.since.juka.utils.ImageTools;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.utils.ScreenUtils;
import com.bramevel.since.juka.view.googleprogressbar.GoogleProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid position is the key used everywhere. The picker, the upload service and the URL request
 * all carry it and send it back, so those positions stay valid only while mList keeps its order.
 */
public class MyAlbumFragment extends BaseFragment {

	private PullToRefreshGridView mPullToRefreshGridView;

	/**
	 * Backing list shared with mAdapter. It holds the fetched photos followed by mAddNetPhoto as
	 * its last element, and every rebuild appends that item again.
	 */
	private ArrayList<NetPhoto> mList;

	/**
	 * One-based page index sent with each album request. It is stepped back after a refused page
	 * and reset to 1 on a network or server failure.
	 */
	private int mPage;
	/**
	 * Page size, fixed at 8; a reply shorter than this ends paging.
	 */
	private int mCount;

	/**
	 * Cleared when a page returns fewer than mCount photos or no list at all, which stops pull-up
	 * from sending further requests.
	 */
	private boolean canLoadMore = true;

	private MyAlbumAdapter mAdapter;

	/**
	 * The single shared "add" cell. Its ADD_PHOTO status is what the click handler and the preview
	 * filter test for.
	 */
	private NetPhoto mAddNetPhoto;

	private GoogleProgressBar mProgressBar;

	private RelativeLayout mNetErrorView;
	private Button mRefreshButton;

	/**
	 * Passed to the request helpers; their replies are dispatched in handleReturnMessage by arg1.
	 */
	private final MyHandler<MyAlbumFragment> mHandler = new MyHandler<MyAlbumFragment>(this);

	/**
	 * Registered on the host activity in onCreate and unregistered in onDestroy.
	 */
	private MyALbumBroadCastReceiver mReceiver;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.childfragment_my_album, container, false);
		// A fresh view loads page 1 from the server. A recreated view rebuilds from the saved list
		// and makes no request.
		if(savedInstanceState == null) {
			initView(view);
		} else {
			restoreView(view, savedInstanceState);
		}
		return view;
	}

	/**
	 * Builds the grid around an empty list and shows the progress bar before requesting page 1.
	 * The list gets its "add" cell only when that first reply is parsed.
	 */
	public void initView(View view){
		mList = new ArrayList<>();
		mAddNetPhoto = new NetPhoto();
		mAddNetPhoto.setStatus(NetPhoto.ADD_PHOTO);
		mProgressBar = (GoogleProgressBar) view.findViewById(R.id.my_album_google_progress);
		mPullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.my_pull_refresh_gridview);
		mNetErrorView = (RelativeLayout) view.findViewById(R.id.tv_net_error);
		mRefreshButton = (Button) view.findViewById(R.id.net_error_refresh_button);
		mRefreshButton.setOnClickListener(this);
		mPage = 1;
		mCount = 8;
		mAdapter = new MyAlbumAdapter(getActivity(), mList, R.layout.gridview_my_album_item_layout, R.drawable.round_default_pic);
		mPullToRefreshGridView.setAdapter(mAdapter);
		mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NetPhoto photo = mList.get(position);
				// The "add" cell opens the single-image picker. The picker reports back through an
				// addImage broadcast carrying this position, so the receiver can replace this
				// cell.
				if(photo.getStatus() == NetPhoto.ADD_PHOTO) {
					Intent intent = new Intent(getActivity(), NewPhotoSelecteActivity.class);
					intent.putExtra("select_count_mode", 0);
					intent.putExtra("isCrop", false);
					intent.putExtra("returntype", 1);
					intent.putExtra("receiveaction", "con.bramevel.since.juka.my.broadcast.receiver");
					intent.putExtra("receivetype", "addImage");
					intent.putExtra("position", position);
					startActivity(intent);
				} else if(photo.getStatus() == NetPhoto.UPLOAD_FAILED_PHOTO) {
					// A failed file upload is retried from the local path still stored in pics. It
					// reuses the same position, so the service's broadcast updates this cell.
					try {
						// throws for a missing path, handled below
						new File(photo.getPics());
						photo.setStatus(NetPhoto.UPLOADING_PHOTO);
						mAdapter.notifyDataSetChanged();
						Intent uploadIntent = new Intent(getActivity(), NewUploadImageService.class);
						uploadIntent.putExtra("imagePath", photo.getPics());
						uploadIntent.putExtra("receiveaction", "con.bramevel.since.juka.my.broadcast.receiver");
						uploadIntent.putExtra("receivetype", "uploadimage");
						uploadIntent.putExtra("position", position);
						getActivity().startService(uploadIntent);
					} catch (Exception e) {
						e.printStackTrace();
						showToast("您所选择的图片格式不正确或者图片为空！");
					}
				} else if(photo.getStatus() == NetPhoto.UPLOAD_ADDRESS_FAILED_PHOTO) {
					// The file is already on the server, so only the URL registration is retried.
					photo.setStatus(NetPhoto.UPLOADING_ADDRESS_PHOTO);
					mAdapter.notifyDataSetChanged();
					upLoadPhotoUrl(photo.getPics(), position);
				} else if(photo.getStatus() == NetPhoto.UPLOADING_PHOTO || photo.getStatus() == NetPhoto.UPLOADING_ADDRESS_PHOTO) {
					showToast("该图片正在上传中!");
				} else {
					// Preview is refused while any cell is still uploading; otherwise every photo
					// except the "add" cell is sent. Because that cell is always last, the grid
					// position also indexes the list that is sent.
					boolean isUploading = false;
					ArrayList<NetPhoto> list = new ArrayList<>();
					for (int i = 0; i < mList.size();i++) {
						if(mList.get(i).getStatus() == NetPhoto.UPLOADING_PHOTO || mList.get(i).getStatus() == NetPhoto.UPLOADING_ADDRESS_PHOTO) {
							isUploading = true;
							break;
						} else {
							if(mList.get(i).getStatus() != NetPhoto.ADD_PHOTO) {
								list.add(mList.get(i));
							}
						}
					}
					if(isUploading) {
						showToast("有图片正在上传中，请等待图片上传成功后再预览!");
					} else {
						MyLogUtil.getInstance("list").print("--------list--------");
						Intent previewIntent = new Intent(getActivity(), AlbumWithDeleteActivity.class);
						previewIntent.putExtra("position", position);
						previewIntent.putParcelableArrayListExtra("photos", list);
						startActivity(previewIntent);
					}
				}
			}
		});
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// With no more pages, the pull is simply ended and a toast is shown.
				if(canLoadMore) {
					loadMore();
				} else {
					mPage--;
					mPullToRefreshGridView.onRefreshComplete();
					showToast("没有更多的图片了!");
				}
			}
		});
		mProgressBar.setVisibility(View.VISIBLE);
		// Requests page 1 of mCount photos. Every reply branch that completes the load hides the
		// progress bar again.
		getAlbumList();
	}

	/**
	 * Same wiring as initView, but the state comes from the bundle keys written in
	 * onSaveInstanceState and no request is made. The picker intent here also carries the screen
	 * width.
	 */
	public void restoreView(View view, Bundle savedInstanceState) {
		mList = savedInstanceState.getParcelableArrayList("photolist");
		mAddNetPhoto = new NetPhoto();
		mAddNetPhoto.setStatus(NetPhoto.ADD_PHOTO);
		mProgressBar = (GoogleProgressBar) view.findViewById(R.id.my_album_google_progress);
		mPullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.my_pull_refresh_gridview);
		mNetErrorView = (RelativeLayout) view.findViewById(R.id.tv_net_error);
		mRefreshButton = (Button) view.findViewById(R.id.net_error_refresh_button);
		mRefreshButton.setOnClickListener(this);
		mPage = savedInstanceState.getInt("page");
		canLoadMore = savedInstanceState.getBoolean("canLoadMore");
		mCount = 8;
		mAdapter = new MyAlbumAdapter(getActivity(), mList, R.layout.gridview_my_album_item_layout, R.drawable.round_default_pic);
		mPullToRefreshGridView.setAdapter(mAdapter);
		mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NetPhoto photo = mList.get(position);
				if(photo.getStatus() == NetPhoto.ADD_PHOTO) {
					Intent intent = new Intent(getActivity(), NewPhotoSelecteActivity.class);
					intent.putExtra("select_count_mode", 0);
					intent.putExtra("isCrop", false);
					intent.putExtra("screenWidth", ScreenUtils.getScreenWidth(getActivity()));
					intent.putExtra("returntype", 1);
					intent.putExtra("receiveaction", "con.bramevel.since.juka.my.broadcast.receiver");
					intent.putExtra("receivetype", "addImage");
					intent.putExtra("position", position);
					startActivity(intent);
				} else if(photo.getStatus() == NetPhoto.UPLOAD_FAILED_PHOTO) {
					try {
						// throws for a missing path, handled below
						new File(photo.getPics());
						photo.setStatus(NetPhoto.UPLOADING_PHOTO);
						mAdapter.notifyDataSetChanged();
						Intent uploadIntent = new Intent(getActivity(), NewUploadImageService.class);
						uploadIntent.putExtra("imagePath", photo.getPics());
						uploadIntent.putExtra("receiveaction", "con.bramevel.since.juka.my.broadcast.receiver");
						uploadIntent.putExtra("receivetype", "uploadimage");
						uploadIntent.putExtra("position", position);
						getActivity().startService(uploadIntent);
					} catch (Exception e) {
						e.printStackTrace();
						showToast("您所选择的图片格式不正确或者图片为空！");
					}
				} else if(photo.getStatus() == NetPhoto.UPLOAD_ADDRESS_FAILED_PHOTO) {
					photo.setStatus(NetPhoto.UPLOADING_ADDRESS_PHOTO);
					mAdapter.notifyDataSetChanged();
					upLoadPhotoUrl(photo.getPics(), position);
				} else if(photo.getStatus() == NetPhoto.UPLOADING_PHOTO || photo.getStatus() == NetPhoto.UPLOADING_ADDRESS_PHOTO) {
					showToast("该图片正在上传中!");
				} else {
					boolean isUploading = false;
					ArrayList<NetPhoto> list = new ArrayList<>();
					for (int i = 0; i < mList.size();i++) {
						if(mList.get(i).getStatus() == NetPhoto.UPLOADING_PHOTO || mList.get(i).getStatus() == NetPhoto.UPLOADING_ADDRESS_PHOTO) {
							isUploading = true;
							break;
						} else {
							if(mList.get(i).getStatus() != NetPhoto.ADD_PHOTO) {
								list.add(mList.get(i));
							}
						}
					}
					if(isUploading) {
						showToast("有图片正在上传中，请等待图片上传成功后再预览!");
					} else {
						MyLogUtil.getInstance("list").print("--------list--------");
						Intent previewIntent = new Intent(getActivity(), AlbumWithDeleteActivity.class);
						previewIntent.putExtra("position", position);
						previewIntent.putParcelableArrayListExtra("photos", list);
						startActivity(previewIntent);
					}
				}
			}
		});
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if(canLoadMore) {
					loadMore();
				} else {
					mPage--;
					mPullToRefreshGridView.onRefreshComplete();
					showToast("没有更多的图片了!");
				}
			}
		});
	}

	/**
	 * Reloads MyApplication.userInfo from storage when it has been cleared, then requests page
	 * mPage of mCount photos. The current uid is passed for both user arguments.
	 */
	public void getAlbumList() {
		if(MyApplication.userInfo == null) {
			SaveUserInfoUtil.restoreApplicationInfo(getActivity());
		}
		ExerciseRequest.getAlbumPhotoList(mHandler, MyApplication.userInfo.getUid(), MyApplication.userInfo.getUid(), mPage, mCount, MyApplication.verify);
	}

	/**
	 * Pull-down only ends the refresh animation. No request is made, so the grid keeps what it
	 * already shows.
	 */
	public void refresh() {
		mPullToRefreshGridView.onRefreshComplete();
	}

	/**
	 * The page advances only when mList holds more than the "add" cell. With nothing loaded (size
	 * 1), page 1 is fetched again.
	 */
	public void loadMore() {
		if (mList.size() > 1) {
			mPage += 1;
		}
		getAlbumList();
	}

	@Override
	public void handleReturnMessage(Message msg) {
		switch (msg.arg1) {
			case ExerciseRequest.GET_OTHER_USER_ALBUM_ARG1:
				String getOtherPhotoResult = (String) msg.obj;
				MyLogUtil.getInstance("albumdebug").print("--------getOtherPhotoResult--------" + getOtherPhotoResult);
				switch (msg.what) {
					case HttpResponseConfig.CONNET_SUCCESS:
						mNetErrorView.setVisibility(View.GONE);
						parseGetOtherPhotoResult(getOtherPhotoResult);
						break;
					case HttpResponseConfig.CONNET_ERROR:
						mProgressBar.setVisibility(View.GONE);
						mPullToRefreshGridView.onRefreshComplete();
						// a refused next page keeps the photos shown and is asked for again
						if (mPage > 1) {
							mPage--;
						}
						mAdapter.notifyDataSetChanged();
						mNetErrorView.setVisibility(View.GONE);
						showToast(JsonUtil.getErrorMessage(getOtherPhotoResult));
						break;
					// Network and server failures discard the list through restoreState, so the
					// grid shows only the error view and its refresh button.
					case HttpResponseConfig.NETWORK_ERROR:
						restoreState();
						showToast("网络不给力，请稍候重试！");
						mNetErrorView.setVisibility(View.VISIBLE);
						break;
					case HttpResponseConfig.SERVER_ERROR:
						restoreState();
						showToast("网络不给力，请稍候重试！");
						mNetErrorView.setVisibility(View.VISIBLE);
						break;
				}
				break;
			case MyRequest.UPLOAD_PHOTO_URL_ARG1:
				String uploadPhotoResult = (String) msg.obj;
				// arg2 carries the grid position that was given to upLoadPhotoUrl.
				int position = msg.arg2;
				MyLogUtil.getInstance("uploadurldebug").print("--------uploadPhotoResult--------" + uploadPhotoResult);
				switch (msg.what) {
					case HttpResponseConfig.CONNET_SUCCESS:
						parseUploadPhotoUrlResult(uploadPhotoResult, position);
						break;
					case HttpResponseConfig.CONNET_ERROR:
						handleUploadUrlFail(position);
						showToast(JsonUtil.getErrorMessage(uploadPhotoResult));
						break;
					case HttpResponseConfig.SERVER_ERROR:
						handleUploadUrlFail(position);
						showToast("网络不给力，请稍候重试！");
						break;
				}
				break;
		}
	}

	/**
	 * Resets to page 1 with an empty list. mList has no "add" cell until a later successful fetch
	 * rebuilds it.
	 */
	public void restoreState() {
		mProgressBar.setVisibility(View.GONE);
		mPullToRefreshGridView.onRefreshComplete();
		mPage = 1;
		mList.clear();
		mAdapter.notifyDataSetChanged();
		mNetErrorView.setVisibility(View.VISIBLE);
	}

	/**
	 * Marks the cell so that a later tap takes the URL-retry branch instead of uploading the file
	 * again.
	 */
	public void handleUploadUrlFail(int position) {
		if(mList != null && mAdapter != null) {
			mList.get(position).setStatus(NetPhoto.UPLOAD_ADDRESS_FAILED_PHOTO);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads data.album_id from the reply and stores it as the photo's pic id. It then marks the
	 * cell as uploaded, which makes it previewable.
	 */
	public void parseUploadPhotoUrlResult(String result, int position) {
		if(mList != null && mAdapter != null) {
			String jsonData = JsonUtil.getKeyFindJsonStr(result, "data");
			String album_id = JsonUtil.getKeyFindJsonStr(jsonData, "album_id");
			mList.get(position).setStatus(NetPhoto.UPLOAD_SUCCESS_PHOTO);
			mList.get(position).setPic_id(album_id);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Turns one page reply into mList. With mCount at 8, a page of 8 keeps canLoadMore true and a
	 * page of 5 sets it false. Page 1 replaces the whole list; later pages first remove the
	 * trailing "add" cell, append the new photos, then add the cell back so it stays last.
	 */
	public void parseGetOtherPhotoResult(String result) {
		String jsonData = JsonUtil.getKeyFindJsonStr(result, "data");
		String listStr = JsonUtil.getKeyFindJsonStr(jsonData, "list");
		if(!TextUtils.isEmpty(jsonData) && !TextUtils.isEmpty(listStr)) {
			ArrayList<NetPhoto> photoList = JsonUtil.toArrayList(listStr, new TypeToken<List<NetPhoto>>() {
			});
			if (photoList != null) {
				if (photoList.size() < mCount) {
					canLoadMore = false;
				} else {
					canLoadMore = true;
				}
				if (mPage == 1) {
					mList.clear();
				} else {
					// drop the trailing "add" item before appending the next page
					int index = mList.size() - 1;
					if (index != -1) {
						mList.remove(index);
					}
				}
				mList.addAll(photoList);
				mList.add(mAddNetPhoto);
				mProgressBar.setVisibility(View.GONE);
				mPullToRefreshGridView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
			} else {
				// A list that fails to parse ends paging. On page 1 the grid is reset to just the
				// "add" cell; on later pages the photos already shown stay.
				canLoadMore = false;
				if(mPage == 1) {
					mList.clear();
					mList.add(mAddNetPhoto);
					mProgressBar.setVisibility(View.GONE);
					mPullToRefreshGridView.onRefreshComplete();
					mAdapter.notifyDataSetChanged();
				} else {
					showToast("没有更多的图片了!");
					mProgressBar.setVisibility(View.GONE);
					mPullToRefreshGridView.onRefreshComplete();
				}
			}
		} else {
			// Missing data or a missing list is handled the same way as a list that fails to
			// parse.
			canLoadMore = false;
			if(mPage == 1) {
				mList.clear();
				mList.add(mAddNetPhoto);
				mProgressBar.setVisibility(View.GONE);
				mPullToRefreshGridView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
			} else {
				showToast("没有更多的图片了!");
				mProgressBar.setVisibility(View.GONE);
				mPullToRefreshGridView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
			case R.id.net_error_refresh_button:
				mProgressBar.setVisibility(View.VISIBLE);
				getAlbumList();
				break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReceiver = new MyALbumBroadCastReceiver();
		IntentFilter filter = new IntentFilter("con.bramevel.since.juka.my.broadcast.receiver");
		// From API 33 a receiver registered at runtime must declare whether it is exported. Not
		// exported limits it to broadcasts from this app and the system.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate on the same activity.
		getActivity().unregisterReceiver(mReceiver);
	}

	/**
	 * Handles the three broadcast types sent to this fragment's action: the picker result, the
	 * file upload result, and a replacement photo list.
	 */
	public class MyALbumBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("receivetype");
			MyLogUtil.getInstance("imagedebug").print("---------type-------" + type);
			if("addImage".equals(type)) {
				if(mList != null && mAdapter != null) {
					// Position of the tapped "add" cell, which is the last index of mList.
					int position = intent.getIntExtra("position", -1);
					ArrayList<String> paths = intent.getStringArrayListExtra("select_result");
					MyLogUtil.getInstance("imagedebug").print("------paths-------" + paths);
					// Only the first returned path is used.
					if (paths.size() > 0) {
						String imagePath = paths.get(0);
						MyLogUtil.getInstance("imagedebug").print("---------imagePath-------" + imagePath);
						File imageFile = null;
						try {
							imageFile = new File(imagePath);
						} catch (Exception e) {
							showToast("您所选择的图片格式不正确或者图片为空！");
						}
						// File.length() returns 0 for a missing file as well as an empty one, so
						// both are rejected here.
						if (imageFile == null || imageFile.length() == 0) {
							showToast("您所选择的图片格式不正确或者图片为空！");
						} else {
							// The picked image is saved as a downsized copy under getSmallImgPath,
							// with a generated file name. That copy, not the original, is what
							// gets uploaded and whose path is kept in pics.
							String smallImgPath = ImageTools.saveBigImgToSmallImg(imagePath, getSmallImgPath(), FileUtils.getFileName() + ".jpg", ScreenUtils.getScreenWidth(getActivity()) , ScreenUtils.getScreenHeight(getActivity()), 50);
							MyLogUtil.getInstance("imagedebug").print("---------smallImgPath-------" + smallImgPath);
							NetPhoto photo = new NetPhoto();
							photo.setStatus(NetPhoto.UPLOADING_PHOTO);
							photo.setPics(smallImgPath);
							// The "add" cell at this position is replaced by the uploading photo,
							// and the "add" cell is appended again, so the list grows by one.
							// Example: 3 photos plus add (size 4), tap at 3, and the list becomes
							// 4 photos plus add (size 5).
							mList.remove(position);
							mList.add(position, photo);
							mList.add(mAddNetPhoto);

							mAdapter.notifyDataSetChanged();
							// scroll down when the "add" item starts a new row
							if(mList.size() >= 9 && (mList.size() - 1) % 3 == 0) {
								mPullToRefreshGridView.getRefreshableView().smoothScrollBy(DensityUtils.dp2px(getActivity(), 100), 100);
							}
							Intent uploadIntent = new Intent(getActivity(), NewUploadImageService.class);
							uploadIntent.putExtra("imagePath", smallImgPath);
							uploadIntent.putExtra("receiveaction", "con.bramevel.since.juka.my.broadcast.receiver");
							uploadIntent.putExtra("receivetype", "uploadimage");
							// The same position comes back in the upload broadcast.
							uploadIntent.putExtra("position", position);
							getActivity().startService(uploadIntent);
						}
					} else {
						Log.d("cropdebug", "未返回图片地址");
					}
				}
			} else if("uploadimage".equals(type)) {
				int position = intent.getIntExtra("position", -1);
				String uploadResult = intent.getStringExtra("uploadresult");
				String url = intent.getStringExtra("url");
				if("successful".equals(uploadResult)) {
					// On success, DeleteImage is given the local copy's path and pics switches to
					// the remote URL, which upLoadPhotoUrl then registers with the server. The
					// cell stays in its uploading-address state until that reply arrives.
					FileUtils.DeleteImage(getActivity(), mList.get(position).getPics());
					mList.get(position).setPics(url);
					mList.get(position).setStatus(NetPhoto.UPLOADING_ADDRESS_PHOTO);
					upLoadPhotoUrl(url, position);
				} else {
					// A failed upload leaves the local path in pics, so tapping the cell can retry
					// it.
					mList.get(position).setStatus(NetPhoto.UPLOAD_FAILED_PHOTO);
					mAdapter.notifyDataSetChanged();
				}
			} else if("refreshimage".equals(type)) {
				// Replaces the whole list with photos sent by another screen and adds the "add"
				// cell back at the end. A missing extra leaves the list untouched.
				ArrayList<NetPhoto> photos = intent.getParcelableArrayListExtra("photos");
				if(photos != null) {
					mList.clear();
					mList.addAll(photos);
					mList.add(mAddNetPhoto);
					mAdapter.notifyDataSetChanged();
					MyLogUtil.getInstance("--------image is refresh!----------");
				}
			}
		}
	}

	/**
	 * Skipped when there is no user info, in which case the cell stays in its uploading-address
	 * state. Otherwise it sends the current city code with the URL and forwards the position so
	 * the reply can find its cell.
	 */
	public void upLoadPhotoUrl(String imgUrl, int position) {
		if(MyApplication.userInfo != null) {
			MyRequest.uploadPhotoUrl(mHandler, MyApplication.userInfo.getUid(), imgUrl, MyApplication.mCity.getCode(), MyApplication.verify, position);
		}
	}
	/**
	 * Directory for downsized copies, on shared external storage.
	 */
	public String getSmallImgPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "cropImgPath" + File.separator + "smallImgPath";
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("photolist", mList);
		outState.putInt("page", mPage);
		outState.putBoolean("canLoadMore", canLoadMore);
	}
}
