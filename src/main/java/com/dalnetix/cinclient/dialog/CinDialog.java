/*
 * Models a conversation with one peer: it builds outgoing messages for that peer and sends read
 * replies and typing notices. Those two requests are built from a peer header and sent through one
 * static client that all dialogs share. initialize must therefore run before readReply, typing or
 * getToSelfHeader.
 */
package com.dalnetix.cinclient.dialog;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinDebugTracer;
import com.dalnetix.cinclient.CinTracer;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

/**
 * 会话类，可以发消息
 * 
 * CIN Client库
 */
public class CinDialog {
	/**
	 * Shared by every dialog and null until initialize is called, so calls that use it fail with a
	 * NullPointerException if made before then.
	 */
	private static CinClient _client;
	CinDialog(long peerId){
		_peerId = peerId;
	}
	public CinDialog(long peerId, Event4Dialog evt){
		_peerId= peerId;
		Event = evt;
	}
	public static void initialize(CinClient client){
		_client= client;
	}
	public ClientMessage createMessage(String msgBody, Event4Message evt){
		final CinTracer tracer = CinClient.getTracer();
		if(tracer instanceof CinDebugTracer){
			tracer.info("####CinDialog createMessage() _peerId:"+_peerId);
		}
		ClientMessage msg = ClientMessage.createClientMessage(_peerId, msgBody, evt);
		// The mobile number is attached only when positive. The default of zero, and any negative
		// value, counts as unset and is skipped.
		if(_mobileNum > 0) msg.setMoblieNum(_mobileNum);
		return msg;
	}
	public ClientVoice createVoice(long voiceId, byte[] fileContent) {
		return null;
	}
	public CinHeader getPeerHeader(){
		// Built on first use and then cached, so readReply and typing reuse one header instance
		// for this peer.
		if(null == _peerHeader){
			_peerHeader = new CinHeader((byte) 2, _peerId);
		}
		return _peerHeader;
	}
	public long getPeerId(){
		return _peerId;
	}
	public CinHeader getToSelfHeader(){
		return _client.getToSelfHeader();
	}
	public void readReply(byte[] noticeId){
		final CinTracer tracer = CinClient.getTracer();
		if(tracer instanceof CinDebugTracer){
			tracer.info("####CinDialog readReply() _peerId:"+_peerId);
		}
		CinRequest req = new CinRequest((byte) 4);
		req.addHeader(getPeerHeader());
		// Carries the caller's notice id bytes unchanged.
		req.addHeader(new CinHeader((byte) 5, noticeId));
		// The transaction is created with a null second argument and sent at once; this method
		// does not handle any reply.
		_client.createTransaction(req, null).sendRequest();
	}
	protected CinHeader _peerHeader;
	public long _peerId;
	public Event4Dialog Event;
	/**
	 * 设置本会话的手机号
	 * @param mobileNum 手机号
	 */
	public void setMobileNum(long mobileNum){
		_mobileNum= mobileNum;
	}
	long _mobileNum;
	/**
	 * 正在输入
	 */
	public void typing(){
		final CinTracer tracer = CinClient.getTracer();
		if(tracer instanceof CinDebugTracer){
			tracer.info("####CinDialog typing() _peerId:"+_peerId);
		}
		CinRequest req= new CinRequest((byte) 12);
		req.addHeader(getPeerHeader());
		_client.createTransaction(req,null).sendRequest();
	}
}
