/*
 * Lets the user choose a query date range for the QR records list. Click listeners built with this
 * activity are attached to the return button, the range-type field, the start and end date fields
 * and the confirm button. showChoiceDialog and showDatePicker open the input dialogs, each with a
 * listener that receives this activity. The limit and comparison helpers work on yyyy-MM-dd text,
 * and their bounds come from DeviceInfo.getDateText for a SelectDateType.
 */
package com.icbc.activity.qrcode;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.util.DeviceInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QRCodeDetailMoreActivity extends BaseActivity{
    String startDate;
    String endDate;
	SelectDateType dateType;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
	    setContentView(R.layout.activity_scan_qrcode_detail_more);
	    initTabbar();
	    setupListeners();
	}
	
	private View.OnClickListener okListener = new DateRangeConfirmListener(this);
	private View.OnClickListener startDateListener = new StartDateClickListener(this);
	private View.OnClickListener endDateListener = new EndDateClickListener(this);
	private View.OnClickListener dateTypeListener = new QueryTypeClickListener(this);
	private View.OnClickListener backListener = new DetailFinishClickListener(this);

	/**
	 * Shows a titled single-choice list with checkedItem preselected; the DateTypeClickListener
	 * receives the same items array. The method always returns null.
	 */
	final AlertDialog showChoiceDialog(String[] items, int checkedItem) {
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setIcon(R.drawable.small_icon);
	    builder.setTitle("\u8bf7\u9009\u62e9");
	    builder.setSingleChoiceItems(items, checkedItem, new DateTypeClickListener(this,items));
	    builder.create().show();
	    return null;
	}
	
	private void setupListeners(){
		aQuery.id(R.id.return_btn).clicked(backListener);
		// The type field starts with the same prompt text that is used as the chooser title.
		aQuery.id(R.id.qrcode_select_type).text((CharSequence) "\u8bf7\u9009\u62e9").clicked(dateTypeListener);		
		aQuery.id(R.id.ok_btn).clicked(okListener);	
		aQuery.id(R.id.qrcode_detail_start_date).clicked(startDateListener);
		aQuery.id(R.id.qrcode_detail_end_date).clicked(endDateListener);
	}	
	
	/**
	 * Expects date as yyyy-MM-dd: characters 0-3 give the year, 5-6 the month and 8 onward the
	 * day. The month is reduced by one because DatePickerDialog months are zero-based, so 03
	 * becomes 2.
	 */
	final void showDatePicker(final TextView control, final String startOrEnd, String date){
		int intYear = Integer.parseInt(date.substring(0,4));
		int intMonth = Integer.parseInt(date.substring(5,7))-1;
		int intDate = Integer.parseInt(date.substring(8));
		
		// Years beyond 2100 are clamped to year 2100, month index 11, day 31 before the picker
		// opens.
		if(intYear>2100){
			intYear = 2100;
			intMonth = 11;
			intDate = 31;
		}
		
		// The DateSetListener receives the target TextView and the startOrEnd tag along with this
		// activity.
		DatePickerDialog dialog = new DatePickerDialog(thisActivity, new DateSetListener(this, control, startOrEnd), intYear, intMonth, intDate);
		dialog.setTitle("\u8bf7\u9009\u62e9\u65e5\u671f");
		dialog.show();
	}
	
	/**
	 * Clamps a start date to no earlier than the ThreeMonth boundary. An earlier start is replaced
	 * by that boundary text, and an equal or later one is returned unchanged. Malformed input
	 * throws ParseException.
	 */
	public String limitStartDate(String startDate) throws ParseException{
	    String limitedDate = startDate;
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    Date start = simpleDateFormat.parse(limitedDate);
	    Date threeMonth = simpleDateFormat.parse(DeviceInfo.getDateText(SelectDateType.ThreeMonth));

	    if (start.before(threeMonth)) {
	      limitedDate = DeviceInfo.getDateText(SelectDateType.ThreeMonth);
	    }
	    
	    return limitedDate;
	}
	
	/**
	 * Returns true only when start is strictly later than end; equal dates give false.
	 */
	public boolean isDateAfter(String startDate,String endDate) throws ParseException{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date start = simpleDateFormat.parse(startDate);
		Date end = simpleDateFormat.parse(endDate);
		return start.after(end);
	}
	
	/**
	 * Clamps an end date to no later than today: a future end becomes today's text, and otherwise
	 * the input is returned as given.
	 */
	public String limitEndDate(String endDate) throws ParseException{
	    String limitedDate = endDate;
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    Date end = simpleDateFormat.parse(limitedDate);
	    Date today = simpleDateFormat.parse(DeviceInfo.getDateText(SelectDateType.Today));

	    if (end.after(today)) {
	      limitedDate = DeviceInfo.getDateText(SelectDateType.Today);
	    }
	    
	    return limitedDate;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		aQuery.id(R.id.return_btn).click();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
        // Consumes only the first back press and routes it through the return button listener;
        // other keys return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	aQuery.id(R.id.return_btn).click();
        	result = true;
        } 
        return result;
	}	

	/**
	 * Range presets that DeviceInfo.getDateText turns into date text, which this class parses as
	 * yyyy-MM-dd.
	 */
	public enum SelectDateType {
		Today, ThisWeek, ThisMonth, OneMonth, ThreeMonth, Manual
	}
}
