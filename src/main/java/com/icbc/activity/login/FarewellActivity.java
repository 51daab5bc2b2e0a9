/*
 * Shows the logout farewell screen from the intent's "opdata" map: login and logout times, and a
 * greeting with the customer's name. It adds one card per exit record in exitInfoIcoll, or hides
 * the info area when there are none. The back key and back presses trigger the return button.
 */
package com.icbc.activity.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FarewellActivity extends BaseActivity {
	private View.OnClickListener reloginListener = new FarewellHomeListener(this);
	private View.OnClickListener returnListener = new FarewellCloseListener(this);

	private HashMap opData;
	
	@SuppressWarnings("unchecked")
	private void initViews() {
		opData = (HashMap) getIntent().getSerializableExtra("opdata");
		
		aQuery.id(R.id.return_btn).clicked(returnListener);
		aQuery.id(R.id.relogin_btn).clicked(reloginListener);
		// loginTime, logoutTime, managerCNCustName and exitInfoIcoll must all exist in opdata; a
		// missing one makes the toString or size call throw.
		aQuery.id(R.id.logintime_text).text(opData.get("loginTime").toString());
		aQuery.id(R.id.logouttime_text).text(opData.get("logoutTime").toString());
		aQuery.id(R.id.tip_text).text(
				"尊敬的" + opData.get("managerCNCustName").toString() + "，您已安全退出手机银行。"
						+ "感谢您使用星河金融手机银行！");
		
		ArrayList<HashMap> infoList = (ArrayList<HashMap>) opData.get("exitInfoIcoll");
		if (infoList.size() > 0) {
			addExitInfoItems(infoList);
		}else{
			aQuery.id(R.id.info_layout).gone();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void addExitInfoItems(ArrayList<HashMap> infoList) {
		aQuery.id(R.id.info_layout).visible();
		LinearLayout layout = (LinearLayout) aQuery.id(R.id.info_layout).getView();
		for (HashMap item : infoList) {
			// Server strings use <br/> as a line break; each one becomes a newline so the text
			// view shows multi-line values.
			String time = item.get("tranTimeformatTime").toString().replace("<br/>", "\n");
			String work = item.get("workName").toString().replace("<br/>", "\n");
			String account = item.get("accountFmt").toString().replace("<br/>", "\n");
			String amount = item.get("amountFmt").toString().replace("<br/>", "\n");
			String fee = item.get("feeFmt").toString().replace("<br/>", "\n");
			
			// The time line is always shown, and each later field is added only when non-empty;
			// for example, an empty work and fee leave just the time, account and amount lines.
			String contentStr = "时间：" + time + "\n";
			if (!"".equals(work))
				contentStr += "操作：" + work + "\n";
			if (!"".equals(account))
				contentStr += account + "\n";
			if (!"".equals(amount))
				contentStr += amount + "\n";
			if (!"".equals(fee))
				contentStr += "手续费：" + fee + "\n";
			
			// Drops the trailing newline left by the last appended line.
			contentStr = contentStr.trim();
			
			View contentView = inflateView(R.layout.view_listitem_single);
			AQuery cardQuery = new AQuery(contentView);
			// A bottom padding of 7 dp, converted to pixels for this screen's density, spaces the
			// stacked cards.
			contentView.setPadding(0, 0, 0, AQUtility.dip2pixel(thisActivity, 7.0F));
			cardQuery.id(R.id.listitem_left_text).text(contentStr);
			layout.addView(contentView);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_farewell);
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			aQuery.id(R.id.return_btn).click();
			return true;
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		aQuery.id(R.id.return_btn).click();
	}
}
