/*
 * Applies the server's loading-ad answer: it first passes the response data to the manager's
 * gift-bag tip check, then updates or clears the stored loading ad. New or changed pictures are
 * fetched with AQuery and the record is saved only when AdvPicDownloadCallback finishes; an ad
 * with an unchanged picture is saved at once.
 */
package com.icbc.service;

import android.webkit.URLUtil;

import com.icbc.application.AppConfig;
import com.icbc.application.Constants;
import com.icbc.pojo.AdvEntity;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.util.AppLogger;
import com.icbc.util.DeviceInfo;

import java.io.File;
import java.util.HashMap;

class AdvUpdateCallback implements HttpCallback {
	final AdvUpdateTask task;

	AdvUpdateCallback(AdvUpdateTask task) {
		this.task = task;
	}
	
	private void downloadAdvPic(AdvEntity iADV) {
		String url = iADV.getADV_PICPATH();
		
		// A picture path that is not an http or https URL is treated as a key and sent as the
		// param of the image service URL from AppConfig.
		if(!URLUtil.isHttpUrl(iADV.getADV_PICPATH()) && !URLUtil.isHttpsUrl(iADV.getADV_PICPATH())) {
			url = AppConfig.getInstance().getLifeMobileImgUrl() + "?type=advimg&param=" + 
					iADV.getADV_PICPATH();
		}
		
		// The file is named by ad id, so a new download for the same ad replaces the old file,
		// which is deleted first.
		String filePath = Constants.loadingAdvDir + iADV.getADV_ID() + ".png";
		
		if (!DeviceInfo.directoryExists(Constants.loadingAdvDir)) {
			DeviceInfo.createDir(Constants.loadingAdvDir);
		}
		
		if (DeviceInfo.fileExists(filePath)) {
			DeviceInfo.deleteFile(filePath);
		}
		
		task.manager.queryHelper.download(url, new File(task.manager.context.getFilesDir().getAbsolutePath() + File.separator + filePath)
		  ,  new AdvPicDownloadCallback(this, iADV));		
	}

	@Override
	public void onCallBack(HttpRespEntity respEntity) {
		try {
			HashMap<String, Object> result = respEntity.getOpdata();
			
			//处理礼包提示信息
			task.manager.handleGiftBagTips(result);
			
			String adv_id = (String) result.get("ADV_ID");
			String adv_kind = (String) result.get("ADV_KIND");
			String adv_desc = (String) result.get("ADV_DESCRIPTION");
			String adv_show = (String) result.get("ADV_SHOW");
			String adv_begindate = (String) result.get("ADV_BEGINDATE");
			String adv_enddate = (String) result.get("ADV_ENDDATE");
			String adv_picpath = (String) result.get("ADV_PICPATH");
			String adv_areacode = (String) result.get("ADV_AREACODE");
			String adv_urltype = (String) result.get("ADV_URLTYPE");
			String adv_url = (String) result.get("ADV_URL");
			
			
			// Only an ad with a non-empty id, area code "0000" and kind "0" or "4" is kept; any
			// other answer clears the stored loading ad.
			if (!"".equals(adv_id) && "0000".equals(adv_areacode) && ("0".equals(adv_kind) || "4".equals(adv_kind))) {
				
				AdvEntity iADVInDb = task.manager.advDb.findAdv(adv_id, adv_kind);
				if (iADVInDb == null) {
					
					AdvEntity iADV = new AdvEntity("", adv_id, adv_kind, adv_desc, adv_show, adv_picpath, "", adv_areacode, adv_urltype, adv_url
							, adv_begindate, adv_enddate);
					
					downloadAdvPic(iADV);
					
				} else {
					iADVInDb.setADV_DESCRIPTION(adv_desc);
					iADVInDb.setADV_SHOW(adv_show);
					iADVInDb.setADV_BEGINDATE(adv_begindate);
					iADVInDb.setADV_ENDDATE(adv_enddate);
					iADVInDb.setADV_URLTYPE(adv_urltype);
					iADVInDb.setADV_URL(adv_url);
					
					// Downloads again when the picture path changed or the last download failed
					// and left an empty local path; otherwise only the updated text fields are
					// saved.
					if (!adv_picpath.equals(iADVInDb.getADV_PICPATH()) || iADVInDb.getADV_LOCALPICPATH().equals("")){
						iADVInDb.setADV_PICPATH(adv_picpath);
						downloadAdvPic(iADVInDb);
					} else {
						task.manager.advDb.saveLoadingAdv(iADVInDb);
					}
				}
				
			} else {
				task.manager.advDb.clearLoadingAdv();
			}
		
		} catch (Exception e) {
			// Any exception, such as a missing ADV_PICPATH on an existing ad, is logged and the
			// rest of the update is dropped.
			AppLogger.logError(e);
		}
	}
}
