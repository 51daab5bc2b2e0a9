/*
 * Lists QR scan records from QRCodeDao for a date range, ten more at a time. setupViews loads the
 * range from the start of this month to today and shows either the list or a no-result message.
 * refreshList then builds a fresh adapter over the first shownCount records. When a result with
 * request code 1001 arrives, onActivityResult reloads the records for the returned range and
 * restarts paging. The back key and the back button both go through the return button's click
 * listener.
 */
package com.icbc.activity.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.qrcode.QRCodeDetailMoreActivity.SelectDateType;
import com.icbc.database.QRCodeDao;
import com.icbc.directbank.R;
import com.icbc.service.ICBCQRCodeService;
import com.icbc.util.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class QRCodeDetailActivity extends BaseActivity{
	View moreView;
	ICBCQRCodeService qrCodeService;	

	ArrayList<HashMap<String,String>> records;
	/**
	 * Number of records currently handed to the adapter; it is reset to 0 before each fresh load
	 * so that refreshList starts from the first ten.
	 */
	private int shownCount = 0;
	private QRCodeDao dataService;
	private DetailListAdapter adapter;
	private ListView listView;
	private String startDate;
	private String endDate;
	   
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
	    setContentView(R.layout.activity_scan_qrcode_detail);	    
	    qrCodeService = new ICBCQRCodeService(this.thisActivity, new Handler());
	    initTabbar();
	    setupViews();
	}
	
	/**
	 * These listeners are built during field initialization, before onCreate runs, and each one
	 * receives this activity.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new DetailItemClickListener(this);
	private View.OnClickListener moreQueryListener = new DetailMoreClickListener(this);
	private View.OnClickListener scanListener = new DetailOpenScanListener(this);
	private View.OnClickListener backListener = new DetailReturnListener(this);
	
	@SuppressWarnings("unchecked")
	private void setupViews(){
		aQuery.id(R.id.return_btn).clicked(backListener);
		aQuery.id(R.id.qrcode_scan_btn).clicked(scanListener);
		aQuery.id(R.id.more_query_btn).clicked(moreQueryListener);	
		
		dataService = new QRCodeDao();		
		startDate = DeviceInfo.getDateText(SelectDateType.ThisMonth);
		endDate = DeviceInfo.getDateText(SelectDateType.Today);
		listView = (ListView)this.findViewById(R.id.qrcode_detail_listview);				
		records = dataService.queryQRCodes(startDate, endDate);
		
        // An empty result hides the list and shows the no-result text instead.
        if(records.size()==0){
        	aQuery.id(R.id.qrcode_detail_listview).gone();
        	aQuery.id(R.id.no_result_txt).visible().text((CharSequence) "\u60a8\u8fd1\u4e00\u4e2a\u6708\u6682\u65e0\u626b\u7801\u8bb0\u5f55");
        }else{
        	aQuery.id(R.id.no_result_txt).gone();
        	aQuery.id(R.id.qrcode_detail_listview).visible();
        }
		
		listView.setOnItemClickListener(itemClickListener);
		// Reset before the first page so the list starts at ten records, then scroll to the top.
		shownCount = 0;
		refreshList();
		listView.setSelection(0);
	}
    
	final void refreshList(){
		// With 23 records, successive calls give 10, then 20, then 30, which is clamped to 23 and
		// sets mv to false; mv tells the adapter whether more records remain. The test is strict,
		// so with exactly 20 records the second call keeps mv true.
		shownCount += 10;
		boolean mv = true;
		
		if(moreView==null){
			moreView = LayoutInflater.from(thisActivity).inflate(R.layout.view_more_detail, null);
		}
		
		if(records.size()<shownCount){
			shownCount = records.size();
			mv = false;
		}
		
		// subList is a view over records, so a new adapter is built each time records is replaced
		// or the count grows.
		adapter = new DetailListAdapter(this, thisActivity, records.subList(0, shownCount), mv);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with RESULT_OK and request code 1001 are handled; startDate and endDate
		// come from the returned intent's extras.
		if(resultCode==RESULT_OK 
				&& requestCode==1001) {				
			startDate = data.getStringExtra("startDate");
			endDate = data.getStringExtra("endDate");
			
			records = dataService.queryQRCodes(startDate, endDate);			
	        if(records.size()==0){
	        	aQuery.id(R.id.qrcode_detail_listview).gone();
	        	aQuery.id(R.id.no_result_txt).visible().text((CharSequence) "\u60a8\u9009\u62e9\u7684\u67e5\u8be2\u65f6\u95f4\u5185\u6682\u65e0\u626b\u7801\u8bb0\u5f55");
	        }else{
	        	aQuery.id(R.id.no_result_txt).gone();
	        	aQuery.id(R.id.qrcode_detail_listview).visible();
	        }
			
			shownCount = 0;
			refreshList();
		}
	}
	  
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		aQuery.id(R.id.return_btn).click();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
        // Only the first back key event is consumed; repeats and all other keys return false
        // without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	aQuery.id(R.id.return_btn).click();
        	result = true;
        } 
        return result;
	}	

}
