/*
 * Uploads one file as a multipart POST in the background behind a horizontal progress dialog.
 * execute takes the URL, the File and a Handler; doUpload stores the Handler and calls uploadFile.
 * Its ProgressMultipartEntity reports bytes to UploadProgressListener, which turns them into
 * percentages and calls reportProgress, so onProgressUpdate moves the dialog. handleResult then
 * sends message 0 on success, or 1 with the error text on failure, to the Handler and closes the
 * dialog.
 */
package com.icbc.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.icbc.directbank.R;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.pojo.HttpRespEntity.HttpRespResultType;
import com.icbc.util.AppLogger;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class PhotoUploadTask extends AsyncTask  
{

	/**
	 * Total multipart size, set before the request runs; UploadProgressListener divides by it to
	 * get percentages.
	 */
	long contentLength = 0;
	
	private Handler resultHandler;
	
	private ProgressDialog progressDialog;
	
	public PhotoUploadTask(Context context,String title,String message) {
		 progressDialog = new ProgressDialog(context);
		 progressDialog.setTitle(title);
		 progressDialog.setMessage(message);
		 progressDialog.setIndeterminate(false);
		 // Not cancelable, with a maximum of 100, so the percentage strings map directly onto the
		 // bar.
		 progressDialog.setCancelable(false);
		 progressDialog.setMax(100);
		 progressDialog.setProgress(0);
		 progressDialog.setIcon(R.drawable.small_icon);
		 progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}

	public HttpRespEntity uploadFile(String urlServer,File file) {

		HttpRespEntity ret;
		
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(urlServer);

			ProgressMultipartEntity mpEntity = new ProgressMultipartEntity(this,new UploadProgressListener(this));
			// The part is named after the file.
			mpEntity.addPart(file.getName(), new FileBody(new File(file.getAbsolutePath())));

			contentLength = mpEntity.getContentLength();

			httpPost.setEntity(mpEntity);

			HttpResponse response = httpclient.execute(httpPost,httpContext);

			// A non-200 status is thrown so it ends in the same generic failure as a network
			// error.
			if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK){
				throw new Exception("返回码不是200");
			}
			
			String result = EntityUtils.toString(response.getEntity());
			
			// The body is matched case-insensitively: containing successed means success,
			// lengthmax gives the size-exceeded message, and anything else is a generic failure.
			if(result.toLowerCase().indexOf("successed")>-1)
				ret = new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_OK);
			else if(result.toLowerCase().indexOf("lengthmax")>-1){
				ret = new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_FAILED);
				ret.setErrorMessage("图片大小超限，请重新选择图片上传！");
			}else{
				ret = new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_FAILED);
				ret.setErrorMessage("上传失败！");
			}
		} catch (Exception e) {
			AppLogger.logError(e);
    		
			ret = new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_FAILED);
			ret.setErrorMessage("上传失败！");
		} finally {
			// Shutting down the connection manager in finally releases the connection on every
			// path.
			httpclient.getConnectionManager().shutdown();
		}
		return ret;
	}
	
	protected HttpRespEntity doUpload(Object[] params){
        // This pre-set failure is returned if the parameters cannot be read or the upload throws.
        HttpRespEntity ret = new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_FAILED);
        
		try {
			String url  = (String)params[0];
			File file = (File)params[1];
			this.resultHandler = (Handler)params[2];
			
	        ret = uploadFile(url,file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return ret;
	}
	
	protected void handleResult(HttpRespEntity respEntity)
    {
        // The remaining result types send nothing, so the Handler only receives message 0 or 1.
        switch(respEntity.getResult())
        {

        case HTTP_REQUEST_OK:
        	Message message = Message.obtain();
        	
        	message.what=0;
        	
        	resultHandler.sendMessage(message);
            break;

        case HTTP_REQUEST_FAILED:
        	message = Message.obtain();
        	
        	message.what=1;
        	message.obj=respEntity.getErrorMessage();
        	
        	resultHandler.sendMessage(message);
        	
        	break;

        case HTTP_REQUEST_OK_ERRORCODE:
        case HTTP_REQUEST_OK_NOT200:
        case HTTP_SESSION_ERROR:
        	break;
	    }

        progressDialog.dismiss();
        
        super.onPostExecute(respEntity);
    }
	
	protected void updateProgress(String[] values) {
		// values[0] is the percentage string built by UploadProgressListener.
		this.progressDialog.setProgress(Integer.parseInt(values[0]));
	}

	// publishProgress is protected, so the progress listener reports through this method
	void reportProgress(String[] values) {
		publishProgress(values);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return doUpload(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((HttpRespEntity)result);
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		updateProgress((String[])values);
	}
}
