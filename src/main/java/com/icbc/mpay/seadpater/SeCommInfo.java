/*
 * Plain holder of what SeFactory.getSeAdapter reads to choose and build a secure-element adapter:
 * an integer type code compared against the SeType$Stat constants, an Android Context, an SD path,
 * an NFC Tag and two remote service handles.
 */
package com.icbc.mpay.seadpater;

import android.content.Context;
import android.nfc.Tag;

import cn.gov.gallador.se.client.android.bank.service.remote.IServiceForBank;
import cn.gov.gallador.sp.ipc.SpService;

public class SeCommInfo {
	/**
	 * Defaults to 0, which matches none of the SeType$Stat constants, so SeFactory takes its final
	 * probing branch unless a type is set.
	 */
	private int m_SeType = 0;
	private Context m_context = null;
	private String m_sdPath = "";
	private Tag m_tag = null;
	private IServiceForBank iServiceForBank = null;
	private SpService iServiceForSP = null;
	
	public SeCommInfo(){
	}
	/**
	 * The tag and both service handles stay null here, so set them before asking SeFactory for the
	 * ICBCSE_ACT or PBCSE_ACT_ICBC adapter.
	 */
	public SeCommInfo(int seType, Context context, String sdPath){
		this.m_SeType = seType;
		this.m_context = context;
		this.m_sdPath  = sdPath;
	}
	public Context getContext() {
		return m_context;
	}
	public Tag getM_tag() {
		return m_tag;
	}
	public String getSDPath() {
		return m_sdPath;
	}
	public int getSeType() {
		return m_SeType;
	}
	
	public IServiceForBank getiServiceForBank() {
		return iServiceForBank;
	}
	public SpService getiServiceForSP() {
		return iServiceForSP;
	}
	
	public void setContext(Context context) {
		this.m_context = context;
	}
	public void setM_tag(Tag m_tag) {
		this.m_tag = m_tag;
	}
	public void setSDPath(String path) {
		this.m_sdPath = path;
	}
	public void setSeType(int seType) {
		this.m_SeType = seType;
	}

	public void setiServiceForBank(IServiceForBank iServiceForBank) {
		this.iServiceForBank = iServiceForBank;
	}
	public void setiServiceForSP(SpService iServiceForSP) {
		this.iServiceForSP = iServiceForSP;
	}
	
}
