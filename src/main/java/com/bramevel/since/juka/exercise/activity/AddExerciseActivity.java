/*
 * Screen for composing and publishing an activity: a form of text fields, two date pickers, a type
 * chosen on another screen, one cover picture and a grid of pictures capped at six cells. Pressing
 * the confirm header checks the fields in a fixed order, counts the real pictures, compresses them
 * on a background thread, and then runs a chain of messages on mHandler: the cover is uploaded,
 * then the pictures one at a time from index 0, then the form text with the returned URLs.
 * handleReturnMessage routes each reply by arg1, and a failed upload is retried once after a
 * second before the chain stops with a toast. mImageLists is shared with the grid adapter and is
 * kept ending with an add-button entry while it holds fewer than six pictures. Form text, type id,
 * cover and picture list are saved in onSaveInstanceState and read back in
 * dealLogicBeforeInitView.
 */
package com.bramevel.since.juka.exercise.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.exercise.adapter.ExerciseImgAdapter;
import com.bramevel.since.juka.exercise.entity.EdittextWatcher;
import com.bramevel.since.juka.exercise.entity.ExerciseImage;
import com.bramevel.since.juka.exercise.request.ExerciseRequest;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HomeUrl;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.framwork.entity.MyDate;
import com.bramevel.since.juka.photo.activity.NewPhotoSelecteActivity;
import com.bramevel.since.juka.photo.util.NewUploadImageUtil;
import com.bramevel.since.juka.utils.DateUtil;
import com.bramevel.since.juka.utils.DisPlayIamgeUtil;
import com.bramevel.since.juka.utils.FileUtils;
import com.bramevel.since.juka.utils.ImageTools;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.utils.ScreenUtils;
import com.bramevel.since.juka.view.MyView.MyGridView;
import com.bramevel.since.juka.view.MyView.RoundImageView;
import com.bramevel.since.juka.view.wheelview.DatePickPopwindow;

import java.io.File;
import java.util.ArrayList;

/**
 * 创建活动Activity
 */
public class AddExerciseActivity extends InsideHandlerBaseActivity {
    /**
     * These view fields are filled by ViewUtils.inject(this) at the start of
     * dealLogicBeforeInitView, so none of them may be touched before that call.
     */
    @ViewInject(R.id.add_exercise_title_edittext)
    private EditText mAddExerciseTitle;
    @ViewInject(R.id.add_exercise_stime_textview)
    private TextView mAddExerciseSTime;
    @ViewInject(R.id.add_exercise_etime_textview)
    private TextView mAddExerciseETime;
    @ViewInject(R.id.add_exercise_address_edittext)
    private EditText mAddExerciseAddress;
    @ViewInject(R.id.add_exercise_people_num_edittext)
    private EditText mAddExercisePeopleNum;
    @ViewInject(R.id.exercise_man_money_edittext)
    private EditText mAddExerciseManMoney;
    @ViewInject(R.id.exercise_woman_money_edittext)
    private EditText mAddExerciseWomenMoney;
    @ViewInject(R.id.add_exercise_type)
    private TextView mExerciseType;
    @ViewInject(R.id.add_exercise_details_edittext)
    private EditText mAddExerciseDetails;
    @ViewInject(R.id.add_exercise_cover_img)
    private RoundImageView mAddExerciseCoverImage;
    @ViewInject(R.id.add_exercise_image_gridview)
    private MyGridView mGridView;
    @ViewInject(R.id.add_erercise_selected_exercise_type_layout)
    private RelativeLayout mSelectedExerciseType;
    @ViewInject(R.id.head_back_layout)
    private RelativeLayout mBack;
    @ViewInject(R.id.head_title)
    private TextView mTitle;
    @ViewInject(R.id.head_sure_layout)
    private RelativeLayout mSureLayout;
    @ViewInject(R.id.head_sure_text)
    private TextView mSureText;
    /**
     * Passed to NewUploadImageUtil and ExerciseRequest and used for the delayed retries; replies
     * come back with the request kind in arg1, the result flag in what, the picture index in arg2
     * and the response text in obj, and handleReturnMessage reads them in exactly that way.
     */
    private final InsideHandlerBaseActivity.MyHandler<AddExerciseActivity> mHandler = new InsideHandlerBaseActivity.MyHandler<AddExerciseActivity>(this);
    /**
     * Grid contents in display order, shared by reference with mImageAdapter, so every change to
     * it is followed by notifyDataSetChanged; a real picture has isAddImgButton 0 and the add cell
     * has 1 with an empty path.
     */
    private ExerciseImgAdapter mImageAdapter;
    private ArrayList<ExerciseImage> mImageLists;
    /**
     * One add-cell object reused by deleteImage and getFormalImageList, which reset its path and
     * flag each time before appending it.
     */
    private ExerciseImage mAddImageButton;
    /**
     * Grid cap counting the add cell: with six real pictures the add cell is dropped;
     * uploadExercise reads index 5 on the assumption that this value is 6.
     */
    public static final int PHOTOT_LIMIT = 6;
    /**
     * The mTemp fields take their values in uploadExercise (or from the pickers' preset text) and
     * are read again by uploadExerciseInfo after the asynchronous uploads finish, so they must not
     * be overwritten while a publish is running.
     */
    private String mTempSTime;
    private String mTempETime;
    private String mTempTitle;
    private String mTempAddress;
    private String mTempWomenFee;
    private String mTempManFee;
    /**
     * -1 means no type chosen yet; uploadExercise refuses to publish while it is -1.
     */
    private int mTypeId = -1;
    private String mTempExerciseInfo;
    /**
     * Number of real pictures, i.e. the list size without the add cell; set in uploadExercise and
     * used as the bound for compression, the upload scan and the URL list.
     */
    private int mUploadImgCount;
    private String mTempLimitNum;
    /**
     * Its path is the compressed copy made when a cover is picked, and its URL is set from the
     * cover upload reply and sent with the form.
     */
    private ExerciseImage mPosterImage;// 活动封面对象

    /**
     * Entry point of the publish chain: HANDLER_IMAGES comes from getSmallImageList, the two
     * upload kinds from NewUploadImageUtil and CREATE_EXERCISE from the request sent in
     * uploadExerciseInfo; an unknown arg1 is ignored.
     */
    @Override
    public void handleReturnMessage(Message msg) {
        switch (msg.arg1) {
            case ExerciseRequest.HANDLER_IMAGES:      //开始上传活动封面
                MyLogUtil.getInstance("uploaddebug").print("-----------开始上传活动封面----------");
                // uploadExercise has already refused an empty cover path, so the compressed cover
                // file exists here; its reply returns under UPLOAD_COVER_IMG.
                NewUploadImageUtil.getIntence().upLoadImage(mHandler, getApplicationContext(), mPosterImage.getPath(), ExerciseRequest.UPLOAD_COVER_IMG);
                break;
            case ExerciseRequest.UPLOAD_COVER_IMG: //解析上传活动封面结果
                String uploadCoverImgResult = (String) msg.obj;
                Log.d("Imagedebug", "----------uploadCoverImgResult------------" + uploadCoverImgResult);
                parserUploadCoverImgReuslt(msg.what, uploadCoverImgResult);
                break;
            case ExerciseRequest.UPLOAD_ACTIVITY_IMG:   //解析上传活动图片
                String uploadActivityImgResult = (String) msg.obj;
                Log.d("Imagedebug", "----------uploadActivityImgResult------------" + uploadActivityImgResult);
                // arg2 carries the index that was passed to upLoadImage, so the reply can be
                // matched to its grid entry.
                parseUploadActivityImgResult(msg.what, msg.arg2, uploadActivityImgResult);
                break;
            case ExerciseRequest.CREATE_EXERCISE:     //解析上传活动信息结果
                String result = (String) msg.obj;
                Log.d("createExercisedebug", "----------result------------" + result);
                parseResult(msg.what, result);
                break;
        }
    }

    /**
     * 解析点击完成按钮上传活动信息的结果
     */
    public void parseResult(int flag, String result) {
        // Only success closes the screen; the error cases leave the form open so the user can
        // press confirm again, and a flag outside these three changes nothing, the progress dialog
        // included.
        switch (flag) {
            case HttpResponseConfig.CONNET_SUCCESS:
                // Runs before finish so the compressed copies written under getSmallImgPath are
                // removed once the server has them.
                deleteTempImages();
                showToast("活动发布成功，等待平台审核，审核通过后将显示在活动栏中");
                dismissProgressDialog();
                finish();
                break;
            case HttpResponseConfig.CONNET_ERROR:
                showToast(JsonUtil.getErrorMessage(result));
                dismissProgressDialog();
                break;
            case HttpResponseConfig.SERVER_ERROR:
                showToast("服务器异常，请稍候重试！");
                dismissProgressDialog();
                break;
        }
    }

    /**
     * 发布完成之后删除本地的暂存图片
     */
    public void deleteTempImages() {
        if (!TextUtils.isEmpty(mPosterImage.getPath())) {
            FileUtils.DeleteImage(this, mPosterImage.getPath());
        }
        // After getSmallImageList the first mUploadImgCount paths point to compressed copies; the
        // add cell's empty path is skipped by the isEmpty check.
        for (int i = 0; i < mImageLists.size(); i++) {
            if (!TextUtils.isEmpty(mImageLists.get(i).getPath())) {
                FileUtils.DeleteImage(this, mImageLists.get(i).getPath());
            }
        }
    }

    /**
     * 取消发布返回之后删除本地的暂存活动封面图
     */
    public void deleteCancelTempImages() {
        // Only the cover is deleted on cancel because only the cover gets a compressed copy when
        // it is picked; grid pictures are compressed only after confirm is pressed.
        if (!TextUtils.isEmpty(mPosterImage.getPath())) {
            FileUtils.DeleteImage(this, mPosterImage.getPath());
        }
    }

    /**
     * 解析上传活动封面的结果
     *
     * @param flag                上传结果状态
     * @param uploadCoverImgResult 上传结果信息
     */
    public void parserUploadCoverImgReuslt(int flag, String uploadCoverImgResult) {
        // On success it starts the picture uploads; on failure it either schedules one retry or
        // ends the chain with a toast.
        switch (flag) {
            case HttpResponseConfig.CONNET_SUCCESS:
                MyLogUtil.getInstance("uploaddebug").print("-----------上传活动封面成功！----------");
                // The reply text is stored as the cover URL that uploadExerciseInfo sends later.
                mPosterImage.setUrl(uploadCoverImgResult);
                mPosterImage.setState(ExerciseImage.IMG_STATE_UPLOAD_SUCCESS);
                // uploadExercise requires at least two entries, so index 0 normally holds a real
                // picture; if it is the add cell only a log line is written and the chain goes no
                // further.
                ExerciseImage exerciseImage = mImageLists.get(0);
                if (exerciseImage.getIsAddImgButton() == 0) {
                    MyLogUtil.getInstance("uploaddebug").print("-----------开始上传第0张活动图片！----------");
                    // Index 0 is passed so the reply arrives with arg2 = 0 and
                    // parseUploadActivityImgResult can continue the scan from there.
                    NewUploadImageUtil.getIntence().upLoadImage(mHandler, getApplicationContext(), exerciseImage.getPath(), 0, ExerciseRequest.UPLOAD_ACTIVITY_IMG);
                } else {
                    MyLogUtil.getInstance("uploaddebug").print("-----------活动图片列表中没有有效图片！----------");
                }
                break;
            default:
                // A failed cover upload is re-sent once after a second (state 3). A second failure,
                // or one after the screen was closed, ends publishing with the failure shown.
                if (mPosterImage.getState() == ExerciseImage.IMG_STATE_UPLOAD_FAIL || isFinishing()) {
                    showToast("服务器异常，请稍候重试！");
                    dismissProgressDialog();
                    break;
                }
                // Setting the fail state before the retry is what lets the next failure take the
                // branch above instead of retrying again.
                mPosterImage.setState(ExerciseImage.IMG_STATE_UPLOAD_FAIL);
                MyLogUtil.getInstance("uploaddebug").print("-----------上传活动封面失败，1s后重新上传！----------");
                // The retry runs on mHandler's thread one second later and reports back under
                // UPLOAD_COVER_IMG like the first attempt.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyLogUtil.getInstance("uploaddebug").print("-----------重新开始长传活动封面----------");
                        NewUploadImageUtil.getIntence().upLoadImage(mHandler, getApplicationContext(), mPosterImage.getPath(), ExerciseRequest.UPLOAD_COVER_IMG);
                    }
                }, 1000);
                break;
        }
    }

    /**
     * 解析上传活动图片的结果
     *
     * @param flag              上传结果状态
     * @param position          第几张图片
     * @param uploadActivityImgResult 上传结果信息
     */
    public void parseUploadActivityImgResult(int flag, final int position, String uploadActivityImgResult) {
        // Uploads run one at a time: each success rescans the list from index 0 for the first real
        // picture with no URL and no success state. Example with 3 pictures plus the add cell
        // (mUploadImgCount 3): after index 0 succeeds, index 1 is the first pending and is sent;
        // after index 2 succeeds, indexes 0–2 are done and the check at i == 2 starts
        // uploadExerciseInfo.
        switch (flag) {
            case HttpResponseConfig.CONNET_SUCCESS:
                MyLogUtil.getInstance("uploaddebug").print("-----------第" + position + "张活动图片上传成功！----------");
                // The URL and success state set here are what make the scan below skip this entry.
                mImageLists.get(position).setUrl(uploadActivityImgResult);
                mImageLists.get(position).setState(ExerciseImage.IMG_STATE_UPLOAD_SUCCESS);
                for (int i = 0; i < mImageLists.size(); i++) {
                    ExerciseImage exerciseImage = mImageLists.get(i);
                    MyLogUtil.getInstance("uploaddebug").print("----第" + i + "张活动图片-------exerciseImage----------" + exerciseImage);
                    // The first pending picture is sent and the loop stops, so at most one upload
                    // per reply is in flight.
                    if (exerciseImage.getIsAddImgButton() == 0 && TextUtils.isEmpty(exerciseImage.getUrl()) && exerciseImage.getState() != ExerciseImage.IMG_STATE_UPLOAD_SUCCESS) {
                        MyLogUtil.getInstance("uploaddebug").print("-----------开始上传第" + i + "张活动图片----------");
                        NewUploadImageUtil.getIntence().upLoadImage(mHandler, getApplicationContext(), exerciseImage.getPath(), i, ExerciseRequest.UPLOAD_ACTIVITY_IMG);
                        break;
                    } else{
                        // Reached only when every entry before it was already done; the add cell
                        // after index mUploadImgCount - 1 is never inspected, and with six
                        // pictures the last index is 5.
                        if ( i == mUploadImgCount - 1){
                            MyLogUtil.getInstance("uploaddebug").print("-----------所有活动图片上传成功----------");
                            MyLogUtil.getInstance("uploaddebug").print("-----------mImageLists----------"+ mImageLists);
                            MyLogUtil.getInstance("uploaddebug").print("-----------开始上传文本信息----------");
                            uploadExerciseInfo();
                            break;
                        }
                    }
                }
                break;
            default:
                // As with the cover: one retry (state 3), then the failure is shown.
                if (mImageLists.get(position).getState() == ExerciseImage.IMG_STATE_UPLOAD_FAIL || isFinishing()) {
                    showToast("服务器异常，请稍候重试！");
                    dismissProgressDialog();
                    break;
                }
                MyLogUtil.getInstance("uploaddebug").print("-----------第" + position + "张活动图片上传失败，1s后重新上传！----------");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fail state is set at retry time, so a second failure of the same
                        // index ends the chain through the check above.
                        ExerciseImage exerciseImage = mImageLists.get(position);
                        exerciseImage.setState(ExerciseImage.IMG_STATE_UPLOAD_FAIL);
                        MyLogUtil.getInstance("uploaddebug").print("-----------重新开始上传第" + position + "张活动图片----------");
                        NewUploadImageUtil.getIntence().upLoadImage(mHandler, getApplicationContext(), exerciseImage.getPath(), position, ExerciseRequest.UPLOAD_ACTIVITY_IMG);
                    }
                }, 1000);
                break;
        }
    }

    /**
     * No window flags are changed for this screen.
     */
    @Override
    public void setFullScreen() {

    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_add_exercise_layout);
    }

    @Override
    public void dealLogicBeforeInitView(Bundle savedInstanceState) {
        // Must run first: every listener and setText below goes through the injected fields.
        ViewUtils.inject(this);
        mTitle.setText("发布活动");
        mSureText.setText("完成");
        // this is registered as click listener for the header and form views; each of these ids
        // has a case in onClickEvent.
        mBack.setOnClickListener(this);
        mSureLayout.setVisibility(View.VISIBLE);
        mSureLayout.setOnClickListener(this);
        mAddExerciseSTime.setOnClickListener(this);
        mAddExerciseETime.setOnClickListener(this);
        mSelectedExerciseType.setOnClickListener(this);
        mAddExerciseCoverImage.setOnClickListener(this);
        mAddExerciseTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // 软键盘的编辑动作不带按键事件
                if (keyEvent == null) {
                    return false;
                }
                int keyCode = keyEvent.getKeyCode();
                boolean consumed = false;
                // Both the down and up events of Enter are consumed so no line break reaches the
                // single-line title, while the toast is shown only once, on the down event.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        showToast("活动标题不能输入换行符");
                    }
                    consumed = true;
                }
                return consumed;
            }
        });
        // The length passed here matches the limit named in the toast text: 30 for title and
        // address, 4 digits for people count and fees, 1000 for details.
        mAddExerciseTitle.addTextChangedListener(new EdittextWatcher(mAddExerciseTitle, 30, this, "活动标题最多不能超过30个字符"));
        mAddExerciseAddress.addTextChangedListener(new EdittextWatcher(mAddExerciseAddress, 30, this, "活动地点最多不能超过30个字符"));
        // Same Enter handling as the title field, keeping the address on one line.
        mAddExerciseAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // 软键盘的编辑动作不带按键事件
                if (keyEvent == null) {
                    return false;
                }
                int keyCode = keyEvent.getKeyCode();
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        showToast("活动地址不能输入换行符");
                    }
                    consumed = true;
                }
                return consumed;
            }
        });
        // Four digits cap the count at 9999, as the toast says.
        mAddExercisePeopleNum.addTextChangedListener(new EdittextWatcher(mAddExercisePeopleNum, 4, this, "活动人数最多不能超过9999人",false,"活动人数不能为0"));
        mAddExerciseManMoney.addTextChangedListener(new EdittextWatcher(mAddExerciseManMoney, 4, this, "活动费用最多不能超过9999元"));
        mAddExerciseWomenMoney.addTextChangedListener(new EdittextWatcher(mAddExerciseWomenMoney, 4, this, "活动费用最多不能超过9999元"));
        mAddExerciseDetails.addTextChangedListener(new EdittextWatcher(mAddExerciseDetails, 1000, this, "活动详细介绍最多不能超过1000个字符"));
        mAddExerciseDetails.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Stops the parent views from taking over the gesture so the long details text can
                // scroll inside its own field; returning false still lets the field handle the
                // touch.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // First start: the cover is empty with no path and the grid holds only the add cell.
        if (savedInstanceState == null) {
            MyLogUtil.getInstance("savedInstanceState").print("---------first start------------");
            mPosterImage = new ExerciseImage(0,ExerciseImage.IMG_STATE_UNUPLOAD,"","");
            initImageViewAdapter();
        } else {
            MyLogUtil.getInstance("savedInstanceState").print("---------again start------------");
            // Restored from the bundle written in onSaveInstanceState; the preview is shown only
            // when a cover was saved, and it now displays the compressed copy's path.
            mPosterImage = savedInstanceState.getParcelable("postimage");
            if (mPosterImage != null) {
                DisPlayIamgeUtil.displayLocalImageByImageLoader(mPosterImage.getPath(), mImageLoader, mAddExerciseCoverImage, mDisplayImageOptions);
            }
            // Rebuilds the grid from the saved list before the text fields are refilled.
            restoreImageViewAdapter(savedInstanceState);
            mAddExerciseTitle.setText(savedInstanceState.getString("title"));
            mAddExerciseSTime.setText(savedInstanceState.getString("stime"));
            mAddExerciseETime.setText(savedInstanceState.getString("etime"));
            mAddExerciseAddress.setText(savedInstanceState.getString("address"));
            mAddExercisePeopleNum.setText(savedInstanceState.getString("peoplenum"));
            mAddExerciseManMoney.setText(savedInstanceState.getString("menfee"));
            mAddExerciseWomenMoney.setText(savedInstanceState.getString("womenfee"));
            mAddExerciseDetails.setText(savedInstanceState.getString("info"));
            // The type label itself is not saved, so it is rebuilt from the id; -1 or any id
            // outside the four cases leaves the label as laid out.
            mTypeId = savedInstanceState.getInt("typeid");
            switch(mTypeId){
                case HomeUrl.ERERCISE_TYPE_NIGHTCLUB:
                    mExerciseType.setText("夜店");
                    break;
                case HomeUrl.ERERCISE_TYPE_OUTDOOR:
                    mExerciseType.setText("户外");
                    break;
                case HomeUrl.ERERCISE_TYPE_RELAX:
                    mExerciseType.setText("休闲");
                    break;
                case HomeUrl.ERERCISE_TYPE_GAME:
                    mExerciseType.setText("游戏");
                    break;
            }
        }

    }

    @Override
    public void initView() {

    }

    @Override
    public void dealLogicAfterInitView() {

    }

    /**
     * Behaves like the header back button: hides the keyboard, removes the compressed cover copy
     * and closes the screen without calling super.
     */
    @Override
    public void onBackPressed() {
        hideKeyBoard(mBack);
        deleteCancelTempImages();
        finish();
    }

    /**
     * 创建活动Activity的事件点击
     * @param view 点击的View
     */
    @Override
    public void onClickEvent(View view) {
        // Dispatches by view id for the listeners set in dealLogicBeforeInitView.
        switch (view.getId()) {
            case R.id.head_back_layout:     //返回按钮直接关闭界面
                hideKeyBoard(view);
                deleteCancelTempImages();
                finish();
                break;
            case R.id.add_exercise_stime_textview:      //开始时间相应事件
                hideKeyBoard(view);
                // The current text, if any, presets the picker at that date and time; empty text
                // opens it at its own default.
                mTempSTime = mAddExerciseSTime.getText().toString();
                DatePickPopwindow sDatePickPopwindow;
                if (TextUtils.isEmpty(mTempSTime)) {
                    sDatePickPopwindow = new DatePickPopwindow(this, true);
                } else {
                    MyDate myDate = DateUtil.getDateFromDateString(mTempSTime);
                    MyLogUtil.getInstance("datedebug").print("---------myDate--------" + myDate);
                    sDatePickPopwindow = new DatePickPopwindow(this, true,
                            myDate.getYear(), myDate.getMonth(), myDate.getDay(), myDate.getHour(), myDate.getMinute());
                }
                sDatePickPopwindow.setOnDatePickListener(new DatePickPopwindow.OnDatePickListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, int year, int month, int day, int hour, int minute) {
                        // Seconds are set to 59 so the chosen minute stays valid until it ends:
                        // picking the current minute still gives a time not before now. The parts
                        // are not zero-padded, and the string is only used to get a millisecond
                        // value.
                        String timeString = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":59";
                        long sTime = DateUtil.getTimeMillis(timeString);
                        long currentTime = System.currentTimeMillis();
                        // 24 × 60 × 60 × 1000 × 30 × 6 = 15,552,000,000 ms, i.e. 180 days; the L
                        // makes the product a long, since 86,400,000 × 30 already exceeds the int
                        // range.
                        long limitTime = 24 * 60 * 60 * 1000L * 30 * 6;
                        MyLogUtil.getInstance("datedebug").print("---------timeString--------" + timeString);
                        MyLogUtil.getInstance("datedebug").print("---------sTime--------" + sTime);
                        MyLogUtil.getInstance("datedebug").print("---------currentTime--------" + currentTime);
                        MyLogUtil.getInstance("datedebug").print("---------limitTime--------" + limitTime);
                        // On either rejection the popup stays open so another time can be picked.
                        if (sTime < currentTime) {
                            showToast("活动开始时间必须大于当前时间！");
                        } else if ((sTime - currentTime) > limitTime) {
                            showToast("发布活动的时间必须在六个月以内！");
                        } else {
                            // This text, without seconds, is what uploadExercise later reads and
                            // completes with ":00".
                            mAddExerciseSTime.setText(DateUtil.changeTimeToFormateString(year, month, day, hour, minute));
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    }
                });
                sDatePickPopwindow.showPopWindow(view);
                break;
            case R.id.add_exercise_etime_textview:      //结束时间相应事件
                hideKeyBoard(view);
                // Same checks as the start time; the order of start and end is checked only in
                // uploadExercise.
                mTempETime = mAddExerciseETime.getText().toString();
                DatePickPopwindow eDatePickPopwindow;
                if (TextUtils.isEmpty(mTempETime)) {
                    eDatePickPopwindow = new DatePickPopwindow(this, true);
                } else {
                    MyDate myDate = DateUtil.getDateFromDateString(mTempETime);
                    eDatePickPopwindow = new DatePickPopwindow(this, true,
                            myDate.getYear(), myDate.getMonth(), myDate.getDay(), myDate.getHour(), myDate.getMinute());
                }
                eDatePickPopwindow.setOnDatePickListener(new DatePickPopwindow.OnDatePickListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, int year, int month, int day, int hour, int minute) {
                        String timeString = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":59";
                        long eTime = DateUtil.getTimeMillis(timeString);
                        long currentTime = System.currentTimeMillis();
                        long limitTime = 24 * 60 * 60 * 1000L * 30 * 6;
                        if (eTime < currentTime) {
                            showToast("活动结束时间必须大于当前时间！");
                        } else if ((eTime - currentTime) > limitTime ) {
                            showToast("发布活动的时间必须在六个月以内！");
                        } else {
                            mAddExerciseETime.setText(DateUtil.changeTimeToFormateString(year, month, day, hour, minute));
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    }
                });
                eDatePickPopwindow.showPopWindow(view);
                break;
            case R.id.add_erercise_selected_exercise_type_layout:   //活动类型选择相应事件
                Intent selectedIntent = new Intent(this, SelectedExerciseTypeActivity.class);
                // The chosen type returns to onActivityResult under request code 1001 with result
                // code 1002.
                startActivityForResult(selectedIntent, 1001);
                break;
            case R.id.add_exercise_cover_img:       //添加活动封面相应事件
                hideKeyBoard(view);
                Intent copverImgIntent = new Intent(this, NewPhotoSelecteActivity.class);
                // Single-pick mode for the cover; onActivityResult reads only the first returned
                // path under request code 2001.
                copverImgIntent.putExtra("select_count_mode", 0);
                copverImgIntent.putExtra("isCrop", false);
                startActivityForResult(copverImgIntent, 2001);
                break;
            case R.id.head_sure_layout:
                // Starts validation and, if it passes, the whole upload chain.
                uploadExercise();
                break;
        }
    }

    /**
     * 点击完成按钮之后校验输入，压缩图片后先上传活动封面，再上传活动图片，最后上传活动信息
     */
    public void uploadExercise() {
        mTempTitle = mAddExerciseTitle.getText().toString();
        if (TextUtils.isEmpty(mTempTitle)) {
            showToast("活动标题不能为空！");
            return;
        }
        mTempSTime = mAddExerciseSTime.getText().toString();
        if (TextUtils.isEmpty(mTempSTime)) {
            showToast("开始时间不能为空！");
            return;
        } else {
            // The picked time has hours and minutes only (one ':'): the seconds field is appended.
            if (mTempSTime.split(":").length == 2) {
                mTempSTime += ":00";
            }
        }
        mTempETime = mAddExerciseETime.getText().toString();
        if (TextUtils.isEmpty(mTempETime)) {
            showToast("结束时间不能为空！");
            return;
        } else {
            if (mTempETime.split(":").length == 2) {
                mTempETime += ":00";
            }
        }
        MyLogUtil.getInstance("timedebug").print("-------mTempSTime--------" + mTempSTime);
        MyLogUtil.getInstance("timedebug").print("-------mTempETime--------" + mTempETime);
        // A true result is treated as a start time that is not after now; the pickers checked this
        // at selection time, but time may have passed since.
        if (DateUtil.compareCurrentDate(mTempSTime)) {
            showToast("开始时间必须大于当前时间！");
            return;
        }
        if (DateUtil.compareTwoDate(mTempSTime, mTempETime)) {
            showToast("结束时间必须大于开始时间！");
            return;
        }
        mTempAddress = mAddExerciseAddress.getText().toString();
        if (TextUtils.isEmpty(mTempAddress)) {
            showToast("活动地点不能为空！");
            return;
        }
        mTempLimitNum = mAddExercisePeopleNum.getText().toString();
        if(TextUtils.isEmpty(mTempLimitNum)){
            showToast("活动人数不能为空！");
            return;
        }
        mTempManFee = mAddExerciseManMoney.getText().toString();
        if(TextUtils.isEmpty(mTempManFee)){
            showToast("男生费用不能为空！");
            return;
        }
        mTempWomenFee = mAddExerciseWomenMoney.getText().toString();
        if(TextUtils.isEmpty(mTempWomenFee)){
            showToast("女生费用不能为空！");
            return;
        }
        if (mTypeId == -1) {
            showToast("活动类型不能为空！");
            return;
        }
        mTempExerciseInfo = mAddExerciseDetails.getText().toString();
        if(TextUtils.isEmpty(mTempExerciseInfo)){
            showToast("活动详细介绍不能为空！");
            return;
        }
        // The cover is required; its path is set only when a cover picture was picked.
        if (TextUtils.isEmpty(mPosterImage.getPath())) {
            showToast("您还没有上传活动封面！");
            return;
        }
        // While there are fewer than six pictures the add cell is the last entry, so a size below
        // 2 means the grid holds no real picture.
        if(mImageLists.size() < 2){
            showToast("您还没有上传活动图片！");
            return;
        }
        // Example: 3 pictures plus the add cell gives size 4 and a count of 3; size 6 is either 5
        // pictures plus the add cell at index 5 (count 5) or 6 pictures with no add cell (count
        // 6).
        mUploadImgCount = mImageLists.size();
        if(mUploadImgCount == PHOTOT_LIMIT){
            ExerciseImage lastImage = mImageLists.get(5);
            if(lastImage.getIsAddImgButton() == 1){
                mUploadImgCount--;
            }
        }else{
            mUploadImgCount--;
        }
        // The dialog stays up until parseResult or one of the failure branches dismisses it.
        showProgressDialog();
        MyLogUtil.getInstance("uploaddebug").print("-----------开始压缩图片---------");
        // Compression runs on a background thread; the chain continues when its HANDLER_IMAGES
        // message reaches handleReturnMessage.
        getSmallImageList();
    }


    /**
     * 上传活动信息
     */
    public void uploadExerciseInfo() {
        // Joins the URLs of the first mUploadImgCount entries with commas and no trailing comma,
        // e.g. three URLs u0, u1, u2 give "u0,u1,u2".
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < mUploadImgCount; i++) {
            if(i == mUploadImgCount - 1){
                stringBuffer.append(mImageLists.get(i).getUrl());
            }else{
                stringBuffer.append(mImageLists.get(i).getUrl() + ",");
            }
        }
        // If the user info is not in memory it is reloaded through SaveUserInfoUtil before uid,
        // nickname and avatar are read.
        if(MyApplication.userInfo == null){
            SaveUserInfoUtil.restoreApplicationInfo(this);
        }
        // The reply comes back to mHandler and is handled under CREATE_EXERCISE by parseResult.
        ExerciseRequest.createExercise(mHandler, MyApplication.userInfo.getUid(), MyApplication.userInfo.getNickname(),
                MyApplication.userInfo.getAvatar(), mTempTitle, mTempSTime, mTempETime, mTempAddress, mTempLimitNum, mTempWomenFee, mTempManFee,
                mTypeId, mTempExerciseInfo, mPosterImage.getUrl(), stringBuffer.toString(), MyApplication.mCity.getCode(), MyApplication.mCity.getCity(), MyApplication.verify);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:          //返回选择的活动类型
                // Only result code 1002 counts as a type choice; a missing typeId extra gives -1,
                // which uploadExercise treats as not chosen.
                if (resultCode == 1002) {
                    String type = data.getStringExtra("type");
                    mTypeId = data.getIntExtra("typeId", -1);
                    mExerciseType.setText(type);
                    MyLogUtil.getInstance("typedebug").print("---------mTypeId-------" + mTypeId);
                }
                break;
            case 2001:      //返回选择的活动封面图片
                if (resultCode == NewPhotoSelecteActivity.DATA_RETURN) {
                    ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                    MyLogUtil.getInstance("photodebug").print("----------paths---------" + paths);
                    if (paths.size() > 0) {
                        String imgPath = paths.get(0);
                        MyLogUtil.getInstance("photoConpress").print("========image path is=========" + imgPath);
                        if (!TextUtils.isEmpty(imgPath)) {
                            // The compressed copy is made right away on the main thread and
                            // becomes the cover path for upload and later deletion, while the
                            // preview below shows the original picture.
                            String smallImgPath = ImageTools.saveBigImgToSmallImg(imgPath, getSmallImgPath(), FileUtils.getFileName() + ".jpg", ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this), 50);
                            MyLogUtil.getInstance("photoConpress").print("========smallImgPath path is=========" + smallImgPath);
                            mPosterImage.setPath(smallImgPath);
                            DisPlayIamgeUtil.displayLocalImageByImageLoader(imgPath, mImageLoader, mAddExerciseCoverImage, mDisplayImageOptions);
                        }
                    } else {
                        Log.d("cropdebug", "未返回图片地址");
                    }
                }
                break;
            case 3001:      //多选结果返回
                // A multi-pick result is applied only when the picker echoes back type "add",
                // which onItemClick always sends.
                if (resultCode == NewPhotoSelecteActivity.DATA_RETURN) {
                    String type = data.getStringExtra("type");
                    ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                    MyLogUtil.getInstance("imagedebug").print("------paths-------" + paths);
                    if (paths.size() > 0) {
                        // The add cell's index sent in onItemClick; getFormalImageList removes
                        // that entry before rebuilding.
                        int position = data.getIntExtra("position", -1);
                        MyLogUtil.getInstance("addimage").print("---------position---------" + position);
                        MyLogUtil.getInstance("addimage").print("---------type---------" + type);
                        if ("add".equals(type)) {
                            showProgressDialog();
                            getFormalImageList(paths, position);
                        }
                    } else {
                        Log.d("cropdebug", "未返回图片地址");
                    }
                }
                break;
        }
    }

    /**
     * 对图片列表做删除处理
     *
     * @param posisition 删除图片的位置
     */
    public void deleteImage(int posisition) {
        // Example: with six pictures and no add cell, removing one leaves 5 pictures, so the add
        // cell is appended and the size is 6 again; with 3 pictures plus the add cell, removal
        // leaves the add cell last and nothing is appended.
        mImageLists.remove(posisition);
        if (mImageLists.size() < PHOTOT_LIMIT) {
            ExerciseImage exerciseImage = mImageLists.get(mImageLists.size() - 1);
            if (exerciseImage.getIsAddImgButton() == 0) {
                // The shared add-cell object is reset before reuse, since its fields may have been
                // changed.
                mAddImageButton.setPath("");
                mAddImageButton.setIsAddImgButton(1);
                mImageLists.add(mAddImageButton);
            }
        }
        mImageAdapter.notifyDataSetChanged();
        MyLogUtil.getInstance("deleteImageDebug").print("---------mImageLists---------" + mImageLists);
    }

    /**
     * 得到最新的图片列表
     *
     * @param paths    返回的图片地址列表
     * @param position 添加图片按钮所在的位置
     */
    public void getFormalImageList(ArrayList<String> paths, int position) {
        // Removing the add cell first leaves only real pictures, so the indexes below line up with
        // the returned paths.
        mImageLists.remove(position);
        // The returned paths replace existing entries in order, as pictures not yet uploaded, and
        // then append new ones. For example, 2 pictures plus the button with 4 paths returned:
        // after removal the size is 2, entries 0 and 1 are replaced, 2 and 3 are added, and the
        // button is appended, giving size 5.
        for (int i = 0; i < paths.size(); i++) {
            if (i < mImageLists.size()) {
                // Replaced entries start over as new pictures with no URL and the not-uploaded
                // state.
                mImageLists.set(i, new ExerciseImage(0, ExerciseImage.IMG_STATE_UNUPLOAD, paths.get(i), ""));
            } else {
                ExerciseImage image = new ExerciseImage(0, ExerciseImage.IMG_STATE_UNUPLOAD, paths.get(i), "");
                mImageLists.add(i, image);
            }
        }
        // Drops entries past the returned paths, so pictures deselected in the picker leave the
        // grid. Example: 4 pictures plus the add cell and 2 paths returned: size 4 after removal,
        // entries 0 and 1 replaced, entries 2 and 3 cleared, and the add cell appended, giving
        // size 3.
        mImageLists.subList(paths.size(), mImageLists.size()).clear();
        // With six paths returned the add cell is left out, which caps the grid at six.
        if (mImageLists.size() < PHOTOT_LIMIT) {
            mAddImageButton.setPath("");
            mAddImageButton.setIsAddImgButton(1);
            mImageLists.add(mAddImageButton);
        }
        mImageAdapter.notifyDataSetChanged();
        dismissProgressDialog();
        MyLogUtil.getInstance("getFormalImageListDebug").print("---------mImageLists---------" + mImageLists);
    }

    /**
     * 在子线程中压缩活动图片，完成后通知开始上传活动封面
     */
    public void getSmallImageList() {
        // The loop stops at mUploadImgCount, so the add cell's empty path is never compressed;
        // each real entry's path is replaced by its compressed copy, which is what gets uploaded
        // and deleted later.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mUploadImgCount; i++) {
                    mImageLists.get(i).setPath(getSmallImage(mImageLists.get(i).getPath()));
                }
                MyLogUtil.getInstance("uploaddebug").print("-----------压缩图片完成---------");
                MyLogUtil.getInstance("getSmallImageListDebug").print("---------mImageLists---------" + mImageLists);
                // Only arg1 is set: handleReturnMessage needs nothing else for HANDLER_IMAGES, and
                // sending through mHandler moves the chain back onto the handler's thread.
                Message message = Message.obtain();
                message.arg1 = ExerciseRequest.HANDLER_IMAGES;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 返回压缩图片地址
     *
     * @param imagePath 图片源地址
     * @return 返回压缩图片地址
     */
    public String getSmallImage(String imagePath) {
        // Returns whatever path ImageTools.saveBigImgToSmallImg returns, for a new file named by
        // FileUtils.getFileName() with ".jpg" in the folder from getSmallImgPath, using the screen
        // size and the value 50 as given.
        return ImageTools.saveBigImgToSmallImg(imagePath, getSmallImgPath(), FileUtils.getFileName() + ".jpg", ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this), 50);
    }

    /**
     * 存放压缩图片的地址
     *
     * @return 存放压缩图片的地址
     */
    public String getSmallImgPath() {
        // Both the cover copy and the picture copies are written under cropImgPath/smallImgPath in
        // external storage.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "cropImgPath" + File.separator + "smallImgPath";
    }


    /**
     * 初始化添加活动图片的适配器
     */
    public void initImageViewAdapter() {
        // A new grid starts as a single add cell, so the first tap always opens the picker.
        mAddImageButton = new ExerciseImage(1,ExerciseImage.IMG_STATE_UNUPLOAD,"","");
        mImageLists = new ArrayList<ExerciseImage>();
        mImageLists.add(mAddImageButton);
        mImageAdapter = new ExerciseImgAdapter(mImageLists, this);
        mGridView.setAdapter(mImageAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ExerciseImage exerciseImage = mImageLists.get(position);
                // Only the add cell reacts; tapping a picture does nothing here.
                if (exerciseImage.getIsAddImgButton() == 1) {
                    Intent intent = new Intent(AddExerciseActivity.this, NewPhotoSelecteActivity.class);
                    intent.putExtra("isCrop", false);
                    ArrayList<String> imagePaths = new ArrayList<String>();
                    // Every entry except the last, which is the add cell whenever the cell can be
                    // tapped, is sent as the picker's preselection.
                    for (int i = 0; i < mImageLists.size() - 1; i++) {
                        imagePaths.add(i, mImageLists.get(i).getPath());
                    }
                    intent.putExtra("select_count_mode", 1);
                    intent.putExtra("default_list", imagePaths);
                    // The picker result replaces the whole picture set.
                    intent.putExtra("max_select_count", PHOTOT_LIMIT);
                    intent.putExtra("type", "add");
                    // The tapped index is echoed back so getFormalImageList can remove the add
                    // cell at that position.
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 3001);
                }
            }
        });
        MyLogUtil.getInstance("addimage").print("---------mImageLists---------" + mImageLists);
    }

    /**
     * 从保存的状态中恢复添加活动图片的适配器
     */
    public void restoreImageViewAdapter(Bundle savedInstanceState) {
        // The restored list carries its own add-cell copy from the bundle; this fresh object is
        // used only when deleteImage or getFormalImageList appends the cell again.
        mAddImageButton = new ExerciseImage(1,ExerciseImage.IMG_STATE_UNUPLOAD,"","");
        // Same click handling as initImageViewAdapter, attached to the list read back from the
        // bundle.
        mImageLists =savedInstanceState.getParcelableArrayList("imagelist");
        mImageAdapter = new ExerciseImgAdapter(mImageLists, this);
        mGridView.setAdapter(mImageAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ExerciseImage exerciseImage = mImageLists.get(position);
                if (exerciseImage.getIsAddImgButton() == 1) {
                    Intent intent = new Intent(AddExerciseActivity.this, NewPhotoSelecteActivity.class);
                    intent.putExtra("isCrop", false);
                    ArrayList<String> imagePaths = new ArrayList<String>();
                    for (int i = 0; i < mImageLists.size() - 1; i++) {
                        imagePaths.add(i, mImageLists.get(i).getPath());
                    }
                    intent.putExtra("select_count_mode", 1);
                    intent.putExtra("default_list", imagePaths);
                    intent.putExtra("max_select_count", PHOTOT_LIMIT);
                    intent.putExtra("type", "add");
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 3001);
                }
            }
        });
        MyLogUtil.getInstance("restoreimage").print("---------mImageLists---------" + mImageLists);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves what dealLogicBeforeInitView reads back; the mTemp fields and mUploadImgCount are
        // not saved, since uploadExercise sets them again on the next confirm.
        super.onSaveInstanceState(outState);
        MyLogUtil.getInstance("restore").print("---------onSaveInstanceState() is use---------");
        outState.putString("title",mAddExerciseTitle.getText().toString());
        outState.putString("stime",mAddExerciseSTime.getText().toString());
        outState.putString("etime",mAddExerciseETime.getText().toString());
        outState.putString("address",mAddExerciseAddress.getText().toString());
        outState.putString("peoplenum",mAddExercisePeopleNum.getText().toString());
        outState.putString("menfee",mAddExerciseManMoney.getText().toString());
        outState.putString("womenfee",mAddExerciseWomenMoney.getText().toString());
        outState.putInt("typeid",mTypeId);
        outState.putString("info",mAddExerciseDetails.getText().toString());
        MyLogUtil.getInstance("restore").print("---------mPosterImage---------"+ mPosterImage);
        outState.putParcelable("postimage",mPosterImage);
        // The list is saved with its add-cell entry, so the restored grid keeps the same layout.
        outState.putParcelableArrayList("imagelist",mImageLists);
    }
}
