/*
 * Drives card operations for a web page through a secure element reached via a storage path, an
 * NFC tag or a DOVILA reader, and returns most results as fastjson strings carrying either data
 * keys or cardErrorCode and cardErrorMsg. Each operation builds a SeCommInfo whose seType comes
 * from the card type and deviceMode, wraps it in ICCommon for card transactions or TSMService for
 * server exchanges, and posts GBK form data to the configured TSM server URL. The two-step flows
 * keep trxInfo, icCommon and the ec* strings in fields between their "first" and "second" calls,
 * and personalizeCard must run before fetchPersoCommand because it creates persoTradeInfo. The NFC
 * tag, foreground-dispatch settings, Bluetooth helper and bound TSM-client service handles are
 * also held here for reuse by later calls.
 */
package com.icbc.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.icbc.activity.base.BaseActivity;
import com.icbc.application.AppConfig;
import com.icbc.application.ICBCApplication;
import com.icbc.directbank.R;
import com.icbc.util.AppLogger;
import com.icbc.util.DeviceInfo;
import com.icbc.util.HttpUtils;
import com.icbc.util.PaddingUtils;
import com.icbc.mpay.iccard.ICCommon;
import com.icbc.mpay.iccard.ICTranInfo;
import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.seadpater.SeCommInfo;
import com.icbc.mpay.seadpater.extreader.ExtReaderFactory;
import com.icbc.mpay.tsmserv.AppInfo;
import com.icbc.mpay.tsmserv.ComnTradeInfo;
import com.icbc.mpay.tsmserv.MPersoTradeInfo;
import com.icbc.mpay.tsmserv.TSMService;
import com.icbc.mpay.util.BlueToothConfig;
import com.icbc.mpay.util.BlueToothUtil;
import com.icbc.mpay.util.CommonMethods;
import com.icbc.mpay.util.InitUtils;
import com.icbc.view.ToastUtil;
import cn.gov.gallador.se.client.android.bank.service.remote.IServiceForBank;
import cn.gov.gallador.sp.ipc.SpService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * One instance serves one activity, and its fields carry state between calls from the page: the
 * two-step transaction context, the persistent handleAppCommand session, the pass-through session,
 * the NFC tag and the service handles.
 */
public class ICBCSpecailCardService {

    /** 卡片类型：SD卡安全元件、NFC卡片、外接读卡器 */
    public enum SpecailCardType {
        /**
         * In each method taking this enum, SD sets seType 1, NFC sets seType 4, and DOVILA sets 3
         * or 5 depending on deviceMode.
         */
        SD, NFC, DOVILA
    }

    /**
     * Replaced by resolveNfcIntent when a tech-discovered intent arrives; NFC sessions copy it
     * into SeCommInfo, and startCardMonitorThread starts a monitor only while it is still null.
     */
    private Tag nfcTag;
    /**
     * The dispatch fields are built by setupNfcForeground and handed to the adapter in
     * enableNfcForeground, so enable and disable depend on setup having run first on a device that
     * reports NFC.
     */
    private IntentFilter[] nfcIntentFilters;
    private String[][] nfcTechLists;
    private PendingIntent nfcPendingIntent;
    private NfcAdapter nfcAdapter;
    /**
     * Obtained once in the constructor and used only by vibrateFeedback.
     */
    private Vibrator vibrator;
    /**
     * Read as is by checkConformityInstalled and checkDeviceInstalled, which report it to the page
     * as "true" or "false".
     */
    boolean dovilaInstalled = false;
    boolean spInstalled = false;
    /**
     * bankBound and spBound must both be true before isBankAndSpBound lets SD sessions receive the
     * service handles.
     */
    boolean bankBound = false;
    boolean spBound = false;
    // 设备模式：1 为音频设备，2 为蓝牙设备
    public static int deviceMode = 1;

    /**
     * Replaced by startInitUtils, which unregisters the previous instance before creating a new
     * one.
     */
    InitUtils initUtils;
    /**
     * Created by the Bluetooth session methods; the unregister methods call into it and only log
     * the failure if no session was started.
     */
    BlueToothUtil blueToothUtil;
    // 发码器或者nfc操作对象
    private ICCommon icCommon = null;
    /**
     * These handles are attached to SD-type SeCommInfo objects only when isBankAndSpBound is true;
     * otherwise SD sessions are built with the path alone.
     */
    IServiceForBank bankSeService = null;
    SpService spSeService = null;
    /**
     * Each connection object gets this instance and is passed to bindService in bindTsmServices.
     */
    private ServiceConnection bankConnection = new BankServiceConnection(this);
    private ServiceConnection spConnection = new SpServiceConnection(this);
    /**
     * Provides the context for system services, string resources, the TSM server URL and service
     * binding.
     */
    BaseActivity activity;
    /**
     * Created by a "first" step and reused by the matching "second" step, which sets phase 2 on
     * it; a "second" call before any "first" throws inside the try and returns cardErrorCode
     * "-999".
     */
    private ICTranInfo trxInfo = null;
    /**
     * Holds the SeCommInfo behind icCommon for the current two-step flow, replaced together with
     * it on each "first" step.
     */
    private SeCommInfo firstSeCommInfo = null;
    // 临时中间变量
    private String ecBalance = "0";
    /**
     * ecBl and ecStLimit, like ecBalance above, keep card values from the first step of fetchCard
     * or storeCard for the second step's digest; the "0" start values let BigDecimal parse them
     * even when no first step ran.
     */
    private String ecBl = "0";
    private String ecStLimit = "0";

    /**
     * Looks up the vibrator service by its string name once, so vibrateFeedback does not need the
     * activity again.
     */
    public ICBCSpecailCardService(BaseActivity activity) {
        this.activity = activity;
        vibrator = (Vibrator) activity.getSystemService("vibrator");
    }

    /**
     * Formats one Date object with both patterns so the date and time strings, six digits each,
     * come from the same instant even across midnight.
     */
    private String[] getDateTimeStamps() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
        Date timestamp = new Date();
        return new String[] {dateFormat.format(timestamp), timeFormat.format(timestamp)}; 
    }
    
    /**
     * 手机tsm卡片个人化请求
     * @param specailCardType nfc or sd
     * @param persoReqDataMap
     * @return
     * @throws Exception
     */
    private boolean personalizeCard(SpecailCardType specailCardType, HashMap<String, String> persoReqDataMap) throws Exception {
        // Returns true or throws: each failure path throws an Exception whose message activateCard
        // passes to the page, so false is never returned.
        boolean bl = false;
        // 准备数据
        String areaCode = PaddingUtils.pad(persoReqDataMap.get("areaCode"), 5, "0"); 
        // areaCode, netCode and terllerCode are each passed through PaddingUtils.pad with length 5
        // and "0" before being given to MPersoTradeInfo.
        String networkCode = PaddingUtils.pad(persoReqDataMap.get("netCode"), 5, "0"); 
        String terminalSN = PaddingUtils.pad(persoReqDataMap.get("terllerCode"), 5, "0"); 
        // Sent as the form fields type and opType next to the XML; fetchPersoCommand posts the
        // same type with opType "cmdreq".
        String type = "airpay3";
        String opType = "persoreq";
        // 创建SeCommInfo
        SeCommInfo se = new SeCommInfo();
        // The SD session gets the directory found by findMpayDirectory, and the service handles
        // only when both services are bound.
        if (specailCardType == SpecailCardType.SD) {
            se.setSeType(1);
            se.setSDPath(findMpayDirectory());
            if (this.isBankAndSpBound()) {
                se.setiServiceForSP(this.spSeService);
                se.setiServiceForBank(this.bankSeService);
            }
        } else if (specailCardType == SpecailCardType.NFC) {
        	// Checked before touching the tag, so a disabled adapter fails with the nfc_error
        	// resource text instead of a card error.
        	if (!isNfcEnabled()) {
        		throw new Exception("卡片个人化请求失败，" + activity.getString(R.string.nfc_error));
        	}
        	se.setSeType(4);
            // processNfcCard closes any connection the external-reader adapter reports as open on
            // this tag before the TSMService is built.
            se.setM_tag(nfcTag);
            processNfcCard();
        } else if (specailCardType == SpecailCardType.DOVILA) {
            // Only deviceMode 1 or 2 is accepted; any other value throws with the wrong-device
            // message.
            if (deviceMode == 1) {
                se.setSeType(3);
            } else if (deviceMode == 2) {
                se.setSeType(5);
            } else {
                throw new Exception("卡片个人化请求失败，调用个人化请求接口出错，设备类型不正确");
            }
        } else {
            throw new Exception("卡片个人化请求失败，调用个人化请求接口出错，设备类型不正确");
        }
        // Stored in the field, not a local, because fetchPersoCommand keeps appending to this same
        // object.
        persoTradeInfo = new MPersoTradeInfo(areaCode, networkCode, terminalSN);
        TSMService acrsNb = new TSMService(se);
        // 获取复位应答数据
        String seTypeStr = "2";
        byte[] seAnswerReset = "RESET".getBytes();
        // rst may be whatever TransmitMessage returns, and it goes into setResetAns unchecked.
        String rst = acrsNb.TransmitMessage(seTypeStr, seAnswerReset);
        
        persoTradeInfo.setCardNo(persoReqDataMap.get("CardNo"));
        persoTradeInfo.setAction(persoReqDataMap.get("Action"));
        persoTradeInfo.setResetAns(rst);
        persoTradeInfo.setChipType(persoReqDataMap.get("ChipType"));
        // 初始化个人化接口功能
        bl = acrsNb.initCardUpdate();
        if (!bl) {
            throw new Exception("卡片个人化请求失败");
        }
        
        // Concatenating with "" turns the lifecycle value into the string form that setNewCardFlag
        // takes.
        persoTradeInfo.setNewCardFlag(acrsNb.getMpaySecElmt().getSeLifeCycle() + "");
        persoTradeInfo.setGuomiFlag(persoReqDataMap.get("GuomiFlag"));
        persoTradeInfo.setPersoChanel(persoReqDataMap.get("PersoChanel"));
        persoTradeInfo.setExtAppFlag(persoReqDataMap.get("ExtAppFlag"));
        // writePersoReqXml is called before getTsmPostXml, the same write-then-get order used for
        // every request in this class.
        persoTradeInfo.writePersoReqXml();
        String strXml = persoTradeInfo.getTsmPostXml();
        
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("type", type);
        paramMap.put("opType", opType);
        paramMap.put("param", strXml);
        
        // The XML is posted as the param field with GBK encoding to the server URL read from the
        // activity configuration.
        String strRecvXml = HttpUtils.post(this.activity.getConfiguration().getTsmServerUrl(), paramMap, "GBK");
        AppLogger.log("strRecvXml", strRecvXml);
        
        // A null or empty body means no usable answer and throws; otherwise the parsed transOk
        // must be "0", and any other value throws with the server's error message.
        if (strRecvXml == null || strRecvXml.length() <= 0) {
            throw new Exception("卡片个人化请求失败，调用个人化请求接口出错。");
        } else {
            persoTradeInfo.parseMPersoXML(strRecvXml);
            String strTransOk = persoTradeInfo.getTransOk();
            if (!"0".equals(strTransOk)) {
                throw new Exception("卡片个人化请求失败：" + persoTradeInfo.getErrMsg());
            } else {
                bl = true;
            }
        }
        return bl;
    }

    /**
     * Shared by personalizeCard, which creates it, and fetchPersoCommand, which adds command
     * fields to it, so fetchPersoCommand needs a prior personalizeCard on this instance.
     */
    private MPersoTradeInfo persoTradeInfo;
    /**
     * 个人化指令获取操作处理
     * @param specailCardType
     * @param persoCmdReqDataMap
     * @return
     * @throws Exception 
     */
    private boolean fetchPersoCommand(SpecailCardType specailCardType, HashMap<String, String> persoCmdReqDataMap) throws Exception {
        // Runs a request-response loop with the TSM server: each answer either carries one APDU
        // for the card, whose reply goes into the next request, or ends the loop; the method
        // returns true or throws.
        boolean bl = false;

        String type = "airpay3";
        String opType = "cmdreq";
        // 创建SeCommInfo
        SeCommInfo se = new SeCommInfo();
        if (specailCardType == SpecailCardType.SD) {
            se.setSeType(1);
            se.setSDPath(findMpayDirectory());
            if (this.isBankAndSpBound()) {
                se.setiServiceForSP(this.spSeService);
                se.setiServiceForBank(this.bankSeService);
            }
        } else if (specailCardType == SpecailCardType.NFC) {
        	if (!isNfcEnabled()) {
        		throw new Exception("卡片个人化指令获取失败，" + activity.getString(R.string.nfc_error));
        	}
            se.setSeType(4);
            se.setM_tag(nfcTag);
            processNfcCard();
        } else if (specailCardType == SpecailCardType.DOVILA) {
            if (deviceMode == 1) {
                se.setSeType(3);
            } else if (deviceMode == 2) {
                se.setSeType(5);
            } else {
                throw new Exception("卡片个人化指令获取失败，调用个人化请求接口出错，设备类型不正确");
            }
        } else {
            throw new Exception("卡片个人化指令获取失败，调用个人化请求接口出错，设备类型不正确");
        }
        TSMService acrsNb = new TSMService(se);

        // Flag "0" with empty apdu and resp marks the first command request, which has no card
        // reply yet.
        persoTradeInfo.setFlag("0");
        persoTradeInfo.setApdu("");
        persoTradeInfo.setResp("");
        persoTradeInfo.setCardType(persoCmdReqDataMap.get("CardType"));
        persoTradeInfo.setPamid(persoCmdReqDataMap.get("PAMID"));
        persoTradeInfo.setInstanceId(persoCmdReqDataMap.get("INSTAID"));
        persoTradeInfo.setZoneNo(persoCmdReqDataMap.get("areaCode"));
        persoTradeInfo.writeCmdReqXml();
        // pc stays 1 while the server keeps sending commands and is set to 0 on the server's end
        // signal or an error.
        int pc = 1;
        while (pc != 0) {
            String strXml = persoTradeInfo.getTsmPostXml();
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("type", type);
            paramMap.put("opType", opType);
            paramMap.put("param", strXml);
            String strRecvXml = HttpUtils.post(this.activity.getConfiguration().getTsmServerUrl(), paramMap, "GBK");

            AppLogger.log("strRecvXml", strRecvXml);

            // EndTSMService is called before throwing so the card session is closed even on a
            // failed post.
            if (strRecvXml == null || strRecvXml.length() <= 0) {
                // 释放安全元件中的SCP上下文
                acrsNb.EndTSMService();
                throw new Exception("卡片个人化指令获取失败，调用个人化指令获取接口出错。");
            } else {
                persoTradeInfo.parseMPersoXML(strRecvXml);
                String apduNb = persoTradeInfo.getApdu();

                String strTransOk = persoTradeInfo.getTransOk();
                // transOk not "0" ends the session and throws; transOk "0" with apduFlag "E"
                // leaves the loop normally; transOk "0" with any other flag sends the APDU to the
                // card.
                if (!"0".equals(strTransOk) || "E".equals(persoTradeInfo.getApduFlag())) {
                    if (!"0".equals(strTransOk)) {
                        // 释放安全元件中的SCP上下文
                        acrsNb.EndTSMService();
                        pc = 0;
                        throw new Exception("卡片个人化指令获取失败");
                    } 
                    pc = 0;
                } else {
                    // 发指令给卡片
                    String strRet = acrsNb.TransmitMessage("5", CommonMethods.str2Bcd(apduNb.substring(4)));
                    // For a reply such as "BBxx|yyyy", "BBxx" becomes the response and "yyyy" the
                    // next APDU; when nothing follows the "|", the APDU is cleared and the
                    // response becomes null.
                    if (strRet != null && strRet.toUpperCase().startsWith("BB")) {
                        // 以“BB”开头时，“|”之后为后续指令
                        int pos = strRet.indexOf("|");
                        String applistObj = strRet.substring(pos + 1, strRet.length());
                        strRet = strRet.substring(0, pos);
                        if (applistObj != null && !applistObj.equals("")) {
                            persoTradeInfo.setApdu(applistObj);
                        } else {
                            persoTradeInfo.setApdu("");
                            strRet = null;
                        }
                    }
                    // The card reply and the rebuilt XML become the body of the next loop pass.
                    persoTradeInfo.setResp(strRet);
                    persoTradeInfo.writeCmdReqXml();
                    AppLogger.log("getApdu", persoTradeInfo.getApdu());
                }
            }
        }
        // Reached only when the loop ended on the server's end signal; the session is then closed
        // before returning.
        bl = true;
        // 释放安全元件中的SCP上下文
        acrsNb.EndTSMService();
        return bl;
    }



	/**
     * 卡片个人化激活
     * @param specailCardType
     * @param iNfcToWebMap
     * @return
     */
    public String activateCard(SpecailCardType specailCardType, HashMap<String, String> iNfcToWebMap)  {
        // Returns {"SuccessFlag":"true"} only when personalizeCard and then fetchPersoCommand both
        // finish on the same map; any exception gives cardErrorCode "-999" with its message, or a
        // fixed text when the message is null or empty.
        HashMap<String, String> iWebToNFCSD = new HashMap<String, String>();
        try {
            // 向服务器发送个人化请求
            personalizeCard(specailCardType, iNfcToWebMap);
            // 获取具体发送给卡片的指令
            fetchPersoCommand(specailCardType, iNfcToWebMap);
            iWebToNFCSD.put("SuccessFlag", "true");
            return JSON.toJSONString(iWebToNFCSD);
        } catch (Exception e) {
            String errMsg = "";
            if (e.getMessage() == null || e.getMessage().length() == 0) {
                errMsg = "卡片激活个人化出错";
            } else {
                errMsg = e.getMessage();
            }
            AppLogger.log(e);
            iWebToNFCSD.put("cardErrorCode", "-999");
            iWebToNFCSD.put("cardErrorMsg", errMsg);
            return JSON.toJSONString(iWebToNFCSD);
        }
    }

    
	/**
     * 透传APDU指令
     * @param iWebToNFC
     * @return
     */
    public String executeConformity(HashMap<String, String> iWebToNFC) {
        // 进行数据封装
        HashMap<String, String> iNativeDataMap = new HashMap<String, String>();
        // Needs startConformity to have created secondIcCommon first; without it an empty
        // exception is thrown and the generic "-999" error is returned.
        try {
            if (secondIcCommon == null) {
                throw new Exception(); 
            }
            String flag = iWebToNFC.get("msgFlag");
            String msgBuf = iWebToNFC.get("msgBuf");
            String result = secondIcCommon.TransmitMessage(flag, msgBuf);
            // A null card answer is sent as an empty result string rather than being left out of
            // the JSON.
            iNativeDataMap.put("result", result == null ? "" : result);
        } catch (Exception e) {
            AppLogger.log(e);
            iNativeDataMap.put("cardErrorCode", "-999");
            iNativeDataMap.put("cardErrorMsg", "执行指令出错");
        }
        return JSON.toJSONString(iNativeDataMap);
    }
    
    /**
     * Pass-through session created by startConformity, used by executeConformity and closed by
     * endConformity; it is kept apart from icCommon, so the two-step flows and endSpecailCardTrans
     * do not touch it.
     */
    private ICCommon secondIcCommon = null;
    private SeCommInfo secondSeCommInfo = null;
    /**
     * 设备初始化
     * 
     * @param iWebToNFC
     */
    public void startConformity(HashMap<String, String> iWebToNFC) {
        // Creates a new SeCommInfo and ICCommon on each call; deviceType is matched ignoring case
        // against "dovila", "sdcard" and "nfc", and any other value leaves seType unset.
        // Exceptions are only logged, so the caller gets no failure signal.
        try {
            this.secondSeCommInfo = new SeCommInfo();
            this.secondIcCommon = new ICCommon(secondSeCommInfo);
            // 设备初始化 设备类型
            String deviceType = iWebToNFC.get("deviceType");
            if ("dovila".equalsIgnoreCase(deviceType)) {
                // Mode 1 sets seType 3 and starts audio through initAudio, mode 2 sets seType 5
                // only; the activity is set as context for either mode.
                if (deviceMode == 1) {
                    secondSeCommInfo.setSeType(3);
                    secondIcCommon.initAudio(this.activity);
                } else if (deviceMode == 2) {
                    secondSeCommInfo.setSeType(5);
                }
                secondSeCommInfo.setContext(this.activity);
            } else if ("sdcard".equalsIgnoreCase(deviceType)) {
                secondSeCommInfo.setSeType(1);
                secondSeCommInfo.setSDPath(findMpayDirectory());
                if (this.isBankAndSpBound()) {
                    secondSeCommInfo.setiServiceForSP(spSeService);
                    secondSeCommInfo.setiServiceForBank(bankSeService);
                }
            } else if ("nfc".equalsIgnoreCase(deviceType)) {
        		// 打开NFC设备
                if (!isNfcEnabled()) {
                    ToastUtil.show(this.activity, "NFC功能没有启用");
                }
        		secondSeCommInfo.setSeType(4);
                secondSeCommInfo.setM_tag(nfcTag);
                processNfcCard();
        	}
        } catch (Exception e) {
            AppLogger.log(e);
        }
    }
    
    /*
     * 关闭secondICCommon
     */
    public void endConformity() {
        // Ends the pass-through session if one was started; any error from closing is logged and
        // not reported.
        try {
            if (this.secondIcCommon != null) {
                secondIcCommon.EndICService();
            }
        } catch (Exception e) {
            AppLogger.log(e);
        }
    }

    /**
     * 网页应用商店校验是否需要安装应用
     * 
     * @return
     */
    public String checkConformityInstalled() {
        // InstallSDFlag starts as "false" so the page always gets the key, and it becomes "true"
        // when getInstallStatus reports its combined flag; InstallDovilaFlag copies the field.
        HashMap<String, String> iNativeMap = new HashMap<String, String>();
        // 将标志位都设置为false， 防止出错，网页收不到值
        iNativeMap.put("InstallSDFlag", "false");
        String installStatus = getInstallStatus();
        // 解析为map,并判断是否需要安装
        HashMap<String, String> iNativeMap1 = JSON.parseObject(installStatus, new TypeReference<HashMap<String, String>>() {});
        // The JSON built by getInstallStatus is parsed back into a map to read its InstallFlag.
        boolean installSdFlag = ("true".equals(iNativeMap1.get("InstallFlag"))) ? true : false;

        if (installSdFlag) {
            iNativeMap.put("InstallSDFlag", "true");
        }
        iNativeMap.put("InstallDovilaFlag", dovilaInstalled + "");
        return JSON.toJSONString(iNativeMap);
    }

    
    /**
     * nfc和sd卡片维护
     * 
     * @param specailCardType
     * @param iNfcToWebMap
     * @return
     */
    public String modifyCardInfo(SpecailCardType specailCardType, HashMap<String, String> iNfcToWebMap) {
        // Step "first" builds a new context, runs phase 1 of trxType 25 and returns card fields,
        // with every run of letters stripped from AppAccno (for example "12AB34" becomes "1234");
        // step "second" runs phase 2 with the page's arpc, arpcrc and issuerScript and then ends
        // icCommon. Any other step returns "{}".
        HashMap<String, String> iWebToNFCSD = new HashMap<String, String>();
        try {
            if ("first".equals(iNfcToWebMap.get("step"))) {
                // 初始化上下文，初始化第一步必须要初始化
                trxInfo = new ICTranInfo();
                firstSeCommInfo = new SeCommInfo();
                icCommon = new ICCommon(firstSeCommInfo);
                // 根据设备类型设置安全元件接口
                if (specailCardType == SpecailCardType.SD) {
                    firstSeCommInfo.setSeType(1);
                    firstSeCommInfo.setSDPath(findMpayDirectory());
                    if (this.isBankAndSpBound()) {
                        firstSeCommInfo.setiServiceForSP(spSeService);
                        firstSeCommInfo.setiServiceForBank(bankSeService);
                    }
                } else if (specailCardType == SpecailCardType.NFC) {
                	// By this point trxInfo and icCommon have already been replaced, so an
                	// unfinished earlier flow is dropped even when this returns the "-998" error.
                	if (!isNfcEnabled()) {
                		iWebToNFCSD.put("cardErrorCode", "-998");
                		iWebToNFCSD.put("cardErrorMsg", activity.getString(R.string.nfc_error));
                        return JSON.toJSONString(iWebToNFCSD);
                	}
                    firstSeCommInfo.setSeType(4);
                    firstSeCommInfo.setM_tag(nfcTag);
                    processNfcCard();
                } else if (specailCardType == SpecailCardType.DOVILA) {
                    // 如果是dovila
                    if (deviceMode == 1) {
                        firstSeCommInfo.setSeType(3);
                    } else if (deviceMode == 2) {
                        firstSeCommInfo.setSeType(5);
                    } else {
                        throw new Exception();
                    }
                } else {
                    throw new Exception();
                }

                // The amount for this flow is "0" passed through PaddingUtils.pad to 12
                // characters, and m_OtherAmt is twelve zeros.
                String[] stamps = getDateTimeStamps();
                trxInfo.m_TrxType = 25;
                trxInfo.m_TrxPhase = 1;
                trxInfo.m_TrxDate = stamps[0];
                trxInfo.m_TrxTime = stamps[1];
                trxInfo.m_AuthAmt = PaddingUtils.pad("0", 12, "0"); // 内部调用函数补0
                trxInfo.m_OtherAmt = "000000000000";
                // The same eight hex digits go to the card as m_RandomNum and back to the page as
                // RandomNum, so both sides see the value the card used.
                String tradeIndex = randomHex(8);
                trxInfo.m_RandomNum = tradeIndex;
                icCommon.doConfigTrans(trxInfo, this.activity);
                // A nonzero getTrxRslt becomes the error code; its text comes from getErrMsg, or a
                // fixed message when that text is blank after trimming.
                if (icCommon.getTrxRslt() != 0) {
                    iWebToNFCSD.put("cardErrorCode", icCommon.getTrxRslt() + "");
                    if ("".equals(icCommon.getErrMsg(icCommon.getTrxRslt()).trim())) {
                        iWebToNFCSD.put("cardErrorMsg", "卡片信息维护出错");
                    } else {
                        iWebToNFCSD.put("cardErrorMsg", icCommon.getErrMsg(icCommon.getTrxRslt()));
                    }
                } else {
                    // 返回具体的数据
                    iWebToNFCSD.put("PanSeqNo", this.icCommon.getStrPanSeqNo());
                    // 过滤账号
                    iWebToNFCSD
                            .put("AppAccno", this.icCommon.getStrAppAccno().replaceAll("[A-Za-z]+", ""));
                    iWebToNFCSD.put("ECBalance", this.icCommon.getStrECBalance());
                    iWebToNFCSD.put("ECBL", this.icCommon.getStrECBL());
                    iWebToNFCSD.put("ECRT", this.icCommon.getStrECRT());
                    iWebToNFCSD.put("ECSTLimit", this.icCommon.getStrECSTLimit());
                    iWebToNFCSD.put("ARQC", this.icCommon.getStrARQC());
                    iWebToNFCSD.put("RandomNum", tradeIndex);
                    iWebToNFCSD.put("ATC", this.icCommon.getStrATC());
                    iWebToNFCSD.put("TradeDate", stamps[0]);
                    iWebToNFCSD.put("CVR", this.icCommon.getStrCVR());
                    iWebToNFCSD.put("TVR", this.icCommon.getStrTVR());
                    iWebToNFCSD.put("AIP", this.icCommon.getStrAIP());
                    iWebToNFCSD.put("ExpirationDate", this.icCommon.getStrExpirationDate());
                    // 交易索引
                    iWebToNFCSD.put("TradeIndex", randomHex(6));
                }
            } else if ("second".equals(iNfcToWebMap.get("step"))) {
                // Reuses the first step's trxInfo, switching it to phase 2 and taking cdol2 from
                // what icCommon kept after phase 1.
                trxInfo.m_TrxPhase = 2;
                trxInfo.m_ARPC_RC = iNfcToWebMap.get("arpcrc");
                trxInfo.m_ARPC = iNfcToWebMap.get("arpc");
                trxInfo.m_IssueRsc = iNfcToWebMap.get("issuerScript");
                trxInfo.m_AuthAmt = PaddingUtils.pad("0", 12, "0"); // 内部调用函数补0
                trxInfo.m_cdol2 = icCommon.getStrCdol2();
                icCommon.doConfigTrans(trxInfo, this.activity);

                if (icCommon.getTrxRslt() != 0) {
                    iWebToNFCSD.put("cardErrorCode", icCommon.getTrxRslt() + "");
                    if ("".equals(icCommon.getErrMsg(icCommon.getTrxRslt()).trim())) {
                        iWebToNFCSD.put("cardErrorMsg", "卡片信息维护出错");
                    } else {
                        iWebToNFCSD.put("cardErrorMsg", icCommon.getErrMsg(icCommon.getTrxRslt()));
                    }
                } else {
                    iWebToNFCSD.put("SuccessFlag", "true");
                }
                // 此处释放ICCommon
                this.icCommon.EndICService();
            }
        } catch (Exception e) {
            // Any exception in either step, including a missing first step, yields cardErrorCode
            // "-999" with a fixed message.
            AppLogger.log(e);
            iWebToNFCSD.put("cardErrorCode", "-999");
            iWebToNFCSD.put("cardErrorMsg", "卡片信息维护出错");
        }
        return JSON.toJSONString(iWebToNFCSD);
    }
    
	/**
     * 圈提流程
     * 
     * @param specailCardType
     * @param iNfcToWebMap
     * @return
     */
    public String fetchCard(SpecailCardType specailCardType, HashMap<String, String> iNfcToWebMap) {
        // Same two-step shape as modifyCardInfo with trxType 24 and the page's authAmt; the first
        // step also saves ECBalance, ECBL and ECSTLimit into fields, and the second step proceeds
        // only when the digest over those saved values and the issuer script matches infoSHA1.
        HashMap<String, String> iWebToNFCSD = new HashMap<String, String>();
        try {
            if ("first".equals(iNfcToWebMap.get("step"))) {
                // 初始化上下文，初始化第一步必须要初始化
                trxInfo = new ICTranInfo();
                firstSeCommInfo = new SeCommInfo();
                icCommon = new ICCommon(firstSeCommInfo);
                // 根据设备类型设置安全元件接口
                if (specailCardType == SpecailCardType.SD) {
                    firstSeCommInfo.setSeType(1);
                    firstSeCommInfo.setSDPath(findMpayDirectory());
                    if (this.isBankAndSpBound()) {
                        firstSeCommInfo.setiServiceForSP(spSeService);
                        firstSeCommInfo.setiServiceForBank(bankSeService);
                    }
                } else if (specailCardType == SpecailCardType.NFC) {
                	// As in the other flows, the "-998" return happens after trxInfo and icCommon
                	// were already replaced.
                	if (!isNfcEnabled()) {
                		iWebToNFCSD.put("cardErrorCode", "-998");
                		iWebToNFCSD.put("cardErrorMsg", activity.getString(R.string.nfc_error));
                        return JSON.toJSONString(iWebToNFCSD);
                    }
                    firstSeCommInfo.setSeType(4);
                    firstSeCommInfo.setM_tag(nfcTag);
                    processNfcCard();
                } else if (specailCardType == SpecailCardType.DOVILA) {
                    // 如果是dovila
                    if (deviceMode == 1) {
                        firstSeCommInfo.setSeType(3);
                    } else if (deviceMode == 2) {
                        firstSeCommInfo.setSeType(5);
                    } else {
                        throw new Exception();
                    }
                } else {
                    throw new Exception();
                }


                // Date and time come from one timestamp; TradeDate returned later reuses
                // stamps[0].
                String[] stamps = getDateTimeStamps();
                trxInfo.m_TrxType = 24;
                trxInfo.m_TrxPhase = 1;
                trxInfo.m_TrxDate = stamps[0];
                trxInfo.m_TrxTime = stamps[1];
                // The page's raw authAmt is padded for the card, while the unpadded value is
                // echoed back as AuthAmt.
                trxInfo.m_AuthAmt = PaddingUtils.pad(iNfcToWebMap.get("authAmt"), 12, "0"); // 内部调用函数补0
                trxInfo.m_OtherAmt = "000000000000";
                // randomHex(8) feeds both the card and the RandomNum key; TradeIndex is a separate
                // six-digit value.
                String tradeIndex = randomHex(8);
                trxInfo.m_RandomNum = tradeIndex;
                icCommon.doConfigTrans(trxInfo, this.activity);
                if (icCommon.getTrxRslt() != 0) {
                    iWebToNFCSD.put("cardErrorCode", icCommon.getTrxRslt() + "");
                    if ("".equals(icCommon.getErrMsg(icCommon.getTrxRslt()).trim())) {
                        iWebToNFCSD.put("cardErrorMsg", "圈提出错");
                    } else {
                        iWebToNFCSD.put("cardErrorMsg", icCommon.getErrMsg(icCommon.getTrxRslt()));
                    }
                } else {
                    // 返回具体的数据
                    iWebToNFCSD.put("PanSeqNo", this.icCommon.getStrPanSeqNo());
                    // 过滤账号
                    iWebToNFCSD
                            .put("AppAccno", this.icCommon.getStrAppAccno().replaceAll("[A-Za-z]+", ""));
                    iWebToNFCSD.put("ECBalance", this.icCommon.getStrECBalance());
                    // Saved here because the second step recomputes the digest from these card
                    // values rather than trusting values from the page.
                    ecBalance = this.icCommon.getStrECBalance();
                    iWebToNFCSD.put("ECBL", this.icCommon.getStrECBL());
                    ecBl = this.icCommon.getStrECBL();
                    iWebToNFCSD.put("ECRT", this.icCommon.getStrECRT());
                    iWebToNFCSD.put("ECSTLimit", this.icCommon.getStrECSTLimit());
                    ecStLimit = this.icCommon.getStrECSTLimit();
                    iWebToNFCSD.put("ARQC", this.icCommon.getStrARQC());
                    iWebToNFCSD.put("RandomNum", tradeIndex);
                    iWebToNFCSD.put("ATC", this.icCommon.getStrATC());
                    iWebToNFCSD.put("TradeDate", stamps[0]);
                    iWebToNFCSD.put("CVR", this.icCommon.getStrCVR());
                    iWebToNFCSD.put("TVR", this.icCommon.getStrTVR());
                    iWebToNFCSD.put("AIP", this.icCommon.getStrAIP());
                    iWebToNFCSD.put("ExpirationDate", this.icCommon.getStrExpirationDate());
                    // 交易索引
                    iWebToNFCSD.put("TradeIndex", randomHex(6));
                    // 金额也需要带回去
                    iWebToNFCSD.put("AuthAmt", iNfcToWebMap.get("authAmt"));
                }
            } else if ("second".equals(iNfcToWebMap.get("step"))) {
                // A null infoSHA1 becomes "", so equalsIgnoreCase below receives a value rather
                // than null.
                String infoSHA1 = iNfcToWebMap.get("infoSHA1");

                if (infoSHA1 == null) {
                    infoSHA1 = "";
                }

                // 余额、当前余额、当前透支额度取出之后，合并然后使用sha1算法，完成摘要计算

                BigDecimal balanceBig = new BigDecimal(ecBalance);
                BigDecimal blBig = new BigDecimal(ecBl);
                BigDecimal stLimitBig = new BigDecimal(ecStLimit);

                // toPlainString gives one canonical form: "000100" and "1E+2" both become "100",
                // so the digest does not depend on how the card formatted the numbers.
                String balanceBl = balanceBig.toPlainString();
                String blBl = blBig.toPlainString();
                String stLimit = stLimitBig.toPlainString();

                // The three plain numbers and the issuer script are joined with no separators,
                // e.g. "100", "200", "500" and "X" give the digest input "100200500X"; a missing
                // issuerScript is appended as the text "null".
                String hex = DeviceInfo.sha1Hex(balanceBl + blBl + stLimit + iNfcToWebMap.get("issuerScript"));
                boolean checkFlag = true; // 流程标志位
                if (!hex.equalsIgnoreCase(infoSHA1)) {
                    checkFlag = false;
                }
                // On a digest mismatch only cardErrorMsg is set, with no cardErrorCode, and the
                // card is not asked to run phase 2.
                if (checkFlag) {
                    trxInfo.m_TrxPhase = 2;
                    trxInfo.m_ARPC_RC = iNfcToWebMap.get("arpcrc");
                    trxInfo.m_ARPC = iNfcToWebMap.get("arpc");
                    trxInfo.m_IssueRsc = iNfcToWebMap.get("issuerScript");
                    trxInfo.m_AuthAmt = PaddingUtils.pad(iNfcToWebMap.get("authAmt"), 12, "0"); // 内部调用函数补0
                    trxInfo.m_cdol2 = icCommon.getStrCdol2();
                    icCommon.doConfigTrans(trxInfo, this.activity);

                    if (icCommon.getTrxRslt() != 0) {
                        iWebToNFCSD.put("cardErrorCode", icCommon.getTrxRslt() + "");
                        if ("".equals(icCommon.getErrMsg(icCommon.getTrxRslt()).trim())) {
                            iWebToNFCSD.put("cardErrorMsg", "圈提出错");
                        } else {
                            iWebToNFCSD.put("cardErrorMsg", icCommon.getErrMsg(icCommon.getTrxRslt()));
                        }
                    } else {
                        iWebToNFCSD.put("SuccessFlag", "true");
                    }
                } else {
                    // 卡片数据异常
                    iWebToNFCSD.put("cardErrorMsg", "圈提数据异常");
                }
                // 此处释放ICCommon
                this.icCommon.EndICService();
                // Runs after the session is ended on both the match and mismatch paths, and
                // vibrates only for NFC.
                vibrateFeedback(specailCardType);
            }
        } catch (Exception e) {
            AppLogger.log(e);
            iWebToNFCSD.put("cardErrorCode", "-999");
            iWebToNFCSD.put("cardErrorMsg", "圈提出错");
        }
        return JSON.toJSONString(iWebToNFCSD);
    }


	/**
     * 圈存流程
     * 
     * @param specailCardType
     * @param iNfcToWebMap
     * @return
     */
    public String storeCard(SpecailCardType specailCardType, HashMap<String, String> iNfcToWebMap) {
        // Same two-step shape with trxType 23; the second step checks the amount against the room
        // left on the card as well as the digest before running phase 2.
        HashMap<String, String> iWebToNFCSD = new HashMap<String, String>();
        try {
            if ("first".equals(iNfcToWebMap.get("step"))) {
                // 初始化上下文，初始化第一步必须要初始化
                trxInfo = new ICTranInfo();
                firstSeCommInfo = new SeCommInfo();
                icCommon = new ICCommon(firstSeCommInfo);
                // 根据设备类型设置安全元件接口
                if (specailCardType == SpecailCardType.SD) {
                    firstSeCommInfo.setSeType(1);
                    firstSeCommInfo.setSDPath(findMpayDirectory());
                    if (this.isBankAndSpBound()) {
                        firstSeCommInfo.setiServiceForSP(spSeService);
                        firstSeCommInfo.setiServiceForBank(bankSeService);
                    }
                } else if (specailCardType == SpecailCardType.NFC) {
                	if (!isNfcEnabled()) {
                		iWebToNFCSD.put("cardErrorCode", "-998");
                		iWebToNFCSD.put("cardErrorMsg", activity.getString(R.string.nfc_error));
                        return JSON.toJSONString(iWebToNFCSD);
                	}
                    firstSeCommInfo.setSeType(4);
                    firstSeCommInfo.setM_tag(nfcTag);
                    processNfcCard();
                } else if (specailCardType == SpecailCardType.DOVILA) {
                    // 如果是dovila
                    if (deviceMode == 1) {
                        firstSeCommInfo.setSeType(3);
                    } else if (deviceMode == 2) {
                        firstSeCommInfo.setSeType(5);
                    } else {
                        throw new Exception();
                    }
                } else {
                    throw new Exception();
                }

                String[] stamps = getDateTimeStamps();
                // Unlike fetchCard, this first step does not refresh ecStLimit, and the second
                // step's digest does not use it.
                trxInfo.m_TrxType = 23;
                trxInfo.m_TrxPhase = 1;
                trxInfo.m_TrxDate = stamps[0];
                trxInfo.m_TrxTime = stamps[1];
                trxInfo.m_AuthAmt = PaddingUtils.pad(iNfcToWebMap.get("authAmt"), 12, "0"); // 内部调用函数补0
                trxInfo.m_OtherAmt = "000000000000";
                String tradeIndex = randomHex(8);
                trxInfo.m_RandomNum = tradeIndex;
                icCommon.doConfigTrans(trxInfo, this.activity);
                if (icCommon.getTrxRslt() != 0) {
                    iWebToNFCSD.put("cardErrorCode", icCommon.getTrxRslt() + "");
                    if ("".equals(icCommon.getErrMsg(icCommon.getTrxRslt()).trim())) {
                        iWebToNFCSD.put("cardErrorMsg", "圈存出错");
                    } else {
                        iWebToNFCSD.put("cardErrorMsg", icCommon.getErrMsg(icCommon.getTrxRslt()));
                    }
                } else {
                    // 返回具体的数据
                    iWebToNFCSD.put("PanSeqNo", this.icCommon.getStrPanSeqNo());
                    // 过滤账号
                    iWebToNFCSD
                            .put("AppAccno", this.icCommon.getStrAppAccno().replaceAll("[A-Za-z]+", ""));
                    iWebToNFCSD.put("ECBalance", this.icCommon.getStrECBalance());
                    // ecBalance and ecBl saved here are the only card values the second step
                    // relies on.
                    ecBalance = this.icCommon.getStrECBalance();
                    iWebToNFCSD.put("ECBL", this.icCommon.getStrECBL());
                    ecBl = this.icCommon.getStrECBL();
                    iWebToNFCSD.put("ECRT", this.icCommon.getStrECRT());
                    iWebToNFCSD.put("ECSTLimit", this.icCommon.getStrECSTLimit());
                    iWebToNFCSD.put("ARQC", this.icCommon.getStrARQC());
                    iWebToNFCSD.put("RandomNum", tradeIndex);
                    iWebToNFCSD.put("ATC", this.icCommon.getStrATC());
                    iWebToNFCSD.put("TradeDate", stamps[0]);
                    iWebToNFCSD.put("CVR", this.icCommon.getStrCVR());
                    iWebToNFCSD.put("TVR", this.icCommon.getStrTVR());
                    iWebToNFCSD.put("AIP", this.icCommon.getStrAIP());
                    iWebToNFCSD.put("ExpirationDate", this.icCommon.getStrExpirationDate());
                    // 交易索引
                    iWebToNFCSD.put("TradeIndex", randomHex(6));
                    // 金额也需要带回去
                    iWebToNFCSD.put("AuthAmt", iNfcToWebMap.get("authAmt"));
                    
                }
            } else if ("second".equals(iNfcToWebMap.get("step"))) {
                // Both amounts are padded before BigDecimal parses them, so they compare as
                // numbers and not as strings.
                String authAmt = PaddingUtils.pad(iNfcToWebMap.get("authAmt"), 12, "0");
                String availableAmt = PaddingUtils.pad(iNfcToWebMap.get("availableAmt"), 12, "0");
                if (availableAmt == null) {
                    availableAmt = "0";
                }
                // A missing infoSHA1 becomes "" so equalsIgnoreCase below has a value to compare.
                String infoSHA1 = iNfcToWebMap.get("infoSHA1") == null ? "" : iNfcToWebMap
                        .get("infoSHA1");

                boolean checkFlag = true; // 流程标志位
                
                BigDecimal balanceBig = new BigDecimal(ecBalance);
                BigDecimal blBalance = new BigDecimal(ecBl);
                // The room left is ecBl minus ecBalance; for example ecBalance 300 and ecBl 1000
                // give 700.
                BigDecimal feedAmtBig = blBalance.subtract(balanceBig);
                BigDecimal availableAmtBig = new BigDecimal(availableAmt);
                BigDecimal authAmtBig = new BigDecimal(authAmt);

                // 余额、当前余额取出之后，与发卡行脚本合并然后使用sha1算法，完成摘要计算
                String hex = DeviceInfo.sha1Hex(balanceBig.toPlainString() + blBalance.toPlainString()
                        + iNfcToWebMap.get("issuerScript"));
                // With room 700, an availableAmt of 900 is capped to 700, while 500 stays 500.
                if (availableAmtBig.compareTo(feedAmtBig) > 0) {
                    // 可用金额超过可圈存额度时以可圈存额度为准
                    availableAmtBig = feedAmtBig;
                }
                // Continuing the example, authAmt 800 against a cap of 700 fails the check, while
                // authAmt 500 passes.
                if (authAmtBig.compareTo(availableAmtBig) > 0) {
                    checkFlag = false;
                }
                // The digest here covers balance, ECBL and issuer script only, which differs from
                // fetchCard's digest, which also includes the limit.
                if (!hex.equalsIgnoreCase(infoSHA1)) {
                    checkFlag = false;
                }

                // Phase 2 runs only when both the amount check and the digest check passed;
                // otherwise only cardErrorMsg is returned.
                if (checkFlag) {
                    trxInfo.m_TrxPhase = 2;
                    trxInfo.m_ARPC_RC = iNfcToWebMap.get("arpcrc");
                    trxInfo.m_ARPC = iNfcToWebMap.get("arpc");
                    trxInfo.m_IssueRsc = iNfcToWebMap.get("issuerScript");
                    trxInfo.m_AuthAmt = authAmt;
                    trxInfo.m_cdol2 = icCommon.getStrCdol2();
                    icCommon.doConfigTrans(trxInfo, this.activity);

                    if (icCommon.getTrxRslt() != 0) {
                        iWebToNFCSD.put("cardErrorCode", icCommon.getTrxRslt() + "");
                        if ("".equals(icCommon.getErrMsg(icCommon.getTrxRslt()).trim())) {
                            iWebToNFCSD.put("cardErrorMsg", "圈存出错");
                        } else {
                            iWebToNFCSD.put("cardErrorMsg", icCommon.getErrMsg(icCommon.getTrxRslt()));
                        }
                    } else {
                        iWebToNFCSD.put("SuccessFlag", "true");
                    }
                } else {
                    // 卡片数据异常
                    iWebToNFCSD.put("cardErrorMsg", "圈存数据异常");
                }

                // 此处释放ICCommon
                this.icCommon.EndICService();
                // Vibrates only for NFC, after the session has ended on either branch.
                vibrateFeedback(specailCardType);
            }
        } catch (Exception e) {
            AppLogger.log(e);
            iWebToNFCSD.put("cardErrorCode", "-999");
            iWebToNFCSD.put("cardErrorMsg", "圈存出错");
        }
        return JSON.toJSONString(iWebToNFCSD);
    }

    /**
     * 交易明细查询
     * 
     * @param specailCardType
     * @param iNfcToWebMap
     * @return
     */
    public String queryTradeDetail(SpecailCardType specailCardType, HashMap<String, String> iNfcToWebMap) {
        // Reads the card log with trxType 22 and returns the entries dated from startDate through
        // endDate inclusive under iDetailList, each tagged with its index in the card log.
        List<HashMap<String, String>> iDetailList = new ArrayList<HashMap<String, String>>();
        HashMap<String, Object> iWebToNFCSD = new HashMap<String, Object>();
        ICCommon acrsNb = null;
        try {
            // The page sends dates as yyyyMMdd, while the card log uses yyMMdd; either parse
            // failure ends as error "-999".
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            Date startDate = formatter.parse(iNfcToWebMap.get("startDate"));
            Date endDate = formatter.parse(iNfcToWebMap.get("endDate"));
            // SimpleDateFormat reads the two-digit year within a window around the current date,
            // which is how a yyMMdd log date is compared with the page's four-digit year.
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyMMdd");
            // The local trxInfo shadows the field, so a query does not disturb an unfinished
            // two-step flow.
            ICTranInfo trxInfo = new ICTranInfo(); // 上下文参数
            SeCommInfo se = new SeCommInfo();
            acrsNb = new ICCommon(se);

            if (specailCardType == SpecailCardType.SD) {
                se.setSeType(1);
                se.setSDPath(findMpayDirectory());
                if (this.isBankAndSpBound()) {
                    se.setiServiceForSP(spSeService);
                    se.setiServiceForBank(bankSeService);
                }
            } else if (specailCardType == SpecailCardType.NFC) {
            	// Returns "-998" before any card transaction runs when NFC is turned off.
            	if (!isNfcEnabled()) {
            		iWebToNFCSD.put("cardErrorCode", "-998");
            		iWebToNFCSD.put("cardErrorMsg", activity.getString(R.string.nfc_error));
                    return JSON.toJSONString(iWebToNFCSD);
            	}
                se.setSeType(4);
                se.setM_tag(nfcTag);
                processNfcCard();
            } else if (specailCardType == SpecailCardType.DOVILA) {
                // 如果是dovila
                if (deviceMode == 1) {
                    se.setSeType(3);
                } else if (deviceMode == 2) {
                    se.setSeType(5);
                } else {
                    throw new Exception();
                }
            } else {
                throw new Exception();
            }

            trxInfo.m_TrxType = 22;
            trxInfo.m_TrxPhase = 1;
            String[] stamps = getDateTimeStamps();
            trxInfo.m_TrxDate = stamps[0];
            trxInfo.m_TrxTime = stamps[1];

            acrsNb.doConfigTrans(trxInfo, this.activity);
            if (acrsNb.getTrxRslt() != 0) {
                int errCode = acrsNb.getTrxRslt();
                iWebToNFCSD.put("cardErrorCode", errCode + "");
                if ("".equals(acrsNb.getErrMsg(acrsNb.getTrxRslt()).trim())) {
                    iWebToNFCSD.put("cardErrorMsg", "查询交易明细出错");
                } else {
                    iWebToNFCSD.put("cardErrorMsg", acrsNb.getErrMsg(acrsNb.getTrxRslt()));
                }
            } else {
                // getLogNum gives the count, and each log getter returns an array indexed the same
                // way.
                int logNum = acrsNb.getLogNum();
                for (int i = 0; i < logNum; i++) {
                    // 判断日期区间，运用after和before
                    Date trxDateTime = dateTimeFormat.parse(acrsNb.getStrLogTrxDate()[i]);
                    // before and after are strict, so the equals checks add the two end days; both
                    // sides parse to midnight, so a log on the start day equals startDate exactly.
                    if ((trxDateTime.before(endDate) && trxDateTime.after(startDate)) || trxDateTime.equals(startDate)
                            || trxDateTime.equals(endDate)) {
                        HashMap<String, String> logMap = new HashMap<String, String>();
                        // indexPos is the position in the card log arrays, not in the filtered
                        // list, so gaps show which entries were skipped.
                        logMap.put("indexPos", i + "");
                        logMap.put("LogATC", acrsNb.getStrLogATC()[i]);
                        logMap.put("LogAuthAmt", acrsNb.getStrLogAuthAmt()[i]);
                        logMap.put("LogCounCode", acrsNb.getStrLogCounCode()[i]);
                        logMap.put("LogTrxType", acrsNb.getStrLogTrxType()[i]);
                        // Only the merchant field is trimmed before it is returned.
                        logMap.put("LogMerchant", acrsNb.getStrLogMerchant()[i].trim());
                        logMap.put("LogTrxCurr", acrsNb.getStrLogTrxCurr()[i]);
                        logMap.put("LogTrxDate", acrsNb.getStrLogTrxDate()[i]);
                        logMap.put("LogTrxTime", acrsNb.getStrLogTrxTime()[i]);
                        logMap.put("LogOtherAmt", acrsNb.getStrLogOtherAmt()[i]);
                        iDetailList.add(logMap);
                    }
                }
                iWebToNFCSD.put("iDetailList", iDetailList);
                // 此时开启震动，防止收不到震动的提示
                vibrateFeedback(specailCardType);
            }
            // The session is ended on both the success and card-error paths, and the catch block
            // ends it again in its own try so a close failure does not replace the error reply.
            acrsNb.EndICService();
        } catch (Exception e) {
            AppLogger.log(e);
            iWebToNFCSD.put("cardErrorCode", "-999");
            iWebToNFCSD.put("cardErrorMsg", "查询交易明细出错");
            if (acrsNb != null) {
                try {
                    acrsNb.EndICService();
                } catch (Exception ex) {
                    AppLogger.log(ex);
                }
            }
        }
        return JSON.toJSONString(iWebToNFCSD);
    }

    /**
     * 查询服务器端应用信息
     * 
     * @param iWebToNFC
     * @return
     */
    public String queryServerApp(HashMap<String, String> iWebToNFC) {

        // Asks the TSM server for its application list with transCode 2 and an empty time and AID
        // list, then returns each AppInfo as Aid, Name, Status, Version and Appletid.
        HashMap<String, Object> iNativeToWebMap = new HashMap<String, Object>();
        try {
            // 进行数据封装
            String type = "airpay1";

            // The same three fields are padded to five characters as in the personalization
            // request.
            String areaCode = PaddingUtils.pad(iWebToNFC.get("areaCode"), 5, "0");
            String networkCode = PaddingUtils.pad(iWebToNFC.get("netCode"), 5, "0");
            String terminalSN = PaddingUtils.pad(iWebToNFC.get("terllerCode"), 5, "0");
            ComnTradeInfo appinfo = new ComnTradeInfo(areaCode, networkCode, terminalSN);
            SeCommInfo se = new SeCommInfo();
            se.setSeType(1);
            se.setSDPath(findMpayDirectory());
            if (this.isBankAndSpBound()) {
                se.setiServiceForSP(spSeService);
                se.setiServiceForBank(bankSeService);
            }

            // The write call comes after all setters because it serializes the values set so far.
            appinfo.setTransCode(2);
            appinfo.setTransTime("");
            appinfo.setAidList("");
            appinfo.writeAppQueryXml();
            // Unlike the personalization requests, param carries "xmlString=" before the XML, and
            // no opType is sent.
            String params = "xmlString=" + appinfo.getTsmPostXml();
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("type", type);
            paramMap.put("param", params);

            String strRecvXml = HttpUtils.post(this.activity.getConfiguration().getTsmServerUrl(), paramMap, "GBK");
            AppLogger.log("strRecvXml", strRecvXml);
            // An empty reply throws and is reported as "-999"; a server error is reported as
            // "-999" with the server's own message.
            if (strRecvXml == null || strRecvXml.length() <= 0) {
                throw new Exception();
            } else {
                appinfo.parseAppQueryXML(strRecvXml);
                String strTransOk = appinfo.getTransOk();
                if (!"0".equals(strTransOk)) {
                    iNativeToWebMap.put("cardErrorCode", "-999");
                    iNativeToWebMap.put("cardErrorMsg", appinfo.getErrMsg());
                } else {
                    List<AppInfo> alist = appinfo.getAppList();
                    // 添加list
                    List<HashMap<String, String>> listMap = new ArrayList<HashMap<String, String>>();
                    for (AppInfo app : alist) {
                        HashMap<String, String> appPackage = new HashMap<String, String>();
                        // AID bytes are returned as a hex string, since the JSON map holds strings
                        // only.
                        appPackage.put("Aid", CommonMethods.bytesToHexString(app.getAid()));
                        appPackage.put("Name", app.getName());
                        appPackage.put("Status", app.getStatus());
                        appPackage.put("Version", app.getVersion());
                        appPackage.put("Appletid", app.getAppletid());
                        listMap.add(appPackage);
                    }
                    iNativeToWebMap.put("appList", listMap);
                }
            }
        } catch (Exception e) {
            AppLogger.log(e);
            iNativeToWebMap.put("cardErrorCode", "-999");
            iNativeToWebMap.put("cardErrorMsg", "查询服务器应用信息出错");
        }
        return JSON.toJSONString(iNativeToWebMap);
    }

    /** Ends the secure element session that initCardUpdate opened, when one was made. */
    private static void endTsm(TSMService tsm) {
        // The null check covers failures before the TSMService was built, and a failure while
        // closing is logged so it does not replace the reply a caller's finally block is
        // returning.
        if (tsm != null) {
            try {
                tsm.EndTSMService();
            } catch (Exception ex) {
                AppLogger.log(ex);
            }
        }
    }

    /**
     * 查询卡片上的应用列表，并以服务器端的应用信息补全
     * 
     * @param iWebToNFC
     * @return 卡片应用列表
     */
    public String queryCardApp(HashMap<String, String> iWebToNFC) {
        // Runs three stages on one SD session: initCardUpdate, then transCode 1 sends the
        // lifecycle, random number and init-update reply and gets an APDU packet the card runs
        // through doGetCardContent, then transCode 0 sends the card's AID list and merges server
        // details into the card's list. The finally block ends the session on each path, including
        // the early return.
        HashMap<String, Object> iNativeToWebMap = new HashMap<String, Object>();
        TSMService tsm = null;
        try {
            // 进行数据封装
            String type = "airpay1";

            String areaCode = PaddingUtils.pad(iWebToNFC.get("areaCode"), 5, "0");
            String networkCode = PaddingUtils.pad(iWebToNFC.get("netCode"), 5, "0");
            String terminalSN = PaddingUtils.pad(iWebToNFC.get("terllerCode"), 5, "0");
            ComnTradeInfo appinfo = new ComnTradeInfo(areaCode, networkCode, terminalSN);
            SeCommInfo se = new SeCommInfo();
            se.setSeType(1);
            se.setSDPath(findMpayDirectory());
            if (this.isBankAndSpBound()) {
                se.setiServiceForSP(spSeService);
                se.setiServiceForBank(bankSeService);
            }

            // 启动安全元件
            tsm = new TSMService(se);
            // initCardUpdate must succeed first because the lifecycle, random number and
            // init-update reply read below come from it.
            if (!tsm.initCardUpdate()) {
                throw new Exception();
            }
            // 上送应用列表为空，安全域版本和随机数不为空
            appinfo.setTransCode(1);
            // An empty AID list in this first request asks only for the packet the card needs
            // before its contents can be read.
            appinfo.setTransTime("");
            appinfo.setAidList("");
            appinfo.setLifeCycle(tsm.getMpaySecElmt().getSeLifeCycle() + "");
            // The random number bytes are sent as hex, like the AIDs.
            appinfo.setRandNum(CommonMethods.bytesToHexString(tsm.getRandomNum()));
            appinfo.setApduResp(tsm.getIntialUpdateReturn());
            appinfo.writeAppQueryXml();
            String params = "xmlString=" + appinfo.getTsmPostXml();
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("type", type);
            paramMap.put("param", params);

            String strRecvXml = HttpUtils.post(this.activity.getConfiguration().getTsmServerUrl(), paramMap, "GBK");
            AppLogger.log("strRecvXml", strRecvXml);
            if (strRecvXml == null || strRecvXml.length() <= 0) {
                throw new Exception();
            }
            appinfo.parseAppQueryXML(strRecvXml);
            String strTransOk = appinfo.getTransOk();
            // Only transOk "0" leads to sending the server packet to the card; any other value
            // returns the server error at once.
            if ("0".equals(strTransOk)) {
                // 将服务器端Apdu发送给安全元件
                boolean success = tsm.doGetCardContent(appinfo.getApduPacket());
                if (!success) {
                    throw new Exception();
                }
            } else {
                iNativeToWebMap.put("cardErrorCode", "-999");
                iNativeToWebMap.put("cardErrorMsg", appinfo.getErrMsg());
                // This return still passes through the finally block, which ends the TSM session.
                return JSON.toJSONString(iNativeToWebMap);
            }

            // 上送卡片应用列表，查询服务器端应用信息
            appinfo.setTransCode(0);
            // getStrCardAppList is read after doGetCardContent, which runs the packet that lets
            // the card report its contents.
            appinfo.setAidList(tsm.getStrCardAppList());
            appinfo.writeAppQueryXml();
            params = "xmlString=" + appinfo.getTsmPostXml();
            Map<String, String> paramMap1 = new HashMap<String, String>();
            paramMap1.put("type", type);
            paramMap1.put("param", params);
            // 获取应用列表
            strRecvXml = HttpUtils.post(this.activity.getConfiguration().getTsmServerUrl(), paramMap1, "GBK");

            AppLogger.log("strRecvXml", strRecvXml);
            if (strRecvXml == null || strRecvXml.length() <= 0) {
                throw new Exception();
            } else {
                appinfo.parseAppQueryXML(strRecvXml);
                strTransOk = appinfo.getTransOk();
                if (!"0".equals(strTransOk)) {
                    iNativeToWebMap.put("cardErrorCode", "-999");
                    iNativeToWebMap.put("cardErrorMsg", appinfo.getErrMsg());
                } else {
                    // 合并两个数据
                    List<AppInfo> mergedList = new ArrayList<AppInfo>();
                    List<AppInfo> cardList = new ArrayList<AppInfo>();
                    List<AppInfo> serverList = new ArrayList<AppInfo>();

                    // The card list decides which apps are returned; the server list only adds
                    // details to them.
                    cardList = tsm.getCardAppList();
                    serverList = appinfo.getAppList();

                    // For each card app, the first server app with the same hex AID copies its
                    // version, name, status, applet id and zone; card apps with no match keep
                    // their own fields, and server-only apps are dropped. E.g. card [A, B] and
                    // server [B, C] give [A, B with server details].
                    for (int i = 0; i < cardList.size(); i++) {
                        AppInfo card = cardList.get(i);
                        String hexCard = CommonMethods.bytesToHexString(card.getAid());
                        for (int j = 0; j < serverList.size(); j++) {
                            AppInfo server = serverList.get(j);
                            String hexServer = CommonMethods.bytesToHexString(server.getAid());
                            // 对比两个字段
                            if (hexCard.equals(hexServer)) {
                                card.setVersion(server.getVersion());
                                card.setName(server.getName());
                                card.setStatus(server.getStatus());
                                card.setAppletid(server.getAppletid());
                                card.setZoneno(server.getZoneno());
                                break;
                            }
                        }
                        // Added whether or not a match was found, so the result has one entry per
                        // card app in card order.
                        mergedList.add(card);
                    }

                    // 添加list
                    List<HashMap<String, String>> listMap = new ArrayList<HashMap<String, String>>();
                    for (AppInfo app : mergedList) {
                        HashMap<String, String> appPackage = new HashMap<String, String>();
                        appPackage.put("Aid", CommonMethods.bytesToHexString(app.getAid()));
                        appPackage.put("Name", app.getName());
                        appPackage.put("Status", app.getStatus());
                        appPackage.put("Version", app.getVersion());
                        appPackage.put("Appletid", app.getAppletid());
                        // 添加两个字段
                        appPackage.put("LifeCycle", app.getLifecycle() + "");
                        // LifeCycle and AppPrevilages come from the card-side AppInfo and are
                        // turned into strings by concatenating with "".
                        appPackage.put("AppPrevilages", app.getAppPrevilages() + "");
                        listMap.add(appPackage);
                    }
                    iNativeToWebMap.put("appList", listMap);
                }
            }
        } catch (Exception e) {
            AppLogger.log(e);
            iNativeToWebMap.put("cardErrorCode", "-999");
            iNativeToWebMap.put("cardErrorMsg", "查询卡片应用信息出错");
        } finally {
            endTsm(tsm);
        }
        return JSON.toJSONString(iNativeToWebMap);
    }
    
    /**
     * 网页应用商店向服务器查询卡片下载应用
     * 
     * @param iWebToNFC
     * @return
     */
    public String downloadCardApp(HashMap<String, String> iWebToNFC) {
        // Download index sent with each request, starting at 1 and rising by 20 per request: 1,
        // 21, 41 and so on.
        int alwaysFlag = 1;
        HashMap<String, String> iNativeToWebMap = new HashMap<String, String>();
        TSMService tsm = null;

        // Opens the SD session and runs the same transCode 1 exchange as queryCardApp, then loops
        // on "airpay2" load requests until the server signals the end or an error; the finally
        // block ends the session on each path.
        try {
            // 进行数据封装
            String type = "airpay1";

            String areaCode = PaddingUtils.pad(iWebToNFC.get("areaCode"), 5, "0");
            String networkCode = PaddingUtils.pad(iWebToNFC.get("netCode"), 5, "0");
            String terminalSN = PaddingUtils.pad(iWebToNFC.get("terllerCode"), 5, "0");
            ComnTradeInfo appinfo = new ComnTradeInfo(areaCode, networkCode, terminalSN);
            SeCommInfo se = new SeCommInfo();
            se.setSeType(1);
            se.setSDPath(findMpayDirectory());
            if (this.isBankAndSpBound()) {
                se.setiServiceForSP(spSeService);
                se.setiServiceForBank(bankSeService);
            }
            // 此处先做安全元件初始化
            tsm = new TSMService(se);
            if (!tsm.initCardUpdate()) {
                throw new Exception();
            }

            // Same initial request as queryCardApp: empty AID list plus the lifecycle, random
            // number and init-update reply.
            appinfo.setTransCode(1);
            appinfo.setAidList("");
            appinfo.setLifeCycle(tsm.getMpaySecElmt().getSeLifeCycle() + "");
            appinfo.setRandNum(CommonMethods.bytesToHexString(tsm.getRandomNum()));
            appinfo.setApduResp(tsm.getIntialUpdateReturn());

            appinfo.writeAppQueryXml();
            String params = "xmlString=" + appinfo.getTsmPostXml();
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("type", type);
            paramMap.put("param", params);

            String strRecvXml = HttpUtils.post(this.activity.getConfiguration().getTsmServerUrl(), paramMap, "GBK");
            AppLogger.log("strRecvXml", strRecvXml);
            if (strRecvXml == null || strRecvXml.length() <= 0) {
                throw new Exception();
            }
            appinfo.parseAppQueryXML(strRecvXml);
            String strTransOk = appinfo.getTransOk();
            if (!"0".equals(strTransOk)) {
                iNativeToWebMap.put("cardErrorCode", "-999");
                iNativeToWebMap.put("cardErrorMsg", appinfo.getErrMsg());
                return JSON.toJSONString(iNativeToWebMap);
            } else {
                // 通过安全元件接口把指令包转交给安全元件
                boolean success = tsm.doGetCardContent(appinfo.getApduPacket());
                // A card that rejects the server packet throws, which ends as the generic download
                // error.
                if (!success) {
                    throw new Exception();
                }
            }
            // The list is replaced by each server reply, and the loop stops as soon as transOk
            // differs from "0".
            List<String> serverApdulist = new ArrayList<String>();
            String transOk = "0";
            // Each pass sends the applet id and the next index, and runs the returned APDU batch
            // on the card.
            while ("0".equals(transOk)) {
                appinfo.setTransCode(0);
                // 需要上送的值
                appinfo.setApppletId(iWebToNFC.get("apppletId"));
                // The index is read before it is raised, so the first request carries 1.
                appinfo.setIndex(alwaysFlag + "");// 应用下载索引，每次递增20
                alwaysFlag += 20;
                appinfo.writeAppLoadXml();
                String params1 = "xmlString=" + appinfo.getTsmPostXml();
                paramMap = new HashMap<String, String>();
                paramMap.put("type", "airpay2");
                paramMap.put("param", params1);

                // 获取下载apdu指令列表
                String strRecvXml1 = HttpUtils.post(this.activity.getConfiguration().getTsmServerUrl(), paramMap, "GBK");
                if (strRecvXml1 == null || strRecvXml1.length() <= 0) {
                    throw new Exception();
                }

                appinfo.parseAppLoadXML(strRecvXml1);

                // transOk "0" means another batch to load; any other value ends the loop in the
                // else branch.
                transOk = appinfo.getTransOk();
                serverApdulist.clear();
                serverApdulist = appinfo.getAppduList();
                if ("0".equals(transOk)) {
                    // 把指令列表交给安全元件执行
                    boolean flag = tsm.loadAppPackage(serverApdulist);
                    // A batch the card rejects throws, which ends the download with the generic
                    // "-999" error.
                    if (!flag) {
                        throw new Exception();
                    }
                } else {
                    // transOk "100" with a first APDU of "0000" is the completion signal and sets
                    // SuccessFlag; any other non-"0" code returns the server's error message, and
                    // an empty list here throws and ends as "-999".
                    if ("100".equals(transOk) && "0000".equals(serverApdulist.get(0))) {
                        iNativeToWebMap.put("SuccessFlag", "true");
                        AppLogger.log("appDownload", "应用下载完成");
                        break;
                    }
                    iNativeToWebMap.put("cardErrorCode", "-999");
                    iNativeToWebMap.put("cardErrorMsg", appinfo.getErrMsg());
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.log(e);
            iNativeToWebMap.put("cardErrorCode", "-999");
            iNativeToWebMap.put("cardErrorMsg", "下载卡片应用信息出错");
        } finally {
            // Ends the session whether the loop finished, broke with an error or threw.
            endTsm(tsm);
        }
        return JSON.toJSONString(iNativeToWebMap);
    }

    /**
     * Vibrates for 150 ms only for NFC, where the card is held to the phone; the other card types
     * get no vibration.
     */
    private void vibrateFeedback(SpecailCardType specailCardType) {
        // NFC 方式下以震动提示操作完成
        if (specailCardType == SpecailCardType.NFC) {
            vibrator.vibrate(150);
        }
    }


	/**
	 * Lets the page end the current two-step session from outside the flow; icCommon stays
	 * assigned after this, and errors while closing are only logged.
	 */
	public void endSpecailCardTrans() {
        // 释放当前交易使用的ICCommon
        try {
            // icCommon is null until the first "first" step creates it.
            if (icCommon != null) {
                this.icCommon.EndICService();
            }
        } catch (Exception e) {
            AppLogger.log(e);
        }
    }

    /**
     * 查询SD卡或TSM客户端的安装状态
     * 
     * @return
     */
    public String getInstallStatus() {
        // 第一个标志表明SD卡是否可读，第二个表明TSM客户端是否已安装
        boolean sdcardFlag = false;
        // InstallFlag is "true" when either the located directory is readable or the TSM client is
        // installed; an empty path from findMpayDirectory counts as not readable.
        boolean dovilaFlag = false;
        HashMap<String, String> iNativeToWebMap = new HashMap<String, String>();

        try {
            String sdCardPath = findMpayDirectory();
            // findMpayDirectory may return "" when no MPAY directory was found, and that case
            // skips the File check.
            if (!"".equals(sdCardPath)) {
                File file = new File(sdCardPath);
                if (file.canRead()) {
                    sdcardFlag = true;
                } else {
                    sdcardFlag = false;
                }
            } else {
                sdcardFlag = false;
            }

            // Checked even when the SD path is readable, though its result only matters when
            // sdcardFlag is false.
            if (isTsmClientInstalled()) {
            	dovilaFlag = true;
            }
        } catch (Exception e) {
            AppLogger.log(e);
            // An exception resets only the client flag, so a readable SD result found before it
            // still counts.
            dovilaFlag = false;
        }
        // Reports one combined flag; callers such as checkConformityInstalled cannot tell which
        // source made it true.
        iNativeToWebMap.put("InstallFlag", sdcardFlag || dovilaFlag ? "true" : "false");
        return JSON.toJSONString(iNativeToWebMap);
    }

    /**
     * 查询SD卡安全元件状态
     * 
     * @param sdPath
     * @param bankService
     * @return
     */
    public int getSeTypeStat(String sdPath, IServiceForBank bankService) {
        // Starts at 6, which is also what is returned when anything throws; otherwise it returns
        // ICCommon.getSeTypeStat for an SD session at sdPath using the given bank service.
        int seTypeStat = 6;
        try {
            SeCommInfo se = new SeCommInfo();
            ICCommon common = new ICCommon(se, bankService);
            se.setSeType(1);
            se.setSDPath(sdPath);
            se.setiServiceForBank(bankService);
            seTypeStat = common.getSeTypeStat();
            common.EndICService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seTypeStat;
    }

    /**
     * 判断SD卡上是否为指定的AID
     * 
     * @param sdPath
     * @param bankService
     * @param aid
     * @return
     */
    public boolean isThisPbcAid(String sdPath, IServiceForBank bankService, String aid) {
        // Starts false, which is also what is returned on any exception; otherwise it returns
        // ICCommon.isThisPbcAid for the given aid on an SD session at sdPath.
        boolean isPbcAid = false;
        try {
            SeCommInfo se = new SeCommInfo();
            ICCommon common = new ICCommon(se, bankService);
            se.setSeType(1);
            se.setSDPath(sdPath);
            se.setiServiceForBank(bankService);
            isPbcAid = common.isThisPbcAid(aid);
            common.EndICService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPbcAid;
    }

    /**
     * Reports the dovilaInstalled field as "true" or "false" under InstallFlag without checking
     * anything itself.
     */
    public String checkDeviceInstalled() {
        HashMap<String, String> iNativeToWebMap = new HashMap<String, String>();
        iNativeToWebMap.put("InstallFlag", dovilaInstalled + "");
        return JSON.toJSONString(iNativeToWebMap);
    }
    

    /**
     * 卡片基本信息查询
     * 
     * @param specailCardType
     * @return
     */
    public String queryCardInfo(SpecailCardType specailCardType) {
        // Runs a one-phase query with trxType 29 on a local context and returns balance, limit and
        // expiry fields plus CardLogo and ATR; AppAccno has runs of letters stripped as in the
        // other flows.
        HashMap<String, String> iWebToNFCSD = new HashMap<String, String>();
        try {
            // 开始构建数据
            ICTranInfo trxInfo = new ICTranInfo(); // 上下文参数
            // Local session objects keep this query apart from an unfinished two-step flow held in
            // the fields.
            SeCommInfo se = new SeCommInfo();
            ICCommon acrsNb = new ICCommon(se);

            if (specailCardType == SpecailCardType.SD) {
                se.setSeType(1);
                se.setSDPath(findMpayDirectory());
                if (this.isBankAndSpBound()) {
                    se.setiServiceForSP(spSeService);
                    se.setiServiceForBank(bankSeService);
                }
            } else if (specailCardType == SpecailCardType.NFC) {
            	if (!isNfcEnabled()) {
            		iWebToNFCSD.put("cardErrorCode", "-998");
            		iWebToNFCSD.put("cardErrorMsg", activity.getString(R.string.nfc_error));
                    return JSON.toJSONString(iWebToNFCSD);
            	}
                se.setSeType(4);
                se.setM_tag(nfcTag);
                processNfcCard();
            } else if (specailCardType == SpecailCardType.DOVILA) {
                // 如果是dovila
                if (deviceMode == 1) {
                    se.setSeType(3);
                } else if (deviceMode == 2) {
                    se.setSeType(5);
                } else {
                    throw new Exception();
                }
            } else {
                throw new Exception();
            }

            // Only phase 1 is run; there is no second step for this query.
            trxInfo.m_TrxType = 29;
            trxInfo.m_TrxPhase = 1;
            String[] stamps = getDateTimeStamps();
            trxInfo.m_TrxDate = stamps[0];
            trxInfo.m_TrxTime = stamps[1];

            acrsNb.doConfigTrans(trxInfo, this.activity);

            if (acrsNb.getTrxRslt() != 0) {
                int errCode = acrsNb.getTrxRslt();
                iWebToNFCSD.put("cardErrorCode", errCode + "");
                if ("".equals(acrsNb.getErrMsg(acrsNb.getTrxRslt()).trim())) {
                    iWebToNFCSD.put("cardErrorMsg", "查询卡片信息出错");
                } else {
                    iWebToNFCSD.put("cardErrorMsg", acrsNb.getErrMsg(acrsNb.getTrxRslt()));
                }
            } else {
                // 返回具体的数据
                iWebToNFCSD.put("PanSeqNo", acrsNb.getStrPanSeqNo());
                // 过滤账号
                iWebToNFCSD.put("AppAccno", acrsNb.getStrAppAccno().replaceAll("[A-Za-z]+", ""));
                iWebToNFCSD.put("ECBalance", acrsNb.getStrECBalance());
                iWebToNFCSD.put("ECSTLimit", acrsNb.getStrECSTLimit());
                iWebToNFCSD.put("ECBL", acrsNb.getStrECBL());
                iWebToNFCSD.put("ECRT", acrsNb.getStrECRT());
                // 添加过期日期
                iWebToNFCSD.put("ExpirationDate", acrsNb.getStrExpirationDate());
                // 添加CardLogo
                iWebToNFCSD.put("CardLogo", acrsNb.getCardLogo());
                // Vibrates only after a successful read, so an NFC user gets the signal once the
                // data is in hand.
                iWebToNFCSD.put("ATR", acrsNb.getAtr());
                vibrateFeedback(specailCardType);
            }
            // Ended on both the success and card-error paths; the catch block does not end it.
            acrsNb.EndICService();
        } catch (Exception e) {
            // 如果有异常，设置错误码为-999
            AppLogger.log(e);
            iWebToNFCSD.put("cardErrorCode", "-999");
            iWebToNFCSD.put("cardErrorMsg", "查询卡片信息出错");
        }
        return JSON.toJSONString(iWebToNFCSD);
    }

    /**
     * Has a side effect: when the adapter is on it switches the static deviceMode to 2 for every
     * instance, and when it is off it leaves deviceMode unchanged, so an earlier 2 stays.
     */
    private boolean isBluetoothEnabled() {
        if (BlueToothConfig.mBluetoothAdapter.isEnabled()) {
            // 蓝牙已开启时切换为蓝牙模式
            deviceMode = 2;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the AppConfig path when it is non-empty; otherwise scans mount points, caches the
     * first one holding a directory accepted by MpayDirFilter whose name starts with MPAY, and
     * returns it. When nothing is found the unchanged cached value is returned.
     */
    public String findMpayDirectory() {
        // The empty branch is deliberate: a cached path skips the scan and falls through to the
        // return at the end.
        if (!"".equals(AppConfig.getInstance().getSdCardPath())) {
            // 如果不为空，直接返回给上层调用进行使用
        } else {
            List<String> msdcards = new ArrayList<String>();
            BufferedReader in = null;
            Process ls_proc = null;
            try {
                // Runs the mount command and reads its output line by line from the process input
                // stream.
                ls_proc = Runtime.getRuntime().exec("mount");
                in = new BufferedReader(new InputStreamReader(ls_proc.getInputStream()));
                // 循环读取
                String idline = "";
                while ((idline = in.readLine()) != null) {
                    // Lines naming secure or asec mounts are skipped before the filesystem tests
                    // below.
                    if (idline.contains("secure") || idline.contains("asec")) {
                        continue;
                    }
                    // For a line such as "dev /storage/x vfat rw", the second space-separated
                    // token "/storage/x" is taken as the mount point.
                    if (idline.contains("fat")) {
                        String[] tokens = idline.split(" ");
                        if (tokens != null) {
                            if (tokens.length > 1) {
                                msdcards.add(tokens[1]);
                            }
                        }
                    } else if (idline.contains("fuse")) {
                        // fuse mounts are handled the same way as fat ones, taking the second
                        // token.
                        String[] tokens = idline.split(" ");
                        if (tokens != null) {
                            if (tokens.length > 1) {
                                msdcards.add(tokens[1]);
                            }
                        }
                    }
                }
                // From API 19 the SECONDARY_STORAGE variable is also read, split on ":", and its
                // entries are added after the mount entries.
                if (Build.VERSION.SDK_INT >= 19) {
                    String secondaryStorage = System.getenv("SECONDARY_STORAGE");
                    if (!TextUtils.isEmpty(secondaryStorage)) {
                        String[] sdCards = secondaryStorage.split(":");
                        for (String sd : sdCards) {
                            msdcards.add(sd);
                        }
                    }
                }

                // 查找包含MPAY目录的存储路径
                for (int i = 0; i < msdcards.size(); i++) {
                    // Candidates are tried in order, mount entries first, and the first match
                    // wins; a failure on one candidate is logged and the next is tried.
                    File file = new File(msdcards.get(i));
                    try {
                        if (file.exists()) {
                            // MpayDirFilter picks the entries, and the name check below then
                            // requires the MPAY prefix before the path is accepted.
                            File[] mpayDirectory = file.listFiles(new MpayDirFilter(this));
                            if (mpayDirectory.length > 0) {
                                for (File dir : mpayDirectory) {
                                    // 获取文件目录名称
                                    String directoryName = dir.getName();
                                    if (directoryName.startsWith("MPAY")) {
                                        String sdCardPath = msdcards.get(i);
                                        // Caching the path means later calls skip the mount scan
                                        // entirely.
                                        AppConfig.getInstance().setSdCardPath(sdCardPath);
                                        return sdCardPath;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.log(e);
                    }
                }
            } catch (Exception e) {
                AppLogger.log(e);
            } finally {
                // The reader is closed and the process destroyed whether the scan returned, failed
                // or found nothing.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ex) {
                        AppLogger.log(ex);
                    }
                }
                if (ls_proc != null) {
                    ls_proc.destroy();
                }
            }
        }
        // Reached when a cached path existed or the scan found nothing; in the second case it
        // returns the unchanged cached value.
        return AppConfig.getInstance().getSdCardPath();
    }

    /**
     * Builds the string from length draws of SecureRandom.nextInt(16), each 0 to 15, so every draw
     * is one hex digit.
     */
    private String randomHex(int length) {
        SecureRandom rand = new SecureRandom();
        String hashString = "";
        for (int i = 0; i < length; i++) {
            // 每个随机数取十六进制的首字符
            int rand_num = rand.nextInt(16);
            // toHexString of 0 to 15 is always one character, so the substring keeps it whole;
            // draws 10, 3 and 15 give "a3f".
            String tmpstr = Integer.toHexString(rand_num);
            hashString = hashString + tmpstr.substring(0, 1);
        }
        // Uppercased at the end, so the example above becomes "A3F".
        return hashString.toUpperCase();
    }
    
    /**
     * Persistent session used only by handleAppCommand; it lives across calls until a call with
     * endFlag "1" ends it and sets it back to null.
     */
    private TSMService tsmService = null;

    /**
     * 批量透传卡片应用指令
     * 
     * @param specailCardType
     * @param iNativeToWeb
     * @return
     */
    public String handleAppCommand(SpecailCardType specailCardType, HashMap<String, String> iNativeToWeb) {
        // The session is created on the first call using that call's card type, and later calls
        // reuse it whatever type they pass, until endFlag "1" closes it and "{}" is returned.
        HashMap<String, String> iJavaToNative = new HashMap<String, String>();

        try {
            
            // Built before endFlag is checked, so an end request with no open session opens one
            // and closes it at once.
            if (tsmService == null) {
                SeCommInfo se = new SeCommInfo();
                if (specailCardType == SpecailCardType.SD) {
                    se.setSeType(1);
                    se.setSDPath(findMpayDirectory());
                    if (this.isBankAndSpBound()) {
                        se.setiServiceForSP(spSeService);
                        se.setiServiceForBank(bankSeService);
                    }
                } else if (specailCardType == SpecailCardType.NFC) {
                	if (!isNfcEnabled()) {
                		throw new Exception();
                	}
                    se.setSeType(4);
                    se.setM_tag(nfcTag);
                    processNfcCard();
                } else if (specailCardType == SpecailCardType.DOVILA) {
                    // 如果是dovila
                    if (deviceMode == 1) {
                        se.setSeType(3);
                    } else if (deviceMode == 2) {
                        se.setSeType(5);
                    } else {
                        throw new Exception();
                    }
                } else {
                    throw new Exception();
                }
                tsmService = new TSMService(se);
            } 
            
            String endFlag = iNativeToWeb.get("endFlag");
            // Only the exact string "1" ends the session; any other endFlag, or none, runs the
            // APDU list.
            if ("1".equals(endFlag)) {
                tsmService.EndTSMService();
                tsmService = null;
                return JSON.toJSONString(iJavaToNative);
            }

            String respJsonStringList = null;
            // apduListJson must be a JSON array of string maps; malformed JSON throws and is
            // reported with the parser's message.
            ArrayList<HashMap<String, String>> iNativeToWebList = JSONObject.parseObject(iNativeToWeb.get("apduListJson"),
                    new TypeReference<ArrayList<HashMap<String, String>>>() {
                    });

            // The whole list is handed to TransmitMultiMessage in one call on the persistent
            // session.
            ArrayList<HashMap<String, String>> iJavaToNativeList = tsmService.TransmitMultiMessage(iNativeToWebList);
            // The result list is serialized to a string and placed inside the outer JSON, so the
            // page has to decode the value a second time.
            respJsonStringList = JSONObject.toJSONString(iJavaToNativeList);
            iJavaToNative.put("resultListJsonString", respJsonStringList);
        } catch (Exception e) {
            AppLogger.log(e);
            iJavaToNative.put("cardErrorCode", "-999");
            // The exception message is appended to the fixed text, so a null message shows as
            // "null".
            iJavaToNative.put("cardErrorMsg", "卡片应用指令处理失败" + e.getMessage());
        }
        return JSON.toJSONString(iJavaToNative);
    }

    /**
     * 用户认证
     * 
     * @param iNativeToWeb
     * @return
     */
    public String userAuthSd(HashMap<String, String> iNativeToWeb) {
        // Opens a new SD session per call, with no initCardUpdate, and returns authFlag as "true"
        // or "false" from userAuth with orgCode, msgID and signInfo.
        HashMap<String, String> iJavaToNative = new HashMap<String, String>();

        try {
            SeCommInfo se = new SeCommInfo();
            se.setSeType(1);
            se.setSDPath(findMpayDirectory());
            if (this.isBankAndSpBound()) {
                se.setiServiceForSP(spSeService);
                se.setiServiceForBank(bankSeService);
            }
            boolean isAuthed = false; 
            // This local shadows the tsmService field, so the handleAppCommand session is left
            // untouched.
            TSMService tsmService = new TSMService(se);
            String orgCodeString = iNativeToWeb.get("orgCode");
            String msgIdString = iNativeToWeb.get("msgID");
            String signInfoString = iNativeToWeb.get("signInfo");
            // Missing map keys are passed on as null; any exception returns its own message as
            // cardErrorMsg with code "-999".
            isAuthed = tsmService.userAuth(orgCodeString, msgIdString, signInfoString);
            iJavaToNative.put("authFlag", String.valueOf(isAuthed));
        } catch (Exception e) {
            e.printStackTrace();
            iJavaToNative.put("cardErrorCode", "-999");
            iJavaToNative.put("cardErrorMsg", e.getMessage());
        }
        return JSON.toJSONString(iJavaToNative);
    }

    /**
     * 在SD卡上创建SD容器
     * 
     * @param iNativeToWeb
     * @return
     */
    public String createSdCard(HashMap<String, String> iNativeToWeb) {
        // Opens a new SD session and copies resCode and dataValue from createSD's result map into
        // the reply.
        HashMap<String, String> iJavaToNative = new HashMap<String, String>();

        try {
            SeCommInfo se = new SeCommInfo();
            se.setSeType(1);
            se.setSDPath(findMpayDirectory());
            if (this.isBankAndSpBound()) {
                se.setiServiceForSP(spSeService);
                se.setiServiceForBank(bankSeService);
            }
            TSMService tsmService = new TSMService(se);
            String orgCodeString = iNativeToWeb.get("orgCode");
            String msgIdString = iNativeToWeb.get("msgID");
            String signInfoString = iNativeToWeb.get("signInfo");
            Map<String, String> sdMapString = new HashMap<String, String>();
            // The map created on the line above is replaced by createSD's result before use.
            sdMapString = tsmService.createSD(orgCodeString, msgIdString, signInfoString);
            iJavaToNative.put("resCode", sdMapString.get("resCode"));
            iJavaToNative.put("dataValue", sdMapString.get("dataValue"));
        } catch (Exception e) {
            e.printStackTrace();
            iJavaToNative.put("cardErrorCode", "-999");
            iJavaToNative.put("cardErrorMsg", e.getMessage());
        }
        return JSON.toJSONString(iJavaToNative);
    }

    /**
     * 在SD卡上安装应用
     * 
     * @param iNativeToWeb
     * @return
     */
    public String installSdApp(HashMap<String, String> iNativeToWeb) {
        // Same pattern as createSdCard, also passing the aID key to installApp.
        HashMap<String, String> iJavaToNative = new HashMap<String, String>();

        try {
            SeCommInfo se = new SeCommInfo();
            se.setSeType(1);
            se.setSDPath(findMpayDirectory());
            if (this.isBankAndSpBound()) {
                se.setiServiceForSP(spSeService);
                se.setiServiceForBank(bankSeService);
            }
            TSMService tsmService = new TSMService(se);
            String orgCodeString = iNativeToWeb.get("orgCode");
            String aidString = iNativeToWeb.get("aID");
            String msgIdString = iNativeToWeb.get("msgID");
            String signInfoString = iNativeToWeb.get("signInfo");
            Map<String, String> appdataMapString = new HashMap<String, String>();
            // resCode and dataValue are copied as returned; a missing key gives null, which the
            // JSON output leaves out.
            appdataMapString = tsmService.installApp(orgCodeString, aidString, msgIdString, signInfoString);
            iJavaToNative.put("resCode", appdataMapString.get("resCode"));
            iJavaToNative.put("dataValue", appdataMapString.get("dataValue"));
        } catch (Exception e) {
            e.printStackTrace();
            iJavaToNative.put("cardErrorCode", "-999");
            iJavaToNative.put("cardErrorMsg", e.getMessage());
        }
        return JSON.toJSONString(iJavaToNative);
    }

    /**
     * 在SD卡上删除应用
     * 
     * @param iNativeToWeb
     * @return
     */
    public String deleteSdApp(HashMap<String, String> iNativeToWeb) {
        // Same pattern as installSdApp, calling deleteApp with the same four values.
        HashMap<String, String> iJavaToNative = new HashMap<String, String>();

        try {
            SeCommInfo se = new SeCommInfo();
            se.setSeType(1);
            se.setSDPath(findMpayDirectory());
            if (this.isBankAndSpBound()) {
                se.setiServiceForSP(spSeService);
                se.setiServiceForBank(bankSeService);
            }
            TSMService tsmService = new TSMService(se);
            String orgCodeString = iNativeToWeb.get("orgCode");
            String aidString = iNativeToWeb.get("aID");
            String msgIdString = iNativeToWeb.get("msgID");
            String signInfoString = iNativeToWeb.get("signInfo");
            Map<String, String> appdataMapString = new HashMap<String, String>();
            // Any exception returns code "-999" with the exception's own message.
            appdataMapString = tsmService.deleteApp(orgCodeString, aidString, msgIdString, signInfoString);
            iJavaToNative.put("resCode", appdataMapString.get("resCode"));
            iJavaToNative.put("dataValue", appdataMapString.get("dataValue"));
        } catch (Exception e) {
            e.printStackTrace();
            iJavaToNative.put("cardErrorCode", "-999");
            iJavaToNative.put("cardErrorMsg", e.getMessage());
        }
        return JSON.toJSONString(iJavaToNative);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // 以下写入NFC处理专用方法
    /**
     * 判断NFC是否已启用
     */
    public boolean isNfcEnabled() {
        // True only when the API level is at least 10, the device reports FEATURE_NFC, an adapter
        // exists and it is switched on; any exception gives false.
        boolean nfcEnable = false;
        try {
            // Below API 10 the NFC classes used further down are not touched.
            if (Build.VERSION.SDK_INT < 10) {
                nfcEnable = false;
            } else {
                // Uses the application instance rather than the activity for the package manager
                // and the NFC service.
                if (ICBCApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
                    NfcManager manager = (NfcManager) ICBCApplication.getInstance().getSystemService(ICBCApplication.NFC_SERVICE);
                    // 获取当前设备的nfc适配器
                    NfcAdapter adapter = manager.getDefaultAdapter();
                    if (null != adapter) {
                        if (adapter.isEnabled()) {
                            nfcEnable = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.log(e);
        }
        return nfcEnable;
    }
    
    public boolean isNfcSupported() {
        // Checks only that the device has the NFC feature, not that it is turned on; isNfcEnabled
        // adds that check.
        boolean nfcSupport = false;
        try {
            if (Build.VERSION.SDK_INT < 10) {
                nfcSupport = false;
            } else {
                if (ICBCApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
                    nfcSupport = true;
                }
            }
        } catch (Exception e) {
            AppLogger.log(e);
        }
        return nfcSupport;
    }
    
    /**
     * Ignored on devices without the NFC feature; ACTION_TECH_DISCOVERED intents replace nfcTag
     * and reset the reader, and other actions leave the previous tag in place.
     */
    public void resolveNfcIntent(Intent intent) {
    	try {
            if (isNfcSupported()) {
                String action = intent.getAction();
                AppLogger.log("NFC--resolveNFCIntent", action);
                // The tag is read from the standard EXTRA_TAG extra of the discovered intent.
                if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                	nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                	processNfcCard();
                } 
            }
    	} catch (Exception e) {
            AppLogger.log(e);
        }
    }

    /**
     * 初始化NFC前台分发参数
     */
    public void setupNfcForeground() {
        // Builds a pending intent for the activity's own class with FLAG_ACTIVITY_SINGLE_TOP, an
        // NDEF filter for any MIME type, and a tech list with only IsoDep.
        try {
            if (isNfcSupported()) {
                nfcAdapter = NfcAdapter.getDefaultAdapter(this.activity);
                // FLAG_MUTABLE lets the system fill the tag extras into this intent when it
                // dispatches a tag.
                nfcPendingIntent = PendingIntent.getActivity(this.activity, 0, new Intent(this.activity,
                        this.activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

                IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

                try {
                    ndef.addDataType("*/*");
                } catch (IntentFilter.MalformedMimeTypeException e) {
                    // The runtime exception thrown here is caught by the outer catch and only
                    // logged, leaving the dispatch fields unset.
                    throw new RuntimeException("fail", e);
                }
                nfcIntentFilters = new IntentFilter[] { ndef, };
                // Listing only IsoDep means tech dispatch is limited to tags supporting that
                // technology.
                nfcTechLists = new String[][] { new String[] { IsoDep.class.getName() } };
            }
        } catch (Exception e) {
            AppLogger.log(e);
        }
    }

    /**
     * 启用
     */
    public void enableNfcForeground() {
        // Needs setupNfcForeground to have set nfcAdapter and the dispatch fields; otherwise the
        // call throws and is only logged.
        try {
            if (isNfcSupported()) {
                nfcAdapter.enableForegroundDispatch(this.activity, nfcPendingIntent, nfcIntentFilters, nfcTechLists);
            }
        } catch (Exception e) {
            AppLogger.log(e);
        }
    }

    /**
     * 不启用
     */
    public void disableNfcForeground() {
        // Stops the foreground dispatch started by enableNfcForeground; errors are logged.
        try {
            if (isNfcSupported()) {
                nfcAdapter.disableForegroundDispatch(this.activity);
            }
        } catch (Exception e) {
            AppLogger.log(e);
        }
    }

    /**
     * 注册广播接收器
     */
    public void startInitUtils() {
        // The handler runs on the activity's main looper and is passed to each new InitUtils.
        ICBCBackgroundHandler handler = new ICBCBackgroundHandler(this, this.activity.getMainLooper());
        try {
            // An existing InitUtils is unregistered before being replaced, so its receiver is
            // removed before a new one is created.
            if (initUtils == null) {
                initUtils = new InitUtils(this.activity, handler);
            } else {
                unregisterInitUtils();
                initUtils = new InitUtils(this.activity, handler);
            }
        } catch (Exception e) {
            AppLogger.log(e);
        }
    }

    /**
     * 注销广播接收器
     */
    public void unregisterInitUtils() {
        try {
            if (null != initUtils) {
                initUtils.unRegisteReceiver();
                initUtils = null;
            }
        } catch (Exception e) {
            AppLogger.log(e);
        }
    }

    /**
     * 尚未获取到NFC标签时启动卡片监听线程
     */
    public void startCardMonitorThread() {
        // Starts a monitor only while no tag has arrived; each call starts a new thread.
        try {
            // Once resolveNfcIntent has stored a tag, this check skips the monitor.
            if (nfcTag == null) {
                CardMonitorThread myCardMonitorThread = new CardMonitorThread(this);
                myCardMonitorThread.start();
            }
        } catch (Exception e) {
            AppLogger.log(e);
        }
    }

    /**
     * nfc处理专用方法
     *
     */
    public void processNfcCard() {
        // Resets the external-reader adapter for the current tag: closes any open connection and
        // logs the card ATR; failures are only logged, so callers go on regardless.
        try {
            // ExtReaderFactory may return null, for example when no tag has been seen yet, and
            // that case is only logged.
            ISeAdapter iSeAdapter = ExtReaderFactory.getExtReaderAdapter(nfcTag);
            if (iSeAdapter != null) {
                // The connection is closed first so the session built later starts on a closed
                // card.
                if (iSeAdapter.isCardConnected()) {
                    iSeAdapter.closeCard();
                }
                AppLogger.log(iSeAdapter.cardATR());
            } else {
                AppLogger.log("iSeAdapter==null");
            }
        } catch (Exception e) {
            AppLogger.log(e);
        }
    }

    /**
     * 启动后台线程
     */
    public void startBackgroundThread() {
        // Starts a new scan thread on each call; errors starting it are logged.
        try {
            BackgroundScanThread bst = new BackgroundScanThread(this);
            bst.start();
        } catch (Exception e) {
            AppLogger.log(e);
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // 蓝牙上下文
    public void startBluetoothSession() {
        // Called for its side effect: it may switch deviceMode to 2 before the mode check below.
        isBluetoothEnabled();
        // Any earlier connection is closed before a new BlueToothUtil with a new callback replaces
        // the old one.
        BlueToothUtil.closeBluetoothConnection();
        blueToothUtil = new BlueToothUtil(this.activity, new BluetoothCallback(this));
        // Discovery starts only in mode 2, which can come from this call or an earlier one.
        if (deviceMode == 2) {
            BlueToothUtil.startDiscovery();
        }
    }

    // 停止蓝牙设备搜索
    public void cancelBlueToothDiscovery() {
        // Stops a discovery started by startBluetoothSession or restartBluetoothSession.
        BlueToothUtil.cancelDiscovery();
    }

    // 关闭蓝牙连接，注销蓝牙接收器
    public void unregisterBluetoothReceiver() {
        // Closes the connection first, then unregisters; a missing BlueToothUtil makes the second
        // call throw, which is only logged.
        try {
            BlueToothUtil.closeBluetoothConnection();
            blueToothUtil.unRegisteReceiver();
        } catch (Exception e) {
            AppLogger.log(e);
        }
    }

    // 重新启动蓝牙会话
    public void restartBluetoothSession() {
        // Runs the same steps as startBluetoothSession: mode check, close, new helper, then
        // discovery in mode 2.
        isBluetoothEnabled();
        BlueToothUtil.closeBluetoothConnection();
        blueToothUtil = new BlueToothUtil(this.activity, new BluetoothCallback(this));
        if (deviceMode == 2) {
            BlueToothUtil.startDiscovery();
        }
    }

    // 蓝牙注销
    public void unregisterBluetoothReceiverAgain() {
        // Same steps as unregisterBluetoothReceiver: close, then unregister, with errors only
        // logged.
        try {
            BlueToothUtil.closeBluetoothConnection();
            blueToothUtil.unRegisteReceiver();
        } catch (Exception e) {
            AppLogger.log(e);
        }
    }

    /**
     * 绑定TSM客户端的银行服务和SP服务
     */
    public void bindTsmServices() {
        // Binds both TSM-client services only when the client package is installed; otherwise
        // nothing is bound and the bound flags stay as they are.
        try {
            if (isTsmClientInstalled()) {
                Intent bankServiceIntent = new Intent("cn.gov.gallador.tsm.client.mobile.android.bank.service");
                Intent spServiceIntent = new Intent("cn.gov.gallador.tsm.client.mobile.android.sp.service");
                // Setting the package makes both service intents explicit, which bindService
                // requires on newer Android releases.
                bankServiceIntent.setPackage("cn.gov.gallador.tsm.client.mobile.andorid");
                spServiceIntent.setPackage("cn.gov.gallador.tsm.client.mobile.andorid");
                // BIND_AUTO_CREATE starts each service if it is not running; the connection
                // objects receive the result.
                activity.bindService(bankServiceIntent, bankConnection, activity.BIND_AUTO_CREATE);
                activity.bindService(spServiceIntent, spConnection, activity.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            AppLogger.log(e);
        }
    }

    /**
     * 判断TSM客户端是否已安装
     * 
     * @return
     */
    public boolean isTsmClientInstalled() {
    	// Delegates to ApkDownloader.isInstalled with the client's package name.
    	return ApkDownloader.isInstalled(this.activity, "cn.gov.gallador.tsm.client.mobile.andorid");
    }

    /**
     * 判断绑定是否成功
     * 
     * @return
     */
    public boolean isBankAndSpBound() {
        // Both flags must be true; one bound service alone does not count.
        return bankBound && spBound;
    }
}
