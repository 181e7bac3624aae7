/*
 * Drives a RecyclerView of created exercises, binding each card's cover thumbnail, title, time
 * range, place and fees. It wires four actions per card: scan to check tickets, view joined users,
 * delete, and open details. Joined users come from a sparse array keyed by game id and shared with
 * the caller, and their presence decides whether delete may proceed. Deletion is sent through
 * MyRequest with the caller's Handler and the row position. Cards slide in the first time each
 * higher position is bound, tracked by lastPosition.
 */
package com.bramevel.since.juka.my.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.exercise.activity.ExerciseDetailsActivity;
import com.bramevel.since.juka.home.entity.ExerciseEntity;
import com.bramevel.since.juka.my.activity.JoinedUserListActivity;
import com.bramevel.since.juka.my.activity.MyCreateExerciseActicity;
import com.bramevel.since.juka.my.entity.JoinedUserInfo;
import com.bramevel.since.juka.my.request.MyRequest;
import com.bramevel.since.juka.photo.activity.MipcaActivityCapture;
import com.bramevel.since.juka.utils.ButtonUtil;
import com.bramevel.since.juka.utils.DateUtil;
import com.bramevel.since.juka.utils.DensityUtils;
import com.bramevel.since.juka.utils.DisPlayIamgeUtil;
import com.bramevel.since.juka.utils.PhotoUrlUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;

import java.util.ArrayList;

/**
 * 我的创建的活动
 */
public class MyCreateExerciseAdapter extends RecyclerView.Adapter<MyCreateExerciseAdapter.MyViewHolder> {
    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;
    private int width;
    private Context mContext;
    private ArrayList<ExerciseEntity> mDatas;
    /**
     * Joined users per exercise, looked up by game id. An exercise with no entry yields null.
     */
    private SparseArray<ArrayList<JoinedUserInfo>> mUserSparse;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Passed to the delete request together with the row position.
     */
    private Handler mHandler;

    public MyCreateExerciseAdapter(Handler handler, Context context, ImageLoader loader, ArrayList<ExerciseEntity> datas, SparseArray<ArrayList<JoinedUserInfo>> userSparse) {
        mHandler = handler;
        mContext = context;
        mImageLoader = loader;
        mDatas = datas;
        mUserSparse = userSparse;
        // Cover thumbnails are requested at 110 dp converted to pixels for this context.
        width = DensityUtils.dp2px(context, 110);

        // Built once here and reused for every bound row.
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true) // 缓存在内存和磁盘中
                .showImageOnLoading(R.drawable.round_default_pic) // 加载中显示的图片
                .showImageForEmptyUri(R.drawable.round_default_pic) // 图片url为空的时候显示的图片
                .showImageOnFail(R.drawable.round_default_pic).resetViewBeforeLoading(true)// 下载失败的时候显示的图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//设置图片以整数倍缩放
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    //  添加动画
    private void setAnimation(View viewToAnimate, int position) {
        // Only positions beyond the last animated one slide in, so scrolling back shows cards
        // without animation. For example, binding 0 through 5 and then 3 again animates nothing
        // the second time.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow (MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears any running slide-in on a card that leaves the window, so the animation does not
        // carry over when the holder is reused.
        holder.card.clearAnimation();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.activity_my_create_exercise_list_item_layout, viewGroup, false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, final int position) {
        final ExerciseEntity exerciseEntity = mDatas.get(position);
        // May be null when the sparse array has no list for this game id. The click handlers below
        // capture this value as it is at bind time.
        final ArrayList<JoinedUserInfo> userInfos = mUserSparse.get(exerciseEntity.getGame_id());

        DisPlayIamgeUtil.displayImageByImageLoader(PhotoUrlUtil.getThumbnailUrl(exerciseEntity.getPoster(),width), mImageLoader, viewHolder.bgImg, mDisplayImageOptions);
        viewHolder.title.setText(exerciseEntity.getTitle());
        viewHolder.time.setText(DateUtil.getForMatTime(exerciseEntity.getBegin_time(),exerciseEntity.getEnd_time()));
        viewHolder.address.setText(exerciseEntity.getCoordinate_name());
        viewHolder.peopleFee.setText("男"+exerciseEntity.getFee_1()+"元/位，女"+exerciseEntity.getFee_0()+"元/位");

        viewHolder.checkTicket.setText("扫一扫验票");
        viewHolder.checkTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps flagged by ButtonUtil.isFastClick are ignored. The same guard wraps each
                // action on the card.
                if (!ButtonUtil.isFastClick()) {
                    Intent intent = new Intent(mContext,MipcaActivityCapture.class);
                    // The scanner screen receives the game id under the key "gameId", while the
                    // details screen below uses "gameID" with a different case.
                    intent.putExtra("gameId",exerciseEntity.getGame_id());
                    mContext.startActivity(intent);
                }
            }
        });

        viewHolder.BrowseJoinUser.setText("查看报名用户");
        viewHolder.BrowseJoinUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ButtonUtil.isFastClick()) {
                    Intent intent = new Intent(mContext,JoinedUserListActivity.class);
                    // Passes the captured users list, possibly null, along with both fees parsed
                    // as ints. parseInt throws NumberFormatException if a fee string is not an
                    // integer.
                    intent.putParcelableArrayListExtra("joineduserlist",userInfos);
                    intent.putExtra("fee0",Integer.parseInt(exerciseEntity.getFee_0()));
                    intent.putExtra("fee1",Integer.parseInt(exerciseEntity.getFee_1()));
                    mContext.startActivity(intent);
                }
            }
        });

        viewHolder.deleteExercise.setText("删除");
        viewHolder.deleteExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ButtonUtil.isFastClick()) {
                    new AlertDialogWrapper.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("您确定要删除该活动吗?")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Deletion is refused once anyone has joined; a null or empty
                                    // list lets it proceed. Both branches cast mContext to
                                    // MyCreateExerciseActicity, so the adapter must be created
                                    // with that activity as its context.
                                    if(userInfos != null && userInfos.size() != 0){
                                        ((MyCreateExerciseActicity)mContext).showToast("该活动已经有人报名，无法删除！");
                                    }else{
                                        ((MyCreateExerciseActicity)mContext).showProgressDialog();
                                        // Restores user info from storage when the application
                                        // field is null, because the request below reads the uid
                                        // from it.
                                        if(MyApplication.userInfo == null)
                                            SaveUserInfoUtil.restoreApplicationInfo(mContext);
                                        // Sends the uid, game id, MyApplication.verify and row
                                        // position. The adapter's list is not changed here.
                                        MyRequest.deleteEcercise(mHandler,MyApplication.userInfo.getUid(),exerciseEntity.getGame_id(), MyApplication.verify, position);
                                    }
                                }
                            })
                            .show();
                }
            }
        });

        // A tap anywhere on the card opens the details screen for this game id.
        viewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ButtonUtil.isFastClick()){
                    Intent intent = new Intent(mContext, ExerciseDetailsActivity.class);
                    intent.putExtra("gameID",exerciseEntity.getGame_id());
                    mContext.startActivity(intent);

                }
            }
        });

        // Called on every bind. setAnimation itself skips positions that have already been
        // animated.
        setAnimation(viewHolder.card, position);
    }



    @Override
    public int getItemCount() {
        // Reads the shared list's size on each call, so whoever changes mDatas must then call one
        // of the adapter's notify methods.
        return mDatas.size();
    }

    /**
     * Holds the views of one card layout, looked up once when the holder is created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView bgImg;
        TextView title;
        TextView time;
        TextView address;
        TextView peopleFee;
        TextView checkTicket;
        TextView BrowseJoinUser;
        TextView deleteExercise;

        /**
         * Root card view: it takes the details click and the slide-in animation, and has its
         * animation cleared when detached.
         */
        private CardView card;


        public MyViewHolder(View contentView) {
            super(contentView);
            bgImg = (ImageView) contentView.findViewById(R.id.my_create_exercise_cover_img);
            title = (TextView) contentView.findViewById(R.id.my_create_exercise_title);
            time = (TextView) contentView.findViewById(R.id.my_create_exercise_time_text);
            address = (TextView) contentView.findViewById(R.id.my_create_exercise_address_text);
            peopleFee = (TextView) contentView.findViewById(R.id.my_create_exercise_fee_text);

            checkTicket = (TextView) contentView.findViewById(R.id.my_create_exercise_checkticket_text);
            BrowseJoinUser = (TextView) contentView.findViewById(R.id.my_create_exercise_browse_join_user_text);
            deleteExercise = (TextView) contentView.findViewById(R.id.my_create_exercise_delete_text);

            card = (CardView) contentView.findViewById(R.id.card);
        }
    }
}
