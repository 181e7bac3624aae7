/*
 * Feeds a grid of image tiles for composing a post, each drawn from an ExerciseImage that is
 * either a picked local picture or the add-image button. getView reuses rows through MyViewHolder,
 * loads each picture with the shared ImageLoader using one of two option sets, and for a picture
 * tile wires its delete icon back to the hosting AddDynamicActivity by position. The list is kept
 * by reference, not copied, so changes the caller makes to it show once the adapter is notified.
 */
package com.bramevel.since.juka.dynamic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.dynamic.activity.AddDynamicActivity;
import com.bramevel.since.juka.exercise.entity.ExerciseImage;
import com.bramevel.since.juka.utils.DisPlayIamgeUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.view.MyView.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class DynamicImgAdapter extends BaseAdapter {
    private List<ExerciseImage> mExerciseImages = new ArrayList<>();
    private Context mContext;

    public ImageLoader mImageLoader;
    public DisplayImageOptions mImageOptions;
    public DisplayImageOptions mAddImageOptions;

    public DynamicImgAdapter(List<ExerciseImage> list, Context context) {
        this.mContext = context;
        this.mExerciseImages = list;
        mImageLoader = ImageLoader.getInstance();
        // Picture tiles show round_default_pic while loading, on failure or for an empty path;
        // images are cached in memory and on disk and decoded in RGB_565 with integer subsampling
        // to keep bitmaps small.
        mImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.round_default_pic)
                .showImageOnLoading(R.drawable.round_default_pic)
                .showImageOnFail(R.drawable.round_default_pic)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Same settings as mImageOptions except the placeholder, so the add tile shows
        // add_dynamic_image whenever its path is empty or fails to load.
        mAddImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.add_dynamic_image)
                .showImageOnLoading(R.drawable.add_dynamic_image)
                .showImageOnFail(R.drawable.add_dynamic_image)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return mExerciseImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mExerciseImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift when an earlier image is removed from the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder = null;
        // A fresh row is inflated only when the grid has none to recycle; its two views are cached
        // in the tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.exercise_item_image_layout, parent, false);
            myViewHolder = new MyViewHolder();
            myViewHolder.mIcon = (RoundImageView) convertView.findViewById(R.id.exercise_item_image);
            myViewHolder.mDeleteIcon = (ImageView) convertView.findViewById(R.id.exercise_item_delete_image);
            convertView.setTag(myViewHolder);
        } else {
            myViewHolder = (MyViewHolder) convertView.getTag();
        }
        ExerciseImage exerciseImage = mExerciseImages.get(position);
        MyLogUtil.getInstance("imageadapterdebug").print("--------position--------"+position+"-------exerciseImage-----"+exerciseImage);
        // The delete icon is made visible only for a non-empty path; with an empty path it is hidden,
        // so a recycled row does not keep the old icon and listener.
        if (exerciseImage.getIsAddImgButton() == 0) {
            if (!TextUtils.isEmpty(exerciseImage.getPath())) {
                myViewHolder.mDeleteIcon.setVisibility(View.VISIBLE);
                // The listener is replaced on each bind and captures that bind's position, so a
                // delete reports the index last bound to this row; mContext must be an
                // AddDynamicActivity or the cast throws ClassCastException on tap.
                myViewHolder.mDeleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AddDynamicActivity) mContext).deleteImage(position);
                    }
                });
            } else {
                myViewHolder.mDeleteIcon.setVisibility(View.GONE);
            }
            DisPlayIamgeUtil.displayLocalImageByImageLoader(exerciseImage.getPath(), mImageLoader, myViewHolder.mIcon, mImageOptions);
        } else {
            // The add tile never shows a delete icon, and its path still goes through the loader
            // so the add placeholder fills the tile.
            myViewHolder.mDeleteIcon.setVisibility(View.GONE);
            DisPlayIamgeUtil.displayLocalImageByImageLoader(exerciseImage.getPath(),mImageLoader,myViewHolder.mIcon, mAddImageOptions);
        }
        return convertView;
    }

    class MyViewHolder {
        public RoundImageView mIcon;
        public ImageView mDeleteIcon;
    }
}
