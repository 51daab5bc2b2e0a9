/*
 * Finishes one loading-ad picture download started by AdvUpdateCallback: AQuery calls callback,
 * which passes the file on to onDownloaded, and the result is saved through the manager's AdvDb.
 */
package com.icbc.service;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.icbc.pojo.AdvEntity;
import com.icbc.util.AppLogger;

import java.io.File;

class AdvPicDownloadCallback extends AjaxCallback {

	final AdvUpdateCallback parent;
	final AdvEntity entity;
	
	AdvPicDownloadCallback(AdvUpdateCallback parent, AdvEntity entity) {
		
		this.parent = parent;
		this.entity = entity;
		
		}
	
	public void onDownloaded(String url, File file, AjaxStatus status) {
		 // A 200 status with a file stores its absolute path; any failure stores "" and still
		 // saves the entity, so the next update sees the empty path and downloads again.
		 if (status.getCode() == 200 && file != null) {
             this.entity.setADV_LOCALPICPATH(file.getAbsolutePath());
             this.parent.task.manager.advDb.saveLoadingAdv(this.entity);
             AppLogger.log("启动广告下载成功！"+url);
         } else {
             this.entity.setADV_LOCALPICPATH("");
             this.parent.task.manager.advDb.saveLoadingAdv(this.entity);
             AppLogger.log("启动广告下载失败！"+url);
         }		
	}

	@Override
	public void callback(String url, Object object, AjaxStatus status) {
		onDownloaded(url, (File) object, status);
	}
}
