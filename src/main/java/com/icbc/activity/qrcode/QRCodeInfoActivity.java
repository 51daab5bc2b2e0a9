/*
 * Shows the details of one scanned QR code, taken from the opdata map in the launching intent, and
 * offers actions on it. initData decides the code type. "0" is a link code; "1" is a trade code,
 * which is shared as a link only when a usable qrLink is present. It then adds info rows and
 * attaches a listener to the experience button according to the type. Sharing uses a bottom popup
 * created on first use, whose buttons get listeners built with this activity. sendSms and
 * sendEmail build their message text from the share type.
 */
package com.icbc.activity.qrcode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import br.com.dina.ui.widget.UIButton;
import br.com.dina.ui.widget.UIButton.UIButtonType;

import cn.sharesdk.sina.weibo.SinaWeibo;

import com.androidquery.AQuery;
import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.share.ShareActivity;
import com.icbc.activity.share.ShareActivity.FromType;
import com.icbc.activity.web.ICBCWebViewToExternal;
import com.icbc.application.ICBCApplication;
import com.icbc.directbank.R;
import com.icbc.service.ApkDownloader;
import com.icbc.service.ICBCQRCodeService;
import com.icbc.service.ICBCQRCodeService.QRCodeType;
import com.icbc.service.ICBCShareService;
import com.icbc.service.ICBCShareService.ShareType;
import com.icbc.util.DeviceInfo;
import com.icbc.view.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class QRCodeInfoActivity extends BaseActivity{
	private LinearLayout infoLayout;
	private PopupWindow sharePopup;
	private ICBCQRCodeService qrCodeService;		
	/**
	 * Raw response map from the intent extra "opdata"; shareWith reads qrCodeInfo from it, and
	 * saveRecord passes it whole to the QR code service.
	 */
	private HashMap opData;
	/**
	 * qrCodeType chooses the on-screen layout and shareCodeType chooses the share templates and
	 * extras; the two differ only for a trade code that carries a link.
	 */
	private QRCodeType qrCodeType;
	private QRCodeType shareCodeType;
	private String codeLink = "";
	private String codeName = "";
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_scan_qrcode_info);
	    initTabbar();
	    qrCodeService = new ICBCQRCodeService(thisActivity,new Handler());
	    initData();
	}
	
	private void initData(){
		// Any exception while reading opdata, such as a missing extra or key, is caught and
		// ignored. qrCodeType then stays null, so no info rows or experience handler are added,
		// though the share and return buttons are still wired.
		try {
			opData = (HashMap)getIntent().getSerializableExtra("opdata");
			final String qrCodeTypeStr = opData.get("qrCodeType").toString();
			if ("0".equals(qrCodeTypeStr)) { 
				codeName = "\u5feb\u6377\u94fe\u63a5";
				qrCodeType = QRCodeType.LINK;
				shareCodeType = QRCodeType.LINK;
				codeLink =  opData.get("qrLink").toString();				
			} else if ("1".equals(qrCodeTypeStr)) {
			    codeName =  opData.get("qrPName").toString();
			    qrCodeType = QRCodeType.TRADE;
			    // The link counts only if the key exists and its text is neither empty nor the
			    // literal string "null"; otherwise sharing falls back to the trade form with an
			    // empty link.
			    if(opData.containsKey("qrLink") 
			    		&& opData.get("qrLink").toString().length()>0 
			    		&& !opData.get("qrLink").toString().equals("null")){
					shareCodeType = QRCodeType.LINK;
					codeLink =  opData.get("qrLink").toString();
			    }else{
			    	shareCodeType = QRCodeType.TRADE;
			    	codeLink =  "";
			    }				
			}
		} catch (Exception e) {
		}
		
		this.infoLayout = (LinearLayout)aQuery.id(R.id.info_layout).getView();

		aQuery.id(R.id.return_btn).clicked(backListener);
		aQuery.id(R.id.share).clicked(new InfoActionClickListener(this));
		// Both types add info rows. Link codes, and trade codes that carry a link, get the URL
		// label on the experience button; trade codes without a link get the experience label.
		// Each case attaches its own listener class.
		if (qrCodeType==QRCodeType.LINK) {
			addInfoButtons();
			aQuery.id(R.id.experience).text((CharSequence) getResources().getString(R.string.qrcode_url_btn))
			    .clicked(new InfoRetryClickListener(this));
		} else if (qrCodeType==QRCodeType.TRADE) {
			addInfoButtons();
			if (shareCodeType==QRCodeType.TRADE) {
				aQuery.id(R.id.experience).text((CharSequence) getResources().getString(R.string.qrcode_experience_btn))
				    .clicked(new InfoCallClickListener(this));
			} else if(shareCodeType==QRCodeType.LINK){
				aQuery.id(R.id.experience).text((CharSequence) getResources().getString(R.string.qrcode_url_btn))
				    .clicked(new InfoReloadClickListener(this));
			}
		}
	}
	
	/**
	 * Starts ShareActivity with the chosen ShareType plus this code's share type, name and link
	 * and the opdata qrCodeInfo text, then fades between the screens.
	 */
	final void shareWith(ShareType type){
		Intent intent = new Intent(thisActivity, ShareActivity.class);
		intent.putExtra("fromType", FromType.QRCodeInfo);
		intent.putExtra("shareType", type);
		intent.putExtra("qrCodeShareType", this.shareCodeType);
		intent.putExtra("qrCodeName", this.codeName);
		intent.putExtra("qrCodeLink", this.codeLink);
		intent.putExtra("qrCodeInfo", opData.get("qrCodeInfo").toString());
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	/**
	 * Builds at most two rows, name first and then link, skipping any empty value.
	 */
	private void addInfoButtons(){
		ArrayList<HashMap> queryCode = new ArrayList<HashMap>();
	
		if (!TextUtils.isEmpty(codeName)) {
			HashMap nameMap = new HashMap();
			nameMap.put("key", "qrPName");
			nameMap.put("value", codeName);
			queryCode.add(nameMap);
		}
	
		if (!TextUtils.isEmpty(codeLink)) {
			HashMap linkMap = new HashMap();
			linkMap.put("key", "qrLink");
			linkMap.put("value", codeLink);
			queryCode.add(linkMap);
		}
		
		// Row style depends on position: a lone row is single; otherwise the first row is top and
		// the last is bottom.
		int index = 0;
		for(HashMap map:queryCode){		
			UIButtonType type = UIButtonType.single;
			if(queryCode.size()==1){
				type = UIButtonType.single;
			}else if(index==0){
				type = UIButtonType.top;
			}else if(index== queryCode.size()-1){
				type = UIButtonType.bottom;
			}else{
				type = UIButtonType.middle;
			}
			
			// The row title is the string resource whose name equals the key, qrPName or qrLink,
			// looked up in the application's package.
			int resId = getResources().getIdentifier((String)map.get("key"), "string",
			        ICBCApplication.getInstance().getPackageName());
			UIButton infoBtn = new UIButton(thisActivity, type, getResources().getString(resId),"", false);			
			infoBtn.setSubtitle((String)map.get("value"));
			// The link row shows its text only when DeviceInfo.isUrl accepts it, and a blank
			// subtitle otherwise. It is the only clickable row, with InfoDialogListener attached.
			if(((String)map.get("key")).equals("qrLink")){
				if(DeviceInfo.isUrl((String)map.get("value"))){
					infoBtn.setSubtitle((String)map.get("value"));
				}else{
					infoBtn.setSubtitle("");
				}
				infoBtn.setClickable(true);
				infoBtn.addClickListener(new InfoDialogListener(this));
			}
			this.infoLayout.addView(infoBtn);
			index++;
		}
	}
	
	private View.OnClickListener backListener = new InfoFinishClickListener(this);
	
	final void saveRecord(){
		qrCodeService.dispatchQrAction(opData);
	}	
	
	final void openLink(){
		// URL-shaped links open in ICBCWebViewToExternal with a url extra; anything else is handed
		// to ApkDownloader, which is then started.
		if(DeviceInfo.isUrl(codeLink)){
			Intent intent = new Intent(thisActivity, ICBCWebViewToExternal.class);
			intent.putExtra("url",codeLink);
			startActivity(intent);
		}else{
			ApkDownloader downloader = new ApkDownloader(thisActivity,codeLink);
			downloader.start();
		}
	}

	private RelativeLayout popupView;
	private void ensurePopup(){
        if(sharePopup==null){
            // The popup is full width and as tall as the measured first child of the content root;
            // that height is 0 until layout has measured the view.
            View parentView = ((ViewGroup)thisActivity.findViewById(android.R.id.content)).getChildAt(0);
            createPopupView();
            sharePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, parentView.getMeasuredHeight(), true);
            sharePopup.setAnimationStyle(R.style.PopupWindowAnimation2);
            sharePopup.setFocusable(true);
            sharePopup.setOutsideTouchable(true);
        }
	}
	
	final void showPopup(){
		// Creates the popup on first use, then shows it anchored at the bottom centre of the
		// content root.
		if(sharePopup==null) ensurePopup();
		View rootView = ((ViewGroup)thisActivity.findViewById(android.R.id.content)).getChildAt(0);
	    sharePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	final void hidePopup(){
        // Does nothing when the popup was never created or is not showing.
        if(sharePopup!=null && sharePopup.isShowing()){
        	sharePopup.dismiss();
        }
    }
	
	private void createPopupView(){
	    // The popup content is inflated only once; its cancel, SMS, email and Sina Weibo buttons
	    // each get a listener built with this activity.
	    if(popupView==null){
			popupView = (RelativeLayout)thisActivity.inflateView(R.layout.view_share_poppanel);
			AQuery popAq = new AQuery(popupView);
			popAq.id(R.id.cancel_btn).clicked(new InfoUpdateClickListener(this));
			popAq.id(R.id.share_sms_btn).clicked(new InfoShareFriendsClickListener(this));
			popAq.id(R.id.share_email_btn).clicked(new InfoShareMomentsClickListener(this));
			popAq.id(R.id.share_sina_weibo_btn).clicked(new InfoRefreshClickListener(this));
		}
	}
		
	final void shareToSinaWeibo() {
		// Asks ICBCShareService whether Sina Weibo is already authorized, passing a
		// ShareMessageHandler built with this activity.
		ICBCShareService.checkAuthorized(thisActivity, SinaWeibo.NAME, new ShareMessageHandler(this));
	}

	final void shareToSinaWithCheck(){
		// Authorization starts only when DeviceInfo reports an available network; otherwise a
		// toast is shown and nothing else happens.
		if (DeviceInfo.isNetworkAvailable(thisActivity)) {
			ICBCShareService.authorize(SinaWeibo.NAME, new AuthMessageHandler(this));
		} else {
			ToastUtil.show(thisActivity, "\u60a8\u7684\u7f51\u7edc\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5");
		}
	}
	
	final void sendSms(){
        try {
			String smsBody = "";
			// The trade template takes the code name and the configured service number, while the
			// link template takes only the service number. With no share type the body stays
			// empty.
			if (this.shareCodeType == QRCodeType.TRADE) {
				String templateText = getResources().getString(R.string.share_sms_template_trade);
				smsBody = String.format(templateText, codeName, getConfiguration().getServiceNumber());
			}else if (this.shareCodeType == QRCodeType.LINK) {
				String templateText = getResources().getString(R.string.share_sms_template_link);
				smsBody = String.format(templateText, getConfiguration().getServiceNumber());
			}
		
			// An smsto: URI with no recipient opens an SMS composer, and the user fills in the
			// number there.
			Uri uri = Uri.parse("smsto:");
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, uri);
			mIntent.putExtra("sms_body", smsBody);
			thisActivity.startActivity(mIntent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);			
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), "\u8be5\u8bbe\u5907\u4e0d\u652f\u6301\u77ed\u4fe1\u529f\u80fd");
		}
        hidePopup();
    }
	
	final void sendEmail(){
		try{
		    String emailBody = "";
			if (this.shareCodeType == QRCodeType.TRADE) {
				String templateText = getResources().getString(R.string.share_email_template_trade);
				// Unlike the SMS templates, the email templates get no service number: the trade
				// template takes the code name and the link template takes no arguments.
				emailBody = String.format(templateText, codeName);
			}else if (this.shareCodeType == QRCodeType.LINK) {
				String templateText = getResources().getString(R.string.share_email_template_link);
				emailBody = String.format(templateText);
			}
			
			// Recipient and subject are left empty and the message/rfc822 type targets mail apps.
			// Any exception is ignored, and the popup still closes.
			String[] tos = { "" };
			Intent mIntent = new Intent(Intent.ACTION_SEND);
			mIntent.setType("message/rfc822");
			mIntent.putExtra(Intent.EXTRA_EMAIL, tos);
			mIntent.putExtra(Intent.EXTRA_SUBJECT, "");
			mIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
			startActivity(Intent.createChooser(mIntent, "\u8bf7\u9009\u62e9\u90ae\u4ef6\u53d1\u9001\u8f6f\u4ef6"));
	    } catch(Exception e){
	    }
		hidePopup();
	}
		  
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		aQuery.id(R.id.return_btn).click();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
        // Only the first back press is consumed and routed through the return button listener;
        // other keys return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	aQuery.id(R.id.return_btn).click();
        	result = true;
        } 
        return result;
	}
}
