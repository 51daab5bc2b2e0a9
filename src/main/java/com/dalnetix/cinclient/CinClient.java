/*
 * Owns one account's connection: newInstance publishes the client to the dialog, handler and
 * service classes, connect builds a fresh socket, and logon sends a request whose reply this class
 * handles itself as the transaction listener. A success reply marks the socket authorized, stores
 * the keep-alive interval on the user and raises onLogonOK. Any other reply, a send failure or a
 * timeout reports ResponseNotOk and closes the socket. The tracer is static, so every instance
 * shares it.
 */
package com.dalnetix.cinclient;

import com.dalnetix.cinclient.dialog.CinDialog;
import com.dalnetix.cinclient.dialog.CinDialogManager;
import com.dalnetix.cinclient.dialog.CinFetionDialog;
import com.dalnetix.cinclient.dialog.CinGroup;
import com.dalnetix.cinclient.dialog.ClientMessage;
import com.dalnetix.cinclient.handler.CinClientFileHandler;
import com.dalnetix.cinclient.handler.CinClientGroupHandler;
import com.dalnetix.cinclient.handler.CinClientImageHandler;
import com.dalnetix.cinclient.handler.CinClientMessageHandler;
import com.dalnetix.cinclient.handler.CinClientVoiceHandler;
import com.dalnetix.cinclient.handler.CinDPNotify;
import com.dalnetix.cinclient.handler.CinNotify;
import com.dalnetix.cinclient.handler.CinReadReplyHandler;
import com.dalnetix.cinclient.handler.CinReplyHandler;
import com.dalnetix.cinclient.handler.CinTypingHandler;
import com.dalnetix.cinclient.service.CinLBS;
import com.dalnetix.cinclient.service.CinNote;
import com.dalnetix.cinclient.service.CinPicCode;
import com.dalnetix.cinclient.service.CinUser;
import com.dalnetix.cinclient.service.TakePortrait;
import com.dalnetix.cinclient.service.UpdateSelfCard;
import com.dalnetix.cinclient.service.contact.UrapportContactHandler;
import com.dalnetix.cinclient.service.publicaccount.PublicAccountManager;
import com.dalnetix.cinclient.socket.CinSocket;
import com.dalnetix.cinclient.socket.ICinSocketCallback;
import com.dalnetix.cinclient.util.LogonFailedType;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionEvent;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

/**
 * The client of one account. The dialogs, handlers and services reach it through statics that
 * newInstance sets, so the latest instance is the one in use.
 */
public class CinClient implements CinTransactionEvent {
	/**
	 * Read by needToRegister; each newInstance replaces it.
	 */
	private static CinClient _instance;
	/**
	 * Static, so setTracer on any instance changes it for all; null until set.
	 */
	private static CinTracer _tracer;
	private final CinUser _user;
	private final CinClientEvent _event;
	private final ICinWakeLock _wakeLock;
	/**
	 * Null until the first connect; each later connect replaces it.
	 */
	private CinSocket _socket;
	/**
	 * Supplied by the application; it must be set before getDialog, getFetion or any handler
	 * lookup runs, since get is called on it directly.
	 */
	private CinDialogManager _dialogManager;
	private CinDialogManager _groupDialogManager;
	/**
	 * Sent as logon header 17; together with the ability (20) and version (16) it should be set
	 * before logon.
	 */
	private long _oemTag;
	private long _ability;
	private String _version;

	private CinClient(CinUser user, CinClientEvent event, ICinWakeLock wakeLock) {
		_user = user;
		_event = event;
		_wakeLock = wakeLock;
	}

	public static CinClient newInstance(CinUser user, CinClientEvent event, ICinWakeLock wakeLock) {
		CinClient c = new CinClient(user, event, wakeLock);
		// Set before the initialize calls; every class below keeps its own static reference, so a
		// later newInstance redirects them all to the newer client.
		_instance = c;
		CinDialog.initialize(c);
		CinGroup.initialize(c);
		ClientMessage.initialize(c, user);
		CinClientMessageHandler.initialize(c);
		CinClientGroupHandler.initialize(c);
		CinClientImageHandler.initialize(c, user);
		CinClientVoiceHandler.initialize(c);
		CinClientFileHandler.initialize(c);
		CinReplyHandler.initialize(c);
		CinReadReplyHandler.initialize(c);
		CinTypingHandler.initialize(c);
		CinNotify.initialize(c);
		CinDPNotify.initialize(c);
		CinLBS.initialize(c);
		CinNote.initialize(c);
		CinPicCode.initialize(c);
		UrapportContactHandler.initialize(c);
		PublicAccountManager.initialize(c);
		TakePortrait.initialize(c);
		UpdateSelfCard.initialize(c);
		CinUser.initialize(c);
		return c;
	}

	public static CinTracer getTracer() {
		return _tracer;
	}

	public void setTracer(CinTracer tracer) {
		_tracer = tracer;
	}

	/**
	 * The server logged this account off (another logon); the reason is header 10 of its request.
	 */
	public static void needToRegister(long reason) {
		// Requires a prior newInstance, since _instance starts null.
		_instance._event.needToRegister(reason);
	}

	public void setOemTag(long oemTag) {
		_oemTag = oemTag;
	}

	public void setClientAbility(long ability) {
		_ability = ability;
	}

	public void setClientVersion(String version) {
		_version = version;
	}

	public void setDialogManger(CinDialogManager manager) {
		_dialogManager = manager;
	}

	public void setGroupDialogManager(CinDialogManager manager) {
		_groupDialogManager = manager;
	}

	public CinDialogManager getGroupDialogManager() {
		return _groupDialogManager;
	}

	public CinClientEvent getEvent() {
		return _event;
	}

	public boolean isConnecting() {
		// False before the first connect, when no socket exists.
		return _socket != null && _socket.isConnecting();
	}

	public boolean isConnected() {
		return _socket != null && _socket.isConnected();
	}

	/**
	 * Each attempt takes a new socket, since a socket thread runs only once.
	 */
	public void connect(String host, int port, int timeout, ICinSocketCallback callback) {
		// The wake lock is optional and is held for the connect timeout.
		if (_wakeLock != null)
			_wakeLock.acquire(timeout);
		_socket = new CinSocket(callback);
		_socket.connect(host, port, timeout);
	}

	/**
	 * @param silent true drops the socket callback first, so no disconnected event follows
	 */
	public void disconnect(boolean silent) {
		// Nothing to close before the first connect.
		if (_socket == null)
			return;
		if (silent)
			_socket.removeCallback();
		_socket.close();
	}

	/**
	 * Logon (method 7): header 1 user id, 14 credential, 15 device token, 16 client version, 17
	 * OEM tag, 20 ability. The reply's header 12 is the keep-alive interval in seconds.
	 */
	public void logon() {
		// Both checks run before any request is built and never touch the socket; a missing
		// credential is reported first.
		if (_user.getCredential() == null) {
			_event.onLogonFailed(LogonFailedType.PasswordIsNull);
			return;
		}
		if (_user.getDeviceToken() == null) {
			_event.onLogonFailed(LogonFailedType.DeviceTokenIsNull);
			return;
		}
		CinRequest req = new CinRequest((byte) 7);
		req.addHeader(new CinHeader((byte) 1, _user.getUserId()));
		req.addHeader(new CinHeader((byte) 14, _user.getCredential()));
		req.addHeader(new CinHeader((byte) 15, _user.getDeviceToken()));
		req.addHeader(new CinHeader((byte) 16, _version));
		req.addHeader(new CinHeader((byte) 17, _oemTag));
		req.addHeader(new CinHeader((byte) 20, _ability));
		// This client is the transaction listener, so the reply lands in onResponseReceived,
		// onSendFailed or onTimeout.
		createTransaction(req, this).sendRequest();
	}

	/**
	 * Logoff (method 6) is written at once, so a disconnect right after it still lets it out.
	 */
	public void logoff() {
		CinRequest req = new CinRequest((byte) 6);
		// Header 2 addresses the request to the account itself.
		req.addHeader(getToSelfHeader());
		// When not connected, the logoff is skipped with no event.
		if (isConnected())
			_socket.sendTo(req);
	}

	public CinTransaction createTransaction(CinRequest request, CinTransactionEvent event) {
		// Before any connect, the transaction gets a null first argument instead of coming from
		// the socket's manager.
		if (_socket == null)
			return new CinTransaction(null, request, event);
		return _socket.getManager().create(request, event);
	}

	public CinHeader getToSelfHeader() {
		return new CinHeader((byte) 2, _user.getUserId());
	}

	public CinDialog getDialog(long peerId) {
		return (CinDialog) _dialogManager.get(peerId);
	}

	public CinGroup getGroup(long groupId) {
		return (CinGroup) _groupDialogManager.get(groupId);
	}

	public CinDialog getFetion(long peerId) {
		// Builds a new fetion dialog on each call, reusing the listener of the ordinary dialog for
		// the same peer, which the dialog manager must return.
		return new CinFetionDialog(peerId, getDialog(peerId).Event);
	}

	public void onResponseReceived(CinTransaction trans) {
		// (byte) -128 is 0x80; it is the only code treated as success, and any other goes the
		// failure path.
		if (!trans.response().isResponseCode((byte) -128)) {
			onSendFailed(trans);
			return;
		}
		// The socket is marked authorized before the listener hears of the logon.
		_socket.setAuthorized();
		if (trans.response().containsHeader((byte) 12))
			_user.setExpire(trans.response().getHeader((byte) 12).getInt64() * 1000);
		_event.onLogonOK();
	}

	public void onSendFailed(CinTransaction trans) {
		// The listener is told before the socket is closed.
		_event.onLogonFailed(LogonFailedType.ResponseNotOk);
		if (_socket != null)
			_socket.close();
	}

	public void onTimeout(CinTransaction trans) {
		// A timeout is handled exactly like a failed send.
		onSendFailed(trans);
	}
}
