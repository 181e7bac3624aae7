/* Stand-in for the nereo MultiImageSelectorActivity (the library is not served by any registry):
 * lists the images of MediaStore.Images in a grid of thumbnails (UI built in code, no layout
 * resources), newest first, with an optional camera entry in the first cell. Single mode returns
 * the tapped image at once; multi mode toggles up to max_select_count images and "完成" returns
 * them. The result is RESULT_OK with the ArrayList<String> of paths under "select_result". */
package me.nereo.multi_image_selector;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiImageSelectorActivity extends Activity {

	/** int: how many images multi mode may select (default 9). */
	public static final String EXTRA_SELECT_COUNT = "max_select_count";

	/** int: MODE_SINGLE or MODE_MULTI (default). */
	public static final String EXTRA_SELECT_MODE = "select_count_mode";

	/** boolean: whether the first cell opens the camera (default true). */
	public static final String EXTRA_SHOW_CAMERA = "show_camera";

	/** ArrayList<String>: paths selected when the screen opens. */
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

	/** ArrayList<String>: the selected paths handed back with RESULT_OK. */
	public static final String EXTRA_RESULT = "select_result";

	public static final int MODE_SINGLE = 0;

	public static final int MODE_MULTI = 1;

	private static final int REQUEST_CAMERA = 100;

	private static final int REQUEST_STORAGE_PERMISSION = 110;

	private static final int REQUEST_CAMERA_PERMISSION = 111;

	private int mMaxCount;

	private int mMode;

	private boolean mShowCamera;

	private final ArrayList<String> mImages = new ArrayList<String>();

	private final ArrayList<String> mSelected = new ArrayList<String>();

	private Button mDoneButton;

	private ImageAdapter mAdapter;

	private int mCellSize;

	/** MediaStore row made for the photo being taken, null when none. */
	private Uri mCameraUri;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		mMaxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		mShowCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		if (mMode == MODE_MULTI && intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST) != null) {
			mSelected.addAll(intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST));
		}

		mCellSize = getResources().getDisplayMetrics().widthPixels / 3;
		setContentView(buildContentView());
		updateDoneButton();

		String permission = Build.VERSION.SDK_INT >= 33
				? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
		if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		} else {
			requestPermissions(new String[] { permission }, REQUEST_STORAGE_PERMISSION);
		}
	}

	private View buildContentView() {
		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.rgb(0x21, 0x21, 0x21));
		int padding = (int) (8 * density);
		bar.setPadding(padding, padding, padding, padding);

		TextView back = new TextView(this);
		back.setText("返回");
		back.setTextColor(Color.WHITE);
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		back.setPadding(padding, padding, padding, padding);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		bar.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView title = new TextView(this);
		title.setText("图片");
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setGravity(Gravity.CENTER);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		mDoneButton = new Button(this);
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});
		if (mMode == MODE_MULTI) {
			bar.addView(mDoneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setVerticalSpacing((int) (2 * density));
		grid.setHorizontalSpacing((int) (2 * density));
		mAdapter = new ImageAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mShowCamera && position == 0) {
					openCamera();
				} else {
					onImageClick((String) mAdapter.getItem(position));
				}
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		return root;
	}

	private void updateDoneButton() {
		mDoneButton.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
		mDoneButton.setEnabled(mSelected.size() > 0);
	}

	private void onImageClick(String path) {
		if (mMode == MODE_SINGLE) {
			mSelected.clear();
			mSelected.add(path);
			returnResult();
			return;
		}
		if (mSelected.contains(path)) {
			mSelected.remove(path);
		} else if (mSelected.size() >= mMaxCount) {
			Toast.makeText(this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			mSelected.add(path);
		}
		updateDoneButton();
		mAdapter.notifyDataSetChanged();
	}

	private void returnResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, mSelected);
		setResult(RESULT_OK, data);
		finish();
	}

	/** Reads the paths of all images from MediaStore off the main thread, newest first. */
	private void loadImages() {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList<String> paths = new ArrayList<String>();
				// This stub shows one flat list of every image, while the library also lets the
				// user pick a single album folder.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA }, null, null,
						MediaStore.Images.Media.DATE_ADDED + " DESC");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						if (path != null) {
							paths.add(path);
						}
					}
					cursor.close();
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						mImages.clear();
						mImages.addAll(paths);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	private void openCamera() {
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || mCameraUri == null) {
			return;
		}
		String path = null;
		Cursor cursor = getContentResolver().query(mCameraUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		if (path == null) {
			return;
		}
		// The photo just taken is returned with the images already selected.
		if (mMode == MODE_SINGLE) {
			mSelected.clear();
		}
		mSelected.add(path);
		returnResult();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		if (requestCode == REQUEST_STORAGE_PERMISSION) {
			loadImages();
		} else if (requestCode == REQUEST_CAMERA_PERMISSION) {
			openCamera();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mExecutor.shutdownNow();
	}

	/** Decodes a thumbnail of about one cell off the main thread and shows it if the cell still shows that path. */
	private void loadThumbnail(final ImageView imageView, final String path) {
		imageView.setTag(path);
		imageView.setImageDrawable(null);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Each thumbnail is decoded again every time a cell is shown, with no memory
				// cache, while the library hands thumbnails to its image loader.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int sampleSize = 1;
				while (options.outWidth / (sampleSize * 2) >= mCellSize && options.outHeight / (sampleSize * 2) >= mCellSize) {
					sampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sampleSize;
				final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				if (bitmap == null) {
					return;
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImages.size() + (mShowCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			if (mShowCamera) {
				return position == 0 ? null : mImages.get(position - 1);
			}
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(MultiImageSelectorActivity.this);
				cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellSize));
				cell.setBackgroundColor(Color.DKGRAY);
				ImageView image = new ImageView(MultiImageSelectorActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				TextView label = new TextView(MultiImageSelectorActivity.this);
				label.setTextColor(Color.WHITE);
				label.setGravity(Gravity.CENTER);
				cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			ImageView image = (ImageView) cell.getChildAt(0);
			TextView label = (TextView) cell.getChildAt(1);
			String path = (String) getItem(position);
			if (path == null) {
				image.setTag(null);
				image.setImageDrawable(null);
				label.setText("拍摄照片");
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				label.setGravity(Gravity.CENTER);
				label.setPadding(0, 0, 0, 0);
				label.setBackgroundColor(Color.TRANSPARENT);
			} else {
				loadThumbnail(image, path);
				boolean selected = mSelected.contains(path);
				label.setText(selected ? "✓" : "");
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				label.setGravity(Gravity.TOP | Gravity.END);
				label.setPadding(0, 0, 12, 0);
				label.setBackgroundColor(selected ? 0x77000000 : Color.TRANSPARENT);
			}
			return cell;
		}
	}
}
