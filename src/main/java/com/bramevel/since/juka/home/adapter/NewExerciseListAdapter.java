/*
 * Binds a list of exercise entries to card views in a RecyclerView. Each card shows a poster, the
 * creator's avatar, the title, the start time, the place, the participant count, an end marker and
 * a row of up to ten participant avatars. onBindViewHolder looks up the participants by the
 * entry's game id in the shared SparseArray. It clamps how many avatars to show, hides every
 * avatar slot, then reveals and loads only the needed ones. Taps on the creator or on a
 * participant open OtherUserInfoActivity with a "uid" extra, and a tap on the card opens
 * ExerciseDetailsActivity with a "gameID" extra.
 */
package com.bramevel.since.juka.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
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
import com.bramevel.since.juka.exercise.activity.ExerciseDetailsActivity;
import com.bramevel.since.juka.exercise.activity.OtherUserInfoActivity;
import com.bramevel.since.juka.home.entity.ExerciseEntity;
import com.bramevel.since.juka.login.entity.UserInfo;
import com.bramevel.since.juka.utils.DateUtil;
import com.bramevel.since.juka.utils.DisPlayIamgeUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.ScreenUtils;
import com.bramevel.since.juka.view.MyView.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class NewExerciseListAdapter extends RecyclerView.Adapter<NewExerciseListAdapter.MyViewHolder> {

    /**
     * The list the caller passed in, stored by reference; getItemCount and onBindViewHolder read
     * it directly.
     */
    private List<ExerciseEntity> mDatas;
    /**
     * Participant lists keyed by game id; an entry with no key here is shown with zero
     * participants.
     */
    private SparseArray<List<UserInfo>> mUserSparse;
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Same caching and scaling as mDisplayImageOptions, but with the default avatar drawable as
     * placeholder; used for the creator and for all ten participant slots.
     */
    private DisplayImageOptions mAvatorImageOptions;
    /**
     * Highest adapter position animated so far; starts at -1 so that position 0 is animated on its
     * first bind.
     */
    private int lastPosition = -1;

    public NewExerciseListAdapter(Context mContext, ImageLoader mImageLoader, List<ExerciseEntity> mDatas, SparseArray<List<UserInfo>> mUserSparse) {
        this.mContext = mContext;
        this.mImageLoader = mImageLoader;
        this.mDatas = mDatas;
        this.mUserSparse = mUserSparse;
        // Poster options cache in memory and on disk and show R.drawable.title while loading, for
        // an empty URI or on failure. resetViewBeforeLoading clears a recycled ImageView so the
        // previous card's poster does not flash. RGB_565 stores 2 bytes per pixel instead of 4.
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
     * Animates a card only the first time its position goes past lastPosition. Binding positions 0
     * to 5 animates each one and leaves lastPosition at 5; scrolling back and rebinding position 3
     * does not animate again.
     */
    private void setAnimation(View viewToAnimate, int position) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
                viewToAnimate.startAnimation(animation);
                // Raising the mark here is what stops later rebinds of this or any lower position
                // from replaying the slide-in.
                lastPosition = position;
            }

    }

    @Override
    public void onViewDetachedFromWindow(MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running slide-in on the card as it leaves the window, so a recycled holder is
        // not still mid-animation when it is bound again.
        holder.card.clearAnimation();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
       // Passes the parent so the item's layout params are resolved against the RecyclerView, with
       // attachToRoot false because the RecyclerView adds the view itself.
       View v = LayoutInflater.from(mContext).inflate(R.layout.new_exercise_list_item_layout, viewGroup, false);
       return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {


        final ExerciseEntity exerciseEntity = mDatas.get(position);

        // Looks up participants by game id, not by adapter position, so the list order and the
        // sparse keys need not match.
        List<UserInfo> userInfos = mUserSparse.get(exerciseEntity.getGame_id());
        // With no entry for this game, an empty list keeps the count at "0" and lets displayAvator
        // draw no avatars, instead of failing on null.
        if (userInfos  == null){
            userInfos = new ArrayList<>();
        }


        DisPlayIamgeUtil.displayImageByImageLoader(exerciseEntity.getPoster(),mImageLoader,viewHolder.bgImg,mDisplayImageOptions);
        DisPlayIamgeUtil.displayImageByImageLoader(exerciseEntity.getAvatar(),mImageLoader,viewHolder.mCreaterAvator,mAvatorImageOptions);

        // 查看运动是否结束
        long eTime = DateUtil.getTimeMillis(exerciseEntity.getEnd_time());
        long currentTime = System.currentTimeMillis();
        // The end marker is shown once the current time reaches the end time, including exactly at
        // it; otherwise it is set to GONE so a recycled card does not keep an earlier item's
        // marker.
        if (currentTime >= eTime){
            viewHolder.exericseEndIamge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.exericseEndIamge.setVisibility(View.GONE);
        }

        viewHolder.title.setText(exerciseEntity.getTitle());
        viewHolder.time.setText(DateUtil.getForMatTime(exerciseEntity.getBegin_time()));
        viewHolder.address.setText(exerciseEntity.getCoordinate_name());
        // Converted to a String because TextView.setText(int) would read the number as a string
        // resource id.
        viewHolder.peopleNum.setText(userInfos.size() + "");

        // Final count is the smallest of the screen-based count, 10 and the participant count. For
        // example, screen count 12 with 4 participants becomes 10 and then 4, so slots 1 to 4 are
        // shown.
        int screenWithLimitCount = ScreenUtils.getScreenCanDisplayAvatorCount(mContext);
        // Logs the count before clamping; the two calls that follow log it after each clamp step.
        MyLogUtil.getInstance("limitcountdebug").print("----------screenWithLimitCount-----1-----" + screenWithLimitCount);
        // Ten is the number of avatar slots in MyViewHolder; setAvatorByPosition has no case above
        // 10.
        if (screenWithLimitCount > 10){
            screenWithLimitCount = 10;
        }
        MyLogUtil.getInstance("limitcountdebug").print("----------screenWithLimitCount-----2-----" + screenWithLimitCount);
        // Keeps the loop in displayAvator from indexing past the end of userInfos.
        if (screenWithLimitCount > userInfos.size())
            screenWithLimitCount = userInfos.size();

        MyLogUtil.getInstance("limitcountdebug").print("----------screenWithLimitCount-----3-----" + screenWithLimitCount);
        // Must run before displayAvator: holders are recycled, so a card that showed 7 avatars and
        // is reused for an item with 3 would otherwise keep slots 4 to 7 visible with stale
        // images.
        restoreAvatorLayout(viewHolder);
        displayAvator(viewHolder,screenWithLimitCount,userInfos);
        // A listener is set on every bind, replacing the one left on the recycled view, so the tap
        // uses this entry's creator uid.
        viewHolder.mCreaterAvator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                intent.putExtra("uid",exerciseEntity.getUid());
                mContext.startActivity(intent);
            }
        });
        viewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ExerciseDetailsActivity.class);
                intent.putExtra("gameID",exerciseEntity.getGame_id());
                mContext.startActivity(intent);
            }
        });
        // Called last, after all content is set, so the slide-in shows the fully bound card.
        setAnimation(viewHolder.card,position);
    }
    // 恢复头像布局
    public void restoreAvatorLayout(MyViewHolder viewHolder){
        // Hides all ten slots; displayAvator then makes visible only those it fills.
        viewHolder.mAvator1.setVisibility(View.GONE);
        viewHolder.mAvator2.setVisibility(View.GONE);
        viewHolder.mAvator3.setVisibility(View.GONE);
        viewHolder.mAvator4.setVisibility(View.GONE);
        viewHolder.mAvator5.setVisibility(View.GONE);
        viewHolder.mAvator6.setVisibility(View.GONE);
        viewHolder.mAvator7.setVisibility(View.GONE);
        viewHolder.mAvator8.setVisibility(View.GONE);
        viewHolder.mAvator9.setVisibility(View.GONE);
        viewHolder.mAvator10.setVisibility(View.GONE);
    }

    /**
     * 将头像显示出来
     * @param limitCount 显示几张头像
     * @param viewHolder
     */
    public void displayAvator(MyViewHolder viewHolder,int limitCount,List<UserInfo> userInfos){
        // Slot numbers are 1-based: slot i shows userInfos.get(i - 1). A limitCount of 0 leaves
        // every slot hidden.
        for (int i = 1 ; i <= limitCount ; i++){
            setAvatorByPosition(viewHolder,i,userInfos);
        }
    }

    /**
     * Fills one avatar slot: makes it visible, loads the participant's avatar with the avatar
     * options and sets a click handler. Slot position maps to list index position - 1, and any
     * position outside 1 to 10 matches no case and changes nothing.
     */
    public void setAvatorByPosition(final MyViewHolder viewHolder,final int position,final List<UserInfo> userInfos){
        switch (position){
            case 1:
                viewHolder.mAvator1.setVisibility(View.VISIBLE);
                // Index 0 for slot 1; the caller's clamp guarantees the list has at least position
                // entries.
                DisPlayIamgeUtil.displayImageByImageLoader(userInfos.get(0).getAvatar(),mImageLoader,viewHolder.mAvator1,mAvatorImageOptions);
                viewHolder.mAvator1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                        // position and userInfos are final parameters captured by the listener, so
                        // each slot's tap opens the profile of the user at index position - 1,
                        // which is the same user whose avatar this slot loaded.
                        intent.putExtra("uid",userInfos.get(position - 1).getUid());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 2:
                viewHolder.mAvator2.setVisibility(View.VISIBLE);
                DisPlayIamgeUtil.displayImageByImageLoader(userInfos.get(1).getAvatar(),mImageLoader,viewHolder.mAvator2,mAvatorImageOptions);
                viewHolder.mAvator2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                        intent.putExtra("uid",userInfos.get(position - 1).getUid());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 3:
                viewHolder.mAvator3.setVisibility(View.VISIBLE);
                DisPlayIamgeUtil.displayImageByImageLoader(userInfos.get(2).getAvatar(),mImageLoader,viewHolder.mAvator3,mAvatorImageOptions);
                viewHolder.mAvator3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                        intent.putExtra("uid",userInfos.get(position - 1).getUid());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 4:
                viewHolder.mAvator4.setVisibility(View.VISIBLE);
                DisPlayIamgeUtil.displayImageByImageLoader(userInfos.get(3).getAvatar(),mImageLoader,viewHolder.mAvator4,mAvatorImageOptions);
                viewHolder.mAvator4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                        intent.putExtra("uid",userInfos.get(position - 1).getUid());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 5:
                viewHolder.mAvator5.setVisibility(View.VISIBLE);
                DisPlayIamgeUtil.displayImageByImageLoader(userInfos.get(4).getAvatar(),mImageLoader,viewHolder.mAvator5,mAvatorImageOptions);
                viewHolder.mAvator5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                        intent.putExtra("uid",userInfos.get(position - 1).getUid());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 6:
                viewHolder.mAvator6.setVisibility(View.VISIBLE);
                DisPlayIamgeUtil.displayImageByImageLoader(userInfos.get(5).getAvatar(),mImageLoader,viewHolder.mAvator6,mAvatorImageOptions);
                viewHolder.mAvator6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                        intent.putExtra("uid",userInfos.get(position - 1).getUid());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 7:
                viewHolder.mAvator7.setVisibility(View.VISIBLE);
                DisPlayIamgeUtil.displayImageByImageLoader(userInfos.get(6).getAvatar(),mImageLoader,viewHolder.mAvator7,mAvatorImageOptions);
                viewHolder.mAvator7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                        intent.putExtra("uid",userInfos.get(position - 1).getUid());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 8:
                viewHolder.mAvator8.setVisibility(View.VISIBLE);
                DisPlayIamgeUtil.displayImageByImageLoader(userInfos.get(7).getAvatar(),mImageLoader,viewHolder.mAvator8,mAvatorImageOptions);
                viewHolder.mAvator8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                        intent.putExtra("uid",userInfos.get(position - 1).getUid());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 9:
                viewHolder.mAvator9.setVisibility(View.VISIBLE);
                DisPlayIamgeUtil.displayImageByImageLoader(userInfos.get(8).getAvatar(),mImageLoader,viewHolder.mAvator9,mAvatorImageOptions);
                viewHolder.mAvator9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                        intent.putExtra("uid",userInfos.get(position - 1).getUid());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 10:
                viewHolder.mAvator10.setVisibility(View.VISIBLE);
                DisPlayIamgeUtil.displayImageByImageLoader(userInfos.get(9).getAvatar(),mImageLoader,viewHolder.mAvator10,mAvatorImageOptions);
                viewHolder.mAvator10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                        intent.putExtra("uid",userInfos.get(position - 1).getUid());
                        mContext.startActivity(intent);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The item count follows the caller's list, so changes the caller makes to it are seen on
        // the next layout pass.
        return mDatas.size();
    }

    /**
     * Caches every view lookup once per inflated item so binding does no findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        // 发起人头像
        RoundImageView mCreaterAvator;
        // 运动标题
        TextView title;
        // 运动时间
        TextView time;
        // 运动地址
        TextView address;
        // 运动人数
        TextView peopleNum;
        // 参与运动人的头像布局
        LinearLayout mAvatorLayout;
        // 运动背景
        ImageView bgImg;
        // 是否结束提醒
        ImageView exericseEndIamge;

        // 头像布局显示控件
        RoundImageView mAvator1;
        RoundImageView mAvator2;
        RoundImageView mAvator3;
        RoundImageView mAvator4;
        RoundImageView mAvator5;
        RoundImageView mAvator6;
        RoundImageView mAvator7;
        RoundImageView mAvator8;
        RoundImageView mAvator9;
        RoundImageView mAvator10;
        /**
         * Root card of the item; it receives the detail-page click and the slide-in animation, and
         * its animation is cleared on detach.
         */
        private CardView card;

        public MyViewHolder(View contentView) {
            super(contentView);
            bgImg = (ImageView) contentView.findViewById(R.id.exercise_cover_img);
            mCreaterAvator = (RoundImageView) contentView.findViewById(R.id.exercise_creator_avator);
            title = (TextView)contentView.findViewById(R.id.exercise_title);
            time = (TextView)contentView.findViewById(R.id.exercise_time_text);
            address = (TextView)contentView.findViewById(R.id.exercise_address_text);
            peopleNum = (TextView)contentView.findViewById(R.id.exercise_people_num_text);
            mAvatorLayout = (LinearLayout)contentView.findViewById(R.id.exercise_avtor_layout);
            bgImg = (ImageView) contentView.findViewById(R.id.exercise_cover_img);
            exericseEndIamge = (ImageView)contentView.findViewById(R.id.exercise_end_reminder_image);
            // Ten separately named slots, matched to layout ids exercise_avator_img1 to
            // exercise_avator_img10; mAvatorN is slot N in setAvatorByPosition.
            mAvator1 = (RoundImageView) contentView.findViewById(R.id.exercise_avator_img1);
            mAvator2 = (RoundImageView) contentView.findViewById(R.id.exercise_avator_img2);
            mAvator3 = (RoundImageView) contentView.findViewById(R.id.exercise_avator_img3);
            mAvator4 = (RoundImageView) contentView.findViewById(R.id.exercise_avator_img4);
            mAvator5 = (RoundImageView) contentView.findViewById(R.id.exercise_avator_img5);
            mAvator6 = (RoundImageView) contentView.findViewById(R.id.exercise_avator_img6);
            mAvator7 = (RoundImageView) contentView.findViewById(R.id.exercise_avator_img7);
            mAvator8 = (RoundImageView) contentView.findViewById(R.id.exercise_avator_img8);
            mAvator9 = (RoundImageView) contentView.findViewById(R.id.exercise_avator_img9);
            mAvator10 = (RoundImageView) contentView.findViewById(R.id.exercise_avator_img10);
            // The layout must contain every id looked up here, or the field stays null and the
            // first bind that touches it fails.
            card = (CardView) contentView.findViewById(R.id.card);
        }
    }
}
