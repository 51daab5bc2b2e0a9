/*
 * Applies the server's main-menu ad list to the stored menu ads. Each entry of kind "1" or "3"
 * with a non-empty id is added or updated as for the loading ad, with new or changed pictures
 * downloaded and saved by MenuPicDownloadCallback. Afterwards every stored menu ad whose id was
 * not among those entries gets flag "1" through updateAdvFlag, and a missing or empty list flags
 * all of them.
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
import java.util.ArrayList;
import java.util.HashMap;

/**
 *  主菜单轮播广告接口返回回调
 */
class MenuAdvUpdateCallback implements HttpCallback {
	final MenuAdvUpdateTask task;

	MenuAdvUpdateCallback(MenuAdvUpdateTask task) {
		this.task = task;
	}

	/**
	 * Same URL and file rules as for the loading ad, but under Constants.mainMenuAdvDir: a non-URL
	 * picture path goes to the image service as param, and the file is named by ad id after any
	 * old one is deleted.
	 */
	private void downloadAdvPic(AdvEntity iADV) {
		String url = iADV.getADV_PICPATH();
		
		if(!URLUtil.isHttpUrl(iADV.getADV_PICPATH()) && !URLUtil.isHttpsUrl(iADV.getADV_PICPATH())) {
			url = AppConfig.getInstance().getLifeMobileImgUrl() + "?type=advimg&param=" + 
					iADV.getADV_PICPATH();
		}
		
		String filePath = Constants.mainMenuAdvDir + iADV.getADV_ID() + ".png";
		
		if (!DeviceInfo.directoryExists(Constants.mainMenuAdvDir)) {
			DeviceInfo.createDir(Constants.mainMenuAdvDir);
		}
		
		if (DeviceInfo.fileExists(filePath)) {
			DeviceInfo.deleteFile(filePath);
		}
		
		task.manager.queryHelper.download(url, new File(task.manager.context.getFilesDir().getAbsolutePath() + 
				File.separator + filePath), new MenuPicDownloadCallback(this, iADV));		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCallBack(HttpRespEntity respEntity) {
		try {

			HashMap<String, Object> result = respEntity.getOpdata();
			
			ArrayList<HashMap<String, Object>> iADVList = (ArrayList<HashMap<String, Object>>) result.get("iADVList");
			if(iADVList != null && iADVList.size() > 0){
				// Serves as a set of the ids kept from this answer; only its keys are read.
				HashMap<String, String> iADVIdMap = new HashMap<String, String>();
				
				for(HashMap<String, Object> map : iADVList){
					
					String adv_id = (String) map.get("ADV_ID");
					String adv_kind = (String) map.get("ADV_KIND");
					String adv_desc = (String) map.get("ADV_DESCRIPTION");
					String adv_show = (String) map.get("ADV_SHOW");
					String adv_begindate = (String) map.get("ADV_BEGINDATE");
					String adv_enddate = (String) map.get("ADV_ENDDATE");
					String adv_picpath = (String) map.get("ADV_PICPATH");
					String adv_areacode = (String) map.get("ADV_AREACODE");
					String adv_urltype = (String) map.get("ADV_URLTYPE");
					String adv_url = (String) map.get("ADV_URL");
					
					// Entries of other kinds or with an empty id are skipped and not recorded, so
					// a stored ad with such an id is flagged below.
					if (!"".equals(adv_id) && ("1".equals(adv_kind) || "3".equals(adv_kind))) {
						
						iADVIdMap.put(adv_id, "");
						AdvEntity iADVInDb = task.manager.advDb.findAdv(adv_id, adv_kind);
						
						if (iADVInDb == null) {
							
							AdvEntity iADV = new AdvEntity("", adv_id, adv_kind, adv_desc, adv_show, adv_picpath
									, "", adv_areacode, adv_urltype, adv_url, adv_begindate, adv_enddate);
							
							downloadAdvPic(iADV);
							
						} else {

							iADVInDb.setADV_DESCRIPTION(adv_desc);
							iADVInDb.setADV_SHOW(adv_show);
							iADVInDb.setADV_BEGINDATE(adv_begindate);
							iADVInDb.setADV_ENDDATE(adv_enddate);
							iADVInDb.setADV_URLTYPE(adv_urltype);
							iADVInDb.setADV_URL(adv_url);
							
							// A changed picture path, or an empty local path left by a failed
							// download, triggers a new download; otherwise only the text fields
							// are saved now.
							if (!adv_picpath.equals(iADVInDb.getADV_PICPATH()) || iADVInDb.getADV_LOCALPICPATH().equals("")){
								iADVInDb.setADV_PICPATH(adv_picpath);
								downloadAdvPic(iADVInDb);
							} else {
								task.manager.advDb.saveMenuAdv(iADVInDb);
							}
						}// end if (iADVInDb == null) ...
					}// end if (!"".equals(adv_id))...
				}// end for()...
				
				// 数据库中不在本次返回列表里的广告，更新其标志
				ArrayList<AdvEntity> iADVInDbList = task.manager.advDb.getMenuAdvs();
				// With ids A and B in the answer and A, B and C stored, only C is flagged.
				for (AdvEntity iADV : iADVInDbList) {
					if (!iADVIdMap.containsKey(iADV.getADV_ID())) {
						task.manager.advDb.updateAdvFlag(iADV.getADV_ID(), "1");
					}
				}
			}else{
				ArrayList<AdvEntity> iADVInDbList = task.manager.advDb.getMenuAdvs();
				for (AdvEntity iADV : iADVInDbList) {
						task.manager.advDb.updateAdvFlag(iADV.getADV_ID(), "1");
				}
			}
		} catch (Exception e) {
			AppLogger.logError(e);
		}
	}
}
