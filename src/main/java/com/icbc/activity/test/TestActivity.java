/*
 * Test screen with two buttons: one opens a share panel built from a fixed JSON payload, and the
 * other launches the system camera. takePhoto starts the capture. onActivityResult then decodes
 * the returned image, writes it as a JPEG in the meitian_photos folder on external storage and
 * shows it in the showPhoto view. The photo field is shared by these steps, and recyclePhoto frees
 * the previous bitmap before each new capture.
 */
package com.icbc.activity.test;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.Base64;
import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.pojo.ShareIconEntity;
import com.icbc.service.ICBCShareService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 测试--拍照此代码只为测试可以拍照的代码。
 */
public class TestActivity extends BaseActivity {

	/**
	 * Bitmap of the last capture. It is set in onActivityResult, then recycled and cleared before
	 * the next capture.
	 */
	private Bitmap photo;  
	/**
	 * Path of the last JPEG written. It is assigned only after compress returns.
	 */
	private String photoPath; 

	/**
	 * Frees the bitmap's native memory. The isRecycled check and the reset to null make a repeat
	 * call do nothing.
	 */
	private void recyclePhoto() {  

		if ((photo != null) && (!photo.isRecycled())) {  
			photo.recycle();  
			photo = null;  
		}  
	}  
	
	public void takePhoto() {  
		recyclePhoto();  

		String state = Environment.getExternalStorageState();
		// The camera is launched only when external storage is mounted, because the result is
		// written there; otherwise a toast is shown.
		if (state.equals(Environment.MEDIA_MOUNTED)) {

			Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
			// Request code 1. The intent carries no output URI, so the camera returns its image
			// through the result intent.
			startActivityForResult(intent1, 1);  
		} else {

			Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
		}
	}  

	@Override
	protected void onActivityResult(int requestCode, int resultCode,  Intent intent) { 
		// 取消拍照时没有返回数据
		if (intent == null) {
			return;
		}

		// Two sources are tried in order: first a file at the result URI's path, then the "data"
		// extra bitmap. With no extras bundle, a failure toast is shown and nothing is saved.
		Uri uri = intent.getData();  
		if (uri != null) {
			photo = BitmapFactory.decodeFile(uri.getPath());  
		}  
		if (photo == null) {  

			Bundle bundle = intent.getExtras();  

			if (bundle != null) {  
				photo = (Bitmap) bundle.get("data");  
			} else {

				Toast.makeText(this, "拍照失败", Toast.LENGTH_LONG).show();

				return;
			}
		}  

		FileOutputStream fileOutputStream = null;  
		try {  

			String photoDir = Environment.getExternalStorageDirectory() + "/meitian_photos";

			File dirFile = new File(photoDir);
			// Only the last folder is created (mkdir, not mkdirs). The root above it comes from
			// getExternalStorageDirectory.
			if (! dirFile.exists()) {
				dirFile.mkdir(); 
			}
			// The name holds year, month, day, hour, minute, seconds and milliseconds.
			SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyyMMddHHmmssSSS");
			// Gives "MT", then 17 digits, then ".jpg", for 23 characters in all. Millisecond
			// precision keeps the names of captures taken at least 1 ms apart distinct.
			String fileNameString = "MT" + dateFormat.format(new Date()) + ".jpg";

			File myCaptureFile = new File(photoDir, fileNameString);
			fileOutputStream = new FileOutputStream(myCaptureFile);

			// Quality 100 is the highest JPEG setting. The bitmap stays in memory and is also
			// shown in the view below.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);  
			photoPath = myCaptureFile.getPath();
			ImageView imageView = (ImageView) findViewById(R.id.showPhoto);
			imageView.setImageBitmap(photo);

		} catch (Exception e) {  
			// A failure in folder creation, writing or the view lookup is only logged. If it
			// happens before the write finishes, photoPath keeps its previous value.
			e.printStackTrace();  
		} finally {  
			// Closing here releases the file handle on both the success path and the exception
			// path.
			if (fileOutputStream != null) {  
				try {  
					fileOutputStream.close();  
				} catch (Exception e) {  
					e.printStackTrace();  
				}  
			}  
		}  
	}  
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_test);

		// Starts empty; the try block below replaces it with the decoded text.
		String stringData = "";
		try {
			// The bytes returned by Base64.decodeFast are read as GBK text. On an encoding error stringData
			// keeps its initial value.
			stringData = new String(Base64.decodeFast("eyJzaGFyZUFtb3VudCI6IiIsInNoYXJlQXJlYUNvZGUiOiIiLCJzaGFyZUNJU051bSI6IiIsInNoYXJlQ2hhbm5lbFRyYW5Db2RlIjoiIiwic2hhcmVDdXJyZW50VVVJRCI6IiIsInNoYXJlQ3VzdENlcnROdW0iOiIiLCJzaGFyZUN1c3RDZXJ0VHlwZSI6IiIsInNoYXJlQ3VzdE5hbWUiOiIiLCJzaGFyZURyYXdHaWZ0RmxhZyI6IjAiLCJzaGFyZURyYXdHaWZ0VVJMUGFyYW1zIjoiIiwic2hhcmVGcm9tVHlwZSI6Ik1vYmlsZUJhbmtDdXN0b20iLCJzaGFyZUxhc3RVVUlEIjoiIiwic2hhcmVNb2JpbGVQaG9uZSI6IiIsInNoYXJlUGljVVJMIjoiIiwic2hhcmVQbGF0Zm9ybSI6WyJTaW5hV2VpYm8iLCJXZWNoYXQiLCJXZWNoYXRNb21lbnRzIl0sInNoYXJlU2VyaWFsTk8iOiIiLCJzaGFyZVRleHRUZW1wbGF0ZSI6IsTayN3E2sjdxNrI3cTayN3E2sjdxNrI3SzE2sjdxNrI3cTayN3E2sjdJTEkTCIsInNoYXJlVHJhbnNOYW1lIjoiIiwic2hhcmVUeXBlIjoiOTkiLCJzaGFyZVVSTFRlbXBsYXRlIjpbImh0dHBzOi8vbXl3YXAyLmRjY25ldC5jb20uY24vSUNCQ1dBUEJhbmsvc2VydmxldC9Qb3J0YWxJbmplY3Q/aW5qZWN0PXN1YnJlbWl0XzEiXX0="),
					"GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// MapTypeReference keeps the generic HashMap<String, Object> type for fastjson. A plain
		// Class argument would lose that type to erasure.
		HashMap<String,Object> hashMap = JSONObject.parseObject(
				stringData, new MapTypeReference(this));

		ICBCShareService shareService = new ICBCShareService(thisActivity);
		// The icon list is built once here and shared with the click listener, so every tap on the
		// show button reuses it.
		ArrayList<ShareIconEntity> iconList = shareService.getShareIconList(hashMap);

		aQuery.id(R.id.show).clicked(new ShareClickListener(this,
				shareService, iconList));

		aQuery.id(R.id.test).clicked(new CameraClickListener(this));
	}
}
