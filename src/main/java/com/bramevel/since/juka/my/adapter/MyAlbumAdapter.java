/*
 * Renders album grid cells for photos in several upload states. For each status it chooses whether
 * the image comes from a local path or a thumbnail URL, and whether the progress spinner or the
 * failure icon is shown. The add-photo status shows a fixed add-image drawable instead of a photo.
 * A status not matched by any branch falls through to a network thumbnail with both overlays
 * hidden.
 */
package com.bramevel.since.juka.my.adapter;

import android.content.Context;
import android.view.View;

import com.bramevel.since.juka.R;
import com.bramevel.since.juka.exercise.entity.NetPhoto;
import com.bramevel.since.juka.framwork.adapter.BaseViewHolder;
import com.bramevel.since.juka.framwork.adapter.CommonAdapter;
import com.bramevel.since.juka.utils.DensityUtils;
import com.bramevel.since.juka.utils.PhotoUrlUtil;

import java.util.List;

public class MyAlbumAdapter extends CommonAdapter<NetPhoto> {

    /**
     * Thumbnail width in pixels: 100 dp converted once using the given context's density, then
     * used for every thumbnail URL.
     */
    private int mWidth;
    /**
     * defaultPicId is passed to the base constructor unchanged.
     */
    public MyAlbumAdapter(Context context, List<NetPhoto> datas, int itemLayoutId,int defaultPicId){
        super(context, datas, itemLayoutId,defaultPicId);
        mWidth = DensityUtils.dp2px(context,100);
    }
    @Override
    public void convert(BaseViewHolder viewHolder, NetPhoto item,int position) {
        // Every branch sets the visibility of both the spinner and the failure icon, so what a
        // cell shows depends only on its current status.
        if (item.getStatus() == NetPhoto.ADD_PHOTO){   //显示添加图片按钮
            viewHolder.setVisibility(R.id.my_gridview_google_progress, View.GONE);
            viewHolder.setVisibility(R.id.my_gridview_fail_imageview, View.GONE);
            viewHolder.setDrawableImage(R.id.my_gridview_item_imageview,R.drawable.add_img_icon);
        }else if(item.getStatus() == NetPhoto.UN_UPLOAD_PHOTO){
            viewHolder.setVisibility(R.id.my_gridview_google_progress, View.GONE);
            viewHolder.setVisibility(R.id.my_gridview_fail_imageview, View.GONE);
            viewHolder.setLocalImage(R.id.my_gridview_item_imageview,item.getPics());
        }
        else if(item.getStatus() == NetPhoto.UPLOADING_PHOTO){  //加载本地图片，显示进度条
            viewHolder.setVisibility(R.id.my_gridview_google_progress, View.VISIBLE);
            viewHolder.setVisibility(R.id.my_gridview_fail_imageview, View.GONE);
            viewHolder.setLocalImage(R.id.my_gridview_item_imageview,item.getPics());
        }
        else if(item.getStatus() == NetPhoto.UPLOADING_ADDRESS_PHOTO){   //加载网络图片，显示进度条
            viewHolder.setVisibility(R.id.my_gridview_google_progress, View.VISIBLE);
            viewHolder.setVisibility(R.id.my_gridview_fail_imageview, View.GONE);
            viewHolder.setImageByUrl(R.id.my_gridview_item_imageview,PhotoUrlUtil.getThumbnailUrl(item.getPics(),mWidth));
        }

        else if(item.getStatus() == NetPhoto.UPLOAD_FAILED_PHOTO){  //加载本地图片，显示失败图标
            viewHolder.setVisibility(R.id.my_gridview_google_progress, View.GONE);
            viewHolder.setVisibility(R.id.my_gridview_fail_imageview, View.VISIBLE);
            viewHolder.setLocalImage(R.id.my_gridview_item_imageview,item.getPics());
        }
        else if(item.getStatus() == NetPhoto.UPLOAD_ADDRESS_FAILED_PHOTO){   //加载网络图片，显示失败图标
            viewHolder.setVisibility(R.id.my_gridview_google_progress, View.GONE);
            viewHolder.setVisibility(R.id.my_gridview_fail_imageview, View.VISIBLE);
            viewHolder.setImageByUrl(R.id.my_gridview_item_imageview,PhotoUrlUtil.getThumbnailUrl(item.getPics(),mWidth));
        }
        else{
            viewHolder.setVisibility(R.id.my_gridview_google_progress, View.GONE);
            viewHolder.setVisibility(R.id.my_gridview_fail_imageview, View.GONE);
            viewHolder.setImageByUrl(R.id.my_gridview_item_imageview,PhotoUrlUtil.getThumbnailUrl(item.getPics(),mWidth));
        }
    }
}
