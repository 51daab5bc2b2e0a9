/*
 * Holds the fields of two personalisation requests and writes either one as XML through
 * ComnTradeInfo.xml; the answer is read with ComnTradeInfo.parse and text. A caller sets fields,
 * calls writePersoReqXml or writeCmdReqXml, posts getTsmPostXml, then passes the answer to
 * parseMPersoXML and reads the getters.
 */
package com.icbc.mpay.tsmserv;

import org.w3c.dom.Element;

/**
 * TSM 个人化报文（airpay3）：个人化请求 persoreq 与指令获取 cmdreq，格式同 ComnTradeInfo
 */
public class MPersoTradeInfo {
	private String areaCode, netCode, tellerCode;
	/**
	 * These stay null until set, and xml() writes a null as an empty element.
	 */
	private String cardNo, action, resetAns, chipType, newCardFlag, guomiFlag, persoChanel, extAppFlag;
	private String flag, apdu, resp, cardType, pamid, instanceId, zoneNo;
	private String tsmPostXml;
	/**
	 * These stay null until parseMPersoXML runs; after a parse, a missing element gives empty
	 * text.
	 */
	private String transOk, errMsg, apduFlag;

	public MPersoTradeInfo(String areaCode, String netCode, String tellerCode) {
		this.areaCode = areaCode;
		this.netCode = netCode;
		this.tellerCode = tellerCode;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setResetAns(String resetAns) {
		this.resetAns = resetAns;
	}

	public void setChipType(String chipType) {
		this.chipType = chipType;
	}

	public void setNewCardFlag(String newCardFlag) {
		this.newCardFlag = newCardFlag;
	}

	public void setGuomiFlag(String guomiFlag) {
		this.guomiFlag = guomiFlag;
	}

	public void setPersoChanel(String persoChanel) {
		this.persoChanel = persoChanel;
	}

	public void setExtAppFlag(String extAppFlag) {
		this.extAppFlag = extAppFlag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setApdu(String apdu) {
		this.apdu = apdu;
	}

	public void setResp(String resp) {
		this.resp = resp;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setPamid(String pamid) {
		this.pamid = pamid;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public void setZoneNo(String zoneNo) {
		this.zoneNo = zoneNo;
	}

	/**
	 * Unlike the ComnTradeInfo requests, no TransCode element is written.
	 */
	public void writePersoReqXml() {
		tsmPostXml = ComnTradeInfo.xml("AreaCode", areaCode, "NetCode", netCode, "TellerCode", tellerCode,
				"CardNo", cardNo, "Action", action, "ResetAns", resetAns, "ChipType", chipType, "NewCardFlag",
				newCardFlag, "GuomiFlag", guomiFlag, "PersoChanel", persoChanel, "ExtAppFlag", extAppFlag);
	}

	public void writeCmdReqXml() {
		tsmPostXml = ComnTradeInfo.xml("AreaCode", areaCode, "NetCode", netCode, "TellerCode", tellerCode,
				"CardNo", cardNo, "Flag", flag, "Apdu", apdu, "Resp", resp, "CardType", cardType, "Pamid", pamid,
				"InstanceId", instanceId, "ZoneNo", zoneNo);
	}

	public String getTsmPostXml() {
		return tsmPostXml;
	}

	public void parseMPersoXML(String xml) throws Exception {
		Element root = ComnTradeInfo.parse(xml);
		transOk = ComnTradeInfo.text(root, "TransOk");
		errMsg = ComnTradeInfo.text(root, "ErrMsg");
		// The answer's Apdu replaces the request value in the same field, so a following
		// writeCmdReqXml sends it back unless setApdu is called first.
		apdu = ComnTradeInfo.text(root, "Apdu");
		apduFlag = ComnTradeInfo.text(root, "ApduFlag");
	}

	public String getTransOk() {
		return transOk;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getApdu() {
		return apdu;
	}

	public String getApduFlag() {
		return apduFlag;
	}
}
