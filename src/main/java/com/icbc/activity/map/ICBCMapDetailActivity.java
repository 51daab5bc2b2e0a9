/*
 * Shows one outlet's details and its queue table, using the "netInfo" and "opData" extras that
 * OpenDetailCallback supplies. onCreate sets the layout before init, because init fills views
 * through aQuery. init reads both extras, wires the return button, fills the outlet fields and
 * then builds the table. Each row's take-number button either goes to NavigateClickListener or
 * calls queryNodeDetail, which opens ArrangeNumberInputActivity with netInfo and that row's map.
 * The back key and back press both route through the return button.
 */
package com.icbc.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.androidquery.AQuery;
import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;
import com.icbc.service.TransactionService.TransactionType;
import com.icbc.view.ICBCCallDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class ICBCMapDetailActivity extends BaseActivity {

	/**
	 * Holds the switch flags and "iBusiList" from the detail response; showArrangeTable reads all
	 * of them.
	 */
	private HashMap opData;
	HashMap netInfo;
	private ArrayList<HashMap<String, String>> busiList;

	private void init() {
		
		// Both extras must be read before showNodeInfo and showArrangeTable run, since both
		// methods read these fields directly.
		netInfo=(HashMap)getIntent().getSerializableExtra("netInfo");
		opData=(HashMap)getIntent().getSerializableExtra("opData");
		aQuery.id(R.id.return_btn).clicked(backClickListener);

		showNodeInfo();
		showArrangeTable();
	}

	/**
	 * Finishing is the only action; onKeyDown and onBackPressed both reach it by clicking the
	 * return button.
	 */
	private OnClickListener backClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			ICBCMapDetailActivity.this.finish();
		}
	};
		//查询网点详细信息
		final void queryNodeDetail(final HashMap<String, String> map){
			
			// tranFlag "2" with the outlet's area and node codes from netInfo's lowercase keys;
			// SendSmsClickListener uses the same op name with tranFlag "3".
			HashMap in_Map = new HashMap();
			in_Map.put("tranFlag", "2");
			in_Map.put("in_NetAreaCode", netInfo.get("netareacode"));
			in_Map.put("in_NetNetCode", netInfo.get("netnodecode"));
			
			HttpReqEntity httpReqEntity = new HttpReqEntity();
			httpReqEntity.setReqParams(in_Map);
			httpReqEntity.setTransactionType(TransactionType.CustomOpName);
			httpReqEntity.setOpName("iPhoneMapQueryOp");
			doAsync(httpReqEntity, new HttpCallback() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onCallBack(HttpRespEntity respEntity) {
					
					// The intent carries only netInfo and the tapped row's map; if any exception
					// occurs, the input screen is not opened.
					try{
						HashMap<String, Object> result=respEntity.getOpdata();
						
						Intent intent = new Intent();
						intent.setClass(thisActivity, ArrangeNumberInputActivity.class);
						intent.putExtra("netInfo", netInfo);
						intent.putExtra("busiInfo", map);
						// This page stays below the input screen, so the success page can return to
						// it with its extras.
						ICBCMapDetailActivity.this.startActivity(intent);
					}catch(Exception e){}

				}
			});
		}
		
		/**
		 * Every field is filled inside one try, so a missing key stops all later fields. For
		 * example, if "Address" is absent, its toString throws and the work times and phones stay
		 * unfilled.
		 */
		private void showNodeInfo(){
			try{
				aQuery.id(R.id.netnode_name).text(netInfo.get("Name").toString());
				
				// ORGType "4" gets a fixed label, while "2" or "3" maps NetType "1" to "8" to a
				// label and anything else to "--". Any other ORGType leaves the type view
				// unchanged.
				String orgType=netInfo.get("ORGType").toString();
				if("4".equals(orgType)){
					
					aQuery.id(R.id.netnode_type).text("自动柜员机具");
					
				}else if("2".equals(orgType)||"3".equals(orgType)){
					
					String netType=netInfo.get("NetType").toString();
					if("1".equals(netType)){
						aQuery.id(R.id.netnode_type).text("综合网点");
					}else if("2".equals(netType)){
						aQuery.id(R.id.netnode_type).text("单一对公网点");
					}else if("3".equals(netType)){
						aQuery.id(R.id.netnode_type).text("单一对私网点");
					}else if("4".equals(netType)){
						aQuery.id(R.id.netnode_type).text("银行卡专业支行");
					}else if("5".equals(netType)){
						aQuery.id(R.id.netnode_type).text("票据专业支行");
					}else if("6".equals(netType)){
						aQuery.id(R.id.netnode_type).text("国际业务专业支行");
					}else if("7".equals(netType)){
						aQuery.id(R.id.netnode_type).text("其他专业支行");
					}else if("8".equals(netType)){
						aQuery.id(R.id.netnode_type).text("综合型业务支行");
					}else{
						aQuery.id(R.id.netnode_type).text("--");
					}
				}
				aQuery.id(R.id.netnode_address).text(netInfo.get("Address").toString());
				
				// If both times are empty, "--" is shown; if both are present, they are joined by
				// a comma, e.g. "9:00-12:00" and "13:00-17:00" become "9:00-12:00,13:00-17:00"; if
				// only one is present, it is shown alone.
				String pWorkTimeAM=netInfo.get("pWorkTimeAM").toString();
				String pWorkTimePM=netInfo.get("pWorkTimePM").toString();
				if("".equals(pWorkTimeAM)&&"".equals(pWorkTimePM)){
					aQuery.id(R.id.netnode_pworktime).text("--");
				}else if(!"".equals(pWorkTimeAM)&&!"".equals(pWorkTimePM)){
					aQuery.id(R.id.netnode_pworktime).text(pWorkTimeAM+","+pWorkTimePM);
				}else if(!"".equals(pWorkTimeAM)){
					aQuery.id(R.id.netnode_pworktime).text(pWorkTimeAM);
				}else if(!"".equals(pWorkTimePM)){
					aQuery.id(R.id.netnode_pworktime).text(pWorkTimePM);
				}
				
				
				
				// Same rule as the personal work times, applied to the corporate morning and
				// afternoon values.
				String cWorkTimeAM=netInfo.get("cWorkTimeAM").toString();
				String cWorkTimePM=netInfo.get("cWorkTimePM").toString();
				if("".equals(cWorkTimeAM)&&"".equals(cWorkTimePM)){
					aQuery.id(R.id.netnode_cworktime).text("--");
				}else if(!"".equals(cWorkTimeAM)&&!"".equals(cWorkTimePM)){
					aQuery.id(R.id.netnode_cworktime).text(cWorkTimeAM+","+cWorkTimePM);
				}else if(!"".equals(cWorkTimeAM)){
					aQuery.id(R.id.netnode_cworktime).text(cWorkTimeAM);
				}else if(!"".equals(cWorkTimePM)){
					aQuery.id(R.id.netnode_cworktime).text(cWorkTimePM);
				}
				
				//个人负责人电话
				String pPhone=netInfo.get("INDPRINCIPALPHONE").toString();
				if("".equals(pPhone)){
					aQuery.id(R.id.netnode_pphone).text("--");
				}else{
					// setParams stores the number and returns the listener itself, so the listener
					// can be built and handed to clicked in one expression. A tap opens
					// ICBCCallDialog owned by this activity.
					aQuery.id(R.id.netnode_pphone).text(pPhone).clicked(new OnClickListener() {
						
						String pPhone;
						
						@Override
						public void onClick(View v) {
							try{
								ICBCCallDialog callDialog = new ICBCCallDialog(ICBCMapDetailActivity.this, pPhone, "");
								callDialog.setOwnerActivity(ICBCMapDetailActivity.this);
								callDialog.show();
							}catch(Exception e){}
						}
						public OnClickListener setParams(String pPhone){
							this.pPhone=pPhone;
							return this;
						}
					}.setParams(pPhone));
				}
				
				//对公负责人电话
				String cPhone=netInfo.get("COMPRINCIPALPHONE").toString();
				if("".equals(cPhone)){
					aQuery.id(R.id.netnode_cphone).text("--");
				}else{
					// Same pattern as the personal phone, but for the corporate number.
					aQuery.id(R.id.netnode_cphone).text(cPhone).clicked(new OnClickListener() {
						
						String cPhone;
						
						@Override
						public void onClick(View v) {
							try{
								ICBCCallDialog callDialog = new ICBCCallDialog(ICBCMapDetailActivity.this, cPhone, "");
								callDialog.setOwnerActivity(ICBCMapDetailActivity.this);
								callDialog.show();
							}catch(Exception e){}
						}
						public OnClickListener setParams(String cPhone){
							this.cPhone=cPhone;
							return this;
						}
					}.setParams(cPhone));
				}
				
				
			}catch(Exception e){}
		}
		
		//显示取号表单
		@SuppressWarnings("deprecation")
		final void showArrangeTable(){
			
			
			if(opData.size()>0){
				// All five switch keys are read with toString, so each must be present whenever
				// opData is non-empty.
				String arrangeDisplay = opData.get("MobileNetArrangeDisplaySwitch").toString();
				String loginDisplay=opData.get("MobileNetArrangeLoginDisplaySwitch").toString();
				String biomTakeNumber = opData.get("BIOMTakeNumberSwitch").toString();
				String getNumberBtnFlag = opData.get("MobileNetArrangeTakeNumberSwitch").toString();
				String exTime = opData.get("MobileNetArrangeExTimeSwitch").toString();
				busiList = (ArrayList<HashMap<String, String>>)opData.get("iBusiList");
				
				// The table is filled only when the display and BIOM switches are not "0" and
				// busiList has rows; with the login switch at "0" a number is taken after login.
				// An empty opData skips all of this.
				if(!("0".equals(arrangeDisplay))
						&&!("0".equals(biomTakeNumber))
						&&busiList.size()>0){
					UITableView uiTableView = (UITableView) aQuery.id(R.id.arrangenumber_tableview).getView();
					// The table is cleared first, so rows from an earlier fill are not added
					// twice.
					uiTableView.clear();

					for(final HashMap<String, String> map:busiList){
						
						// With busyFlag "1" the row shows a red busy label instead of the wait
						// count; otherwise waitNum "5" shows as "5人".
						final String busyFlag = map.get("busyFlag");// 0表示够闲，1表示繁忙
						final String busiName = map.get("busiName");
						String waitNum = map.get("waitNum");//等待人数
						final String phoneGetFlag=map.get("phoneGetFlag");//1表示可以手机取号，0表示不能	
						
						int itemView = R.layout.view_arrangenumber;
						LinearLayout title = (LinearLayout) inflateView(itemView);
						
						AQuery tempViewQuery = new AQuery(title);
						// 业务名称
						tempViewQuery.id(R.id.type_text).text((CharSequence)(busiName+"："+"  "));
						// 队列信息
						if ("1".equals(busyFlag)) {
							tempViewQuery.id(R.id.wait_text).text("繁忙").textColor(getResources().getColor(R.color.icbcred));
						}else {
							tempViewQuery.id(R.id.wait_text).text((CharSequence)(waitNum+"人"));
						}
						
						
						// The button shows only when the take-number switch is "1", the row is not
						// busy, exTime is "0" and phoneGetFlag is "1". For example, busyFlag "1"
						// hides it even if every other flag allows it.
						if ("1".equals(getNumberBtnFlag)&&!("1".equals(busyFlag))&&"0".equals(exTime)&&"1".equals(phoneGetFlag)) {
							tempViewQuery.id(R.id.getnumber_btn).visible().clicked("0".equals(loginDisplay) ? new NavigateClickListener(ICBCMapDetailActivity.this, map) : new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									queryNodeDetail(map);
								}
							});
						}else{
							tempViewQuery.id(R.id.getnumber_btn).gone();
						}
						
						//添加视图
						ViewItem cell = new ViewItem(title);
						// Cells are not clickable, so only the take-number button reacts to taps.
						cell.setClickable(false);
						uiTableView.addViewItem(cell);
					}
					
					// commit runs once after all rows are added, and the table layout is made
					// visible only in this branch.
					uiTableView.commit();
					
					aQuery.id(R.id.arrangenumber_layout).visible();
				
				}
			}
		}
		

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_map_detail);
			
			init();
		}
		

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the first back press (repeat count 0) is consumed and sent to the return
			// button; repeats and other keys return false, so this method does not handle them.
			if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
				
				aQuery.id(R.id.return_btn).click();
				return true;
			}
			return false;
		}
		
	
		@Override
		public void onBackPressed() {
			// Runs the default back handling and then the return button's action.
			super.onBackPressed();
			aQuery.id(R.id.return_btn).click();
		}

	
	}
