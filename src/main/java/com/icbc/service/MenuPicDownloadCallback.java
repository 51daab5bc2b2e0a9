/*
 * Finishes one main-menu picture download started by MenuAdvUpdateCallback; AQuery's callback
 * passes the file on to onDownloaded.
 */
package com.icbc.service;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.icbc.pojo.AdvEntity;
import com.icbc.util.AppLogger;

import java.io.File;

/**
 * 主菜单单广告图片下载回调
 */
class MenuPicDownloadCallback extends AjaxCallback {

	final MenuAdvUpdateCallback parent;
	final AdvEntity entity;
	
	MenuPicDownloadCallback(MenuAdvUpdateCallback parent, AdvEntity entity) {
		
		this.parent = parent;
		this.entity = entity;
		
		}
	
	public void onDownloaded(String url, File file, AjaxStatus status) {
		 // A 200 status with a file stores its absolute path; any failure stores "" and still
		 // saves the menu ad, so the next update sees the empty path and downloads again.
		 if (status.getCode() == 200 && file != null) {
             this.entity.setADV_LOCALPICPATH(file.getAbsolutePath());
             this.parent.task.manager.advDb.saveMenuAdv(this.entity);
             AppLogger.log("主菜单广告下载成功！"+url);
         } else {
             this.entity.setADV_LOCALPICPATH("");
             this.parent.task.manager.advDb.saveMenuAdv(this.entity);
             AppLogger.log("主菜单广告下载失败！"+url);
         }		
	}

	@Override
	public void callback(String url, Object object, AjaxStatus status) {
		onDownloaded(url, (File) object, status);
	}
}
