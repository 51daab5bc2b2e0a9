package com.icbc.mpay.iccard;

/**
 * 交易上下文。交易类型：22 明细，23 圈存，24 圈提，25 参数维护，29 卡片信息；阶段 1/2
 */
public class ICTranInfo {
	public int m_TrxType;
	public int m_TrxPhase;
	public String m_TrxDate; // yyMMdd
	public String m_TrxTime; // HHmmss
	public String m_AuthAmt = "000000000000";
	public String m_OtherAmt = "000000000000";
	public String m_RandomNum; // 9F37，8位十六进制
	public String m_ARPC_RC; // 8A
	public String m_ARPC;
	public String m_IssueRsc; // 发卡行脚本
	public String m_cdol2;
}
