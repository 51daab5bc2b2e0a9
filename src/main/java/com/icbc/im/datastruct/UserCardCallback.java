/*
 * Handles a finished card download: it finds the locally cached card for the user id given at
 * construction, copies the response's ids, names, structure, phone, star level and CRM fields onto
 * it, and maps the customer type code to user type and subtype. It then updates or inserts the
 * stored card, pauses the daily task scheduler and requests the friend list again when the
 * scheduler is enabled, and finally asks the card passed at construction to fetch the portrait.
 */
package com.icbc.im.datastruct;

import com.icbc.im.application.AppContext;
import com.icbc.im.connection.DailyTaskScheduler;
import com.icbc.im.database.UserCardStore;
import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpCallback;
import com.icbc.im.utils.DebugLog;

/**
 * 从服务器下载工行名片后的回调,更新本地名片
 *
 */
class UserCardCallback implements HttpCallback {
	final UserCard userCard;
	final long imUserId;

	UserCardCallback(UserCard userCard, long imUserId) {
		this.userCard = userCard;
		this.imUserId = imUserId;
	}

	@Override
	public void onCallBack(HttpRespEntity httpRespEntity) {
		// Precondition: a card for imUserId must already be findable, since every later step
		// writes to tmpCard.
		UserCard tmpCard = AppContext.getInstance().getContactFriendManager().findUserCard(imUserId);
		DebugLog.log("takeICBCUesrCardFromServer===", "onCallBack下载工行名片成功：===");
		// Long.valueOf throws NumberFormatException if the response's IMUserid is not a decimal
		// number.
		tmpCard.setUserId(Long.valueOf(httpRespEntity.getStringValue("IMUserid")));
		tmpCard.setIcbcUserId(httpRespEntity.getStringValue("ICBCUserid"));
		tmpCard.setCustRealName(httpRespEntity.getStringValue("CustRealName"));
		tmpCard.setIcbcUserName(httpRespEntity.getStringValue("ICBCUserName"));
		// Code "3" sets only userType and leaves any earlier userSubType in place; any other
		// CustType leaves both type fields unchanged.
		String custType = httpRespEntity.getStringValue("CustType");
		//CRM用户 置usertype=1   usersubType=1
		if("1".equals(custType)){
			tmpCard.setUserType("1");
			tmpCard.setUserSubType("1");
		//自定义客户置usertype=1 usersubtype=2
		}else if("2".equals(custType)){
			tmpCard.setUserType("1");
			tmpCard.setUserSubType("2");
		//工行员工 置usertype=2
		}else if("3".equals(custType)){
			tmpCard.setUserType("2");
		}
		tmpCard.setStruName(httpRespEntity.getStringValue("StruName"));
		tmpCard.setOfficePhone(httpRespEntity.getStringValue("OfficePhone"));
		tmpCard.setStarLevel(httpRespEntity.getStringValue("StarLevel"));
		tmpCard.setCrmType(httpRespEntity.getStringValue("CRMType"));
		tmpCard.setCrmRoleDesc(httpRespEntity.getStringValue("CRMRoleDesc"));
		// 此处根据缓存中是否存在，选择写入还是更新数据库
		if (UserCard.existsInCache(Long.valueOf(httpRespEntity.getStringValue("IMUserid")))) {
			// The cache check above uses the id from the response, not imUserId, so the two are
			// expected to match for the right branch to be taken.
			UserCardStore.getInstance().update(tmpCard);
		} else {
			UserCardStore.getInstance().insert(tmpCard);
		}

		// 当好友刷新任务在进行中，发送消息，重启好友刷新任务
		if (DailyTaskScheduler.getInstance().isEnabled()) {
			DailyTaskScheduler.getInstance().setPaused(true);
			AppContext.getInstance().getContactFriendManager().getFriendList(0);
		}
		// Uses the card given at construction, which may differ from tmpCard, with the id just
		// copied from the response.
		this.userCard.takePortrait.takePortrait(tmpCard.getUserId());
	}
}
