/*
 * Shows the images picked for a new exercise as grid cells, one per ExerciseImage, each with a
 * round thumbnail and a delete icon. Entries whose isAddImgButton is 0 are real images: their
 * local path is loaded with the round default placeholder. For those, the delete icon appears only
 * when the path is non-empty and forwards the position to AddExerciseActivity.deleteImage. Any
 * other entry is the add button, drawn with add-image placeholders and no delete icon. The adapter
 * keeps the list it was given, so changes the caller makes to that list appear after
 * notifyDataSetChanged.
 */
package com.bramevel.since.juka.exercise.adapter;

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
import com.bramevel.since.juka.exercise.activity.AddExerciseActivity;
import com.bramevel.since.juka.exercise.entity.ExerciseImage;
import com.bramevel.since.juka.utils.DisPlayIamgeUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.view.MyView.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ExerciseImgAdapter extends BaseAdapter {

    private  List<ExerciseImage> mExerciseImages;
    private Context mContext;

    public  ImageLoader mImageLoader;
    public  DisplayImageOptions mImageOptions;
    public  DisplayImageOptions mAddImageOptions;

    public ExerciseImgAdapter(List<ExerciseImage> images , Context context) {
        this.mExerciseImages =new ArrayList<>();
        mContext =context;
        this.mExerciseImages =images;

        mImageLoader = ImageLoader.getInstance();
        // Options for real images: round_default_pic is shown while loading, on failure and for an
        // empty URI, with memory and disk caching and a reset before each load so recycled cells
        // do not flash an old picture.
        mImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageForEmptyUri(R.drawable.round_default_pic)
                .showImageOnLoading(R.drawable.round_default_pic)
                .showImageOnFail(R.drawable.round_default_pic)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build(); // 构建完成


        // Options for the add button: every placeholder is add_dynamic_image, so the cell shows
        // that picture whichever of those cases the load hits.
        mAddImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageForEmptyUri(R.drawable.add_dynamic_image)
                .showImageOnLoading(R.drawable.add_dynamic_image)
                .showImageOnFail(R.drawable.add_dynamic_image)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build(); // 构建完成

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
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated cell and kept in the tag, so scrolling reuses them
        // without findViewById.
        MyViewHolder  myViewHolder=null;
        if(convertView == null){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.exercise_item_image_layout, parent, false);
            myViewHolder=new MyViewHolder();
            myViewHolder.mIcon= (RoundImageView) convertView.findViewById(R.id.exercise_item_image);
            myViewHolder.mDeleteIcon= (ImageView) convertView.findViewById(R.id.exercise_item_delete_image);
            convertView.setTag(myViewHolder);
        }else{
            myViewHolder=(MyViewHolder)convertView.getTag();
        }
        ExerciseImage exerciseImage = mExerciseImages.get(position);
        // Logs each bind with the position and the entry's toString under the "imageadapterdebug"
        // tag.
        MyLogUtil.getInstance("imageadapterdebug").print("--------position--------"+position+"-------exerciseImage-----"+exerciseImage);
        if(exerciseImage.getIsAddImgButton()==0){
            // Delete visibility is set on every path because a recycled cell keeps whatever
            // visibility its last item left.
            if(!TextUtils.isEmpty(exerciseImage.getPath())){
                myViewHolder.mDeleteIcon.setVisibility(View.VISIBLE);
                myViewHolder.mDeleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AddExerciseActivity)mContext).deleteImage(position);
                    }
                });
            }else{
                myViewHolder.mDeleteIcon.setVisibility(View.GONE);
            }
            DisPlayIamgeUtil.displayLocalImageByImageLoader(exerciseImage.getPath(), mImageLoader, myViewHolder.mIcon, mImageOptions);
        }else{
            myViewHolder.mDeleteIcon.setVisibility(View.GONE);
            DisPlayIamgeUtil.displayLocalImageByImageLoader(exerciseImage.getPath(), mImageLoader, myViewHolder.mIcon, mAddImageOptions);
        }
        return convertView;
    }

    class MyViewHolder{
        public RoundImageView mIcon;
        public ImageView mDeleteIcon;
    }
}
