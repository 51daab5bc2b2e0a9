/*
 * Sina Weibo share screen, opened either from the bind page or from a QR-code page, with its setup
 * read from intent extras. The work runs as numbered steps sent through ShareActivityHandler,
 * starting with step 0 posted by onCreate. runShareStep carries out each step: it requests short
 * links (0), loads a cached or downloaded QR image (1), or builds the post text from a string
 * template (2 and 3) and calls shareToWeibo. The content box cannot be typed into and is capped at
 * 140 characters, the same limit shareToWeibo trims to.
 */
package com.icbc.activity.share;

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

import cn.sharesdk.sina.weibo.SinaWeibo;

import com.icbc.activity.base.BaseActivity;
import com.icbc.application.Constants;
import com.icbc.directbank.R;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.service.ICBCQRCodeService.QRCodeType;
import com.icbc.service.ICBCShareService;
import com.icbc.service.ICBCShareService.ShareType;
import com.icbc.service.ICBCShareService.UserInfoType;
import com.icbc.service.TransactionService.TransactionType;
import com.icbc.util.DeviceInfo;

import java.util.HashMap;

/**
 * 分享到微博的窗口
 */
public class ShareActivity extends BaseActivity {

	/**
	 * 页面来源
	 */
	public enum FromType {
		BindMicroBlog, QRCodeInfo
	}

	/**
	 * 父页面的来源
	 */
	FromType fromType;

	/**
	 * 要分享到的微博平台，接收自父页面
	 */
	ShareType shareType;

	/**
	 * 二维码类型，接收自父页面
	 */
	private QRCodeType qrCodeType;

	/**
	 * 二维码名称，接收自父页面，若无，则为空
	 */
	private String qrCodeName = "";

	/*
	 * 二维码原始链接，接收自父页面，若无则为空
	 */
	String qrCodeLink = "";

	/**
	 * 二维码信息，接收自父页面，用于调取二维码图片
	 */
	private String qrCodeInfo = "";

	/**
	 * 二维码图片
	 */
	Bitmap qrBitmap;

	/**
	 * 二维码图片文件路径
	 */
	String qrImagePath = "";

	/**
	 * 要进行分享的信息内容
	 */
	String shareText = "";

	/**
	 * 输入编辑框控件
	 */
	EditText contentEdit;

	/**
	 * 剩余字数提示文本框
	 */
	TextView residueText;

	/**
	 * 分享短链接
	 */
	String shareUrl = "";

	/**
	 * 签名信息
	 */
	private String signature = "";

	/**
	 * 处理消息的handler
	 */
	Handler handler = new ShareActivityHandler(this);

	/**
	 * 输入框文字监听器
	 */
	TextWatcher textWatcher = new ShareTextWatcher(this);

	/**
	 * 分享按键
	 */
	private View.OnClickListener sendClickListener = new ShareWeiboClickListener(
			this);

	/**
	 * 取消按键
	 */
	private View.OnClickListener cancelClickListener = new FinishClickListener(
			this);

	/**
	 * 初始化控件
	 */
	private void initViews() {

		fromType = (FromType) getIntent().getSerializableExtra("fromType");

		if (fromType == FromType.QRCodeInfo) {
			shareType = (ShareType) getIntent().getSerializableExtra(
					"shareType");

			// 接收父界面的参数
			qrCodeType = (QRCodeType) getIntent().getSerializableExtra(
					"qrCodeShareType");
			// A QR-code launch needs all three string extras; a missing one comes back null and
			// the toString() call throws.
			qrCodeInfo = getIntent().getStringExtra("qrCodeInfo").toString();
			qrCodeName = getIntent().getStringExtra("qrCodeName").toString();
			qrCodeLink = getIntent().getStringExtra("qrCodeLink").toString();

		} else if (fromType == FromType.BindMicroBlog) {
			shareType = (ShareType) getIntent().getSerializableExtra(
					"shareType");

			// 二维码图片不需要显示
			aQuery.id(R.id.qrcode_imageview).gone();
		}

		// 返回按钮监听器
		aQuery.id(R.id.cancel_btn).clicked(cancelClickListener);

		// 若要分享到新浪微博
		if (shareType == ShareType.SinaWeibo) {
			// 获取用户名
			aQuery.id(R.id.SubTitleText).text(
					(CharSequence) ICBCShareService
							.getUserInfo(
									SinaWeibo.NAME,
									UserInfoType.nickname));

			// 签名信息
			signature = "@示例金融电子银行，";
		}

		// 内容编辑框
		contentEdit = aQuery.id(R.id.microblog_content).getEditText();

		// The counter starts at "140", matching the length filter set below, and is hidden here.
		residueText = aQuery.id(R.id.microblog_content_residue)
				.text((CharSequence) "140").getTextView();
		residueText.setVisibility(View.GONE);
		contentEdit.addTextChangedListener(textWatcher);

		// 不可手动输入，只可以被填充其他内容
		contentEdit.setFocusable(false);
		contentEdit.setFocusableInTouchMode(false);
		// With no key listener and both focus flags off, the box only displays text, which can
		// come only from code.
		contentEdit.setKeyListener(null);

		// 设置字数限制，140
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });

		// 分享按钮监听器
		aQuery.id(R.id.send_btn).clicked(sendClickListener);
	}

	/**
	 * 调用异步调取指令处理方法
	 * 
	 * @param type
	 *            本次要进行调取操作的指令
	 */
	final void runShareStep(int type) {
		String qrImageName = "";
		HttpReqEntity httpReqEntity;
		HashMap<String, String> paramsMap;
		QrCodeCallback qcallback = null;
		switch (type) {
		// 准备调取短链接
		case 0:
			// 获取下载集客页面短链接
			shareUrl = getConfiguration().getClientDownloadPageUrl();

			// 调取短链接请求
			if (shareType == ShareType.SinaWeibo) {
				// The client download page URL and the QR link are both sent for shortening; on
				// the bind path qrCodeLink keeps its "" default. Other share types send nothing at
				// this step.
				String[] links = { shareUrl, qrCodeLink };
				ICBCShareService.getShortLinks(
						thisActivity, SinaWeibo.NAME, links,
						new ShortLinkHandler(this));
			}

			break;
		// 准备调取二维码图片
		case 1:
			// 生成图片文件名称
			String qrCodeHash = DeviceInfo.sha1Hex(qrCodeInfo);
			// The cache name is the SHA-1 hex of qrCodeInfo under the QR image directory, so the
			// same QR data reuses one file. fileExists takes this relative name, while decodeFile
			// needs the getFileDir() prefix.
			qrImageName = Constants.qrcodeImageDir + qrCodeHash + ".png";

			// 若图片已经存在，则直接使用图片
			if (DeviceInfo.fileExists(qrImageName)) {
				qrBitmap = BitmapFactory.decodeFile(DeviceInfo.getFileDir()
						+ qrImageName);
				qrImagePath = DeviceInfo.getFileDir() + qrImageName;

				// 设置二维码图片
				aQuery.id(R.id.qrcode_imageview).image(qrBitmap);

				// On a cache hit, step 2 is queued at once; on a miss, QrCodeCallback is given
				// qrImageName along with the request.
				handler.sendEmptyMessage(2);
			} else {
				paramsMap = new HashMap<String, String>();
				paramsMap.put("type", "qrcode");
				paramsMap.put("param", qrCodeInfo);

				httpReqEntity = new HttpReqEntity();
				httpReqEntity.setTransactionType(TransactionType.GetByte);
				httpReqEntity.setUrl(getConfiguration().getQrCodeUrl());
				httpReqEntity.setParams(paramsMap);

				qcallback = new QrCodeCallback(this, qrImageName);
				// 调取二维码图片
				doAsync(httpReqEntity, qcallback);
			}

			break;
		// 准备分享
		case 2:
			// 二维码分享短链的方法类型链接和商品类型
			if (qrCodeType == QRCodeType.LINK) {
				// A LINK code that has its own link fills template link1 with qrCodeLink, the
				// short URL and the signature; without one, link2 leaves out the QR link. TRADE
				// uses the code name instead, and any other type leaves shareText as "".
				if (DeviceInfo.isNotEmpty(qrCodeLink)) {
					shareText = String.format(
							getResources().getString(
									R.string.share_microblog_template_link1),
							qrCodeLink, shareUrl, signature);
				} else {
					shareText = String.format(
							getResources().getString(
									R.string.share_microblog_template_link2),
							shareUrl, signature);
				}
			} else if (qrCodeType == QRCodeType.TRADE) {
				shareText = String.format(
						getResources().getString(
								R.string.share_microblog_template_trade),
						qrCodeName, shareUrl, signature);
			}
			shareToWeibo();
			break;
		case 3:
			// This path shares no QR image, so the path is cleared and the plain template takes
			// only the download URL and the signature.
			qrImagePath = "";

			shareText = String.format(
					getResources().getString(R.string.share_microblog_template),
					shareUrl, signature);
			shareToWeibo();
			break;
		}
	}

	/**
	 * 分享到微博
	 */
	private void shareToWeibo() {
		// Posts are cut to 140 characters, so a 150-character text loses its last 10.
		if (shareText.length() > 140) {
			shareText = shareText.substring(0, 140);
		}

		// 在主线程设置剩余字数显示
		com.androidquery.util.AQUtility
				.post(new ResidueCountRunnable(this));
	}

	/**
	 * 延迟执行任务
	 * 
	 * @param delayMillis
	 *            延迟毫秒数
	 */
	final void postDelayedStep(int delayMillis) {
		// Schedules ShareActivityKeyboardRunnable through AQUtility to run after delayMillis
		// milliseconds.
		com.androidquery.util.AQUtility
				.postDelayed(new ShareActivityKeyboardRunnable(this), delayMillis);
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

		// 加载视图
		setContentView(R.layout.activity_share);

		initTabbar();

		initViews();
		// Step 0 goes through the handler instead of a direct call, so it runs after onCreate
		// returns and after initViews has set shareType.
		handler.sendEmptyMessage(0);
	}

	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back press is consumed and passed to the cancel button's listener;
		// repeats and other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			aQuery.id(R.id.cancel_btn).click();
			result = true;
		}
		return result;
	}
}
