/*
 * Runs one HTTP transaction off the UI thread and routes its outcome back on the UI thread.
 * doInBackground passes to doRequest, which picks a TransactionService or HttpUtils call from the
 * request's transaction type. onPostExecute passes the result to handleResult, which either calls
 * the success callback or notifies the error callback and shows an error screen or dialog. An
 * optional progress dialog, built in the constructor when the request asks for one, is shown in
 * onPreExecute and dismissed at the end of handleResult. The three static executors are created
 * once when the class loads and are shared by all instances.
 */
package com.icbc.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.icbc.activity.common.ErrorActivity;
import com.icbc.directbank.R;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.pojo.HttpRespEntity.HttpRespResultType;
import com.icbc.view.ICBCDialog;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequestTask extends AsyncTask
{

    private Context context;
    private Dialog progressDialog;
    private HttpReqEntity reqEntity;
    private HttpCallback resultCallback;
    private ErrorCallback resultListener;
    private PreExecuteListener preExecuteListener;
    /**
     * Created in the static block below; this class itself never submits work to any of them.
     */
    public static ExecutorService singleExecutor;
    public static ExecutorService fixedExecutor;
    public static ExecutorService cachedExecutor;

    static 
    {
    	singleExecutor = Executors.newSingleThreadExecutor();
        // The fixed pool caps concurrent work at 20 threads, the cached pool grows as needed, and
        // the single executor runs tasks one at a time in order.
        fixedExecutor = Executors.newFixedThreadPool(20);
        cachedExecutor = Executors.newCachedThreadPool();
    }

    public HttpRequestTask(Context context, HttpReqEntity reqEntity, PreExecuteListener preExecuteListener,HttpCallback listener, ErrorCallback errorListener) {
		this.context = context;
		this.reqEntity = reqEntity;
		this.preExecuteListener=preExecuteListener;
		resultCallback = listener;
		resultListener = errorListener;
		// The progress dialog exists only when the request asks for one, so later code checks it
		// for null before showing or dismissing it.
		if(reqEntity.isShowProgressDialogFlag()){
			progressDialog = ICBCDialog.createProgressDialog(context, reqEntity.getProgressDialogType());	
		}
	}

    /**
     * Package-private so DismissClickListener can call it; with no error callback set this does
     * nothing.
     */
    final void notifyListener(HttpRespEntity respEntity)
    {
        if(resultListener != null)
            resultListener.onError(respEntity);
    }

    protected HttpRespEntity doRequest(Void params[])
    {
        // Starts as a failure so that an exception, including a null transaction type in the
        // switch, or a type with no case below still yields HTTP_REQUEST_FAILED.
        HttpRespEntity ret = new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_FAILED);

		try {
			TransactionService.TransactionType type = reqEntity.getTransactionType();
			String opName = reqEntity.getOpName();
			HashMap reqParams = reqEntity.getReqParams();
			
	        switch(type)
	        {
	        
	        case Init:
	            ret = TransactionService.initialize(this);
	            break;
	
	        // The four session cases call establishSession with each combination of its two flags:
	        // the first is false for the WithOutUpdate variants, the second false for the
	        // WithOutError variants.
	        case EstablishSession:
	            ret = TransactionService.establishSession(reqParams, true, true);
	            break;
	
	        case EstablishSessionWithOutUpdate:
	            ret = TransactionService.establishSession(reqParams, false, true);
	            break;
	
	        case EstablishSessionWithOutError:
	            ret = TransactionService.establishSession(reqParams, true, false);
	            break;
	
	        case EstablishSessionWithOutUpdateWithOutError:
	            ret = TransactionService.establishSession(reqParams, false, false);
	            break;
	
	        // Likewise sendRequest's third flag is true for the CustomOpName variants and its
	        // fourth is false for the WithOutError variants.
	        case Normal:
	            ret = TransactionService.sendRequest(opName, reqParams, false, true);
	            break;
	
	        case CustomOpName:
	            ret = TransactionService.sendRequest(opName, reqParams, true, true);
	            break;
	
	        case WithOutError:
	            ret = TransactionService.sendRequest(opName, reqParams, false, false);
	            break;
	
	        case CustomOpNameWithOutError:
	            ret = TransactionService.sendRequest(opName, reqParams, true, false);
	            break;
	        // GetByte reads the request's URL and params rather than opName and reqParams.
	        case GetByte:
	        	ret = com.icbc.util.HttpUtils.getBytes(reqEntity.getUrl(), reqEntity.getParams());
	        	break;
	        case URLXML:
	        	ret = TransactionService.requestUrlXml(reqEntity.getUrl(), true);
	        	break;
	        case URLXMLWithOutError:
	        	ret = TransactionService.requestUrlXml(reqEntity.getUrl(), false);
	        	break;
	        }
		} catch (Exception e) {
			// The exception is only printed; the caller receives the pre-set failure result.
			e.printStackTrace();
		}
	    return ret;
    }

    /**
     * Runs on the UI thread via onPostExecute. Every result type except HTTP_REQUEST_OK reaches
     * the error callback: three of them directly, HTTP_REQUEST_FAILED only after the user taps the
     * alert's positive button.
     */
    protected void handleResult(HttpRespEntity respEntity)
    {
        switch(respEntity.getResult())
        {

        case HTTP_REQUEST_OK:
        	if(resultCallback!=null){
        		// An exception from the success callback is printed and swallowed so the progress
        		// dialog below is still dismissed.
        		try {
        	        resultCallback.onCallBack(respEntity);
				} catch (Exception e) {
					System.out.println(e);
				}
        	}
            break;

        case HTTP_REQUEST_OK_ERRORCODE:
            notifyListener(respEntity);

            Intent intent = new Intent(context, ErrorActivity.class);
    		intent.putExtra("errorCode",respEntity.getErrorCode());
    		intent.putExtra("errorMessage",respEntity.getErrorMessage());
    		// The context must be an Activity for the cast on the next line, which applies a fade
    		// animation to this screen change.
    		context.startActivity(intent);
    		((Activity)context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            
            break;

        case HTTP_REQUEST_OK_NOT200:
            notifyListener(respEntity);

    		ICBCDialog.createAlertDialog(context, respEntity.getErrorMessage()).show();

            break;

        case HTTP_REQUEST_FAILED:
        	AlertDialog alertDialog = ICBCDialog.createAlertDialog(context, respEntity.getErrorMessage());
        	// Unlike the other failures, the error callback is deferred to the button click
        	// through DismissClickListener.
        	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DismissClickListener(this,respEntity));
        	alertDialog.show();
        	
        	break;

        case HTTP_SESSION_ERROR:
        	notifyListener(respEntity);

        	Intent error_intent = new Intent(context, ErrorActivity.class);
        	// Session errors show fixed string resources instead of the server's code and message.
        	error_intent.putExtra("errorCode", context.getString(R.string.session_failed));
        	error_intent.putExtra("errorMessage", context.getString(R.string.session_failed_msg));
        	context.startActivity(error_intent);
        	
        	((Activity)context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        	break;
	    }

        // Placed after the switch so the dialog closes for every result type.
        if(progressDialog != null && progressDialog.isShowing())
        	progressDialog.dismiss();
            
        super.onPostExecute(respEntity);
    }

    protected Object doInBackground(Object aobj[])
    {
        // The request data comes from reqEntity, not from the arguments passed to execute.
        return doRequest((Void[])aobj);
    }

    protected void onPostExecute(Object obj)
    {
        handleResult((HttpRespEntity)obj);
    }

    protected void onPreExecute()
    {
        super.onPreExecute();

        if(progressDialog != null)
            progressDialog.show();
        // Exceptions from the pre-execute hook are swallowed so they cannot stop the request from
        // starting.
        if(preExecuteListener!=null){
        	try {
				preExecuteListener.onPreExecute();
			} catch (Exception e) {
			}
        }
    }
}
