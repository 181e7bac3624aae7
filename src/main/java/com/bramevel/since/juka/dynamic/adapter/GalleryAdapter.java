/*
 * Feeds a horizontal strip of picture thumbnails, one item per URL in the given list, each loaded
 * through the shared ImageLoader at a width of 60dp converted to pixels. A tap reports the item's
 * view and its position to a listener set through setOnItemClickLitener; DynamicListAdapter uses
 * that index to switch the large picture and its danmu.
 */
package com.bramevel.since.juka.dynamic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.utils.DensityUtils;
import com.bramevel.since.juka.utils.DisPlayIamgeUtil;
import com.bramevel.since.juka.utils.PhotoUrlUtil;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>
{

    private OnItemClickLitener mOnItemClickLitener;
    private LayoutInflater mInflater;
    private List<String> mImageUrls;
    private ImageLoader mImageLoader;
    private int mWidth;
    private DisplayImageOptions mDisplayImageOptions;

    public GalleryAdapter(Context context, List<String>urls)
    {
        mInflater = LayoutInflater.from(context);
        mImageUrls=urls;
        mImageLoader=ImageLoader.getInstance();
        // Thumbnail width in pixels for getThumbnailUrl, matching a 60dp cell on the current
        // screen density.
        mWidth=DensityUtils.dp2px(context,60);
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.title)
                .showImageForEmptyUri(R.drawable.title)
                .showImageOnFail(R.drawable.title)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);

    }

    /**
     * The listener is checked when each item is bound, so one set after items are bound only
     * reaches them once they are rebound.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemCount()
    {
        return mImageUrls.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = mInflater.inflate(R.layout.fragment_dynamic_index_gallery_item,viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The image view is found here once per holder rather than in the holder's constructor.
        viewHolder.mImg = (ImageView) view
                .findViewById(R.id.id_index_gallery_item_image);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position)
    {
        // Each thumbnail is requested at the small 60dp width instead of full size.
        DisPlayIamgeUtil.displayImageByImageLoader(PhotoUrlUtil.getThumbnailUrl(mImageUrls.get(position),mWidth), mImageLoader,viewHolder.mImg,mDisplayImageOptions);
        // 如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null)
        {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Passes the position captured when this item was bound, which is the index
                    // into the URL list.
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
                }
            });

        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View itemView)
        {
            super(itemView);
        }
        ImageView mImg;
    }

}
