/*
 * Signs data with a USB key through a vendor plugin jar chosen by factory id, and keeps that jar
 * present and verified. Per-factory settings give the jar's download URL, file name and expected
 * SHA-1. ukeySign parses the request JSON, checks the jar and then starts an asynchronous sign.
 * The plugin's return string is mapped to a UKeySignResult, which is posted to the caller's
 * Handler. If the jar is missing or its hash differs, the user is asked to download it, and a
 * verified download re-runs ukeySign with the same inputs.
 */
package com.icbc.usbkey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.icbc.activity.base.BaseActivity;
import com.icbc.application.Constants;
import com.icbc.util.DeviceInfo;
import com.icbc.util.AppLogger;
import com.icbc.util.ParamUtils;
import com.icbc.ft.usbkey.ftBank;
import com.icbc.hh.usbkey.hhBank;
import com.icbc.mw.usbkey.MWIBank;
import com.icbc.pojo.UKeySignResult;
import com.icbc.service.DownloadTask;
import com.icbc.tdr.usbkey.TdrBank;
import com.icbc.view.ICBCDialog;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 该类提供U盾处理的相关业务方法
 */
public class ICBCUKeyService {

    /**
     * Configuration keys looked up per factoryId: download URL, jar file name and expected SHA-1
     * hex of the jar.
     */
    public static final String UKEY_JAR_DOWNLOADURL = "UKeyJarDownloadURL";
    public static final String UKEY_JAR_NAME = "UKeyJarName";
    public static final String UKEY_JAR_SHA1 = "UKeyJarSHA1";
    /**
     * Supplies the configuration, the files directory and the context for dialogs and plugins; it
     * is set only by the constructor.
     */
    BaseActivity thisActivity;

    public ICBCUKeyService(BaseActivity activity) {
        this.thisActivity = activity;
    }

    /**
     * 下载U盾的驱动程序
     */
    final void downloadUKeyJar(final String factoryId, final Handler downloadSuccessHandler) {
        try {
            String jarURL = thisActivity.getConfiguration().getStoredValue(UKEY_JAR_DOWNLOADURL, factoryId);
            final String jarName = thisActivity.getConfiguration().getStoredValue(UKEY_JAR_NAME, factoryId);
            final String jarServerSHA1 = thisActivity.getConfiguration().getStoredValue(UKEY_JAR_SHA1, factoryId);
            // Relative jar path, built the same way checkUKeyJar builds it before hashing.
            final String jarFile = Constants.ukeyJarDir + jarName;

            // Receives the download outcome in arg1. On 0 the file is hashed and
            // downloadSuccessHandler gets message 0 only if the hash matches. On 1 an error dialog
            // is shown, and any other value is ignored.
            final Handler verifyHandler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.arg1 == 0) {
                        try {
                            String sha1 = DeviceInfo.toHex(DeviceInfo.digestFile(jarFile));
                            // String.equals is case-sensitive, so the stored SHA-1 must use the
                            // same hex case that DeviceInfo.toHex produces.
                            if (sha1.equals(jarServerSHA1))
                                downloadSuccessHandler.sendEmptyMessage(0);
                            else
                                ICBCDialog.createAlertDialog(thisActivity, "U盾驱动签名不匹配，请联系我行。").show();
                        } catch (Exception e) {
                            // A hashing failure after a reported success is shown to the user as a
                            // download failure.
                            ICBCDialog.createAlertDialog(thisActivity, "U盾驱动下载失败，请稍后再试。").show();
                        }
                    } else if (msg.arg1 == 1) {
                        ICBCDialog.createAlertDialog(thisActivity, "U盾驱动下载失败，请稍后再试。").show();

                    }
                }
            };

            //如果不存在需要的目录则创建
            if (!DeviceInfo.directoryExists(Constants.ukeyJarDir))
                DeviceInfo.createDir(Constants.ukeyJarDir);

            // execute receives the URL, the target directory under the app files dir, the file
            // name and the handler that gets the result.
            DownloadTask task = new DownloadTask(thisActivity, "U盾驱动下载", "U盾驱动程序下载更新中，请稍候...");
            task.execute(jarURL, new File(thisActivity.getFilesDir().getAbsolutePath()
                    + File.separator + Constants.ukeyJarDir), jarName, verifyHandler);

        } catch (Exception e) {
            // Errors in reading the config or starting the task are only logged, and
            // downloadSuccessHandler is never called.
            AppLogger.logError(e);
        }
    }

    /*
     * 获取U盾实例方法
     */
    private IBank getUKeyInstanse(String factoryId) {
        // Stays null when factoryId is not "4", "5", "6" or "7", or when creating or initialising
        // the plugin throws.
        IBank mBank = null;
        try {
            String jarName = thisActivity.getConfiguration().getStoredValue(UKEY_JAR_NAME, factoryId);
            String ukeyJarPath = thisActivity.getFilesDir() + File.separator + Constants.ukeyJarDir + jarName;
            if ("7".equals(factoryId)) {
                // Factories "7" and "5" come from getInstance, while "4" and "6" get a new object
                // on every call; each is initialised with the activity before use.
                mBank = (IBank) TdrBank.getInstance(thisActivity, ukeyJarPath);
                mBank.initPlugin(thisActivity);
            } else if ("4".equals(factoryId)) {
                mBank = new hhBank(ukeyJarPath);
                mBank.initPlugin(thisActivity);
            } else if ("5".equals(factoryId)) {
                mBank = ftBank.getInstance(ukeyJarPath);
                mBank.initPlugin(thisActivity);
            } else if ("6".equals(factoryId)) {
                mBank = new MWIBank(ukeyJarPath);
                mBank.initPlugin(thisActivity);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
        return mBank;

    }

    /*
     * 处理U盾操作返回结果
     */
    final UKeySignResult handleSignResult(String ukeyPluginReturnInfo) {
        UKeySignResult result = new UKeySignResult();
        try {
            // A missing or non-numeric ResponseCode throws and is reported below as code 999.
            int responseCode = Integer.parseInt(ParamUtils.parseParams(ukeyPluginReturnInfo).get(
                    "ResponseCode"));
            // The sign is dropped, so -102 and 102 both give the "no USB key detected" message.
            if (responseCode < 0) {
                responseCode = responseCode * (-1);
            }
            result.setResultCode(responseCode);
            if (responseCode == 0) {
                // On success the whole plugin return string, not a single field, is URL-encoded as
                // the sign string.
                result.setSignString(URLEncoder.encode(ukeyPluginReturnInfo, "UTF-8"));
            } else if (responseCode == 102) {
                result.setResultMsg("没有在您的手机上检测到U盾，请您检查U盾是否插入手机。");
            } else if (responseCode == 103) {
                result.setResultMsg("连接工行证书介质失败。");
            } else if (responseCode == 104) {
                result.setResultMsg("您的手机上连接着多个U盾。");
            } else if (responseCode == 221) {
                result.setResultMsg("工行证书介质已被锁定。");
            } else if (responseCode == 300) {
                result.setResultMsg("由于手机音频通信受到干扰，U盾交易中断，请您拔下U盾重新做交易。");
            } else if (responseCode == 301) {
                result.setResultMsg("未找到已初始化工行证书介质。");
            } else if (responseCode == 302) {
                result.setResultMsg("读取工行证书介质失败。");
            } else if (responseCode == 10052) {
                result.setResultMsg("您的数据签名失败，请重新提交或联系当地工行。");
            } else {
                // Unlisted codes keep their number in the message; for example 500 gives
                // "...(500)".
                result.setResultMsg("U盾签名失败或未完成(" + responseCode + ")");
            }
        } catch (Exception e) {
            // 999 marks a failure to read the plugin result rather than a plugin code.
            result.setResultCode(999);
            result.setResultMsg("处理U盾签名结果异常，请稍候再试。");
        }
        return result;
    }

    /**
     * 检查U盾的驱动是否存在且签名正确
     *
     * @return true:驱动签名正确；false：驱动不存在或签名不对
     */
    public boolean checkUKeyJar(String factoryId) {
        boolean result = false;
        try {
            String jarName = thisActivity.getConfiguration().getStoredValue(UKEY_JAR_NAME, factoryId);
            String jarServerSHA1 = thisActivity.getConfiguration().getStoredValue(UKEY_JAR_SHA1, factoryId);
            String jarFile = Constants.ukeyJarDir + jarName;
            // A missing file gives false without hashing, and any exception also leaves false, so
            // the caller offers a download.
            if (DeviceInfo.fileExists(jarFile)) {
                String sha1 = DeviceInfo.toHex(DeviceInfo.digestFile(jarFile));
                if (sha1.equals(jarServerSHA1)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
        return result;
    }

    /**
     * 提示下载或升级U盾驱动
     */
    public void downloadOrUpdateUKeyJar(final String factoryId, final Handler downloadSuccessHandler) {
        try {
            // Cancel only dismisses, and no handler fires. Download starts downloadUKeyJar, whose
            // verified success reaches downloadSuccessHandler.
            AlertDialog alert = ICBCDialog.createConfirmDialog(thisActivity, "您尚未下载U盾的驱动程序客户端或非最新版本驱动，请先下载。");
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "下载", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadUKeyJar(factoryId, downloadSuccessHandler);
                }
            });
            alert.show();
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * 打开U盾的管理工具
     */
    public void openUKeyManager(String factoryId) {
        // An unknown factory gives null, and nothing is opened.
        IBank mBank = getUKeyInstanse(factoryId);
        if (mBank != null)
            mBank.showManagementTool(thisActivity);
    }

    /**
     * U盾签名
     *
     * @param jsonInfo U盾所需参数的json串
     * @param handler  异步回调的handler
     */
    public void ukeySign(final String jsonInfo, final Handler handler) {

        try {
            // 解析json数据
            final HashMap infoMap = JSONObject.parseObject(jsonInfo, HashMap.class);
            String factoryId = (String) infoMap.get("factoryId");
            String ukeyGenerateInfo = (String) (infoMap.get("UKeyGenerateInfo"));
            // 使用URLDecoder解码待签名信息
            ukeyGenerateInfo = URLDecoder.decode(ukeyGenerateInfo, "UTF-8");

            // 检查U盾驱动是否存在且签名正确
            if (this.checkUKeyJar(factoryId)) {
                // The plugin calls onSignResult later, and the result is passed to the caller only
                // through handler.
                this.getUKeyInstanse(factoryId).signAsync(thisActivity, new OnSignCallback() {

                    @Override
                    public void onSignResult(String returnInfo) {
                        // 处理sdk签名返回结果
                        UKeySignResult UKSignResult = handleSignResult(returnInfo);

                        // 将结果发送给调用方的handler
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("UKeySignResult", UKSignResult);
                        // The original request map is sent with the result so the caller can match
                        // a reply to its request.
                        bundle.putSerializable("infoMap", infoMap);
                        msg.setData(bundle);
                        handler.sendMessage(msg);

                    }
                }, ukeyGenerateInfo);

            } else {
                // After a verified download this handler calls ukeySign again, which re-checks the
                // jar, so a failed check prompts the user once more.
                this.downloadOrUpdateUKeyJar(factoryId, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ICBCUKeyService.this.ukeySign(jsonInfo, handler);
                    }
                });
            }

        } catch (Exception e) {
            // Errors from parsing, decoding or starting the sign are only logged, and handler
            // receives nothing.
            AppLogger.logError(e);
        }
    }
}
