/*
 * Turns a WebView's JavaScript dialogs and browser callbacks into native behaviour. Alerts,
 * confirms and geolocation requests become modal AlertDialogs shown on the activity. prompt()
 * calls act as a bridge: the message names a native command and defaultValue carries its argument,
 * often a JSON object. A prompt goes first to ICBCCustomWebView.handleJsPrompt when the view is
 * that type, and falls back to handleOldJsInterface if it is not handled there. Page-load progress
 * is passed on to the activity, and the shared handler gets a message when loading reaches 100.
 */
package com.icbc.activity.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.util.AppLogger;
import com.icbc.view.ICBCCustomWebView;

import java.util.HashMap;

public class ICBCWebChromeClient extends WebChromeClient
{
	/**
	 * The activity and handler are handed on to every proxy this class creates, so the proxies
	 * report through the same handler.
	 */
	private BaseActivity context;
	private Handler handler;

	/**
	 * These stay null until the first fallback prompt and are then reused. Each one is built with
	 * the WebView from that first prompt, so later prompts from another view still drive the first
	 * view.
	 */
	private NativeWebViewCommonProxy nativeWebViewCommonProxy;
	private NativeWebViewPortalRequestProxy nativeWebViewPortalRequestProxy;
	private NativeWebViewSafeKeyBoard nativeWebViewSafeKeyBoard;
	private NativeWebViewMapProxy nativeWebViewMapProxy;

	public ICBCWebChromeClient(BaseActivity context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	{
		// The dialog can't be cancelled, so OK is the only way to close it; the page's alert()
		// call stays blocked until result.confirm runs.
		new AlertDialog.Builder(context)
				.setTitle("中国工商银行")
				.setIcon(R.drawable.small_icon)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						result.confirm();
					}
				})
				.setCancelable(false)
				.create()
				.show();
		// Returning true tells the WebView that the app shows the dialog itself, so it does not
		// show its own.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// OK makes the page's confirm() return true, and Cancel makes it return false.
		builder.setTitle("中国工商银行")
				.setMessage(message)
				.setIcon(R.drawable.small_icon)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						result.confirm();
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						result.cancel();
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				result.cancel();
			}
		});


		builder.setCancelable(false);
		builder.create();
		builder.show();
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
	{
		// Starts as true, so even after an exception the prompt counts as handled, and its result
		// has already been cancelled.
		boolean handled = true;
		try
		{
			if (view instanceof ICBCCustomWebView)
			{
				ICBCCustomWebView WebView = (ICBCCustomWebView) view;
				boolean handled1 = WebView.handleJsPrompt(view, url, message, defaultValue, result);
				// The old command table is used only when the custom view declines the prompt.
				if (!handled1)
					handled = handleOldJsInterface(view, message, defaultValue, result);
			}
			else
			{
				handled = handleOldJsInterface(view, message, defaultValue, result);
			}
		}
		catch (Exception e)
		{
			AppLogger.log((Object) e);
			// Cancelling the result makes the page's prompt() return null, so the JavaScript call
			// doesn't hang after a failure.
			result.cancel();
		}
		return handled;
	}

	private boolean handleOldJsInterface(WebView view, String message, String defaultValue, JsPromptResult result)
	{
		if (nativeWebViewCommonProxy == null)
			nativeWebViewCommonProxy = new NativeWebViewCommonProxy(context, handler);
		if (nativeWebViewPortalRequestProxy == null)
			nativeWebViewPortalRequestProxy = new NativeWebViewPortalRequestProxy(context, view, handler);
		if (nativeWebViewSafeKeyBoard == null)
			nativeWebViewSafeKeyBoard = new NativeWebViewSafeKeyBoard(context, view);
		if (nativeWebViewMapProxy == null)
			nativeWebViewMapProxy = new NativeWebViewMapProxy(context, view, handler);

		// The first checks are null-safe. A null message that gets past them reaches
		// message.equals, throws NullPointerException, and is then logged and cancelled by
		// onJsPrompt.
		if ("returnBack".equals(message))
		{
			nativeWebViewCommonProxy.returnBack();
		}
		else if ("executeNativeRequest".equals(message))
		{
			nativeWebViewPortalRequestProxy.executeNativeRequest(defaultValue);
		}
		else if ("submitOrder".equals(message))
		{
			// defaultValue must be a flat JSON object of strings; any key it lacks is passed on as
			// null.
			HashMap<String, String> map = JSONObject.parseObject(defaultValue, new TypeReference<HashMap<String, String>>()
			{
			});
			String interfaceName = map.get("interfaceName");
			String interfaceVersion = map.get("interfaceVersion");
			String tranData = map.get("tranData");
			String merSignMsg = map.get("merSignMsg");
			String merCert = map.get("merCert");
			String clientType = map.get("clientType");
			nativeWebViewPortalRequestProxy.submitOrder(interfaceName, interfaceVersion, tranData, merSignMsg, merCert, clientType);
		}
		else if ("saveThirdApp".equals(message))
		{
			nativeWebViewPortalRequestProxy.saveThirdApp(defaultValue);
		}
		else if ("merLogin".equals(message))
		{
			nativeWebViewPortalRequestProxy.merLogin(defaultValue);
		}
		else if (message.equals("callsoftKeyBoard"))
		{
			nativeWebViewSafeKeyBoard.callSoftKeyBoard(defaultValue);
		}
		else if (message.equals("callNewAmountKeyBoard"))
		{
			nativeWebViewSafeKeyBoard.callNewAmountKeyBoard(defaultValue);
		}
		else if (message.equals("callCustomAmountKeyBoard"))
		{
			nativeWebViewSafeKeyBoard.callCustomAmountKeyBoard(defaultValue);
		}
		else if (message.equals("callCleanAmountKeyBoard"))
		{
			nativeWebViewSafeKeyBoard.callCleanAmountKeyBoard();
		}
		else if (message.equals("hideSystemKeyBoard"))
		{
			nativeWebViewSafeKeyBoard.hideSystemKeyBoard();
		}
		else if (message.equals("nativeGetConfig"))
		{
			// Only the branches that return data confirm with a string and return early. Every
			// other command falls through to the plain confirm at the end.
			result.confirm(nativeWebViewCommonProxy.getConfig(defaultValue));
			return true;
		}
		else if ("nativeSaveConfig".equals(message))
		{
			// Expects a JSON object such as {"key":"k","value":"v"}; the pair is handed to
			// saveConfig unchanged.
			HashMap<String, String> map = JSONObject.parseObject(defaultValue, new TypeReference<HashMap<String, String>>()
			{
			});
			String key = map.get("key");
			String value = map.get("value");
			nativeWebViewCommonProxy.saveConfig(key, value);
		}
		else if (message.equals("nativeMapOpenGPS"))
		{
			// The false argument is passed to openGPS as it stands.
			nativeWebViewMapProxy.openGPS(false);
		}
		else if (message.equals("nativeMapCloseGPS"))
		{
			nativeWebViewMapProxy.closeGPS();
		}
		else if (message.equals("nativeMapGetMyLocation"))
		{
			result.confirm(nativeWebViewMapProxy.getJsonLocation());
			return true;
		}
		else if (message.equals("portalRequestServiceCallPhoneNumber"))
		{
			nativeWebViewPortalRequestProxy.callPhoneNumber(defaultValue);
		}
		else if (message.equals("portalRequestServiceSavePicToAlbum"))
		{
			nativeWebViewPortalRequestProxy.savePicToAlbum(defaultValue);
		}
		else if (message.equals("portalRequestServiceBrowseExternalURL"))
		{
			nativeWebViewPortalRequestProxy.browseExternalURL(defaultValue);
		}
		else if (message.equals("portalRequestServiceGetJsonData"))
		{
			// Expects url and functionName. The data is fetched from the url and delivered to the
			// page through the named JavaScript function.
			HashMap<String, String> map = JSONObject.parseObject(defaultValue, new TypeReference<HashMap<String, String>>()
			{
			});
			String url = map.get("url");
			String functionName = map.get("functionName");
			nativeWebViewPortalRequestProxy.getJsonData(url, functionName);
		}
		else if (message.equals("nativeShareToOtherPlatform"))
		{
			nativeWebViewCommonProxy.shareToOtherPlatform(defaultValue);
		}

		// Commands with no return value and unknown messages both end here, so the page's prompt()
		// call always finishes.
		result.confirm();
		return true;
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
										long quota, long estimatedDatabaseSize,
										long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
	{
		super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
		// The quota grows to twice the estimated size. For example, an estimated 5 MB gives a 10
		// MB quota.
		quotaUpdater.updateQuota(estimatedDatabaseSize * 2); 
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
	{
		// The origin is shown in the message so the user can see which site is asking for
		// location.
		new AlertDialog.Builder(context)
				.setTitle("中国工商银行")
				.setIcon(R.drawable.small_icon)
				.setMessage(origin + " 请求获取您的位置信息，是否允许？")
				.setPositiveButton("允许", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The third argument, false, means the grant is not stored, so the same
						// origin is asked again next time.
						callback.invoke(origin, true, false);
					}
				})
				.setNeutralButton("拒绝", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						callback.invoke(origin, false, false);
					}
				})
				.setCancelable(false)
				.create()
				.show();
		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		// WebView reports progress from 0 to 100, while Activity.setProgress takes 0 to 10000. For
		// example, 45 becomes 4500.
		context.setProgress(newProgress * 100);
		// On API 16 and below, a custom view is refreshed on every progress update.
		if (Build.VERSION.SDK_INT <= 16)
		{
			if (view instanceof ICBCCustomWebView)
			{
				ICBCCustomWebView ICBCWebView = (ICBCCustomWebView) view;
				ICBCWebView.refreshWebView();
			}
		}
		// Only exactly 100 counts as loaded, so this can happen more than once if the WebView
		// reports 100 again.
		if (newProgress == 100)
		{
			try
			{
				// tell the handler that the page has finished loading
				Message msg = Message.obtain();
				// The handler chooses what to do by this what value, so it must match the case
				// that handles page completion.
				msg.what = 96;
				handler.sendMessage(msg);
			}
			catch (Exception e)
			{
			}
		}
	}
}
