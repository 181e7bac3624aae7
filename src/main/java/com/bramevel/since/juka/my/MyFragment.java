/*
 * Builds the profile tab: a header with avatar, nickname, age, gender styling and like count read
 * from MyApplication.userInfo, plus a ViewPager of three child fragments switched by three tab
 * layouts. Changing the avatar runs as a chain. The avatar click opens NewPhotoSelecteActivity for
 * one cropped image, and onActivityResult uploads it through NewUploadImageUtil.
 * handleReturnMessage then passes the upload reply to parseUploadImgResult, which sends
 * MyRequest.changAvator, and that reply ends in parseChangeAvatorResult. Between steps the
 * uploaded name is kept in mImgUrl and the local cropped path in mImgPath, while a receiver
 * registered in onCreate and unregistered in onDestroy reloads the header on a broadcast.
 */
package com.bramevel.since.juka.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.BaseFragment;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.login.entity.UserInfo;
import com.bramevel.since.juka.my.activity.SettingActivity;
import com.bramevel.since.juka.my.adapter.MyFragmntAdapter;
import com.bramevel.since.juka.my.fragment.MyAlbumFragment;
import com.bramevel.since.juka.my.fragment.MyBaseInfoFragment;
import com.bramevel.since.juka.my.fragment.MyExerciseFragment;
import com.bramevel.since.juka.my.request.MyRequest;
import com.bramevel.since.juka.photo.activity.NewPhotoSelecteActivity;
import com.bramevel.since.juka.photo.util.NewUploadImageUtil;
import com.bramevel.since.juka.utils.ButtonUtil;
import com.bramevel.since.juka.utils.DateUtil;
import com.bramevel.since.juka.utils.DisPlayIamgeUtil;
import com.bramevel.since.juka.utils.FileUtils;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.view.MyView.RoundImageView;

import java.util.ArrayList;

public class MyFragment extends BaseFragment {
    private View mView;
    private RoundImageView mAvatorIcon;
    private TextView mUserNickName,mUserAge,mUserLikeCount;
    private LinearLayout mUserAgeLayout;
    private ImageView mUserAgeIcon;
    private LinearLayout mSettingLayout,mBaseInfoLayout,mAlbumLayout,mExerciseLayout;
    private ViewPager mViewPager;
    private ArrayList<Fragment> fragmentList;
    private int mIndex;
    /**
     * mImgUrl holds the name returned by the upload step until the avatar-change reply arrives;
     * mImgPath holds the local cropped file, which is deleted and cleared once that change
     * succeeds.
     */
    private String mImgUrl,mImgPath;

    /**
     * onDestroy unregisters this receiver unconditionally, so the registration in onCreate must
     * always happen first.
     */
    private ReFreshReceiver mRefreshReceiver;

    /**
     * Both the upload and the avatar-change requests are given this handler, and
     * handleReturnMessage sorts their replies by the arg1 codes they use.
     */
    private final MyHandler<MyFragment> mHandler = new MyHandler<>(this);



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When recreated from saved state, the fragment hides itself at once with a commit that
        // tolerates state loss and records this through setHideState.
        if(savedInstanceState != null){
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
            setHideState(true);
        }

        // Only the one refresh action is listened for; any sender of that action makes the header
        // reload through initData.
        mRefreshReceiver = new ReFreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bramevel.since.my.refresh.receiver");
        getActivity().registerReceiver(mRefreshReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        MyLogUtil.getInstance("lifedebug").print("----------oncreateView() is use-----------");
        // mView must be inflated before both init calls, since each one looks up its views through
        // it.
        mView = inflater.inflate(R.layout.fragment_my, container, false);

        InitViewPager();

        initView();
        return mView;
    }

    /**
     * Binds the header views, fills them through initData, and sets this fragment as click
     * listener for the avatar, settings and three tab layouts, whose ids onClickEvent switches on.
     */
    public void initView()
    {
        mUserNickName = (TextView) mView.findViewById(R.id.my_user_nickname);
        mUserAge = (TextView) mView.findViewById(R.id.my_user_age);
        mUserAgeLayout = (LinearLayout) mView.findViewById(R.id.my_user_age_layout);
        mUserAgeIcon = (ImageView) mView.findViewById(R.id.my_user_age_icon);
        mUserLikeCount = (TextView) mView.findViewById(R.id.my_like_count);
        mSettingLayout = (LinearLayout) mView.findViewById(R.id.my_setting_layout);

        mAvatorIcon = (RoundImageView) mView.findViewById(R.id.my_user_avator_img);
        mBaseInfoLayout = (LinearLayout) mView.findViewById(R.id.my_baseinfo_layout);
        mAlbumLayout = (LinearLayout) mView.findViewById(R.id.my_album_layout);
        mExerciseLayout = (LinearLayout) mView.findViewById(R.id.my_exercise_layout);

        initData();

        mAvatorIcon.setOnClickListener(this);
        mSettingLayout.setOnClickListener(this);
        mBaseInfoLayout.setOnClickListener(this);
        mAlbumLayout.setOnClickListener(this);
        mExerciseLayout.setOnClickListener(this);
    }

    public void initData()
    {
        // Reloads the saved user into MyApplication when the in-memory copy is gone; the lines
        // below dereference userInfo with no further check.
        if(MyApplication.userInfo == null)
            SaveUserInfoUtil.restoreApplicationInfo(getActivity());
        UserInfo userInfo = MyApplication.userInfo;
        DisPlayIamgeUtil.displayImageByImageLoader(userInfo.getAvatar(), mImageLoader, mAvatorIcon, mAvatorImageOptions);
        mUserNickName.setText(userInfo.getNickname());
        mUserAge.setText(DateUtil.calculateDatePoor(userInfo.getBirthday()));
        mUserLikeCount.setText(MyApplication.mLikeCount);

        // Gender "0" gets the women badge and icon and "1" the men ones; any other value leaves
        // whatever background and icon the views already have.
        if("0".equals(userInfo.getGender()))
        {
            mUserAgeLayout.setBackgroundResource(R.drawable.women_radius_round_shape);
            mUserAgeIcon.setImageResource(R.drawable.women_icon);
        }
        else if("1".equals(userInfo.getGender()))
        {
            mUserAgeLayout.setBackgroundResource(R.drawable.men_radius_round_shape);
            mUserAgeIcon.setImageResource(R.drawable.men_icon);
        }
    }

    //初始化ViewPager
    public void InitViewPager()
    {
        // Pages are fixed in this order: base info 0, album 1, exercise 2. The tab cases in
        // onClickEvent rely on these same positions.
        mViewPager = (ViewPager) mView.findViewById(R.id.my_content_viewpager);
        fragmentList = new ArrayList<Fragment>();

        MyBaseInfoFragment baseInfoFragment = new MyBaseInfoFragment();
        MyAlbumFragment albumFragment = new MyAlbumFragment();
        MyExerciseFragment exerciseFragment = new MyExerciseFragment();

        fragmentList.add(baseInfoFragment);
        fragmentList.add(albumFragment);
        fragmentList.add(exerciseFragment);

        // The child fragment manager makes the three pages belong to this fragment rather than to
        // the hosting activity.
        mViewPager.setAdapter(new MyFragmntAdapter(getChildFragmentManager(),fragmentList));
        mViewPager.setCurrentItem(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void handleReturnMessage(Message msg)
    {
        // arg1 tells which request replied and what tells the outcome; unmatched codes are ignored
        // and leave any progress dialog as it is.
        switch (msg.arg1)
        {
            case MyRequest.CHANGE_AVATOR_ARG1://修改头像
                String changeAvatorResult = (String)msg.obj;
                MyLogUtil.getInstance("Imagedebug").print("----------changeAvatorResult------------" + changeAvatorResult);
                switch (msg.what)
                {
                    case HttpResponseConfig.CONNET_SUCCESS:
                        // The reply text is only logged: success is taken from the what code
                        // alone, and the new avatar address is built from mImgUrl.
                        parseChangeAvatorResult();
                        dismissProgressDialog();
                        break;
                    case HttpResponseConfig.CONNET_ERROR:
                        showToast("服务器异常，请稍候重试！");
                        dismissProgressDialog();
                        break;
                    case HttpResponseConfig.SERVER_ERROR:
                        showToast("服务器异常，请稍候重试！");
                        dismissProgressDialog();
                        break;
                    default:
                        break;
                }
                break;
            case MyRequest.UPLOAD_IMG_ARG1://阿里云 图片上传地址
                String uploadImgResult = (String)msg.obj;
                MyLogUtil.getInstance("Imagedebug").print("----------uploadImgResult------------" + uploadImgResult);
                switch (msg.what)
                {
                    case HttpResponseConfig.CONNET_SUCCESS:
                        // Success does not close the dialog here, because the avatar-change
                        // request is chained next and its reply closes it.
                        parseUploadImgResult(uploadImgResult);
                        break;
                    case HttpResponseConfig.CONNET_ERROR:
                        showToast("网络异常，请稍候重试！");
                        dismissProgressDialog();
                        break;
                    case HttpResponseConfig.SERVER_ERROR:
                        showToast("网络异常，请稍候重试！");
                        dismissProgressDialog();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    //解析图片上传地址
    public void parseUploadImgResult(String result)
    {
        // The whole reply string is taken as the image name and sent to the server with the uid
        // and MyApplication.verify.
        mImgUrl = result;
        if(MyApplication.userInfo == null)
            SaveUserInfoUtil.restoreApplicationInfo(getActivity());
        MyRequest.changAvator(mHandler,MyApplication.userInfo.getUid(),mImgUrl,MyApplication.verify);
    }

    //解析后台服务器修改头像返回信息
    public void parseChangeAvatorResult()
    {
        // A fixed host prefix plus the uploaded name gives the full avatar address. It is shown,
        // written into userInfo and saved with the other application fields, so a later restore
        // brings back the new avatar.
        mImageLoader.displayImage("http://img-bucket.example/" + mImgUrl,mAvatorIcon,mAvatorImageOptions);
        MyApplication.userInfo.setAvatar("http://img-bucket.example/" + mImgUrl);
        SaveUserInfoUtil.saveApplicationInfo(getActivity(), MyApplication.userInfo, MyApplication.verify, MyApplication.mCity, MyApplication.mLikeCount);
        // Only a path set by onActivityResult is deleted; clearing it afterwards stops a second
        // delete on a later reply.
        if(!TextUtils.isEmpty(mImgPath))
        {
            //删除裁剪后的 原文件
            FileUtils.DeleteImage(getActivity(),mImgPath);
            mImgPath = null;
        }
        dismissProgressDialog();
    }

    @Override
    public void onClickEvent(View view)
    {
        switch (view.getId())
        {
            case R.id.my_user_avator_img://打开相册 选择 图片
                // Taps for which ButtonUtil.isFastClick returns true are ignored, on both the
                // avatar and the settings entry.
                if (!ButtonUtil.isFastClick())
                {
                    Intent cropImgIntent = new Intent(getActivity(), NewPhotoSelecteActivity.class);
                    // Passes select_count_mode 0 and isCrop true to the picker; request code 3001
                    // is the one onActivityResult matches.
                    cropImgIntent.putExtra("select_count_mode",0);
                    cropImgIntent.putExtra("isCrop",true);
                    startActivityForResult(cropImgIntent,3001);

                }
                break;
            case R.id.my_setting_layout:
                if(!ButtonUtil.isFastClick())
                {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.my_baseinfo_layout:
                // Each tab layout jumps to the page at the matching fragmentList position.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.my_album_layout:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.my_exercise_layout:
                mViewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLogUtil.getInstance("editavatordebug").print("========onActivityResult=========");

        // Only the picker's DATA_RETURN result for request 3001 is handled; any other result code
        // falls through with nothing done.
        if(requestCode == 3001 && resultCode == NewPhotoSelecteActivity.DATA_RETURN)
        {
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            MyLogUtil.getInstance("imagedebug").print("------paths-------" + paths);

            // Only the first returned path is used; an empty list just logs and starts no upload.
            if(paths.size() > 0)
            {
                mImgPath = paths.get(0);//裁剪后 图片地址
                //让服务器 获得 阿里云 图片上传地址
                showProgressDialog();
                // The dialog shown above stays up through the upload and the avatar change, and is
                // closed by an error branch or by parseChangeAvatorResult.
                NewUploadImageUtil.getIntence().upLoadImage(mHandler,getActivity().getApplicationContext(),mImgPath,MyRequest.UPLOAD_IMG_ARG1);
            }
            else
            {
                Log.d("cropdebug","未返回图片地址");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mRefreshReceiver);
    }

    public class ReFreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads MyApplication.userInfo into the header only; the pager pages are not
            // touched.
            initData();
            Log.i("ReFreshReceiver", "--baseinfo refresh is finish!--");
        }
    }
}
