/*
 * Binds a list of NetPhoto items into grid cells, setting each cell's image from the photo's pics
 * field.
 */
package com.bramevel.since.juka.exercise.adapter;

import android.content.Context;

import com.bramevel.since.juka.R;
import com.bramevel.since.juka.exercise.entity.NetPhoto;
import com.bramevel.since.juka.framwork.adapter.BaseViewHolder;
import com.bramevel.since.juka.framwork.adapter.CommonAdapter;
import com.bramevel.since.juka.utils.DensityUtils;
import com.bramevel.since.juka.utils.PhotoUrlUtil;

import java.util.List;

public class OtherUserAlbumAdapter extends CommonAdapter<NetPhoto> {



    public OtherUserAlbumAdapter(Context context, List<NetPhoto> datas, int layoutId, int defaultDraw) {
        super(context, datas, layoutId, defaultDraw);
    }


    @Override
    public void convert(BaseViewHolder viewHolder, NetPhoto item, int position) {
        // The thumbnail URL is built from pics with a size of 100 dp run through
        // DensityUtils.dp2px using the adapter's context.
        viewHolder.setImageByUrl(R.id.gridview_item_imageview, PhotoUrlUtil.getThumbnailUrl(item.getPics(), DensityUtils.dp2px(mContext, 100.0F)));
    }
}
