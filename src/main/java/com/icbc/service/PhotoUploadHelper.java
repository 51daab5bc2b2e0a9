/*
 * Lets the user choose a gallery image or take a photo, then compresses and uploads it. showPopup
 * builds a bottom popup whose buttons launch the gallery picker with request code 2000 or the
 * camera with 2001. The static handleImageResult takes the returned Intent, resolves the file
 * path, re-encodes the image as a JPEG of at most 3 MB on external storage and starts a
 * PhotoUploadTask whose outcome UploadResultHandler shows in a dialog. imageUri and uploadUrl are
 * static, so they last from launch to result and are shared by all instances.
 */
package com.icbc.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.icbc.activity.base.BaseActivity;
import com.icbc.application.Constants;
import com.icbc.directbank.R;
import com.icbc.util.AppLogger;
import com.icbc.view.ICBCDialog;
import com.icbc.view.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PhotoUploadHelper {
	private BaseActivity activity;
	/**
	 * Static so the camera output URI set by takePhoto is still there when the static
	 * handleImageResult runs.
	 */
	private static Uri imageUri;

	private PopupWindow popupWindow;
	
	private static String uploadUrl;

	public PhotoUploadHelper(BaseActivity activity,String url) {
		this.activity = activity;
		
		// Kept statically because handleImageResult reads it; each new helper replaces the URL for
		// every instance.
		PhotoUploadHelper.uploadUrl = url;
	}
	
	 /**
	  * Returns null when the file cannot be decoded or the output cannot be written; otherwise
	  * returns a new file and leaves the original untouched.
	  */
	 private static File compressImage(File file) {  

	        ByteArrayOutputStream baos = null;  
	        File compressedFile = null;
	        int options = 100;  
	        
	        baos = new ByteArrayOutputStream();  
	        
	        Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());  
	        if (image == null)
	        	return null;
	        image.compress(Bitmap.CompressFormat.JPEG, options, baos);  


	        // Example: output of 5 MB at quality 100 that falls to 2.9 MB at quality 80 stops
	        // after two extra passes, logged as 1 and 2.
	        int i = 1;  
	        //每次降低10的质量重新压缩，直到不超过3MB
	        while ( baos.toByteArray().length > 3 * 1024 * 1024) {
	        	AppLogger.log("ICBCPhotoUpload", "压缩" + i + "次");  
	            baos.reset();  
	            options-=10;
	            image.compress(Bitmap.CompressFormat.JPEG, options, baos);  
	            
	            i++;  
	        }
	        
	        // The bitmap is freed once encoding is done; from here only the bytes held in baos are
	        // used.
	        image.recycle();
	        
	        FileOutputStream fos = null;  
	        try {  
	            String sdCardDir =  
	                Environment.getExternalStorageDirectory().toString();

	            File dirFile=new File(sdCardDir+Constants.pictureDir);
	            
	            if(!dirFile.isDirectory())
	            	dirFile.mkdirs();
	          	
	            // The millisecond timestamp gives each compression its own file under
	            // Constants.pictureDir on external storage.
	            compressedFile = new File(dirFile, "Android_"+ System.currentTimeMillis()+".jpg");  
	            fos = new FileOutputStream(compressedFile);  
	            fos.write(baos.toByteArray());  
	            fos.flush();  
	            fos.close();  
	            
	        } catch (Exception e) {  
	            e.printStackTrace();  
	            compressedFile = null;
	            if (fos != null) {
	            	try { fos.close(); } catch (Exception ignored) { }
	            }
	        }  
        
	    return compressedFile;
	  }  
	
	public static void handleImageResult(BaseActivity activity,Intent data){
		String imagePath=null;
		
		// When the Intent carries no data URI, the value already held in imageUri, such as the one
		// stored by takePhoto, is used.
		if (data != null && data.getData() != null)
			imageUri = data.getData();
		
		if (imageUri != null) {  
			        // Reads the media store DATA column for the file path; a null cursor leaves
			        // the path null, which leads to the toast below.
			        String[] proj = { MediaStore.Images.Media.DATA };     
			        Cursor cursor = activity.getContentResolver().query(imageUri, proj, null, null, null);     
			        if(cursor!=null){
			        	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);     
			   
			        	cursor.moveToFirst();     
	
			        	imagePath = cursor.getString(column_index);
			        	cursor.close();
			        }
			        
					File imageFile = null;
					// Only these four extensions are accepted, compared case-insensitively; any
					// other path, or no path, shows a toast.
					if(imagePath!=null 
							&& (imagePath.toLowerCase().endsWith(".png")
							 || imagePath.toLowerCase().endsWith(".jpg")
							 || imagePath.toLowerCase().endsWith(".tiff")
							 || imagePath.toLowerCase().endsWith(".bmp")
							 )){
						imageFile = new File(imagePath);
						//压缩图片
						imageFile = compressImage(imageFile);
						if(imageFile!=null)
							AppLogger.log("ICBCPhotoUpload", "图片大小："+imageFile.length());
						// A null result from compressImage also leads to the size-exceeded dialog,
						// since both conditions are checked together.
						if(imageFile!=null && imageFile.length()<= 3 * 1024 * 1024){

							PhotoUploadTask photoUploadTask = new PhotoUploadTask(activity,"图片上传","图片上传中，请稍候。");
							Handler handler = new UploadResultHandler(activity);
							// The task reads its execute arguments in this order: URL, file, then
							// handler.
							photoUploadTask.execute(uploadUrl,imageFile,handler);
						}else{
							ICBCDialog.createAlertDialog((Context) activity, "图片大小超限，请重新选择图片上传！").show();
						}
					}else{
						ToastUtil.show(activity,"选择图片文件不正确!");//不是正确的图片文件
					}
			} 
	}
	
	/**
	 * Builds a new popup on every showPopup call, sized to the measured height of the activity's
	 * root content view; a view not yet measured gives height 0.
	 */
	private void initPopup(){
		RelativeLayout menuView = (RelativeLayout) activity.inflateView(R.layout.view_uploadphoto_poppanel);

		//下拉菜单主内容的高度
		View view = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		
    	popupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT, view.getMeasuredHeight(),true);

		AQuery query = new AQuery(menuView);

		// Each button closes the popup first and then starts its action.
		query.id(R.id.close_btn).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});

		query.id(R.id.upload_album_btn).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismissPopup();
				
				pickFromAlbum();
			}
		});
		
		query.id(R.id.upload_camera_btn).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismissPopup();
				
				takePhoto();
			}
		});
		
		query.id(R.id.poppanel_content).animate(R.anim.push_up_in3);

		//设置弹出窗体可获取焦点，点击外部可关闭
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}
	
	public void showPopup(){
		initPopup();
		
		View view = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		
		popupWindow .showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	public void dismissPopup(){
		if(popupWindow!=null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}


	/**
	 * Both pickers need mounted external storage; otherwise a toast is shown and false is
	 * returned.
	 */
	public boolean isSdCardMounted() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			ToastUtil.show(activity, "没有找到SD卡,若正在使用USB连接手机,请先关闭USB连接模式");
			return false;
		}
		return true;
	}

	public void pickFromAlbum() {
		try {
			if (!isSdCardMounted()) {
				return;
			}
			Intent intent = new Intent("android.intent.action.PICK");
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
			// Request code 2000 marks a gallery pick and 2001 below marks a camera capture.
			activity.startActivityForResult(intent, 2000);
		} catch (Exception e) {
			AppLogger.logError((Object) e);
		}
	}
	
	public void takePhoto() {
		try {
			if (!isSdCardMounted()) {
				return;
			}

			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			ContentValues values = new ContentValues();
			// Inserts an empty media store row for the camera to write into, keeping its URI in
			// imageUri for handleImageResult.
			imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			activity.startActivityForResult(intent, 2001);
		} catch (Exception e) {
			AppLogger.logError((Object) e);
		}
	}

}
