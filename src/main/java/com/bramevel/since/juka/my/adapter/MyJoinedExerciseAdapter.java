/*
 * Binds a list of ExerciseEntity records into RecyclerView cards, each showing a thumbnail cover,
 * title, time range, place and two fees, plus three click targets. Tapping the card opens
 * ExerciseDetailsActivity and the ticket label opens MyTicketActivity, both passing the game id as
 * "gameID". The share label posts the exercise to WeChat Moments through ShareSDK and, on success,
 * reports the share through ExerciseRequest on the hosting activity's handler. Cards slide in the
 * first time each position comes into view, tracked in lastPosition. The list is stored as passed
 * in, not copied, so callers change it and then notify the adapter.
 */
package com.bramevel.since.juka.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.exercise.activity.ExerciseDetailsActivity;
import com.bramevel.since.juka.exercise.request.ExerciseRequest;
import com.bramevel.since.juka.home.entity.ExerciseEntity;
import com.bramevel.since.juka.my.activity.MyJoinExerciseActicity;
import com.bramevel.since.juka.my.activity.MyTicketActivity;
import com.bramevel.since.juka.utils.ButtonUtil;
import com.bramevel.since.juka.utils.DateUtil;
import com.bramevel.since.juka.utils.DensityUtils;
import com.bramevel.since.juka.utils.DisPlayIamgeUtil;
import com.bramevel.since.juka.utils.PhotoUrlUtil;

import java.util.HashMap;
import java.util.List;

public class MyJoinedExerciseAdapter extends RecyclerView.Adapter<MyJoinedExerciseAdapter.MyViewHolder> {

   private Context mContext;
   private ImageLoader mImageLoader;
   private List<ExerciseEntity> mDatas;
   /**
    * Target thumbnail size in pixels: 110dp converted for the screen density, passed to
    * PhotoUrlUtil when building each cover URL.
    */
   private int width;
   private DisplayImageOptions mDisplayImageOptions;//展示图片的配置

   public MyJoinedExerciseAdapter(Context context, ImageLoader imageLoader, List<ExerciseEntity> datas){
      mContext = context;
      mImageLoader = imageLoader;
      mDatas = datas;
      width = DensityUtils.dp2px(context,110);

      // Shared by every cover load: cached in memory and on disk, one placeholder for loading,
      // empty URI and failure, and recycled views reset before loading so an old cover never
      // lingers. RGB_565 drops alpha and uses half the bitmap memory of ARGB_8888.
      mDisplayImageOptions = new DisplayImageOptions.Builder()
         .cacheInMemory(true)
         .cacheOnDisk(true)
         .showImageOnLoading(R.drawable.round_default_pic)//默认图片
         .showImageForEmptyUri(R.drawable.round_default_pic)
         .showImageOnFail(R.drawable.round_default_pic)
         .resetViewBeforeLoading(true)
         .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .build();
   }

   /**
    * Highest adapter position animated so far; starting at -1 lets position 0 animate on its first
    * bind.
    */
   private int lastPosition = -1;

   /**
    * Only positions beyond any animated before slide in, so scrolling back up shows rows without
    * replaying it; e.g. after binding 0 to 5, rebinding 3 is skipped, while 6 animates and moves
    * lastPosition to 6.
    */
   private void setAnimation(View viewToAnimate, int position) {
      // If the bound view wasn't previously displayed on screen, it's animated
      if (position > lastPosition) {
         Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
         viewToAnimate.startAnimation(animation);
         lastPosition = position;
      }
   }

   /**
    * Stops any running slide-in when the card leaves the window, so a recycled holder does not
    * carry a half-finished animation to its next position.
    */
   @Override
   public void onViewDetachedFromWindow(MyViewHolder holder) {
      super.onViewDetachedFromWindow(holder);
      holder.card.clearAnimation();
   }

   //创建布局
   @Override
   public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      View v = LayoutInflater.from(mContext).inflate(R.layout.activity_my_join_exercise_list_item_layout, viewGroup, false);
      return new MyViewHolder(v);
   }

   //绑定数据
   @Override
   public void onBindViewHolder(MyViewHolder viewHolder, int position) {
      // The click listeners below capture this entity as final, so each click acts on the item
      // bound here; the next bind of this holder replaces all three listeners.
      final ExerciseEntity exerciseEntity = mDatas.get(position);
      //绑定封面图
      DisPlayIamgeUtil.displayImageByImageLoader(PhotoUrlUtil.getThumbnailUrl(exerciseEntity.getPoster(), width), mImageLoader, viewHolder.bgImg,mDisplayImageOptions);
      viewHolder.title.setText(exerciseEntity.getTitle());
      viewHolder.time.setText(DateUtil.getForMatTime(exerciseEntity.getBegin_time(), exerciseEntity.getEnd_time()));
      viewHolder.address.setText(exerciseEntity.getCoordinate_name());
      // fee_1 is shown with the men's label and fee_0 with the women's, each as a price per
      // person.
      viewHolder.peopleFee.setText("男"+exerciseEntity.getFee_1()+"元/位，"+"女"+exerciseEntity.getFee_0()+"元/位");
      viewHolder.checkTicket.setText("分享至朋友圈");

      viewHolder.checkTicket.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // A tap within ButtonUtil's fast-click window is ignored; the same guard protects the
            // other two click targets.
            if(!ButtonUtil.isFastClick()){
               //微信分享
               Platform wxCircle = ShareSDK.getPlatform(WechatMoments.NAME);
               WechatMoments.ShareParams wxciclesp = new WechatMoments.ShareParams();
               // Errors and cancels do nothing. On success, with a user logged in, the host shows
               // its progress dialog and shareWeChat sends user id, game id, 1 and
               // MyApplication.verify, answering on the host's mHandler. The casts require
               // mContext to be a MyJoinExerciseActicity, or they throw ClassCastException.
               wxCircle.setPlatformActionListener(new PlatformActionListener() {
                  @Override
                  public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                     if(MyApplication.userInfo != null){
                        ((MyJoinExerciseActicity)mContext).showProgressDialog();
                        ExerciseRequest.shareWeChat(((MyJoinExerciseActicity)mContext).mHandler,MyApplication.userInfo.getUid(),exerciseEntity.getGame_id(),1,MyApplication.verify);
                     }
                  }

                  @Override
                  public void onError(Platform platform, int i, Throwable throwable) {
                  }

                  @Override
                  public void onCancel(Platform platform, int i) {
                  }
               });
               wxciclesp.setTitle(exerciseEntity.getTitle());
               wxciclesp.setText(MyApplication.userInfo.getNickname()+"在聚咖发布了一个活动，就差你了!快死进来!");
               String imgUrl = exerciseEntity.getPoster();
               //相对路径补全为图片服务器地址
               if(!imgUrl.contains("http"))
                  imgUrl = "http://images.example/" + imgUrl;
               wxciclesp.setImageUrl(imgUrl);
               // The link carries the game id; with SHARE_WEBPAGE, Moments shows title, text and
               // image as a link card.
               wxciclesp.setUrl("http://share.example/app/index.php?game_id=" +exerciseEntity.getGame_id());
               wxciclesp.setShareType(Platform.SHARE_WEBPAGE);
               wxCircle.share(wxciclesp);
            }
         }
      });

      viewHolder.BrowseJoinUser.setText("我的入场券");
      viewHolder.BrowseJoinUser.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(!ButtonUtil.isFastClick()){
               Intent intent = new Intent(mContext, MyTicketActivity.class);
               intent.putExtra("gameID",exerciseEntity.getGame_id());
               mContext.startActivity(intent);
            }
         }
      });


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

      // Runs after all content and listeners are set, so the animated card already shows this
      // item.
      setAnimation(viewHolder.card,position);
   }

   @Override
   public int getItemCount() {
      return mDatas.size();
   }

   //自定义的ViewHolder类
   class MyViewHolder extends RecyclerView.ViewHolder{
      ImageView bgImg;
      TextView title;
      TextView time;
      TextView address;
      TextView peopleFee;
      TextView checkTicket;
      TextView BrowseJoinUser;
      /**
       * The card is both the click target for the details page and the view that setAnimation
       * animates and onViewDetachedFromWindow clears.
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
         card = (CardView) contentView.findViewById(R.id.card);
      }
   }
}
