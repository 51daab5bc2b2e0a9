/*
 * Builds the post-login welcome screen from the "result" HashMap carried by the launching Intent.
 * onCreate sets the layout and then calls initViews, which stores that map in dataMap; the HTML
 * builders read dataMap, so it must be set before any of them runs. The builders join static HTML
 * templates, with server text escaped through htmlText, into pages for three WebViews. The three
 * WebViews share one WebViewClient, one chrome client and one WebViewRequestService exposed as
 * RequestService, so links in the pages call back into its execute. The safety-tips and
 * private-customer pages load at once, while cnCustomerWebView is handled by a WelcomeLoadHtmlTask
 * posted 500 ms later.
 */
package com.icbc.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.web.ICBCWebChromeClient;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.directbank.R;
import com.icbc.util.AppLogger;
import com.icbc.usbkey.ICBCUKeyService;
import com.icbc.view.ICBCDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Greeting WebView; initViews configures it but does not load content into it.
	 */
	WebView cnCustomerWebView;
	/**
	 * Raw server fields keyed by name. Values are cast to String or ArrayList where they are used,
	 * so a missing key gives null, and a missing or non-numeric field passed to Integer.valueOf
	 * throws.
	 */
	HashMap dataMap;
	private CheckBox displayCheckBox;
	private CompoundButton.OnCheckedChangeListener displayCheckedListener = new WelcomeCheckedChangeListener(this);
	private LinearLayout privateCustLayout;
	private LinearLayout bankMessageLayout;
	private LinearLayout bankNoticeLayout;
	private TextView bankMessageText;
	private TextView bankNoticeText;
	private WebView privateCustWebView;
	private Button welcomeButton;
	private View.OnClickListener welcomeClickListener = new WelcomeStartMainListener(this);
	private View.OnClickListener bankMessageClickListener = new WelcomeOpenMsgListListener(this);
	private View.OnClickListener bankNoticeClickListener = new WelcomeOpenNoticeListListener(this);
	private WebViewClient webViewClient = new WelcomeWebViewClient(this);
	private WebView safeTipsWebView;
	/**
	 * htmlPrefix and htmlSuffix wrap each generated page. The fragments between them come from the
	 * templates below, whose %1$s and %2$s slots are mostly filled with values escaped by
	 * htmlText.
	 */
	private static String htmlPrefix = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body><span style='font-size:11pt;word-break:break-all;word-wrap:break-word;color:#777777;line-height:16pt'>";
	private static String lineBreak = "<br/>";
	private static String htmlSuffix = "</span></body></html>";
	private static String customerGreetingFormat = "尊敬的客户<font style='color:#000000'>%1$s</font>";
	private static String bankCustomerFormat = "您是我行的<font style='color:#000000'>%1$s</font>";
	private static String bankCustomerSuffixFormat = "您是我行的<font style='color:#000000'>%1$s</font>客户";
	private static String bankCustomerInlineFormat = "您是我行<font style='color:#000000'>%1$s</font>客户";
	private static String premiumServiceFormat = "尊享电子银行<font style='color:#000000'>%1$s</font>专属服务";
	/**
	 * iconImgFormat and iconOnlyFormat point at images in the app's assets by file name.
	 */
	private static String iconImgFormat = "<span style=\"vertical-align:sub\"><img src=\"file:///android_asset/images/icon/%1$s\"/></span>";
	/**
	 * Each onClick here calls RequestService.execute with an action name that
	 * WebViewRequestService matches; renaming either side breaks the link.
	 */
	private static String vipServiceHint = "更多贵宾专属优惠服务信息，请点击<a href=\"#\" onClick=\"RequestService.execute('VipService')\">这里</a>。";
	private static String baselineSpanFormat = "<span style=\"vertical-align:baseline\">%1$s</span>";
	private static String iconOnlyFormat = "<img src=\"file:///android_asset/images/icon/%1$s\"/>";
	private static String lastLoginFormat = "上次登录时间:<font style='color:#800'>%1$s</font><br/>查询登录登出记录，请点击<a href=\"#\" onClick=\"RequestService.execute('LoginLog')\">这里</a>。";
	private static String currentAreaFormat = "您当前的业务地区:<font style='color:#800'>%1$s</font>,调整业务地区请点击<a href=\"#\" onClick=\"RequestService.execute('ChangeArea')\">这里</a>。";
	private static String reservedVerifyFormat = "预留验证信息:<font style='color:#800'>%1$s</font>";
	private static String registrationTypeFormat = "您的注册方式:<font style='color:#800'>%1$s</font>";
	private static String passwordCardRemainFormat = "口令卡剩余使用次数:<font style='color:#800'>%1$s</font>";
	private static String birthdayGreeting = "工商银行祝您生日快乐！生日当天您可享受转账汇款手续费优惠。";
	private static String quotaTableOpen = "<table cellpadding='5' style='color: #777777;border-collapse: collapse;border: 1px solid #aaa;margin: 5px auto;font-size:10.5pt;width:95%'>";
	private static String tableClose = "</table>";
	/**
	 * Slots in order: authentication medium name, single-transaction limit, daily limit.
	 */
	private static String quotaRowFormat = "<tr><td style='border-collapse: collapse;border: 1px solid #aaa;'>%1$s限额:单笔<font style='color: #800'>%2$s</font>,单日<font style='color: #800'>%3$s</font>。</td></tr>";
	private static String lowerPaymentHint = "如需调低支付额度，请点击<a href=\"#\" onClick=\"RequestService.execute('AuthorityModify')\">这里</a>。";
	private static String festivalDrawHtml = "您可以参加工行正在举办的节日抽奖活动。如需参加活动，请点击：<a href=\"#\" onClick=\"RequestService.execute('FestivalDrawGift')\">参加抽奖</a>。";
	private static String birthdayDrawHtml = "您可以参加工行正在举办的生日抽奖活动。如需参加活动，请点击：<a href=\"#\" onClick=\"RequestService.execute('BirthDayDrawGift')\">参加抽奖</a>。";
	private static String longStandDrawHtml = "您已符合电子银行长期不动户登录抽奖的条件，请点击：<a href=\"#\" onClick=\"RequestService.execute('LongStandDrawGift')\">参加抽奖</a>。";
	private static String firstLogonDrawHtml = "您已符合电子银行注册抽奖的条件，请点击：<a href=\"#\" onClick=\"RequestService.execute('FirstLogonDrawGift')\">参加抽奖</a>。";
	private static String tryOutHtmlFormat = "<font style='color:#800'>欢迎您注册工商银行手机银行，您将在%1$s-%2$s享受注册试用期，在试用期内交易手续费有优惠，详情请点击</font><a href=\"#\" onClick=\"RequestService.execute('TryOut')\">这里</a>";
	private static String privateEntrustHtml = "您可以点击<a href=\"#\" onClick=\"RequestService.execute('PrivateEntrust')\">这里</a>查看待处理的委托确认信息。";
	private static String switchAuthenLink = "<a href=\"#\" onClick=\"RequestService.execute('SwitchCustAuthenType')\">这里</a>";
	private static String switchAuthenLinkText = "<a href=\"#\" onClick=\"RequestService.execute('SwitchCustAuthenType')\">切换认证方式</a>";
	private static String switchMediaLinkText = "<a href=\"#\" onClick=\"RequestService.execute('SwitchCustAuthenType')\">切换至另一安全认证介质</a>";
	private static String authenTypeFormat = "您当前的安全认证方式:<font style='color:#800'>%1$s</font>";
	/**
	 * Built at class initialisation by concatenation, so it carries the same link markup as
	 * switchAuthenLink.
	 */
	private static String authenTypeDualFormat = "您当前的安全认证方式:<font style='color:#800'>%1$s&nbsp;&nbsp;%2$s</font>，如需切换认证介质请点击" + switchAuthenLink + "。";

	/**
	 * Escapes HTML special characters so server text shows as text, not markup; null stays null,
	 * and String.format then prints it as the word null.
	 */
	private static String htmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Levels 14, 13 and 12 map to jinpai.png, yinpai.png and tongpai.png; any other level leaves
	 * the file name empty inside the img tag.
	 */
	private String buildLevelIconHtml(int level) {
		String levelFileName = "";
		if (level == 14)
			levelFileName = "jinpai.png";
		else if (level == 13)
			levelFileName = "yinpai.png";
		else if (level == 12)
			levelFileName = "tongpai.png";

		return String.format(iconImgFormat, levelFileName);
	}
	
	/**
	 * Sets the checkbox caption. With isDismiss true the short text is always used. Otherwise the
	 * long text, which points to the welcome-page setting, is used unless the Intent extra "from"
	 * equals "menu"; in that case the short text is used as well.
	 */
	void showDismissHint(boolean isDismiss){
		String fromValue = getIntent().getStringExtra("from");
		String showText = "下次不再显示，如需恢复欢迎页面，可到“服务与设置-欢迎页”功能中进行设置";
		if (fromValue != null && "menu".equals(fromValue)) {
			showText = "下次不再显示";
		}
		if (isDismiss) {
			aQuery.id(R.id.welcome_display_textview).text((CharSequence) "下次不再显示");
		} else {
			aQuery.id(R.id.welcome_display_textview).text((CharSequence) showText);
		}
	}

	/**
	 * Draws myStarLevel coloured stars followed by grey stars up to seven in total, all inside one
	 * baseline span. For example, level 5 gives five xingxing.png and two xingxing_grey.png. A
	 * level above 7 makes the grey loop run zero times.
	 */
	private String buildStarRatingHtml(int myStarLevel) {
		String starFileName = "xingxing.png";
		String bStarFileName = "xingxing_grey.png";
		String starHtml = "";
		for (int i = 0; i < myStarLevel; i++) {
			starHtml += String.format(iconOnlyFormat, starFileName);
		}
		for (int i = 0; i < 7 - myStarLevel; i++) {
			starHtml += String.format(iconOnlyFormat, bStarFileName);
		}
		return String.format(baselineSpanFormat, starHtml);
	}

	/**
	 * Acts only when custAuthenType is "3". It creates ukeyService, and when checkUKeyJar returns
	 * false for UKeyCorpor and audioUkeyFlag is "1", it starts downloadOrUpdateUKeyJar with a
	 * WelcomeMessageHandler to receive the outcome.
	 */
	private void initUKeyService() {
		String custAuthenType = (String) dataMap.get("custAuthenType");
		if ("3".equals(custAuthenType)) {
			ukeyService = new ICBCUKeyService(thisActivity);
			String ukeyCorpor = (String) dataMap.get("UKeyCorpor");
			String audioUkeyFlag = (String) dataMap.get("audioUkeyFlag");
			if (!ukeyService.checkUKeyJar(ukeyCorpor) && "1".equals(audioUkeyFlag)) {
				ukeyService.downloadOrUpdateUKeyJar(ukeyCorpor, new WelcomeMessageHandler(this));
			}
		}
	}

	/**
	 * Also sets privateCustLayout's visibility, so that view must be looked up before this call,
	 * as initViews does. Returns the entrust-link page when privateBankFlag is "1"; otherwise it
	 * hides the layout and returns an empty string.
	 */
	private String buildPrivateCustTipsHtml() {
		String privateCustHtml = "";
		String privateBankFlag = (String) dataMap.get("privateBankFlag");
		if ("1".equals(privateBankFlag)) {
			privateCustLayout.setVisibility(View.VISIBLE);
			privateCustHtml = new StringBuffer().append(htmlPrefix).append(privateEntrustHtml).append(htmlSuffix).toString();
		} else {
			privateCustLayout.setVisibility(View.GONE);
		}
		return privateCustHtml;
	}

	/**
	 * Greeting page: escaped CNcustName, then the star and honour section, then the festival
	 * section.
	 */
	final String buildCNCustomerHtml() {
		return new StringBuffer().append(htmlPrefix)
				.append(String.format(customerGreetingFormat, htmlText((String) dataMap.get("CNcustName")))).append(buildStarLevelHtml())
				.append(buildFestivalHtml()).append(htmlSuffix).toString();
	}

	/**
	 * Builds the security-tips page in a fixed order: last login, business area, reserved
	 * verification info, registration type, remaining password-card uses, authentication type,
	 * limit table, limit-lowering link and U-key status. dynaTimeLimitFlag, loginFlag,
	 * mainAccStatus and WAPOptions.isBindMobile must all parse as integers, or Integer.valueOf
	 * throws out of initViews.
	 */
	private String buildSafeTipsHtml() {
		StringBuffer sb = new StringBuffer();
		// leaveTimes stays -1 unless dynaTimeLimitFlag is positive, which keeps the remaining-uses
		// line hidden.
		int leaveTimes = -1;
		if (Integer.valueOf((String) dataMap.get("dynaTimeLimitFlag")) > 0) {
			leaveTimes = Integer.valueOf((String) dataMap.get("dynaLeaveTimes"));
		}

		int loginFlag = Integer.valueOf((String) dataMap.get("loginFlag"));
		int mainAccStatus = Integer.valueOf((String) dataMap.get("mainAccStatus"));
		Integer.valueOf((String) dataMap.get("WAPOptions.isBindMobile")).intValue();

		sb.append(htmlPrefix);
		if (loginFlag == 1) {
			String lastLoginTime = htmlText((String) dataMap.get("lastLoginDatechndate") + (String) dataMap.get("lastLoginTimecvtTime"));
			sb.append(String.format(lastLoginFormat, lastLoginTime));
		}
		if (mainAccStatus == 0) {
			String currentAreaName = htmlText((String) dataMap.get("currentAreaName"));
			sb.append(lineBreak);
			sb.append(String.format(currentAreaFormat, currentAreaName));
		}
		String reserveVerify = htmlText((String) dataMap.get("custMessage"));
		// A break precedes the reserved info only when loginFlag is 1, that is, only when the
		// last-login line was written.
		if (loginFlag == 1) {
			sb.append(lineBreak);
			sb.append(String.format(reservedVerifyFormat, reserveVerify));
		} else {
			sb.append(String.format(reservedVerifyFormat, reserveVerify));
		}
		String registerType = htmlText((String) dataMap.get("regTypeName"));
		if (!"".equals(registerType)) {
			sb.append(lineBreak);
			sb.append(String.format(registrationTypeFormat, registerType));
		}
		// Shown for 0 to 49 remaining uses. For example, dynaLeaveTimes "12" with a positive flag
		// shows the line, while "50" does not. The escaped raw string is shown, not the parsed
		// number.
		if (0 <= leaveTimes && leaveTimes < 50) {
			sb.append(lineBreak);
			sb.append(String.format(passwordCardRemainFormat, htmlText((String) dataMap.get("dynaLeaveTimes"))));
		}
		String doubleAuthenFlag = (String) dataMap.get("doubleAuthenFlag");
		// Flag "0" names one medium. Flag "1" names both media with a switch link when the session
		// type is "3", or when it is "2" or "4" with audioUkeyFlag "1". With flag "1" and any
		// other session type, only the line break is added.
		if ("0".equals(doubleAuthenFlag)) {
			sb.append(lineBreak);
			sb.append(String.format(authenTypeFormat, htmlText((String) dataMap.get("custAuthenTypeName"))));
		} else if ("1".equals(doubleAuthenFlag)) {
			sb.append(lineBreak);
			if ("3".equals(getUserSession().getCustAuthenType())) {
				sb.append(String.format(authenTypeDualFormat, htmlText((String) dataMap.get("custAuthenTypeName")),
						htmlText((String) dataMap.get("custAuthenTypeName2"))));
			} else if ("2".equals(getUserSession().getCustAuthenType()) || "4".equals(getUserSession().getCustAuthenType())) {
				String audioUkeyFlag = (String) dataMap.get("audioUkeyFlag");
				if ("1".equals(audioUkeyFlag)) {
					sb.append(String.format(authenTypeDualFormat, htmlText((String) dataMap.get("custAuthenTypeName")),
							htmlText((String) dataMap.get("custAuthenTypeName2"))));
				} else {
					sb.append(String.format(authenTypeFormat, htmlText((String) dataMap.get("custAuthenTypeName"))));
				}
			}
		}
		sb.append(lineBreak);
		sb.append(quotaTableOpen);
		sb.append(String.format(quotaRowFormat, htmlText((String) dataMap.get("custAuthenTypeName")), htmlText((String) dataMap.get("singlequota")),
				htmlText((String) dataMap.get("todayquota"))));
		// A second limit row appears only when custAuthenTypeName2 is present and non-empty.
		if (dataMap.containsKey("custAuthenTypeName2") && !"".equals((String) dataMap.get("custAuthenTypeName2"))) {
			sb.append(String.format(quotaRowFormat, htmlText((String) dataMap.get("custAuthenTypeName2")), htmlText((String) dataMap.get("singlequota2")),
					htmlText((String) dataMap.get("todayquota2"))));
		}
		sb.append(tableClose);

		// The limit-lowering link depends on the session's authentication type, not on dataMap's
		// custAuthenType.
		if ("3".equals(getUserSession().getCustAuthenType()) || "4".equals(getUserSession().getCustAuthenType()) || "2".equals(getUserSession().getCustAuthenType())) {
			sb.append(lowerPaymentHint);
		}
		sb.append(buildUKeyStatusHtml());
		sb.append(htmlSuffix);
		return sb.toString();

	}

	/**
	 * Produces U-key status text only when custAuthenType is "3"; otherwise it returns an empty
	 * string. The first checks run in priority order, and the unusable, failed-state, lost and
	 * expired cases each return at once. An imminent-expiry notice does not return, so certificate
	 * and trial-fee notices can follow it. On an exception, the error is logged and the text built
	 * so far is returned.
	 */
	private String buildUKeyStatusHtml() {
		StringBuffer sb = new StringBuffer();
		try {
			String doubleAuthenFlag = (String) dataMap.get("doubleAuthenFlag");
			String UKeyAuthenType = (String) dataMap.get("custAuthenType");
			String UKeyAuthenStat = (String) dataMap.get("UKeyAuthenStat");
			String UKeyLossFlag = (String) dataMap.get("UKeyLossFlag");
			String UKeyPCFStat = (String) dataMap.get("UKeyPCFStat");
			String UKeyTryStat = (String) dataMap.get("UKeyTryStat");
			String UKeyBatchStat = (String) dataMap.get("UKeyBatchStat");
			String UKeyEXPDateFlag = (String) dataMap.get("UKeyEXPDateFlag");
			String UKeyAuthenExtendFlag = (String) dataMap.get("UKeyAuthenExtendFlag");
			String iskeyUseFlag = (String) dataMap.get("UkeyCanUseFlag");
			if ("3".equals(UKeyAuthenType)) {
				sb.append(lineBreak);
				if ("0".equals(iskeyUseFlag)) {
					sb.append("暂不支持U盾在手机银行使用，请您到柜面申请其他认证介质。");
					return sb.toString();
				} else if ("2".equals(UKeyAuthenStat)) {
					sb.append("您的安全认证介质已无法使用，请到我行网点进行更换。如果您是我行手机银行双介质客户，可以切换至另一安全认证介质再继续交易。");
					return sb.toString();
				} else if ("1".equals(UKeyLossFlag)) {
					// In each pair, doubleAuthenFlag "1" adds a link for switching media, and
					// values other than "0" and "1" add no message.
					if ("0".equals(doubleAuthenFlag)) {
						sb.append("您U盾已挂失，请到我行柜面申请解挂或者重新开立。");
						sb.append(lineBreak);
					}
					else if ("1".equals(doubleAuthenFlag)) {
						sb.append("您U盾已挂失，请到我行网点申请解挂或者重新开立。您也可以" + switchAuthenLinkText + "，使用其他介质办理业务。");
						sb.append(lineBreak);
					}
					return sb.toString();
				} else if ("2".equals(UKeyEXPDateFlag)) {
					if ("0".equals(doubleAuthenFlag)){
						if ("1".equals(UKeyAuthenExtendFlag)){
							sb.append("您的安全认证介质证书已过期，请到我行网点重新下载证书。");
							sb.append(lineBreak);
						} else {
							sb.append("您的安全认证介质已无法使用，请到我行网点进行更换。");
							sb.append(lineBreak);
						}
					} else if ("1".equals(doubleAuthenFlag)){
						if ("1".equals(UKeyAuthenExtendFlag)){
							sb.append("您的安全认证介质证书已过期，请到我行网点重新下载证书。如果您是我行手机银行双介质客户，可以" + switchMediaLinkText + "再继续交易。");
							sb.append(lineBreak);
						}  else {
							sb.append("您的安全认证介质已无法使用，请到我行网点进行更换。如果您是我行手机银行双介质客户，可以" + switchMediaLinkText + "再继续交易。");
							sb.append(lineBreak);
						}
					}
					return sb.toString();
				} else if ("1".equals(UKeyEXPDateFlag)) {
					if ("1".equals(UKeyAuthenExtendFlag)){
						sb.append("您的安全认证介质证书即将到期，请您通过网银或我行网点进行展期。");
						sb.append(lineBreak);
					} else {
						sb.append("您的安全认证介质即将到期，到期后将无法使用，请您尽快到我行网点进行更换。");
						sb.append(lineBreak);
					}
				}

				// PCF证书状态判断
				if ("1".equals(UKeyPCFStat) || "2".equals(UKeyPCFStat)) {
					if ("0".equals(doubleAuthenFlag)) {
						sb.append("您的U盾证书还未下载，请到网上银行下载。");
						sb.append(lineBreak);
					}
					else if ("1".equals(doubleAuthenFlag)) {
						sb.append("您的U盾证书还未下载，请到网上银行下载。 您也可以" + switchAuthenLinkText + "，使用其他介质办理业务。");
						sb.append(lineBreak);
					}
				} else if ("4".equals(UKeyPCFStat)) {
					if ("0".equals(doubleAuthenFlag)) {
						sb.append("您的U盾证书已作废，请到我行网点重新申领。");
						sb.append(lineBreak);
					} else if ("1".equals(doubleAuthenFlag)) {
						sb.append("您的U盾证书已作废，请到我行网点重新申领。您也可以" + switchAuthenLinkText + "，使用其他介质办理业务。");
						sb.append(lineBreak);
					}
				} else if ("5".equals(UKeyPCFStat)) {
					if ("0".equals(doubleAuthenFlag)) {
						sb.append("您的U盾证书已冻结，请到我行网点申请解冻或重新申领。");
						sb.append(lineBreak);
					} else if ("1".equals(doubleAuthenFlag)) {
						sb.append("您的U盾证书已冻结，请到我行网点申请解冻或重新申领。您也可以" + switchAuthenLinkText + "，使用其他介质办理业务。");
						sb.append(lineBreak);
					}
				} else if ("6".equals(UKeyPCFStat)) {
					if ("0".equals(doubleAuthenFlag)) {
						sb.append("您的U盾证书状态不正常，请到我行网点重新申领。");
						sb.append(lineBreak);
					} else if ("1".equals(doubleAuthenFlag)) {
						sb.append("您的U盾证书状态不正常，请到我行网点重新申领。您也可以" + switchAuthenLinkText + "，使用其他介质办理业务。");
						sb.append(lineBreak);
					}
				}
				// The trial-fee notice needs UKeyTryStat "3" together with UKeyBatchStat "0".
				if ("3".equals(UKeyTryStat) && "0".equals(UKeyBatchStat)) {
					if ("0".equals(doubleAuthenFlag)) {
						sb.append("您的U盾已过试用期，工本费尚未缴纳，请到网上银行-安全中心-U盾管理功能中缴费后再使用。您也可至我行网点办理。");
						sb.append(lineBreak);
					}
					else if ("1".equals(doubleAuthenFlag)) {
						sb.append("您的U盾已过试用期，工本费尚未缴纳，请到网上银行缴费后再使用。您也可以" + switchAuthenLinkText + "，使用其他介质办理业务。");
						sb.append(lineBreak);
					}
				}

			}
		} catch (Exception e) {
			AppLogger.log(e);
		}
		return sb.toString();

	}

	/**
	 * ShowStarSwitch, HonorGuestLevel and MyStarLevel must parse as integers. With the switch at
	 * 0, a level above 11 shows the honour title, premium-service line, level icon and VIP link.
	 * It also adds a star rating when MyStarLevel is 3 or more; lower levels get only that rating.
	 * For example, levels 13 and 5 give five coloured and two grey stars plus yinpai.png. Star
	 * change tips follow. With any other switch value, only the honour block for levels above 11
	 * appears.
	 */
	private String buildStarLevelHtml() {
		StringBuffer sb = new StringBuffer();
		String starLevelHtml = "";
		sb.append(starLevelHtml);
		int isVipShow = Integer.valueOf((String) dataMap.get("ShowStarSwitch"));
		int GASType = Integer.valueOf((String) dataMap.get("HonorGuestLevel"));
		int StarType = Integer.valueOf((String) dataMap.get("MyStarLevel"));
		if (isVipShow == 0) {
			if (GASType > 11) {
				// 显示贵宾欢迎信息
				if (StarType > 2 || StarType < 3) {
					sb.append(lineBreak);
					if (StarType < 3) {

						String watisubreference = htmlText((String) dataMap.get("HonorGuestTitle"));
						sb.append(String.format(bankCustomerFormat, watisubreference));
						sb.append(lineBreak);
						sb.append(String.format(premiumServiceFormat, watisubreference));
						sb.append(buildLevelIconHtml(GASType));
						sb.append(lineBreak);
						sb.append(vipServiceHint);
					} else if (StarType > 2) {
						String starTypezui = htmlText((String) dataMap.get("MyStarLevelStarShow"));
						String watisubreference = htmlText((String) dataMap.get("HonorGuestTitle"));
						sb.append(String.format(bankCustomerInlineFormat, starTypezui));
						sb.append(buildStarRatingHtml(StarType));
						sb.append(lineBreak);
						sb.append(String.format(premiumServiceFormat, watisubreference));
						sb.append(buildLevelIconHtml(GASType));
						sb.append(lineBreak);
						sb.append(vipServiceHint);
					}
				}
			} else {
				if (GASType < 12 && StarType > 2) {
					sb.append(lineBreak);
					String starTypezui = htmlText((String) dataMap.get("MyStarLevelStarShow"));
					sb.append(String.format(bankCustomerSuffixFormat, starTypezui));
					sb.append(buildStarRatingHtml(StarType));
				}
			}
			// Star up and down messages are appended as given, without htmlText, each only when
			// its flag is "1".
			try {
				String starupVerify = (String) dataMap.get("starUpTipFlag");
				String downVerify = (String) dataMap.get("starDownTipFlag");
				String starUpMessage = (String) dataMap.get("starUpTipMsg");
				String downMessage = (String) dataMap.get("starDownTipMsg");
				if ("1".equals(starupVerify)) {
					sb.append(lineBreak);
					sb.append(starUpMessage);
				}
				if ("1".equals(downVerify)) {
					sb.append(lineBreak);
					sb.append(downMessage);
				}
			} catch (Exception e) {
			}
		} else {
			if (GASType > 11) {
				// 显示贵宾欢迎信息
				String watisubreference = htmlText((String) dataMap.get("HonorGuestTitle"));
				sb.append(lineBreak);
				sb.append(String.format(bankCustomerFormat, watisubreference));
				sb.append(lineBreak);
				sb.append(String.format(premiumServiceFormat, watisubreference));
				sb.append(buildLevelIconHtml(GASType));
				sb.append(lineBreak);
				sb.append(vipServiceHint);
			}
		}

		return sb.toString();
	}

	/**
	 * commonInfoIcoll must hold an ArrayList, or the cast or size call throws. An empty list
	 * leaves the layout's visibility unchanged.
	 */
	private void showBankMessage() {
		int bankMessageCount = ((ArrayList) dataMap.get("commonInfoIcoll")).size();
		if (bankMessageCount > 0) {
			bankMessageLayout.setVisibility(View.VISIBLE);
			bankMessageText.setText("您有" + bankMessageCount + "条银行留言，请点击查看。");
		}
	}

	/**
	 * Same rules as showBankMessage, applied to itradeinfoList and the notice layout.
	 */
	private void showBankNotice() {
		int bankNoticeCount = ((ArrayList) dataMap.get("itradeinfoList")).size();
		if (bankNoticeCount > 0) {
			bankNoticeLayout.setVisibility(View.VISIBLE);
			bankNoticeText.setText("您有" + bankNoticeCount + "条温馨提示信息，请点击查看。");
		}
	}

	/**
	 * A stored flag of "true" unchecks the box and shows the short hint, and "false" checks it and
	 * shows the long hint. Any other value, null included, is treated like "true". Because
	 * initViews attaches displayCheckedListener first, setChecked here can fire that listener when
	 * the state changes.
	 */
	private void initDisplayCheckbox() {
		String welcomePageSetting = getConfiguration().getWelcomeDisplayFlag();
		if ("true".equals(welcomePageSetting)) {
			displayCheckBox.setChecked(false);
			showDismissHint(true);
		} else if ("false".equals(welcomePageSetting)) {
			displayCheckBox.setChecked(true);
			showDismissHint(false);
		} else {
			displayCheckBox.setChecked(false);
			showDismissHint(true);
		}
	}

	/**
	 * Shows the alert only when the client version type is Full; for other version types the
	 * request ends with no message.
	 */
	final void showFullVersionNotSupported() {
		if (Constants.clientVersionType == ClientVersionType.Full) {
			ICBCDialog.createAlertDialog((Context) thisActivity, thisActivity.getString(R.string.jump_menu_not_support_full)).show();
		}
	}
	
	/**
	 * Order matters. dataMap is read first because the builders below depend on it, and the
	 * checkbox listener is attached before initDisplayCheckbox. Each layout is looked up right
	 * before the call that uses it. One WebViewRequestService and one chrome client serve all
	 * three WebViews.
	 */
	@SuppressWarnings("rawtypes")
	public void initViews() {
		// A missing extra leaves dataMap null, and the later reads then throw
		// NullPointerException.
		dataMap = (HashMap) getIntent().getSerializableExtra("result");
        welcomeButton = (Button)findViewById(R.id.WelcomeButton);
        welcomeButton.setOnClickListener(welcomeClickListener);
		displayCheckBox = (CheckBox) findViewById(R.id.welcome_display_checkbox);
		displayCheckBox.setOnCheckedChangeListener(displayCheckedListener);
		initDisplayCheckbox();
		final WebViewRequestService service = new WebViewRequestService(this);
		service.execute("");
		cnCustomerWebView = (WebView) findViewById(R.id.CNCustomer);
		cnCustomerWebView.setWebViewClient(webViewClient);
		ICBCWebChromeClient chromeClient = new ICBCWebChromeClient(this, new Handler());
		cnCustomerWebView.setWebChromeClient(chromeClient);
		cnCustomerWebView.getSettings().setJavaScriptEnabled(true);
		cnCustomerWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Exposed under the name that the templates' onClick handlers call.
		cnCustomerWebView.addJavascriptInterface(service, "RequestService");
		// Colour 0 is fully transparent, so the activity background shows through.
		cnCustomerWebView.setBackgroundColor(0);
		AQUtility.postDelayed(new WelcomeLoadHtmlTask(this), 500L);
		safeTipsWebView = (WebView) findViewById(R.id.SafeTips);
		safeTipsWebView.setWebViewClient(webViewClient);
		safeTipsWebView.setWebChromeClient(chromeClient);
		safeTipsWebView.getSettings().setJavaScriptEnabled(true);
		safeTipsWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		safeTipsWebView.addJavascriptInterface(service, "RequestService");
		safeTipsWebView.setBackgroundColor(0);
		// Built and loaded synchronously from the current dataMap.
		safeTipsWebView.loadDataWithBaseURL(null, buildSafeTipsHtml(), "text/html", "utf-8", null);
		bankMessageLayout = (LinearLayout) findViewById(R.id.BankMessageLayout);
		bankMessageText = (TextView) findViewById(R.id.bank_message_text);
		bankMessageText.setOnClickListener(bankMessageClickListener);
		showBankMessage();
		bankNoticeLayout = (LinearLayout) findViewById(R.id.BankNoticeLayout);
		bankNoticeText = (TextView) findViewById(R.id.bank_notice_text);
		bankNoticeText.setOnClickListener(bankNoticeClickListener);
		showBankNotice();
		privateCustLayout = (LinearLayout) findViewById(R.id.PrivateCustLayout);
		privateCustWebView = (WebView) findViewById(R.id.PrivateCustTips);
		privateCustWebView.setWebViewClient(webViewClient);
		privateCustWebView.setWebChromeClient(chromeClient);
		privateCustWebView.getSettings().setJavaScriptEnabled(true);
		privateCustWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		privateCustWebView.addJavascriptInterface(service, "RequestService");
		privateCustWebView.setBackgroundColor(0);
		privateCustWebView.loadDataWithBaseURL(null, buildPrivateCustTipsHtml(), "text/html", "utf-8", null);
		// Runs last and may start a U-key download whose result goes to WelcomeMessageHandler.
		initUKeyService();
	}

	/**
	 * Sections in order: trial-period notice, festival text with an optional draw link, birthday
	 * greeting with an optional draw link, long-inactive draw link and registration draw link.
	 * Each draw link needs its own flag equal to "1". The festival link also needs non-empty
	 * festInfo, and the birthday link also needs birthFlag "1". The try blocks catch a
	 * ClassCastException when a value is not a String.
	 */
	public String buildFestivalHtml() {
		StringBuffer sb = new StringBuffer();
		sb.append("");
		int isBirthday = 0; // 是否生日
		if ("1".equals((String) dataMap.get("birthFlag"))) {
			isBirthday = 1;
		}

		int isFestival = 0; // 是否節日
		String festivalTime = null; // 節日信息
		String fesitvalContent = null; // 節日信息
		try {
			festivalTime = (String) dataMap.get("festInfo");
			fesitvalContent = (String) dataMap.get("festInfo");
		} catch (Exception e) {
		}
		String FestivalDrawGift = null; // 節日抽獎標示
		try {
			FestivalDrawGift = (String) dataMap.get("FestivalDrawGiftFlag");
		} catch (Exception e) {
		}
		String BirthDayDrawGift = null; // 生日抽獎標示
		try {
			BirthDayDrawGift = (String) dataMap.get("BirthDayDrawGiftFlag");
		} catch (Exception e) {
		}
		String LongStandDrawGift = null; // 長期不動戶抽獎標示
		try {
			LongStandDrawGift = (String) dataMap.get("LongStandDrawGiftFlag");
		} catch (Exception e) {
		}
		String FirstLogonDrawGift = null; // 註冊抽獎標示
		try {
			FirstLogonDrawGift = (String) dataMap.get("FirstLogonDrawGiftFlag");

		} catch (Exception e) {
		}

		// 試用期判斷
		String tryout = null;
		try {
			tryout = (String) dataMap.get("tryOutFlag");
		} catch (Exception e) {
		}

		if (fesitvalContent != null && fesitvalContent.length() > 0) {
			isFestival = 1;
		}

		// 如果是試用期顯示試用提示信息
		if (tryout != null && tryout.equals("1")) {
			sb.append(lineBreak);
			String regDate = htmlText((String) dataMap.get("regDate"));
			String tryOutCustDate = htmlText((String) dataMap.get("tryOutCustDate"));

			// regDate and tryOutCustDate fill the start and end of the trial range.
			sb.append(String.format(tryOutHtmlFormat, regDate, tryOutCustDate));
			sb.append(lineBreak);
		}

		// 如果有節日信息則顯示節日信息
		if (isFestival == 1) { // 節日祝福語 || 有抽獎活動
			sb.append(lineBreak);
			// festInfo is appended as given, without htmlText.
			sb.append(festivalTime);
			if (FestivalDrawGift != null && FestivalDrawGift.equals("1")) {
				sb.append(lineBreak);
				sb.append(festivalDrawHtml);
			}
		}

		// 如果是生日用戶,添加生日祝福語 || 有抽獎活動
		if (isBirthday == 1) {
			sb.append(lineBreak);
			sb.append(birthdayGreeting);
			if (BirthDayDrawGift != null && BirthDayDrawGift.equals("1")) {
				sb.append(lineBreak);
				sb.append(birthdayDrawHtml);
			}
		}

		// 長期不動戶登錄抽獎活動提醒
		if (LongStandDrawGift != null && LongStandDrawGift.equals("1")) {
			sb.append(lineBreak);
			sb.append(longStandDrawHtml);
		}

		// 電子銀行注冊抽獎活動提醒
		if (FirstLogonDrawGift != null && FirstLogonDrawGift.equals("1")) {
			sb.append(lineBreak);
			sb.append(firstLogonDrawHtml);
		}
		return sb.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views.
		setContentView(R.layout.activity_welcome);
		initViews();
	}

	/**
	 * A first back press (repeat count 0) clicks WelcomeButton, which runs welcomeClickListener,
	 * and consumes the event. Other keys and repeated back events return false without calling
	 * super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// 返回键视同点击欢迎按钮
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			aQuery.id(R.id.WelcomeButton).click();
			result = true;
		}
		return result;
	}
}
