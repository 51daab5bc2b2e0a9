/*
 * Confirms the query period chosen on the more-conditions screen. With a type and both dates set,
 * and the start not after the end, it clamps both dates through the activity, returns them as
 * startDate and endDate with RESULT_OK, and finishes.
 */
package com.icbc.activity.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.icbc.view.ToastUtil;

class DateRangeConfirmListener implements OnClickListener {

	final QRCodeDetailMoreActivity activity;
	
	DateRangeConfirmListener(QRCodeDetailMoreActivity activity){
		this.activity=activity;
	}
	
	/** 确定按钮单击时 */
	@Override
	public void onClick(View view) {
		if (activity.dateType != null
				&& (activity.startDate != null && activity.endDate != null)) {

			String startDate = activity.startDate;
			String endDate = activity.endDate;

			// An exception from the check or from clamping is swallowed, and the dates held at
			// that point are still returned.
			try {
				boolean result = activity.isDateAfter(startDate, endDate);
				if (result) {
					ToastUtil.show(activity.thisActivity, "输入日期有误，起始日期大于截止日期");
					return;
				}

				startDate = activity.limitStartDate(activity.startDate);
				endDate = activity.limitEndDate(activity.endDate);

			} catch (Exception e) {
			}

			Intent intent = new Intent();
			intent.putExtra("startDate", startDate);
			intent.putExtra("endDate", endDate);
			activity.thisActivity.setResult(Activity.RESULT_OK, intent);
			activity.thisActivity.finish();
		} else {
			ToastUtil.show(activity.thisActivity, "请先选择查询时段");
		}
	}
}
