/*
 * Feeds a grid or list of user avatars from a UserInfo list, showing only mItemCount cells.
 * getCount reports mItemCount, not the list size, so each position below mItemCount is read from
 * mUserInfos. When mIsHide is set, the last of those cells becomes a "more" button. Clicking it
 * widens mItemCount to the whole list and redraws, so the collapsed view expands in place. Every
 * other cell loads the user's avatar through DisPlayIamgeUtil with the shared options, and tapping
 * it opens OtherUserInfoActivity with that user's uid.
 */
package com.bramevel.since.juka.exercise.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.exercise.activity.OtherUserInfoActivity;
import com.bramevel.since.juka.login.entity.UserInfo;
import com.bramevel.since.juka.utils.DisPlayIamgeUtil;
import com.bramevel.since.juka.view.MyView.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class AvatorAdapter extends BaseAdapter{

    private  List<UserInfo> mUserInfos;
    private Context mContext;
    /**
     * Number of cells reported to the view. With mIsHide on, the last of them is the "more"
     * button, so a value of 8 shows seven avatars and the button.
     */
    private int mItemCount;
    /**
     * While true, the cell at mItemCount - 1 draws the "more" image instead of a user.
     */
    private boolean mIsHide;

    public  ImageLoader mImageLoader;
    public  DisplayImageOptions mDisplayImageOptions;


    public AvatorAdapter(List<UserInfo> userInfos, Context context, int itemCount, boolean isHide) {
        mUserInfos =new ArrayList<>();
        mContext =context;
        mUserInfos =userInfos;
        mItemCount=itemCount;
        mIsHide=isHide;

        mImageLoader = ImageLoader.getInstance();
        // Avatars are cached in memory and on disk, and the default avatar fills the view while
        // loading, on failure and for an empty URI. Resetting before each load stops a recycled
        // view from briefly showing the previous user. RGB_565 uses two bytes per pixel instead of
        // four.
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageForEmptyUri(R.drawable.avator_def)
                .showImageOnFail(R.drawable.avator_def).showImageOnLoading(R.drawable.avator_def)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build(); // 构建完成

    }



    @Override
    public int getCount() {
        return mItemCount;
    }

    @Override
    public Object getItem(int position) {
        return mUserInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Neither setter calls notifyDataSetChanged, so the new value only shows once the adapter next
     * redraws.
     */
    public void setmItemCount(int itemCount){
        mItemCount=itemCount;
    }

    public void setIsHide(boolean isHide){
        mIsHide=isHide;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        // Inflates and caches the icon in a holder only for a fresh view; a recycled convertView
        // already carries its holder in the tag.
        if(convertView == null){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.exercise_item_avator_layout, parent, false);
            viewHolder=new ViewHolder();
            viewHolder.mIcon= (RoundImageView) convertView.findViewById(R.id.exercise_item_avator_image);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        // Example: 20 users with mItemCount 8 and mIsHide true give avatars at positions 0 to 6
        // and the "more" button at position 7; tapping it makes the count 20.
        if(position == (mItemCount -1)){
            if(mIsHide){
                viewHolder.mIcon.setImageResource(R.drawable.exercise_avator_more);
                // Listeners are set again on every bind because convertView is recycled and would
                // otherwise keep the listener of another position.
                viewHolder.mIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expands to every user and turns hiding off, then notifyDataSetChanged
                        // makes the view call getCount and getView again.
                        mItemCount =mUserInfos.size();
                        mIsHide=false;
                        notifyDataSetChanged();
                    }
                });
            }else{
                DisPlayIamgeUtil.displayImageByImageLoader(mUserInfos.get(position).getAvatar(), mImageLoader, viewHolder.mIcon, mDisplayImageOptions);
                viewHolder.mIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(mContext, OtherUserInfoActivity.class);
                        intent.putExtra("uid",mUserInfos.get(position).getUid());
                        mContext.startActivity(intent);
                    }
                });
            }
        }else{
            DisPlayIamgeUtil.displayImageByImageLoader(mUserInfos.get(position).getAvatar(), mImageLoader, viewHolder.mIcon, mDisplayImageOptions);
            viewHolder.mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, OtherUserInfoActivity.class);
                    intent.putExtra("uid",mUserInfos.get(position).getUid());
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    class ViewHolder{
        public  RoundImageView mIcon;
    }
}
