/*
 * Binds each DynamicEntity in a shared list to a card showing the creator's avatar, name, gender
 * and age, the selected picture, a like count and a danmu overlay view. Per-item state lives in
 * three SparseArrays keyed by adapter position: which picture is selected, the danmu lists cached
 * per picture, and whether danmu is switched on. These arrays outlive view recycling and are read
 * back on every bind. Posts with more than one picture get a horizontal GalleryAdapter strip whose
 * taps change the selected picture and load or reuse its danmu. Add-danmu, like and share taps are
 * not acted on here but sent to the fragment's handler as Messages.
 */
package com.bramevel.since.juka.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.dynamic.DynamicFragment;
import com.bramevel.since.juka.dynamic.activity.AddDynamicCommentActivity;
import com.bramevel.since.juka.dynamic.entity.DynamicEntity;
import com.bramevel.since.juka.dynamic.request.DynamicRequest;
import com.bramevel.since.juka.exercise.activity.ExerciseDetailsActivity;
import com.bramevel.since.juka.exercise.activity.OtherUserInfoActivity;
import com.bramevel.since.juka.framwork.activity.BaseFragment;
import com.bramevel.since.juka.utils.DateUtil;
import com.bramevel.since.juka.utils.DisPlayIamgeUtil;
import com.bramevel.since.juka.utils.GetImgUrlUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.PhotoUrlUtil;
import com.bramevel.since.juka.view.MyView.RoundImageView;
import com.bramevel.since.juka.view.damnu.DanmuEntity;
import com.bramevel.since.juka.view.damnu.DisPlayAvatorDanmuView;

import java.util.ArrayList;
import java.util.List;

public class DynamicListAdapter extends RecyclerView.Adapter<DynamicListAdapter.MyViewHolder>{

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition=-1;

    /**
     * Stored by reference, so changes the caller makes to this list show up after a notify call.
     */
    private List<DynamicEntity> mDatas;
    private Context mContext;
    private ImageLoader mImageLoader;
    /**
     * Width handed to PhotoUrlUtil.getThumbnailUrl for the large picture; fixed in the constructor
     * rather than measured from the view.
     */
    private int mWidth;
    private DisplayImageOptions mDisplayImageOptions;
    private DisplayImageOptions mAvatorImageOptions;

    /**
     * Receives every click that needs the fragment: add danmu, like and share, each identified by
     * the Message's arg1.
     */
    private BaseFragment.MyHandler<DynamicFragment> mHandler;
    /**
     * Once set by shutDownThread, every later bind destroys the card's danmu view instead of
     * giving it data.
     */
    private boolean isExectorShutSown;
    /**
     * Position to selected picture index; created as 0 on first bind and changed by gallery taps.
     */
    private SparseArray<Integer> imageIndexSparseArray=new SparseArray<>();
    private SparseArray<SparseArray<List<DanmuEntity>>> allDanmuSpareArray=new SparseArray<>();//first store position second store index
    /**
     * Position to danmu on/off flag; onBindViewHolder creates it as true, so reads after a bind
     * never unbox null.
     */
    private SparseArray<Boolean> danmuSwitchSparseArray=new SparseArray<>();

    public DynamicListAdapter(Context context, ImageLoader imageLoader, List<DynamicEntity> datas, BaseFragment.MyHandler<DynamicFragment> handler) {
        mContext = context;
        mImageLoader = imageLoader;
        mDatas = datas;
        mHandler=handler;
        isExectorShutSown=false;

        mWidth=1000;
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
        mAvatorImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.avator_def)
                .showImageForEmptyUri(R.drawable.avator_def)
                .showImageOnFail(R.drawable.avator_def)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Only moves forward: scrolling down through positions 0 to 5 animates each one, but scrolling
     * back to 3 does not, because 3 is not greater than lastPosition 5.
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public void shutDownThread(){
        isExectorShutSown=true;
    }

    /**
     * Drops all per-position state so the next binds start again from picture 0, switch on, and
     * the entity's own comments; lastPosition is left as it is.
     */
    public void clearData(){
        imageIndexSparseArray.clear();
        allDanmuSpareArray.clear();
        danmuSwitchSparseArray.clear();
    }

    @Override
    public void onViewDetachedFromWindow(MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the entry animation when the card leaves the screen, so a recycled holder does not
        // carry it into its next position.
        holder.card.clearAnimation();
    }

    @Override
    public void onViewAttachedToWindow(MyViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        MyLogUtil.getInstance("debug").print("---------onViewAttachedToWindow is use---------");

        boolean isOnceDanmu=holder.danmuView.isOneceDanmu();
        boolean isOpenDanmu=holder.danmuView.isIsOpenDanmu();
        // The danmu view is refreshed on reattach only when it reports a one-shot danmu or that
        // danmu is not open; otherwise it keeps its current state.
        if(isOnceDanmu||!isOpenDanmu){
            holder.danmuView.refreshDanmu();

            MyLogUtil.getInstance("debug").print("---2------after refresh---------");
            MyLogUtil.getInstance("debug").print("---2----mDanmuEntitys-------"+holder.danmuView.getmDanmuEntitys());
            MyLogUtil.getInstance("debug").print("---2----mDanmuSwitch-------"+holder.danmuView.getDanmuMap());
            MyLogUtil.getInstance("debug").print("---2----mOneceDanmu-------"+holder.danmuView.isOneceDanmu());
            MyLogUtil.getInstance("debug").print("---2----mIsOpenDanmu-------"+holder.danmuView.isIsOpenDanmu());
            MyLogUtil.getInstance("debug").print("---2----mDanmuSwitch-------"+holder.danmuView.isDanmuSwitch());
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.fragment_dranamic_item_layout, viewGroup, false);
        return new MyViewHolder(v);
    }

    /**
     * Debug helper that logs the danmu view's data and flags under the given tag; it changes
     * nothing.
     */
    public void printData(String tag,MyViewHolder holder){
        MyLogUtil.getInstance("debug").print("---"+tag+"------start print Data---------");
        MyLogUtil.getInstance("debug").print("---"+tag+"----mDanmuEntitys-------"+holder.danmuView.getmDanmuEntitys());
        MyLogUtil.getInstance("debug").print("---"+tag+"----mDanmuEntitys-------"+holder.danmuView.getDanmuMap());
        MyLogUtil.getInstance("debug").print("---"+tag+"----mOneceDanmu-------"+holder.danmuView.isOneceDanmu());
        MyLogUtil.getInstance("debug").print("---"+tag+"----mIsOpenDanmu-------"+holder.danmuView.isIsOpenDanmu());
        MyLogUtil.getInstance("debug").print("---" + tag + "----mDanmuSwitch-------" + holder.danmuView.isDanmuSwitch());
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        MyLogUtil.getInstance("debug").print("--------position-------"+position);
        // SparseArray.append works for any key, falling back to a normal insert when the key is
        // not larger than all existing keys.
        if(imageIndexSparseArray.get(position)==null){
            imageIndexSparseArray.append(position,0);
        }
        if(danmuSwitchSparseArray.get(position)==null){
            danmuSwitchSparseArray.append(position,true);//default true
        }
        final DynamicEntity dynamicEntity=mDatas.get(position);
        List<DanmuEntity> danmuEntities=dynamicEntity.getComments();
        // Only the first bind of a position seeds its cache, with the entity's comments filed
        // under the current picture index; later binds keep the cached lists even if the entity's
        // comments change.
        if(allDanmuSpareArray.get(position)==null){
            SparseArray<List<DanmuEntity>> danmuSparseArray=new SparseArray<>();
            danmuSparseArray.append(imageIndexSparseArray.get(position),danmuEntities);
            allDanmuSpareArray.append(position,danmuSparseArray);

        }

        // Picture URLs parsed from the entity's pics string; code below indexes this list with the
        // stored picture index, so at least one URL is expected.
        final List<String> displayImages= GetImgUrlUtil.getImageUrlFromString(dynamicEntity.getPics());
        if(displayImages.size()>1){
            viewHolder.recycleViewLayout.setVisibility(View.VISIBLE);
            //设置布局管理器
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            viewHolder.recyclerView.setLayoutManager(linearLayoutManager);
            //设置adapter
            GalleryAdapter adapter=new GalleryAdapter(mContext,displayImages);
            adapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int index) {
                    // Stores the tapped index so later binds, and the add-danmu button, use the
                    // picture the user picked.
                    imageIndexSparseArray.put(position, index);
                    DisPlayIamgeUtil.displayImageByImageLoader(PhotoUrlUtil.getThumbnailUrl(displayImages.get(index),mWidth),mImageLoader,viewHolder.displayImage,mDisplayImageOptions);
                    // The outer entry exists because it was seeded earlier in this same bind; a
                    // missing inner list means this picture's danmu have not been fetched, so the
                    // request is given the danmu view, the cache and both keys.
                    if(allDanmuSpareArray.get(position).get(index)==null){
                        DynamicRequest.getCommentsByPic(dynamicEntity.getNews_id(), displayImages.get(index),MyApplication.verify,viewHolder.danmuView,allDanmuSpareArray,position,index);
                    }else{
                        viewHolder.danmuView.setData(allDanmuSpareArray.get(position).get(index));
                        printData("check" + position, viewHolder);
                    }
                }
            });
            viewHolder.recyclerView.setAdapter(adapter);
        }else{
            viewHolder.recycleViewLayout.setVisibility(View.GONE);
        }

        DisPlayIamgeUtil.displayImageByImageLoader(dynamicEntity.getAvatar(), mImageLoader, viewHolder.creatorAvator,mAvatorImageOptions);
        viewHolder.creatorAvator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(mContext, OtherUserInfoActivity.class);
                intent.putExtra("uid", dynamicEntity.getUid());
                mContext.startActivity(intent);
            }
        });
        // Shows the picture the user last selected for this position, not always the first one, so
        // the choice survives recycling.
        DisPlayIamgeUtil.displayImageByImageLoader(PhotoUrlUtil.getThumbnailUrl(displayImages.get(imageIndexSparseArray.get(position)), mWidth), mImageLoader, viewHolder.displayImage,mDisplayImageOptions);
        viewHolder.creatorName.setText(dynamicEntity.getNickname());
        viewHolder.relativeExercise.setText("来自“"+dynamicEntity.getTitle());
        viewHolder.dynamicContent.setText(dynamicEntity.getNews_desc());
        viewHolder.mAge.setText(DateUtil.calculateDatePoor(dynamicEntity.getBirthday()));
        // Gender codes "0" and "1" pick the styling; any other value leaves whatever background
        // and icon the recycled holder already had.
        if("0".equals(dynamicEntity.getGender())){
            viewHolder.mGenderLayout.setBackgroundResource(R.drawable.women_radius_round_shape);
            viewHolder.mGenderImage.setImageResource(R.drawable.women_icon);
        }else if("1".equals(dynamicEntity.getGender())){
            viewHolder.mGenderLayout.setBackgroundResource(R.drawable.men_radius_round_shape);
            viewHolder.mGenderImage.setImageResource(R.drawable.men_icon);
        }
        if (dynamicEntity.isLiked()) {
            DisPlayIamgeUtil.displayLocalIDImageByImageLoader(R.drawable.dynamic_supported, mImageLoader, viewHolder.addLikeCountImg, mDisplayImageOptions);
        }else{
            DisPlayIamgeUtil.displayLocalIDImageByImageLoader(R.drawable.dynamic_support, mImageLoader, viewHolder.addLikeCountImg, mDisplayImageOptions);
        }
        // Concatenating with "" turns the count into a String; TextView.setText(int) would treat a
        // bare int as a resource id.
        viewHolder.badgeView.setText(""+dynamicEntity.getLike_count());

        if(isExectorShutSown){
            viewHolder.danmuView.destroy();
        }else{
            // The two-argument get returns an empty list when nothing is cached for the selected
            // picture, for example while its comment request has not come back yet.
            viewHolder.danmuView.setData(allDanmuSpareArray.get(position).get(imageIndexSparseArray.get(position),new ArrayList<DanmuEntity>()));
        }
        viewHolder.danmuView.setDanmuSwitch(danmuSwitchSparseArray.get(position));
        // When danmu is on the button shows the close icon, and when off the open icon, so the
        // icon always offers the opposite action.
        if(danmuSwitchSparseArray.get(position)){
            DisPlayIamgeUtil.displayLocalIDImageByImageLoader(R.drawable.dynamic_close_danmu,mImageLoader,viewHolder.closeDanmuButton,mDisplayImageOptions);
        }else{
            DisPlayIamgeUtil.displayLocalIDImageByImageLoader(R.drawable.dynamic_open_danmu,mImageLoader,viewHolder.closeDanmuButton,mDisplayImageOptions);
        }
        viewHolder.closeDanmuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches store the negated flag and pass it to the danmu view; they differ
                // only in which icon is shown next.
                boolean isClose = danmuSwitchSparseArray.get(position);
                if(isClose){
                    danmuSwitchSparseArray.put(position,!isClose);
                    viewHolder.danmuView.setDanmuSwitch(danmuSwitchSparseArray.get(position));
                    DisPlayIamgeUtil.displayLocalIDImageByImageLoader(R.drawable.dynamic_open_danmu,mImageLoader,viewHolder.closeDanmuButton,mDisplayImageOptions);
                }else{
                    danmuSwitchSparseArray.put(position,!isClose);
                    viewHolder.danmuView.setDanmuSwitch(danmuSwitchSparseArray.get(position));
                    DisPlayIamgeUtil.displayLocalIDImageByImageLoader(R.drawable.dynamic_close_danmu,mImageLoader,viewHolder.closeDanmuButton,mDisplayImageOptions);
                }
            }
        });
        viewHolder.addDanmu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than bind time, so a gallery tap made after binding is
                // honoured.
                int index=imageIndexSparseArray.get(position);

                Intent intent = new Intent(mContext, AddDynamicCommentActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("index", index);
                intent.putExtra("news_id", dynamicEntity.getNews_id());
                intent.putExtra("uid", dynamicEntity.getUid());
                intent.putExtra("pic", displayImages.get(index));
                intent.putExtra("game_id", dynamicEntity.getGame_id());
                // The intent is not started here; it travels in obj with SCROLL_RECYCLEVIEW and
                // the position so the fragment's handler can act on it.
                Message message = Message.obtain();
                message.arg1 = DynamicRequest.SCROLL_RECYCLEVIEW;
                message.arg2 = position;
                message.obj = intent;
                mHandler.sendMessage(message);
            }
        });
        viewHolder.addLikeCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.arg1 = DynamicRequest.DYNAMIC_RELEASE_SUPPORT_BACK_FRAGMENT;
                message.arg2 = position;
                // Sends the current liked state as a Boolean; this adapter does not flip it or
                // change the count itself.
                message.obj = dynamicEntity.isLiked();
                mHandler.sendMessage(message);
            }
        });
        viewHolder.relativeExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ExerciseDetailsActivity.class);
                intent.putExtra("gameID", dynamicEntity.getGame_id());
                mContext.startActivity(intent);
            }
        });
        viewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.arg1 = DynamicRequest.SHARE_DYNAMIC;
                message.arg2 = position;
                message.obj = dynamicEntity;
                mHandler.sendMessage(message);
            }
        });

        // Runs after all views are filled so the card animates in with its final content.
        setAnimation(viewHolder.card,position);

    }

    /**
     * Appends one new danmu to the list cached for a picture of a post, then rebinds that item;
     * for position 3, index 1 with no list yet, a new one-element list is stored. If the position
     * has no cache at all, nothing is stored but the item is still rebound, and that bind seeds
     * the cache from the entity.
     */
    public void refreshDanmuByPOsitionAndIndex(int position,int index,DanmuEntity danmuEntity){
        SparseArray<List<DanmuEntity>> sparseArray=allDanmuSpareArray.get(position);
        MyLogUtil.getInstance("danmudebug").print("---------sparseArray-------" + sparseArray);
        if(sparseArray!=null){
            List<DanmuEntity> danmuEntities = sparseArray.get(index);
            if (danmuEntities == null) {
                List<DanmuEntity> danmuEntityList = new ArrayList<DanmuEntity>();
                danmuEntityList.add(danmuEntity);
                allDanmuSpareArray.get(position).append(index, danmuEntityList);
                MyLogUtil.getInstance("danmudebug").print("---------danmuEntityList-------" + danmuEntityList);
            } else {
                danmuEntities.add(danmuEntity);
                allDanmuSpareArray.get(position).put(index, danmuEntities);
                MyLogUtil.getInstance("danmudebug").print("---------danmuEntities-------" + danmuEntities);
            }
        }
        // Triggers onBindViewHolder for this position, which hands the updated list to the danmu
        // view.
        notifyItemChanged(position);

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Looks up the card's child views once per holder so binds reuse them instead of searching the
     * layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        RoundImageView creatorAvator;
        TextView creatorName;
        ImageView displayImage;
        DisPlayAvatorDanmuView danmuView;
        TextView relativeExercise;
        TextView dynamicContent;
        ImageView closeDanmuButton;
        ImageView share;
        ImageView addDanmu;
        ImageView addLikeCountImg;
        LinearLayout addLikeCountLayout;
        TextView badgeView;
        LinearLayout recycleViewLayout;
        RecyclerView recyclerView;
        LinearLayout mGenderLayout;
        ImageView mGenderImage;
        TextView mAge;
        private LinearLayout card;

        public MyViewHolder(View contentView) {
            super(contentView);
            creatorAvator = (RoundImageView) contentView.findViewById(R.id.dynamic_dispaly_createavator);
            creatorName = (TextView) contentView.findViewById(R.id.dynamic_creator_name);
            displayImage = (ImageView) contentView.findViewById(R.id.dynamic_displayimage);
            danmuView = (DisPlayAvatorDanmuView) contentView.findViewById(R.id.dynamic_danmu_layout);
            relativeExercise=(TextView) contentView.findViewById(R.id.dynamic_relative_exercise);
            dynamicContent = (TextView) contentView.findViewById(R.id.dynamic_content);
            closeDanmuButton=(ImageView) contentView.findViewById(R.id.dynamic_close_danmu_button);
            share=(ImageView) contentView.findViewById(R.id.dynamic_share);
            addDanmu=(ImageView) contentView.findViewById(R.id.dynamic_add_danmu);
            addLikeCountImg=(ImageView) contentView.findViewById(R.id.dynamic_add_like_count);
            addLikeCountLayout=(LinearLayout) contentView.findViewById(R.id.dynamic_add_like_count_layout);
            badgeView=(TextView) contentView.findViewById(R.id.dynamic_add_like_count_badgeview);
            recycleViewLayout=(LinearLayout) contentView.findViewById(R.id.dynamic_gallery_recycleview_layout);
            recyclerView=(RecyclerView) contentView.findViewById(R.id.dynamic_gallery_recycleview);
            mGenderLayout=(LinearLayout) contentView.findViewById(R.id.dynamic_creator_age_layout);
            mGenderImage=(ImageView) contentView.findViewById(R.id.dynamic_creator_age_icon);
            mAge=(TextView) contentView.findViewById(R.id.dynamic_creator_age);
            card = (LinearLayout) contentView.findViewById(R.id.dynamic_card);
        }
    }
}
