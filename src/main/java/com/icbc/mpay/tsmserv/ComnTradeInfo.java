/*
 * Builds the request XML for the two TSM exchanges and parses their answers. A caller fills fields
 * through the setters, calls writeAppQueryXml or writeAppLoadXml, and reads getTsmPostXml. The
 * answer text then goes to parseAppQueryXML or parseAppLoadXML, after which the getters return the
 * result fields and lists. The static xml, parse and text helpers are shared with MPersoTradeInfo.
 */
package com.icbc.mpay.tsmserv;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * TSM 应用查询（airpay1）与应用下载（airpay2）报文。报文为 &lt;root&gt; 下逐项的元素，
 * 应答含 TransOk、ErrMsg、AppList/App、ApduPacket、AppduList/Appdu
 */
public class ComnTradeInfo {
	private String areaCode, netCode, tellerCode;
	private int transCode;
	/**
	 * Optional request fields start as empty text, so fields that are never set still write empty
	 * elements.
	 */
	private String transTime = "", aidList = "", lifeCycle = "", randNum = "", apduResp = "";
	private String apppletId = "", index = "";
	private String tsmPostXml;
	private String transOk, errMsg, apduPacket;
	private List<AppInfo> appList = new ArrayList<AppInfo>();
	private List<String> appduList = new ArrayList<String>();

	public ComnTradeInfo(String areaCode, String netCode, String tellerCode) {
		this.areaCode = areaCode;
		this.netCode = netCode;
		this.tellerCode = tellerCode;
	}

	public void setTransCode(int transCode) {
		this.transCode = transCode;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public void setAidList(String aidList) {
		this.aidList = aidList;
	}

	public void setLifeCycle(String lifeCycle) {
		this.lifeCycle = lifeCycle;
	}

	public void setRandNum(String randNum) {
		this.randNum = randNum;
	}

	public void setApduResp(String apduResp) {
		this.apduResp = apduResp;
	}

	public void setApppletId(String apppletId) {
		this.apppletId = apppletId;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public void writeAppQueryXml() {
		// Elements appear in argument order, and transCode is written as decimal text.
		tsmPostXml = xml("TransCode", transCode + "", "AreaCode", areaCode, "NetCode", netCode, "TellerCode",
				tellerCode, "TransTime", transTime, "AidList", aidList, "LifeCycle", lifeCycle, "RandNum", randNum,
				"ApduResp", apduResp);
	}

	public void writeAppLoadXml() {
		tsmPostXml = xml("TransCode", transCode + "", "AreaCode", areaCode, "NetCode", netCode, "TellerCode",
				tellerCode, "ApppletId", apppletId, "Index", index);
	}

	public String getTsmPostXml() {
		return tsmPostXml;
	}

	public void parseAppQueryXML(String xml) throws Exception {
		Element root = parse(xml);
		readResult(root);
		apduPacket = text(root, "ApduPacket");
		// Each parse builds a new list, so a list a caller got earlier is left unchanged.
		appList = new ArrayList<AppInfo>();
		// getElementsByTagName searches every depth, so App elements are found anywhere under
		// root.
		NodeList apps = root.getElementsByTagName("App");
		for (int i = 0; i < apps.getLength(); i++) {
			Element e = (Element) apps.item(i);
			AppInfo app = new AppInfo();
			app.setAid(text(e, "Aid"));
			app.setName(text(e, "Name"));
			app.setStatus(text(e, "Status"));
			app.setVersion(text(e, "Version"));
			app.setAppletid(text(e, "Appletid"));
			app.setZoneno(text(e, "Zoneno"));
			appList.add(app);
		}
	}

	public void parseAppLoadXML(String xml) throws Exception {
		Element root = parse(xml);
		readResult(root);
		appduList = new ArrayList<String>();
		NodeList list = root.getElementsByTagName("Appdu");
		for (int i = 0; i < list.getLength(); i++) {
			// Text is trimmed, so whitespace around an APDU in the XML is dropped.
			appduList.add(list.item(i).getTextContent().trim());
		}
	}

	private void readResult(Element root) {
		transOk = text(root, "TransOk");
		errMsg = text(root, "ErrMsg");
	}

	public String getTransOk() {
		return transOk;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public List<AppInfo> getAppList() {
		return appList;
	}

	public String getApduPacket() {
		return apduPacket;
	}

	public List<String> getAppduList() {
		return appduList;
	}

	/** 按名称、值交替给出的元素组成报文 */
	static String xml(String... nameValues) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?><root>");
		// Names and values are read in pairs, so the array must hold an even number of entries.
		for (int i = 0; i < nameValues.length; i += 2) {
			// A null value becomes an empty element. & is escaped before < and > so that the & in
			// the new entities is not escaped twice.
			String v = nameValues[i + 1] == null ? "" : nameValues[i + 1];
			sb.append('<').append(nameValues[i]).append('>')
					.append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(nameValues[i]).append('>');
		}
		return sb.append("</root>").toString();
	}

	static Element parse(String xml) throws Exception {
		// Everything before <root is cut, including any XML declaration, and the rest is parsed as
		// UTF-8 bytes; without <root, indexOf gives -1 and substring throws.
		String body = xml.substring(xml.indexOf("<root"));
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(body.getBytes("UTF-8"))).getDocumentElement();
	}

	/** 第一个同名元素的文本，无此元素时为 "" */
	static String text(Element e, String name) {
		NodeList list = e.getElementsByTagName(name);
		// Descendants at any depth are searched, so a same-named element nested deeper can be the
		// first match.
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}
}
