/*
 * Launches a multi-image picker as soon as it is created, then passes the chosen images back to
 * the caller. onCreate reads the selection options from the launching intent and starts
 * MultiImageSelectorActivity under GET_PHOTO. If single mode and isCrop are both set,
 * onActivityResult sends the one picked image to the system crop action and handles its output
 * under CROP. Otherwise it filters the paths through checkImageUseful and delivers them by
 * broadcast when returntype is 1, or by setResult with DATA_RETURN. Any result other than
 * RESULT_OK just finishes the activity.
 */
package com.bramevel.since.juka.photo.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bramevel.since.juka.R;
import com.bramevel.since.juka.utils.FileUtils;
import com.bramevel.since.juka.utils.GetImgPathUtil;
import com.bramevel.since.juka.utils.ImageTools;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * <p>启动多图选择器，可选裁剪，并将选取结果返回或广播出去</p>
 */
public class NewPhotoSelecteActivity extends Activity{
	public static final int GET_PHOTO = 1001;
	public static final int CROP = 1002;
	/**
	 * Used as the result code instead of RESULT_OK, so callers must test for 1003.
	 */
	public static final int DATA_RETURN = 1003;
	private int mSelectedMode;
	private int mSelectedCount;
	private String type;
	/**
	 * Stays -1 when the caller gives none, and is echoed back unchanged so the caller can tell
	 * which slot the result belongs to.
	 */
	private int position = -1;
	/**
	 * Only the value 1 selects broadcast delivery; any other value, including the default -1, uses
	 * setResult.
	 */
	private int mReturnType ;
	private String mReceiverAction;
	private String mReceiverType;
	/**
	 * Replaced by the intent's list only in multi mode (mode 1); that list may be null, which is
	 * why it is checked again before use.
	 */
	private ArrayList<String> defaultSelectedList = new ArrayList<String>();
	private boolean isCrop;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_photoselected_layout);
        Intent intent = getIntent();
        //图片选取的模式，0(单选)/1(多选)
        mSelectedMode = intent.getIntExtra("select_count_mode", 1);
        //图片选取最大数
        mSelectedCount = intent.getIntExtra("max_select_count", 6);
        //是否需要进行裁剪
        isCrop = intent.getBooleanExtra("isCrop", false);
        type = getIntent().getStringExtra("type");
        position = getIntent().getIntExtra("position", -1);
        mReturnType = getIntent().getIntExtra("returntype", -1);
        mReceiverAction = getIntent().getStringExtra("receiveaction");
        mReceiverType = getIntent().getStringExtra("receivetype");
        //如果是多选，并且有默认选取的图片路径ArrayList<String>，那么加载
        if (mSelectedMode == 1 && intent.hasExtra("default_list")) {
        	defaultSelectedList = intent.getStringArrayListExtra("default_list");
        }
        //启动
        Intent selectePhotoIntent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        selectePhotoIntent.putExtra("show_camera", true);
        // Only a non-empty list is forwarded, so otherwise the picker opens with nothing
        // preselected.
        if(defaultSelectedList != null && defaultSelectedList.size() > 0){
            // 默认选择
            selectePhotoIntent.putExtra("default_list",defaultSelectedList);
        }
        // 最大图片选择数量
        selectePhotoIntent.putExtra("max_select_count",
				mSelectedCount);
        // 设置模式 (支持 单选/多选)
        selectePhotoIntent.putExtra("select_count_mode",
				mSelectedMode);
		// The activity has no interaction of its own; everything continues in onActivityResult.
		startActivityForResult(selectePhotoIntent, GET_PHOTO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
//获取图片回调
			case GET_PHOTO:
				ArrayList<String> path = data.getStringArrayListExtra("select_result");
				MyLogUtil.getInstance("photoselectedDebug").print("---GET_PHOTO----path------"+path);
				// Cropping applies only in single mode; in multi mode isCrop is ignored and the
				// paths go through validation instead.
				if(isCrop && mSelectedMode == 0){//单选，并且需要裁剪
					if(path.size() > 0){
						Uri imageUri = getUriByPath(path.get(0));
						if(imageUri == null){
							imageUri = Uri.parse("file://"+path.get(0));
						}
						MyLogUtil.getInstance("photoselectedDebug").print("----GET_PHOTO---imageUri------"+imageUri);
						// Asks for a 200 by 200 square crop, whose result comes back under CROP.
						cropImage(imageUri, 200,200, CROP);
					}else{
						ToastUtil.showToastShort(this, "您选择的图片格式不正确，请重新选择！");
						MyLogUtil.getInstance("photoselectedDebug").print("未返回图片地址");
						finish();
					}
				}else{
					// Only valid paths are delivered; if 5 are picked and 2 are invalid, the toast
					// reports 5 and 2.
					ArrayList<String> usefulPath = checkImageUseful(path);
					if(usefulPath.size() < path.size()){
						ToastUtil.showToastShort(this, "您选择的"+path.size()+"张图片中有"+(path.size()-usefulPath.size())+"张无效的图片，系统已经自动为您去除无效的图片");
					}
					if(mReturnType == 1){//广播
						Intent getPhotoResultIntent = new Intent(mReceiverAction);
						getPhotoResultIntent.putStringArrayListExtra("select_result",usefulPath);
						getPhotoResultIntent.putExtra("receivetype",mReceiverType);
						getPhotoResultIntent.putExtra("position", position);
						sendBroadcast(getPhotoResultIntent);
					}else{
						// Reusing the launching intent sends every extra the caller supplied back
						// to it alongside the results.
						Intent getPhotoResultIntent = getIntent();
						getPhotoResultIntent.putStringArrayListExtra("select_result",usefulPath);
						getPhotoResultIntent.putExtra("type", type);
						getPhotoResultIntent.putExtra("position", position);
						setResult(DATA_RETURN,getPhotoResultIntent);
					}
					finish();
				}
				break;
			case CROP:
				Uri photoUri = data.getData();
				MyLogUtil.getInstance("photoselectedDebug").print("----crop-----photoFile photoUri is---------"+photoUri);
				// The path is resolved from the returned Uri first. If that gives nothing, the
				// bitmap in the "data" extra (requested through return-data) is saved as a JPEG
				// under getCropPath with a generated file name.
				String cropImagePath = null;
				if(photoUri != null){
					cropImagePath = GetImgPathUtil.getPath(this, photoUri);
				}
				if(TextUtils.isEmpty(cropImagePath)){
					Bundle extra = data.getExtras();
					if(extra != null){
						Bitmap photo = extra.get("data")==null? null:(Bitmap)extra.get("data");
						cropImagePath = ImageTools.savePhotoToSDCard(photo, getCropPath(),FileUtils.getFileName()+".jpg");
						MyLogUtil.getInstance("photoselectedDebug").print("----crop-----cropImagePath is---------"+cropImagePath);
					}
				}
				// The crop result is always delivered as a list of exactly one entry, under the
				// same key as a normal pick.
				ArrayList<String> cropPath = new ArrayList<String>();
				cropPath.add(cropImagePath);
				Intent cropResultIntent = getIntent();
				cropResultIntent.putStringArrayListExtra("select_result",cropPath);
				setResult(DATA_RETURN,cropResultIntent);
				finish();
				break;
			}
		}else{
			// A cancelled or failed pick or crop closes the activity without calling setResult.
			MyLogUtil.getInstance("photoselectedDebug").print("------requestCode------"+requestCode);
			MyLogUtil.getInstance("photoselectedDebug").print("------resultCode------"+resultCode);
			finish();
		}
	}
	/**
	 * 校验图片是否有效，并将有效图片组合成ArrayList<String>返回
	 * @param path
	 * @return
	 */
	public ArrayList<String> checkImageUseful(ArrayList<String> path){
		ArrayList<String> usefulPath = new ArrayList<String>();
		for(int i = 0;i < path.size();i++){
			//先通过图片后缀名判断图片是否符合需求，再判断其文件大小，最后确定
        	String lowerPath = path.get(i).toLowerCase();
        	// The match is on the lowercased path, so "IMG.PNG" passes; it is followed by a size
        	// check.
        	if(lowerPath.contains(".jpg") || lowerPath.contains(".jpeg") || lowerPath.contains(".png")){//如果图片路径包含jpg、jpeg或png后缀（不分大小写），
        		File file = null;
        		try{
        			file = new File(path.get(i));
        		}catch (Exception e) {
					e.printStackTrace();
				}
        		// File.length() returns 0 for a missing file, so nonexistent paths and empty files
        		// are both dropped.
        		if(file != null && file.length() > 0){//文件存在，并且文件长度大于0
        			usefulPath.add(path.get(i));
        		}
        	}
		}
		return usefulPath;
	}
	/**
	 * 获取裁剪图片路径
	 * @return
	 */
	public String getCropPath() {
		// Saved crop bitmaps go to a "cropImgPath" folder at the root of external storage.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "cropImgPath";
	}
	/**
	 * 裁剪图片方法实现
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
   public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
           // Uses the implicit crop action. aspectX and aspectY of 1 fix a square, and return-data
           // asks for the bitmap in the result extras, which the CROP branch reads.
           Intent intent = new Intent("com.android.camera.action.CROP");
           intent.setDataAndType(uri, "image/*");
           intent.putExtra("crop", "true");
           intent.putExtra("aspectX", 1);
           intent.putExtra("aspectY", 1);
           intent.putExtra("outputX", outputX);
           intent.putExtra("outputY", outputY);
           
           intent.putExtra("outputFormat", "JPEG");
           intent.putExtra("noFaceDetection", true);// 取消人脸识别
           intent.putExtra("return-data", true);
           intent.putExtra("scale", true);
           intent.putExtra("scaleUpIfNeeded", true);
           startActivityForResult(intent, requestCode);
   }
   
   /**
    * 根据图片路径获取其在系统图库中的Uri，
    * @param path
    * @return
    */
   public Uri getUriByPath(String path){
	   ContentResolver cr = this.getContentResolver();
       StringBuffer buff=new StringBuffer();
       // Builds the selection "(_data=?)" and binds the path as an argument, so characters in the
       // path need no escaping.
       buff.append("(")
       .append(MediaStore.Images.ImageColumns.DATA)
       .append("=")
       .append("?")
       .append(")");
       MyLogUtil.getInstance("getUriByPathdebug").print("------buff------"+buff.toString());
       Cursor cur = cr.query(
	        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
	        new String[] { MediaStore.Images.ImageColumns._ID},   
	        buff.toString(), new String[] { path }, null);
	           // index stays 0 when no row matches, and 0 is treated below as not found; if
	           // several rows match, the id of the last one wins.
	           int index = 0; 
	           cur.moveToFirst();
	           while (!cur.isAfterLast()) {
	        	   index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID); 
	        	   index = cur.getInt(index); 
	        	   cur.moveToNext(); 
	        	} 
	           cur.close();
          MyLogUtil.getInstance("getUriByPathdebug").print("------index------"+index);
          if(index != 0){
	          // Appends the id to the external images content path: id 42 gives
	          // ".../images/media/42".
	          Uri uri_temp = Uri.parse("content://media/external/images/media/"+index);
	          MyLogUtil.getInstance("getUriByPathdebug").print("uri_temp is "+uri_temp);
	          if (uri_temp != null) {
	            return uri_temp;
	          }       
          }
		   return null;
   }
}
