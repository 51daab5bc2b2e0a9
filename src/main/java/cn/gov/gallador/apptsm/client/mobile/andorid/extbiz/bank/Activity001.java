/*
 * Reads the AID and medium type extras from the launching intent and checks them. If they pass, it
 * opens another app through an ACTION_VIEW URI that carries the AID and one character cut from it.
 * The activity finishes itself in every branch, and any exception shows a toast and finishes as
 * well.
 */
package cn.gov.gallador.apptsm.client.mobile.andorid.extbiz.bank;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.icbc.activity.base.BaseActivity;
import com.icbc.util.AppLogger;
import com.icbc.util.ParamUtils;
import com.icbc.view.ToastUtil;

import java.util.HashMap;

public class Activity001 extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		try {
			Intent intent = getIntent();
			String aID = intent.getStringExtra("AID");
			String mediumType = intent.getStringExtra("mediumType");//介质类型
			// Only these three exact codes are accepted; a missing extra is null, fails every
			// equals check and lands here.
			if(!("00".equals(mediumType) || "01".equals(mediumType) || "02".equals(mediumType))){
				ToastUtil.show(thisActivity, "介质类型异常！");
				thisActivity.finish();
			}else{
				// Only the empty string is rejected here; a null AID goes on to the length call
				// below, throws, and is handled by the catch.
				if("".equals(aID)){
					ToastUtil.show(thisActivity, "AID参数异常！");
					thisActivity.finish();
				}else{
					HashMap param = new HashMap();
					param.put("aID", aID);
					// Takes the single character at index 15, only when the AID is longer than 16
					// characters: a 20-character AID gives its 16th character, while an exactly
					// 16-character AID gives "".
					String SDAIDType = aID.length()>16?aID.substring(15, 16):"";
					param.put("SDAIDType", SDAIDType);
					AppLogger.log("PBCActivity001", "aID:" + aID);
					AppLogger.log("PBCActivity001", "mediumType:" + mediumType);
					Uri uri = Uri.parse("com.icbc.androidclient://startType="
							+ "PBCSDCARDACTIVE" + "&"
							+ ParamUtils.buildParams(param));
					thisActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					thisActivity.finish();
				}
			}
		} catch (Exception e) {
			ToastUtil.show(thisActivity, "参数异常！");
			thisActivity.finish();
		}
	}

}
