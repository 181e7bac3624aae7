/*
 * Android screen for composing and publishing a post made of text, one linked activity and up to
 * nine images. The images sit in mImageLists, which the grid adapter shows; while it holds fewer
 * than nine entries, the list ends with a reusable "+" entry that opens the photo picker.
 * Publishing is a chain of handler messages. addDynamic validates the input and compresses the
 * images on a worker thread, which posts HANDLER_IMAGES. Each upload reply then starts the next
 * pending upload, and the last one calls uploadDynamicInfo, whose reply ends in parseResult. Typed
 * text, the linked activity and the image list survive recreation through the saved-state bundle.
 */
package com.bramevel.since.juka.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.dynamic.adapter.DynamicImgAdapter;
import com.bramevel.since.juka.dynamic.request.DynamicRequest;
import com.bramevel.since.juka.exercise.entity.ExerciseImage;
import com.bramevel.since.juka.exercise.request.ExerciseRequest;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.home.entity.ExerciseEntity;
import com.bramevel.since.juka.photo.activity.NewPhotoSelecteActivity;
import com.bramevel.since.juka.photo.util.NewUploadImageUtil;
import com.bramevel.since.juka.utils.FileUtils;
import com.bramevel.since.juka.utils.ImageTools;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.utils.ScreenUtils;
import com.bramevel.since.juka.view.MyView.MyGridView;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布动态
 */
public class AddDynamicActivity extends InsideHandlerBaseActivity {

    /**
     * Caps the grid at nine entries: getFormalImageList and deleteImage add the "+" entry only
     * below this size, so nine real images leave no "+". The same value is passed to the picker as
     * its maximum selection.
     */
    public static final int PHOTOT_LIMIT = 9;

    /**
     * The message codes that handleReturnMessage switches on (compression done, image upload,
     * publish) are all sent through this handler.
     */
    private final MyHandler<AddDynamicActivity> mHandler = new MyHandler<>(this);

    // 页面中的基本控件
    @ViewInject(R.id.head_back_layout)
    private RelativeLayout mBack;
    @ViewInject(R.id.head_title)
    private TextView mTitle;
    @ViewInject(R.id.head_sure_layout)
    private RelativeLayout mSureLayout;
    @ViewInject(R.id.head_sure_text)
    private TextView mSureText;
    // 输入动态内容的输入框
    @ViewInject(R.id.add_dynamic_content_edittext)
    private EditText mAddEDynamicContent;
    //设置关联活动的点击事件所在的布局
    @ViewInject(R.id.add_dynamic_set_exercise_layout)
    private RelativeLayout mSetExerciseLayout;
    // 设置关联活动的名称
    @ViewInject(R.id.add_dynamic_set_exercise_text)
    private TextView mSetExerciseText;
    //放图片列表的gridview
    @ViewInject(R.id.add_dynamic_image_gridview)
    private MyGridView mGridView;

    // 设置关联活动之后返回的活动信息
    private ExerciseEntity mExerciseEntity;
    // 放展示图片的列表
    private ArrayList<ExerciseImage> mImageLists;
    // 图片列表的适配器
    private DynamicImgAdapter mImageAdapter;
    // 防置添加图片按钮的图片Entity
    private ExerciseImage mAddImageButton;
    //动态的内容
    private String mDynamicContent;
    // 要上传的图片的数量
    private int mUploadImgCount;

    @Override
    public void setFullScreen() {
    }

    @Override
    public void setContentLayout() {
        // The layout must be set before dealLogicBeforeInitView injects the annotated views below.
        setContentView(R.layout.activity_release_dynamic_layout);
    }

    /**
     * View injection runs first because every line after it uses the injected fields. A null
     * bundle means a fresh start with an empty image list. Otherwise the text, linked activity and
     * images come back under the keys written in onSaveInstanceState.
     */
    @Override
    public void dealLogicBeforeInitView(Bundle savedInstanceState) {
        // 注册IOC框架
        ViewUtils.inject(this);

        mTitle.setText("发布动态");
        mSureText.setText("发布");

        mBack.setOnClickListener(this);
        // The header's confirm area acts as the publish button; onClickEvent routes its clicks to
        // addDynamic.
        mSureLayout.setVisibility(View.VISIBLE);
        mSureLayout.setOnClickListener(this);
        mSetExerciseLayout.setOnClickListener(this);

        if(savedInstanceState==null){
            MyLogUtil.getInstance("savedInstanceState").print("---------first start------------");
            initImageViewAdapter();
        }else{
            MyLogUtil.getInstance("savedInstanceState").print("---------again start------------");
            mAddEDynamicContent.setText(savedInstanceState.getString("content"));
            mExerciseEntity = savedInstanceState.getParcelable("exerciseEntity");
            if(mExerciseEntity!=null){
                mSetExerciseText.setText(mExerciseEntity.getTitle());
            }
            // The restored list keeps its own "+" entry, so no "+" is appended here.
            restoreImageViewAdapter(savedInstanceState);
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void dealLogicAfterInitView() {

    }

    @Override
    public void handleReturnMessage(Message msg) {
        // Every branch keys on arg1. For the two network replies, what holds the
        // HttpResponseConfig flag; for uploads, arg2 holds the image index and obj the returned
        // string.
        switch (msg.arg1){
            case DynamicRequest.HANDLER_IMAGES:
                // 压缩完成，判断图片是否有可以上传的
                ExerciseImage exerciseImage = mImageLists.get(0);
                // Only index 0 is uploaded here; parseUploadActivityImgResult picks each later
                // image after the previous one succeeds. addDynamic requires at least two entries,
                // so index 0 is normally a real image.
                if(exerciseImage.getIsAddImgButton() == 0){
                    MyLogUtil.getInstance("uploaddebug").print("-----------开始上传第0张活动图片！----------");
                    NewUploadImageUtil.getIntence().upLoadImage(mHandler,getApplicationContext(), exerciseImage.getPath(), 0, ExerciseRequest.UPLOAD_ACTIVITY_IMG);
                }else{
                    MyLogUtil.getInstance("uploaddebug").print("-----------活动图片列表中没有有效图片！----------");
                }
                break;
            case ExerciseRequest.UPLOAD_ACTIVITY_IMG:
                String uploadActivityImgResult = (String) msg.obj;
                Log.d("Imagedebug","----------uploadActivityImgResult------------" + uploadActivityImgResult);
                parseUploadActivityImgResult(msg.what, msg.arg2, uploadActivityImgResult);
                break;
            case DynamicRequest.RELEASE_DYNAMIC_ARG1:
                String result = (String) msg.obj;
                Log.d("addDynamicdebug","----------result------------" + result);
                parseResult(msg.what, result);
                break;
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClickEvent(View view) {
        // Back closes the screen without a draft prompt, the same as onBackPressed. Request code
        // 1001 for the linked-activity picker is matched in onActivityResult.
        switch (view.getId()){
            case R.id.head_back_layout:
                hideKeyBoard(view);
                finish();
                break;
            case R.id.head_sure_layout:
                addDynamic();
                break;
            case R.id.add_dynamic_set_exercise_layout:
                // The current selection is handed to the picker, which answers with result code
                // 1002.
                Intent intent = new Intent(this,BindMyCreateExerciseActivity.class);
                intent.putExtra("exerciseEntity",mExerciseEntity);
                startActivityForResult(intent, 1001);
                break;
        }
    }

    /**
     * 监听返回页面
     */
    @Override
    public void onBackPressed() {
        hideKeyBoard(mBack);
        finish();
    }

    /**
     * 发布动态
     */
    public void addDynamic(){
        // 输入内容并判断动态的内容是否为空
        mDynamicContent = mAddEDynamicContent.getText().toString();
        // Checks run in order (text, linked activity, images), and only the first failing one is
        // reported.
        if(TextUtils.isEmpty(mDynamicContent)){
            showToast("动态的内容不能为空");
            return;
        }
        // 判断是否添加了关联的活动
        if(mExerciseEntity==null){
            showToast("您还没有设置关联活动");
            return;
        }
        // 判断活动的图片是否设置
        if(mImageLists.size()<2){
            showToast("您还没有上传活动图片！");
            return;
        }

        // 若都不为空，则压缩并且上传图片（不计入添加图片按钮）
        mUploadImgCount = mImageLists.size();
        if(mUploadImgCount==PHOTOT_LIMIT){
            if(mImageLists.get(PHOTOT_LIMIT - 1).getIsAddImgButton() == 1){
                mUploadImgCount -= 1;
            }
        }else{
            mUploadImgCount -= 1;
        }

        // The dialog stays up through compression and every upload. It is dismissed in parseResult
        // or when a retried upload fails.
        showProgressDialog();
        // 先压缩图片，完成后再上传
        MyLogUtil.getInstance("uploaddebug").print("-----------开始压缩图片---------");
        // Compression runs on its own thread; uploading starts only when its HANDLER_IMAGES
        // message arrives.
        getSmallImageList();
    }

    /**
     * 上传文本信息
     */
    public void uploadDynamicInfo(){
        //创建一个StringBuffer对象，把图片地址用逗号拼装出来
        StringBuffer stringBuffer = new StringBuffer("");
        // Joins the URLs of the first mUploadImgCount entries with commas and no trailing comma.
        // For example, three images give "u0,u1,u2". The "+" entry lies beyond the count and is
        // excluded.
        for(int i=0;i<mUploadImgCount;i++){
            if(i == mUploadImgCount - 1){
                stringBuffer.append(mImageLists.get(i).getUrl());
            }else{
                stringBuffer.append(mImageLists.get(i).getUrl() + ",");
            }
        }

        // If userInfo is null, it is reloaded from saved storage before getUid is read for the
        // request. Its reply arrives as RELEASE_DYNAMIC_ARG1.
        if(MyApplication.userInfo==null){
            SaveUserInfoUtil.restoreApplicationInfo(this);
        }
        // 向服务器发起请求，发布动态。
        DynamicRequest.releaseDynamic(
                mHandler,                                           // 接收结果的Handler
                MyApplication.userInfo.getUid(),              // 用户Uid
                mDynamicContent,                                    // 发布的动态内容
                stringBuffer.toString(),                            // 发布的动态的图片地址
                mExerciseEntity.getGame_id(),                       // 关联的活动的ID
                0,
                MyApplication.mCity.getCode(),                            // 动态发布所在的城市的编码
                MyApplication.mCity.getCity(),                            // 动态发布所在的城市的名称
                MyApplication.verify
        );
    }


    /**
     * 解析发布动态后返回的Json结果
     * @param flag
     *      解析后的返回码
     * @param result
     *      发布动态后返回的JSON结果
     */
    public void parseResult(int flag,String result){
        // Only success deletes the compressed copies and closes the screen. The two error flags
        // keep the screen open with the images intact, so the user can press publish again.
        switch (flag){
            case HttpResponseConfig.CONNET_SUCCESS:
                deleteTempImages();
                showToast("发布动态成功");
                dismissProgressDialog();
                finish();
                break;
            case HttpResponseConfig.CONNET_ERROR:
                showToast(JsonUtil.getErrorMessage(result));
                dismissProgressDialog();
                break;
            case HttpResponseConfig.SERVER_ERROR:
                showToast("网络异常，请稍候重试！");
                dismissProgressDialog();
                break;
        }
    }

    /**
     * 解析上传图片返回的结果
     * @param flag 返回码
     * @param position 图片在列表中的位置
     * @param uploadActivityImgResult 上传后返回的图片地址
     */
    public void parseUploadActivityImgResult(int flag,final int position,String uploadActivityImgResult){
        // Success stores the returned URL and state 2 on the image at position, which replaces a
        // retry state of 3.
        switch (flag){
            case HttpResponseConfig.CONNET_SUCCESS:
                // 解析到返回的结果就意味着当前图片已经上传成功
                MyLogUtil.getInstance("uploaddebug").print("-----------第" + position + "张活动图片上传成功！----------");
                // 保存返回的图片信息到本地的图片列表中
                mImageLists.get(position).setUrl(uploadActivityImgResult);
                mImageLists.get(position).setState(2);

                // 循环判断是否有未上传的图片
                for(int i=0;i<mImageLists.size();i++){
                    ExerciseImage exerciseImage =  mImageLists.get(i);
                    MyLogUtil.getInstance("uploaddebug").print("----第" + i + "张活动图片-------exerciseImage----------" + exerciseImage);
                    if(exerciseImage.getIsAddImgButton()==0&&TextUtils.isEmpty(exerciseImage.getUrl()) && exerciseImage.getState() != 2){
                        MyLogUtil.getInstance("uploaddebug").print("-----------开始上传第" + i + "张活动图片----------");
                        NewUploadImageUtil.getIntence().upLoadImage(mHandler,getApplicationContext(), exerciseImage.getPath(), i, ExerciseRequest.UPLOAD_ACTIVITY_IMG);
                        break;
                    }

                    if(i == mUploadImgCount - 1){
                        MyLogUtil.getInstance("uploaddebug").print("-----------所有活动图片上传成功----------");
                        MyLogUtil.getInstance("uploaddebug").print("-----------mImageLists----------" + mImageLists);
                        MyLogUtil.getInstance("uploaddebug").print("-----------开始上传文本信息----------");
                        uploadDynamicInfo();
                        break;
                    }
                }
                break;
            default:
                // A failed upload is retried once (state 3); a second failure, or one after the
                // screen was closed, ends publishing with the failure shown.
                if (mImageLists.get(position).getState() == 3 || isFinishing()) {
                    showToast("网络异常，请稍候重试！");
                    dismissProgressDialog();
                    break;
                }
                MyLogUtil.getInstance("uploaddebug").print("-----------第" + position + "张活动图片上传失败，1s后重新上传！----------");
                // State 3 is set inside the delayed task, just before the second attempt. A
                // failure on that attempt therefore meets the stop branch above instead of
                // scheduling another retry.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ExerciseImage exerciseImage =  mImageLists.get(position);
                        exerciseImage.setState(3);
                        MyLogUtil.getInstance("uploaddebug").print("-----------重新开始上传第" + position + "张活动图片----------");
                        NewUploadImageUtil.getIntence().upLoadImage(
                                mHandler,
                                getApplicationContext(),
                                exerciseImage.getPath(),
                                position,
                                ExerciseRequest.UPLOAD_ACTIVITY_IMG);
                    }
                }, 1000);
                break;
        }
    }

    /**
     * 处理跳转到的其他Activity的返回结果
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 is the linked-activity picker and 3001 the photo picker; any other result
        // code leaves the current state unchanged.
        switch (requestCode){
            case 1001:
                if(resultCode==1002){
                    mExerciseEntity = data.getParcelableExtra("exerciseEntity");
                    if(mExerciseEntity!=null){
                        mSetExerciseText.setText(mExerciseEntity.getTitle());
                    }
                }
                break;
            case 3001:
                // The picker returns the full selection, including the paths sent to it as
                // default_list. position is the index of the tapped "+" entry, which
                // getFormalImageList replaces.
                if(resultCode == NewPhotoSelecteActivity.DATA_RETURN){
                    String type = data.getStringExtra("type");
                    ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                    MyLogUtil.getInstance("imagedebug").print("------paths-------" + paths);
                    if (paths.size()>0){
                        // 获取当前选择的适配器listview的索引
                        final int position = data.getIntExtra("position", -1);
                        MyLogUtil.getInstance("addimage").print("---------position---------" + position);
                        MyLogUtil.getInstance("addimage").print("---------type---------" + type);
                        // 判断是否是添加图片
                        if("add".equals(type)){
                            showProgressDialog();
                            getFormalImageList(paths,position);
                        }
                    }else{
                        Log.d("cropdebug","未返回图片地址");
                    }
                }
                break;
        }
    }

    /**
     * 删除活动文件夹的图片
     */
    public void deleteTempImages(){
        // Entries hold whatever getSmallImage returned, since compression rewrote their paths. The
        // "+" entry has an empty path and is skipped.
        for(int i=0;i<mImageLists.size();i++){
            if(!TextUtils.isEmpty(mImageLists.get(i).getPath())){
                FileUtils.DeleteImage(this, mImageLists.get(i).getPath());
            }
        }
    }

    /**
     * 删除图片
     *
     * @param posisition 要删除的图片的位置
     */
    public void deleteImage (int posisition) {
        // After a removal, a list that is no longer full gets the "+" back if its last entry is a
        // real image. For example, deleting one of nine images leaves eight followed by "+"; if
        // the last entry was already "+", nothing is added.
        mImageLists.remove(posisition);
        if (mImageLists.size() < PHOTOT_LIMIT) {
            if (mImageLists.get(mImageLists.size() - 1).getIsAddImgButton() == 0) {
                // The same "+" object is reused, so its path and flag are reset before it is
                // appended again.
                mAddImageButton.setPath("");
                mAddImageButton.setIsAddImgButton(1);
                mImageLists.add(mAddImageButton);
            }
        }
        mImageAdapter.notifyDataSetChanged();
        MyLogUtil.getInstance("deleteImageDebug").print("---------mImageLists---------" + mImageLists);
    }


    /**
     * 用选择的图片路径更新图片列表
     */
    public void getFormalImageList(ArrayList<String> paths,int position){
        // 去除当前为“+”按钮的图片
        mImageLists.remove(position);
        for(int i=0;i<paths.size();i++){
            // 已有的位置换成未上传的新图片，超出的部分新增
            if(i<mImageLists.size()){
                // Every slot gets a newly built entry, so upload state from an earlier round is
                // not carried over, even for paths picked again.
                mImageLists.set(i, new ExerciseImage(0,1,paths.get(i),""));
            }else{
                // 向其中添加图片列表
                mImageLists.add(i, new ExerciseImage(0,1,paths.get(i),""));
            }
        }
        // Trims entries left over when the new selection is shorter. For example, old [a, b, c]
        // with paths [b] becomes [b] after the overwrite and the trim.
        mImageLists.subList(paths.size(), mImageLists.size()).clear();

        // 判断+ - 按钮
        if(mImageLists.size()<PHOTOT_LIMIT){
            mAddImageButton.setPath("");
            mAddImageButton.setIsAddImgButton(1);
            mImageLists.add(mAddImageButton);
        }

        mImageAdapter.notifyDataSetChanged();
        dismissProgressDialog();
        MyLogUtil.getInstance("getFormalImageListDebug").print("---------mImageLists---------" + mImageLists);
    }

    /**
     * 压缩图片
     */
    public void getSmallImageList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each path is replaced in place by the compressed file's path, which the uploads
                // and deleteTempImages then use. The count keeps the "+" entry out of the loop.
                for(int i=0;i<mUploadImgCount;i++){
                    mImageLists.get(i).setPath(getSmallImage(mImageLists.get(i).getPath()));
                }
                MyLogUtil.getInstance("uploaddebug").print("-----------压缩图片完成---------");
                MyLogUtil.getInstance("getSmallImageListDebug").print("---------mImageLists---------" + mImageLists);
                // arg1 carries the code that handleReturnMessage matches to start the first
                // upload.
                Message message = Message.obtain();
                message.arg1 = DynamicRequest.HANDLER_IMAGES;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 压缩图片为小图
     */
    public String getSmallImage(String path){
        //设置压缩后图片的存放地址
        //存放本地图片的文件夹
        String smallImgPath = getSmallImgPath();
        //存放给图片的名称
        String smallImgName = FileUtils.getFileName() + ".jpg";

        // The screen's width and height are passed as size bounds. Each call gets a file name from
        // FileUtils.getFileName with ".jpg" appended.
        return  ImageTools.saveBigImgToSmallImg(
                path,
                smallImgPath,
                smallImgName,
                ScreenUtils.getScreenWidth(this),
                ScreenUtils.getScreenHeight(this),
                50);
    }

    /**
     * 获取小图的存放地址
     */
    public String getSmallImgPath(){
        // The folder sits under the external storage root as cropImgPath/smallImgPath.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "cropImgPath" + File.separator + "smallImgPath";
    }

    /**
     * 初始化适配器
     */
    public void initImageViewAdapter(){
        // A fresh list holds only the "+" entry, which both the adapter and the click listener
        // read.
        mAddImageButton = new ExerciseImage(1,1,"","");
        mImageLists = new ArrayList<>();
        mImageLists.add(mAddImageButton);

        mImageAdapter = new DynamicImgAdapter(mImageLists, this);
        mGridView.setAdapter(mImageAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExerciseImage exerciseImage = mImageLists.get(position);
                // Only the "+" entry reacts to a tap. With nine real images there is no "+", so no
                // tap opens the picker.
                if(exerciseImage.getIsAddImgButton()==1){
                    ArrayList<String> imagePaths = new ArrayList<>();
                    // Skips the last entry, which is the tapped "+", so only real image paths are
                    // sent as the preselection.
                    for(int i=0;i<mImageLists.size()-1;i++){
                        imagePaths.add(i, mImageLists.get(i).getPath());
                    }

                    Intent intent = new Intent(AddDynamicActivity.this, NewPhotoSelecteActivity.class);
                    intent.putExtra("isCrop",false);//是否裁剪
                    intent.putExtra("select_count_mode", 1);//可以选择多张
                    intent.putExtra("default_list", imagePaths);//用于记录已选中的图片
                    intent.putExtra("max_select_count", PHOTOT_LIMIT);//最大选择图片数量
                    intent.putExtra("type", "add");
                    // The tapped index comes back in the result so getFormalImageList knows which
                    // entry to remove.
                    intent.putExtra("position",position);
                    startActivityForResult(intent,3001);
                }
            }
        });
        MyLogUtil.getInstance("addimage").print("---------mImageLists---------"+mImageLists);
    }


    /**
     * 重新启动适配器
     */
    public void restoreImageViewAdapter(Bundle bundle){
        // The new "+" object is separate from the "+" entry inside the restored list; it is used
        // only once the list is rebuilt or shrunk.
        mAddImageButton = new ExerciseImage(1,1,"","");

        mImageLists=bundle.getParcelableArrayList("imagelist");
        mImageAdapter = new DynamicImgAdapter(mImageLists, this);
        mGridView.setAdapter(mImageAdapter);

        // The listener matches the one in initImageViewAdapter, so the picker opens the same way
        // after restoration.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExerciseImage exerciseImage = mImageLists.get(position);
                if(exerciseImage.getIsAddImgButton()==1){
                    ArrayList<String> imagePaths = new ArrayList<>();
                    for(int i=0;i<mImageLists.size()-1;i++){
                        imagePaths.add(i, mImageLists.get(i).getPath());
                    }

                    Intent intent = new Intent(AddDynamicActivity.this, NewPhotoSelecteActivity.class);
                    intent.putExtra("isCrop",false);//是否裁剪
                    intent.putExtra("select_count_mode", 1);//可以选择多张
                    intent.putExtra("default_list", imagePaths);//用于记录已选中的图片
                    intent.putExtra("max_select_count", PHOTOT_LIMIT);//最大选择图片数量
                    intent.putExtra("type", "add");
                    intent.putExtra("position",position);
                    startActivityForResult(intent,3001);
                }
            }
        });
        MyLogUtil.getInstance("restoreimage").print("---------mImageLists---------"+ mImageLists);
    }

    /**
     * 保存页面状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MyLogUtil.getInstance("restore").print("---------onSaveInstanceState() is use---------");
        // All three keys are read back in dealLogicBeforeInitView. The image list is saved whole,
        // "+" entry included.
        outState.putString("content",mAddEDynamicContent.getText().toString());
        outState.putParcelable("exerciseEntity",mExerciseEntity);
        outState.putParcelableArrayList("imagelist",mImageLists);
    }
}
