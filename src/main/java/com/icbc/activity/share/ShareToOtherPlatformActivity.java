/*
 * Screen for sharing to the single platform described by the ShareIconEntity in the
 * "shareIconEntity" extra. Its share-params map drives the layout choice, the share image, the URL
 * templates, the text template and the success-dialog buttons. The steps run as numbered messages
 * to ShareToPlatformHandler, starting with 0 from initViews. loadShareImage and shareToPlatform
 * either queue their step plus one directly or hand the step to an async callback.
 * applyShareTemplate fills the fixed text from textArgs and leaves the rest of the 140-character
 * budget for typing.
 */
package com.icbc.activity.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.service.ICBCShareService;
import com.icbc.service.ICBCShareService.UserInfoType;
import com.icbc.service.TransactionService.TransactionType;
import com.icbc.util.DeviceInfo;
import com.icbc.view.ICBCDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 分享到其他平台页面
 */
public class ShareToOtherPlatformActivity extends BaseActivity {

	/**
	 * 最大输入字符数
	 */
	int maxLength = 140;

	/**
	 * 文本输入框
	 */
	EditText contentEdit;

	/**
	 * 固定文字信息
	 */
	TextView staticContentText;

	/**
	 * 处理消息handler
	 */
	Handler handler = new ShareToPlatformHandler(this);

	/**
	 * 变量列表
	 */
	String[] textArgs;

	/**
	 * 当前页要分享到的平台的分享图标Entity
	 */
	com.icbc.pojo.ShareIconEntity iconEntity;

	/**
	 * 分享图片缓存地址
	 */
	String imagePath;

	/**
	 * 文字输入框内容变化监视器
	 */
	TextWatcher textWatcher = new ResidueTextWatcher(this);

	/**
	 * 取消按钮监听器
	 */
	private View.OnClickListener cancelClickListener = new CloseClickListener(
			this);

	/**
	 * 分享按钮监听器
	 */
	private View.OnClickListener sendClickListener = new ShareSubmitClickListener(
			this);

	/**
	 * 初始化控件
	 */
	private void initViews() {

		// 当前要分享的平台名称
		aQuery.id(R.id.TitleText).text(
				(CharSequence) ("分享到" + iconEntity.getPlatformDisplayName()));

		aQuery.id(R.id.SubTitleText).text(
				(CharSequence) ICBCShareService.getUserInfo(
						iconEntity.getPlatformName(), UserInfoType.nickname));

		// 返回按钮监听器
		aQuery.id(R.id.cancel_btn).clicked(cancelClickListener);

		// 分享按钮监听器
		aQuery.id(R.id.send_btn).gone().clicked(sendClickListener);

		// 内容编辑框
		contentEdit = aQuery.id(R.id.share_content).getEditText();

		staticContentText = aQuery.id(R.id.share_static_content).getTextView();

		// 从第一步开始
		handler.sendEmptyMessage(0);
	}

	/**
	 * 调取分享图片
	 * 
	 * @param theStep
	 *            下一步要做什么
	 */
	final void loadShareImage(int theStep) {
		// 获取分享图标地址
		String sharePicURL = (String) iconEntity.getShareParamsHashMap().get(
				"sharePicURL");

		// 若无分享图片地址，则直接进入下一步
		if ("".equals(sharePicURL)) {
			// Only an exact "" URL skips the image and queues theStep + 1 directly.
			handler.sendEmptyMessage(theStep + 1);
		} else {
			// Cached images are named "temp" plus the SHA-1 hex of the URL plus ".png", so each
			// distinct picture URL maps to one reusable file.
			String tempImageName = "temp" + DeviceInfo.sha1Hex(sharePicURL)
					+ ".png";
			if (DeviceInfo.fileExists(tempImageName)) {
				// fileExists takes the bare name, while decoding and imagePath use the
				// getFileDir() prefix.
				Bitmap shareBitmap = BitmapFactory.decodeFile(DeviceInfo
						.getFileDir() + tempImageName);
				imagePath = DeviceInfo.getFileDir() + tempImageName;

				// 设置图片
				aQuery.id(R.id.share_imageview).visible()
						.image(shareBitmap);

				handler.sendEmptyMessage(theStep + 1);
			} else {
				// On a cache miss, the URL is fetched as a GetByte request with an empty parameter
				// map; ShareImageCallback is given theStep and the file name.
				HashMap<String, String> reqParams = new HashMap<String, String>();
				// 调取分享图片
				HttpReqEntity httpReqEntity;
				httpReqEntity = new HttpReqEntity();
				httpReqEntity.setTransactionType(TransactionType.GetByte);
				httpReqEntity.setUrl(sharePicURL);
				httpReqEntity.setParams(reqParams);

				// 调用
				ShareImageCallback spc = new ShareImageCallback(this,
						theStep, tempImageName);
				doAsync(httpReqEntity, spc);
			}
		}
	}

	/**
	 * 显示分享成功Dialog
	 */
	final void showShareOkDialog() {
		String shareDrawGiftFlag = (String) iconEntity.getShareParamsHashMap()
				.get("shareDrawGiftFlag");
		final String shareDrawGiftURLParams = (String) iconEntity
				.getShareParamsHashMap().get("shareDrawGiftURLParams");

		// 加载自定义Dialog布局
		View okLayout = inflateView(R.layout.dialog_shareok);
		// 设置消息内容
		com.androidquery.AQuery shareQuery = new com.androidquery.AQuery(okLayout);
		// Only a shareDrawGiftFlag of "1" shows the thank-you text and adds a 参加抽奖 button with
		// shareDrawGiftURLParams next to 取消. Any other value, null included, gives a single 确定
		// button, and since the dialog is not cancelable a button must be used.
		if ("1".equals(shareDrawGiftFlag)) {
			shareQuery.id(R.id.shareok_text).visible()
					.text(
							(CharSequence) "感谢您和小伙伴们分享示例金融手机银行，点击下面的按钮可以抽取奖品哦！");
		} else {
			shareQuery.id(R.id.shareok_text).gone();
		}

		// 创建对话框
		AlertDialog okDialog = ICBCDialog
				.createViewDialog(thisActivity, okLayout, "");

		// 不可用户手动取消
		okDialog.setCancelable(false);

		// 间隔按钮生成
		if ("1".equals(shareDrawGiftFlag)) {
			// 添加参加抽奖按钮
			okDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "参加抽奖",
					new OpenWebviewClickListener(this,
							shareDrawGiftURLParams));
			// 取消
			okDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
					new DismissFinishClickListener(this));
		} else {
			// 添加确定按钮
			okDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
					new ExitDismissClickListener(this));
		}

		okDialog.show();
	}

	/**
	 * 分享到平台操作
	 */
	final void shareToPlatform(int stageIndex) {
		// 从分享消息中获取短链接模板
		JSONArray shareURLTemplateJSONArray = (JSONArray) iconEntity
				.getShareParamsHashMap().get("shareURLTemplate");

		// 获取JsonArray
		String shareTemplate = shareURLTemplateJSONArray.toJSONString();
		// json转换为string list
		List<String> shareURLTemplateList = new ArrayList<String>(JSONObject
				.parseArray(shareTemplate, String.class));
		// List转为String[]
		String[] shareURLTemplateStrArray = new String[shareURLTemplateList
				.size()];
		// The JSON array is turned into a string and back into a String[], so the Portal loop
		// below can rewrite its entries in place.
		shareURLTemplateList.toArray(shareURLTemplateStrArray);

		// With no URL templates, no short links are needed, so the stage is skipped by queueing
		// stageIndex + 1.
		if (shareURLTemplateStrArray.length == 0) {
			// 进入下一阶段
			handler.sendEmptyMessage(stageIndex + 1);
		} else {
			// 若为集客短信，则追加sto
			if ("Portal".equalsIgnoreCase((String) iconEntity
					.getShareParamsHashMap().get("shareFromType"))) {
				for (int i = 0; i < shareURLTemplateStrArray.length; i++) {

					// 若链接中已存在？，则追加&即可
					if (shareURLTemplateStrArray[i].indexOf("?") > -1) {
						// Portal shares tag each URL with sto: "a?x=1" becomes "a?x=1&sto=N" and
						// "a" becomes "a?&sto=N", where N is the portal sto name.
						shareURLTemplateStrArray[i] = shareURLTemplateStrArray[i]
								+ "&sto=" + iconEntity.getPortalStoName();
					} else {
						// 无问号
						shareURLTemplateStrArray[i] = shareURLTemplateStrArray[i]
								+ "?&sto=" + iconEntity.getPortalStoName();
					}
				}
			}

			// 获取短链接，初始化分享过程
			ICBCShareService.getShortLinks(
					thisActivity, iconEntity.getPlatformName(),
					shareURLTemplateStrArray,
					new ShortLinkToPlatformHandler(this, stageIndex));
		}
	}

	/**
	 * 上报数据
	 */
	final void reportMobileBankShare() {
		// 若是手机银行，还要发送数据
		if (((String) iconEntity.getShareParamsHashMap().get("shareFromType"))
				.equalsIgnoreCase("MobileBank")) {
			// Reporting only happens when shareFromType equals "MobileBank", ignoring case, and
			// the RecordShareRunnable is posted instead of run inline.
			com.androidquery.util.AQUtility
					.post(new RecordShareRunnable(this));
		}
	}

	/**
	 * 加载分享信息
	 * 
	 * @param stageIndex
	 *            分享步骤
	 */
	final void applyShareTemplate(int stageIndex) {
		// 获取分享模板
		String shareTemplate = (String) iconEntity.getShareParamsHashMap().get(
				"shareTextTemplate");

		// 分割
		Pattern pattern = Pattern.compile("%\\d\\$L");
		// Placeholders have the form %1$L: a percent sign, one digit and $L. Each one is replaced
		// by textArgs[digit - 1], the text between placeholders is copied unchanged, and the tail
		// after the last match is added after the loop.
		Matcher matcher = pattern.matcher(shareTemplate);
		int beginPos = 0;
		int endPos = 0;
		String findText = "";
		// 初始分享要上报的参数。这里用占位符，默认参数值都为空
		String shareText = "";
		int argIndex;
		// For example, "Hi %1$L, see %2$L!" with textArgs {"Ann", "x.cn"} gives "Hi Ann, see
		// x.cn!".
		while (matcher.find(beginPos)) {
			// 记录end
			endPos = matcher.end();

			// 提取找到的变量
			findText = matcher.group();

			// 找到上一段文字，并追加
			shareText += shareTemplate.substring(beginPos, endPos
					- findText.length());

			// 下一段替换标签
			beginPos = endPos;

			// 提取下标
			argIndex = Integer.parseInt(findText.substring(1, 2));
			// A digit of 0, a digit above textArgs.length, or a null textArgs throws here; the
			// error is printed and that placeholder is dropped.
			try {
				shareText += textArgs[argIndex - 1];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 替换最后一个变量之后的文字
		shareText = shareText + shareTemplate.substring(endPos);

		// A non-empty result is shown as fixed text and its length is taken off the 140-character
		// budget, so 100 characters leave 40 for the edit box.
		if (!"".equals(shareText)) {
			aQuery.id(R.id.share_static_content).visible()
					.text((CharSequence) shareText);

			// 剩余可输入字符
			maxLength = maxLength - shareText.length();
		}

		// 设置剩余可输入字数提示文本
		aQuery.id(R.id.share_content_residue)
				.text((CharSequence) ("还可以输入" + maxLength + "个字")).getTextView();

		contentEdit.addTextChangedListener(textWatcher);

		// 字符数限制
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

		// 分享按钮显示
		aQuery.id(R.id.send_btn).visible();

		// 0.1秒后，初始化文字编辑框
		postDelayedInit(100);
	}

	/**
	 * 调起键盘
	 */
	private void postDelayedInit(int delayMillis) {
		// applyShareTemplate calls this with 100 ms to run ShareToPlatformKeyboardRunnable.
		com.androidquery.util.AQUtility
				.postDelayed(new ShareToPlatformKeyboardRunnable(this), delayMillis);
	}

	/**
	 * 返回事件
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		aQuery.id(R.id.cancel_btn).click();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取当前要分享的平台信息实体
		iconEntity = (com.icbc.pojo.ShareIconEntity) getIntent()
				.getSerializableExtra("shareIconEntity");

		try {
			// The second layout is used only when shareCanEdit is the string "false"; any other
			// value, a missing key, or an exception while reading the map falls back to the
			// editable layout.
			if (iconEntity.getShareParamsHashMap().containsKey("shareCanEdit")
					&& "false".equals(iconEntity.getShareParamsHashMap().get(
							"shareCanEdit"))) {
				// 加载视图
				setContentView(R.layout.activity_share_to_other_platform2);
			} else {
				// 加载视图
				setContentView(R.layout.activity_share_to_other_platform);
			}
		} catch (Exception e) {
			// 加载视图
			setContentView(R.layout.activity_share_to_other_platform);
		}

		initTabbar();

		initViews();
	}

	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back press is handled, passed to the cancel button's listener.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			aQuery.id(R.id.cancel_btn).click();
			result = true;
		}
		return result;
	}
}
