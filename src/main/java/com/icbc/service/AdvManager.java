/*
 * Looks after the app's stored ads: it filters records from AdvDb for display, starts background
 * refreshes of the loading ad and the main-menu ads by posting task objects, and passes new
 * gift-bag tips to an optional Handler. The tasks and their callbacks use this object's
 * package-private context, queryHelper and advDb fields, which init() fills from either
 * constructor.
 */
package com.icbc.service;

import android.content.Context;
import android.os.Handler;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.icbc.application.AppConfig;
import com.icbc.application.ICBCApplication;
import com.icbc.database.AdvDb;
import com.icbc.directbank.R;
import com.icbc.pojo.AdvEntity;
import com.icbc.util.AppLogger;
import com.icbc.util.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  广告管理器
 */
public class AdvManager {

	Context context;
	AQuery queryHelper;
	AdvDb advDb;
	private Handler handler;

	
	/**
	 * An ad qualifies when ADV_SHOW is "1" and its local picture path is not empty; the download
	 * callbacks store "" after a failed download, so such ads are left out.
	 */
	public ArrayList<AdvEntity> getAvailableAdvs(String advKind) {
		AdvDb advDb = new AdvDb();
		
		ArrayList<AdvEntity> result = new ArrayList<AdvEntity>();
		
		List<AdvEntity> list = advDb.queryAdvs(advKind, AppConfig.getInstance().getCurrentAreaCode());
		for (AdvEntity iADV: list) {
			if ("1".equals(iADV.getADV_SHOW()) && !"".equals(iADV.getADV_LOCALPICPATH())) {
				result.add(iADV);
			}
		}
		return result;
	}
	
	public AdvManager(Handler handler){
		
		init();
		
		this.handler = handler;
				
	}
	
	public AdvManager(){
		
		init();
				
	}
	
	public void init(){
		
		context = ICBCApplication.getInstance().getBaseContext();
		
		advDb = new AdvDb();
		
		queryHelper = new AQuery(context);
	}
	
	/**
	 * 处理领取礼包提醒
	 */
	public void handleGiftBagTips(HashMap<String, Object> data){
		
		try{
			if(data != null && data.containsKey("GIFTBAG_TIPS")){
				String tipsMsgValue = (String)data.get("GIFTBAG_TIPS");
				
				// Stores and signals only a tip that differs from the stored one, so each new tip
				// sends message 100 once; without a handler nothing is stored, so a later manager
				// that has a handler still reports it.
				if(handler != null && !tipsMsgValue.equals(DeviceInfo.getValue("GiftBagsTipsKeyValue"))){
					DeviceInfo.saveValue("GiftBagsTipsKeyValue", tipsMsgValue);
					handler.sendEmptyMessage(100);

				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}			
	}
	
	public void requestAdvUpdate() {
		
		AQUtility.post(new AdvUpdateTask(this));
	}
	
	/**
	 * 更新主菜单广告数据
	 */
	public void requestMenuAdvUpdate() { 

		AQUtility.post(new MenuAdvUpdateTask(this));
		
	}
	
	/**
	 * Applies the same show and path test to the single loading ad; a missing ad or any error
	 * gives false.
	 */
	public boolean hasDisplayableAdv() {
		 boolean result = false;
		 try {
			AdvEntity iADV = advDb.getLoadingAdv();
			if (iADV != null && "1".equals(iADV.getADV_SHOW()) && !"".equals(iADV.getADV_LOCALPICPATH())) {
				result = true;
			}
		} catch (Exception e) {
			AppLogger.logError(e);
		}
		 
		return result;
	}
	
	public AdvEntity getDefaultAdv() {
		// The local picture path holds the bundled default image's resource id as a string, so
		// this entry passes the non-empty path check.
		AdvEntity iADV = new AdvEntity("default_db", "default_db", "default_db", "", "1", "", String.valueOf(R.drawable.directbank_default_adv)
		   , "", "", "", "", "");
		
		  return iADV;
	}
}
