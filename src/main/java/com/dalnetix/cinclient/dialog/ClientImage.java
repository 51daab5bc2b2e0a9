/*
 * Handles one image transfer with a peer over CIN transactions, in both directions. A sender is
 * built by createImage4Send and first announces file size, package size and package count in an
 * index or attachment request. It then sends a thumbnail and numbered packages. Results come back
 * through onResponseReceived and onSendFailed to SendEvent, chosen by the first byte of the
 * request's Event value. A receiver is built by createImage4Receive and pulls the thumbnail and
 * packages through anonymous callbacks that feed ReceiveEvent. All requests share _messageId: the
 * first request that finds it null creates a UUID, and an index response can replace it with the
 * id in its key-5 header.
 */
package com.dalnetix.cinclient.dialog;

import com.dalnetix.cinclient.CinHelper;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionEvent;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

public class ClientImage extends ClientMessage
{

	/**
	 * These three keys label the size headers inside the nested CinMessage that the index,
	 * attachment and mobile builders put in the request body.
	 */
	public static final byte IMAGEINFO_FILESIZE = 0x02;
	public static final byte IMAGEINFO_PACKAGESIZE = 0x03;
	public static final byte IMAGEINFO_PACKAGECOUNT = 0x04;
	public static final byte ImageType_ScratchCard = 0x01;
	/**
	 * Index builders send this Event value; the callbacks treat it the same as 32, the value the
	 * attachment builder sends.
	 */
	public static final byte IMAGE_Index = 0x10;

	/**
	 * Raw image bytes from setImage, cut into slices by readPackage; clearImage drops the
	 * reference.
	 */
	private byte[] imageData;

	private int fileSize;
	private int packageSize;
	/**
	 * The number of packages needed for fileSize, rounded up; recomputed whenever the sizes are
	 * set.
	 */
	private int packageTotalCount;
	/**
	 * Key-2 header holding the peer id, built by both constructors and reused by most requests.
	 */
	private CinHeader _peerHeader;

	/**
	 * Set only by the send constructor; instances built for receiving leave it null.
	 */
	protected Event4SendImage SendEvent = null;
	/**
	 * When null, sendOK and sendFailed drop receive results without notice.
	 */
	protected Event4ReceiveImage ReceiveEvent = null;

	/**
	 * Receive constructor: packageSize stays 0 here until setFileAndPackageSize applies the peer's
	 * value.
	 */
	private ClientImage(long peerId, long datetime)
	{
		super(peerId);
		_peerHeader = new CinHeader((byte) 2, peerId);
		_datetime = datetime;
	}

	/**
	 * Send constructor: packages default to 4096 bytes.
	 */
	private ClientImage(long peerId, Event4SendImage event)
	{
		super(peerId);
		SendEvent = event;
		packageSize = 4 * 1024;
		_peerHeader = new CinHeader((byte) 2, peerId);
	}

	/**
	 * Recomputes the sizes for fileSize, then wraps them in a nested CinMessage serialized into
	 * the body. The text _message is added as a second body only when it is non-null and
	 * non-empty.
	 */
	private CinRequest buildIndexRequest(int fileSize)
	{
		if (_event != null)
			_event.setMobileNo();
		setFileSize(fileSize);
		CinRequest request = new CinRequest((byte) 14);
		// The key-11 mobile header is added only for a positive _mobileNum.
		if (_mobileNum > 0)
			request.addHeader(new CinHeader((byte) 11, _mobileNum));
		request.addHeader(_peerHeader);
		request.addHeader(sendHeader);
		request.addHeader(new CinHeader((byte) 13, IMAGE_Index));
		// The id is created once and reused by later thumb and package requests, so they all name
		// the same image.
		if (_messageId == null)
			_messageId = CinHelper.getUUID();

		request.addHeader(new CinHeader((byte) 5, _messageId));
		CinMessage msg = new CinMessage((byte) 16);
		msg.addHeader(new CinHeader(IMAGEINFO_FILESIZE, this.fileSize));
		msg.addHeader(new CinHeader(IMAGEINFO_PACKAGESIZE, packageSize));
		msg.addHeader(new CinHeader(IMAGEINFO_PACKAGECOUNT, packageTotalCount));
		if (_message != null && !(_message.equals("")))
			msg.addBody(new CinBody(_message));

		request.addBody(msg.toBytes());
		return request;
	}

	/**
	 * Builds a method-2 request with one key-22 header per number, so an empty array adds no
	 * recipient headers. It always sets a fresh _datetime and a new message id, replacing any
	 * earlier id, and sends the sizes already stored.
	 */
	private CinRequest buildSendToRequest(long[] mobileNumbers)
	{
		CinRequest request = new CinRequest((byte) 2);
		request.addHeader(_client.getToSelfHeader());
		for (long mobileNumber : mobileNumbers)
			request.addHeader(new CinHeader((byte) 22, mobileNumber));
		_datetime = System.currentTimeMillis();
		_messageId = CinHelper.getUUID();
		request.addHeader(new CinHeader((byte) 13, (byte) 3));
		// The new id goes into both the key-18 and key-5 headers.
		request.addHeader(new CinHeader((byte) 18, _messageId));
		request.addHeader(new CinHeader((byte) 19, packageSize));
		request.addHeader(new CinHeader((byte) 21, fileSize));
		request.addHeader(new CinHeader((byte) 5, _messageId));
		request.addBody(new CinBody(_message));
		return request;
	}

	// Returns false when the file exceeds the 10 MB limit.
	private boolean setFileSize(int value)
	{
		// Keeps the current packageSize and falls back to 4096 only when it is 0.
		fileSize = value;
		if (packageSize == 0)
			packageSize = 4 * 1024;
		// Ceiling division, e.g. fileSize 10000 with packageSize 4096 gives (10000 + 4095) / 4096
		// = 3.
		packageTotalCount = (fileSize + packageSize - 1) / packageSize;
		// The fields are already updated before the 10485760-byte check, so a false result still
		// leaves the new sizes in place.
		if (fileSize > 1024 * 1024 * 10)
		{
			return false;
		}

		return true;
	}

	/**
	 * Same as setFileSize but takes the peer's package size too; the receive factory uses it, and
	 * a 0 package size falls back to 4096.
	 */
	private boolean setFileAndPackageSize(int filesize, int packagesize)
	{
		fileSize = filesize;
		packageSize = packagesize;
		if (packageSize == 0)
			packageSize = 4 * 1024;
		packageTotalCount = (fileSize + packageSize - 1) / packageSize;
		if (fileSize > 1024 * 1024 * 10)
		{
			return false;
		}

		return true;
	}

	/**
	 * Needs setImage and the sizes set first; an index past the last package makes
	 * System.arraycopy throw IndexOutOfBoundsException. Example: 10000 bytes at 4096 per package,
	 * index 2 copies 10000 % 4096 = 1808 bytes from offset 8192.
	 */
	private byte[] readPackage(int index)
	{
		byte[] packageData = null;
		int packageLength = packageSize;
		// Only the last package can be short; when the length is an exact multiple of packageSize,
		// it is full size.
		if (imageData.length % packageSize > 0 && index + 1 == packageTotalCount)
		{
			packageLength = imageData.length % packageSize;
		}
		packageData = new byte[packageLength];
		System.arraycopy(imageData, index * packageSize, packageData, 0, packageLength);
		return packageData;
	}

	/**
	 * Like buildIndexRequest but with Event 32, and with no mobile header, sender header or text
	 * body.
	 */
	private CinRequest buildAttachmentRequest(int fileSize)
	{
		setFileSize(fileSize);
		CinRequest request = new CinRequest((byte) 14);
		request.addHeader(_peerHeader);
		request.addHeader(new CinHeader((byte) 13, (byte) 32));
		if (_messageId == null)
			_messageId = CinHelper.getUUID();
		request.addHeader(new CinHeader((byte) 5, _messageId));
		CinMessage msg = new CinMessage((byte) 16);
		msg.addHeader(new CinHeader(IMAGEINFO_FILESIZE, this.fileSize));
		msg.addHeader(new CinHeader(IMAGEINFO_PACKAGESIZE, packageSize));
		msg.addHeader(new CinHeader(IMAGEINFO_PACKAGECOUNT, packageTotalCount));
		request.addBody(msg.toBytes());
		return request;
	}

	/**
	 * Like buildIndexRequest but adds the inherited fetionHeader after the message id, with no
	 * mobile header or text body.
	 */
	private CinRequest buildIndexToFetionRequest(int fileSize)
	{
		setFileSize(fileSize);
		CinRequest request = new CinRequest((byte) 14);
		request.addHeader(_peerHeader);
		request.addHeader(new CinHeader((byte) 13, IMAGE_Index));
		if (_messageId == null)
			_messageId = CinHelper.getUUID();

		request.addHeader(new CinHeader((byte) 5, _messageId));
		request.addHeader(fetionHeader);
		CinMessage msg = new CinMessage((byte) 16);
		msg.addHeader(new CinHeader(IMAGEINFO_FILESIZE, this.fileSize));
		msg.addHeader(new CinHeader(IMAGEINFO_PACKAGESIZE, packageSize));
		msg.addHeader(new CinHeader(IMAGEINFO_PACKAGECOUNT, packageTotalCount));
		request.addBody(msg.toBytes());
		return request;
	}

	public static ClientImage createImage4Receive(long peerId, int filesize, int packageSize, byte[] messageId)
	{
		// Uses a datetime of 0.
		return createImage4Receive(peerId, filesize, packageSize, messageId, 0);
	}

	public static ClientImage createImage4Receive(long peerId, int filesize, int packageSize, byte[] messageId,
			long datetime)
	{
		ClientImage imageClient = new ClientImage(peerId, datetime);
		// Takes the peer's message id so that thumb and package requests name the same image.
		imageClient.setMessageId(messageId);
		imageClient.setFileAndPackageSize(filesize, packageSize);
		return imageClient;
	}

	public static ClientImage createImage4Send(long peerId, Event4SendImage event)
	{
		ClientImage imageClient = new ClientImage(peerId, event);
		// The cast throws ClassCastException unless the event also implements Event4Message;
		// setEvent makes it the _event that sendTo results reach.
		imageClient.setEvent((Event4Message) event);
		return imageClient;
	}

	/**
	 * Sends the key-2 header with _mobileNum instead of _peerHeader, then the same size payload as
	 * the other index builders.
	 */
	private CinRequest buildIndexToMobileRequest(int fileSize)
	{
		if (_event != null)
			_event.setMobileNo();
		setFileSize(fileSize);
		CinRequest request = new CinRequest((byte) 14);
		request.addHeader(new CinHeader((byte) 2, _mobileNum));
		request.addHeader(new CinHeader((byte) 13, IMAGE_Index));
		if (_messageId == null)
			_messageId = CinHelper.getUUID();

		request.addHeader(new CinHeader((byte) 5, _messageId));
		CinMessage msg = new CinMessage((byte) 16);
		msg.addHeader(new CinHeader(IMAGEINFO_FILESIZE, this.fileSize));
		msg.addHeader(new CinHeader(IMAGEINFO_PACKAGESIZE, packageSize));
		msg.addHeader(new CinHeader(IMAGEINFO_PACKAGECOUNT, packageTotalCount));
		request.addBody(msg.toBytes());
		return request;
	}

	public void clearImage()
	{
		// After this, sendPackage(int) fails inside readPackage until setImage is called again.
		imageData = null;
	}

	/**
	 * Uses the current _messageId and this object as listener, so the reply goes through
	 * onResponseReceived.
	 */
	public void delImage()
	{
		CinRequest request = new CinRequest((byte) 14);
		request.addHeader(new CinHeader((byte) 2, _peerId));
		request.addHeader(new CinHeader((byte) 13, (byte) 0x02));
		request.addHeader(new CinHeader((byte) 5, _messageId));
		CinTransaction trans = _client.createTransaction(request, this);
		trans.sendRequest();
	}

	public int getFilesize()
	{
		return fileSize;
	}

	public int getPackageSize()
	{
		return packageSize;
	}

	public int getPackageTotalCount()
	{
		return packageTotalCount;
	}

	/**
	 * Its callbacks go to sendOK, sendFailed and sendTimeout rather than to this object's send
	 * handlers, so the thumbnail reaches ReceiveEvent.
	 */
	public void getThumb()
	{
		CinRequest request = new CinRequest((byte) 14);
		request.addHeader(_peerHeader);
		request.addHeader(new CinHeader((byte) 13, (byte) 0x03));
		request.addHeader(new CinHeader((byte) 5, _messageId));
		CinTransaction trans = _client.createTransaction(request, new CinTransactionEvent() {

			@Override
			public void onResponseReceived(CinTransaction trans)
			{
				sendOK(trans);
			}

			@Override
			public void onSendFailed(CinTransaction trans)
			{
				sendFailed(trans);
			}

			@Override
			public void onTimeout(CinTransaction trans)
			{
				sendTimeout(trans);
			}
		});
		trans.setStateObject(this);
		trans.sendRequest();
	}

	/**
	 * Codes other than -128 split into -122, -127 and the generic path through onSendFailed. A
	 * -128 reply to a method-2 request calls _event.sendOK. Any other -128 reply is matched on the
	 * request's Event byte. version stays -1 when no key-6 header is present.
	 */
	@Override
	public void onResponseReceived(CinTransaction response)
	{
		byte evt = 0;
		long version = -1L;
		if (!response.response().isResponseCode((byte) -128))
		{
			if (response.response().isResponseCode((byte) -122))
			{
				SendEvent.onSendImageFailedNeedPicVerify(this);
			}
			else if (response.response().isResponseCode((byte) -127))
			{
				SendEvent.onSendImageFailedOverQuota(this);
				// After the over-quota callback, a key-19 value of 1 also fires
				// onSendMessageToBlackFriend with the same version.
				if (response.response().containsHeader((byte) 19))
				{
					if (response.response().containsHeader((byte) 6))
						version = response.response().getHeader((byte) 6).getInt64();
					if (response.response().getHeader((byte) 19).getInt64() == 1L)
						SendEvent.onSendMessageToBlackFriend(this, version);
				}
			}
			else
			{
				onSendFailed(response);
			}
		}
		else if (response.request().isMethod((byte) 2))
		{
			if (response.response().containsHeader((byte) 6))
				version = response.response().getHeader((byte) 6).getInt64();
			_event.sendOK(this, version);
		}
		else
		{
			// evt stays 0 when the request has no Event, which matches no branch below.
			if (response.request().Event != null)
				evt = response.request().Event.getValue()[0];
			if (evt == IMAGE_Index || evt == 32)
			{
				if (response.response().containsHeader((byte) 5))
					_messageId = response.response().getHeader((byte) 5).getValue();
				if (response.response().containsHeader((byte) 12))
				{
					_user.setSmsLeftQuota(response.response().getHeader((byte) 12).getInt64());
					_client.getEvent().onSMSQuotaChanged(_user.getSmsLeftQuota());
				}
				// onSendIndexOK fires only when some id exists after the reply.
				if (_messageId != null)
				{
					if (response.response().containsHeader((byte) 6))
						version = response.response().getHeader((byte) 6).getInt64();
					SendEvent.onSendIndexOK(this, version);
				}
			}
			if (evt == 17)
			{
				if (response.response().containsHeader((byte) 12))
				{
					_user.setSmsLeftQuota(response.response().getHeader((byte) 12).getInt64());
					_client.getEvent().onSMSQuotaChanged(_user.getSmsLeftQuota());
				}
				SendEvent.onSendThumbOK(this);
			}
			if (evt == 18)
			{
				// The package index is read back from the request's key-22 header, defaulting to
				// 0.
				Long packageindex = 0L;
				if (response.request().getHeader((byte) 22) != null)
					packageindex = response.request().getHeader((byte) 22).getInt64();
				SendEvent.onSendPackageOK(this, packageindex.intValue());
			}
		}
	}

	/**
	 * Method-14 failures are sent to SendEvent according to the Event byte, and method-2 failures
	 * go to _event.sendFailed. Other methods are ignored. onResponseReceived also calls this for
	 * unrecognised response codes.
	 */
	@Override
	public void onSendFailed(CinTransaction request)
	{
		if (request.request().isMethod((byte) 14))
		{
			if (request.request().Event != null && request.request().Event.getValue() != null)
				switch (request.request().Event.getValue()[0])
				{
					case IMAGE_Index:
					case 32:
						SendEvent.onSendIndexFailed(this);
						break;
					case 17:
						SendEvent.onSendThumbFailed(this);
						break;
					case 18:
						Long packageindex = 0L;
						if (request.request().getHeader((byte) 22) != null)
							packageindex = request.request().getHeader((byte) 22).getInt64();
						SendEvent.onSendPackageFailed(this, packageindex.intValue());
						break;
					default:
						break;
				}
		}
		if (request.request().isMethod((byte) 2))
			_event.sendFailed();
	}

	@Override
	public void onTimeout(CinTransaction request)
	{
		// A timeout is reported the same way as a send failure.
		onSendFailed(request);
	}

	/**
	 * Asks the peer for one package. The key-22 index header is read back in sendOK and sendFailed
	 * to report which package arrived or failed.
	 */
	public void receivePackage(int packageIndex)
	{
		CinRequest request = new CinRequest((byte) 14);
		request.addHeader(_peerHeader);
		request.addHeader(new CinHeader((byte) 13, (byte) 0x01));
		request.addHeader(new CinHeader((byte) 5, _messageId));
		request.addHeader(new CinHeader((byte) 22, packageIndex));
		CinTransaction trans = _client.createTransaction(request, new CinTransactionEvent() {

			@Override
			public void onResponseReceived(CinTransaction trans)
			{
				sendOK(trans);
			}

			@Override
			public void onSendFailed(CinTransaction trans)
			{
				sendFailed(trans);
			}

			@Override
			public void onTimeout(CinTransaction trans)
			{
				sendTimeout(trans);
			}
		});
		trans.setStateObject(this);
		trans.sendRequest();
	}

	public void sendAttachment(int fileSize)
	{
		// This object is the listener, so the reply reaches onResponseReceived with Event 32.
		CinRequest request = buildAttachmentRequest(fileSize);
		CinTransaction trans = _client.createTransaction(request, this);
		trans.sendRequest();
	}

	public void sendIndex(int fileSize)
	{
		// This object is the listener, so the reply reaches onResponseReceived, which calls
		// onSendIndexOK.
		CinRequest request = buildIndexRequest(fileSize);
		CinTransaction trans = _client.createTransaction(request, this);
		trans.sendRequest();
	}

	public void sendIndexToFetion(int fileSize)
	{
		CinRequest request = buildIndexToFetionRequest(fileSize);
		CinTransaction trans = _client.createTransaction(request, this);
		trans.sendRequest();
	}

	public void sendIndexToMobile(int fileSize)
	{
		CinRequest request = buildIndexToMobileRequest(fileSize);
		CinTransaction trans = _client.createTransaction(request, this);
		trans.sendRequest();
	}

	public void sendPackage(int packageIndex)
	{
		// Reads the slice for packageIndex from imageData, so setImage and the sizes must be set
		// before this call.
		byte[] curPackageData = readPackage(packageIndex);
		sendPackage(packageIndex, curPackageData);
	}

	public void sendPackage(int packageIndex, byte[] data)
	{
		CinRequest request = new CinRequest((byte) 14);
		request.addHeader(_peerHeader);
		request.addHeader(new CinHeader((byte) 13, (byte) 18));
		// The key-22 header carries the index that onSendPackageOK and onSendPackageFailed report.
		request.addHeader(new CinHeader((byte) 22, packageIndex));
		if (_messageId == null)
			_messageId = CinHelper.getUUID();
		request.addHeader(new CinHeader((byte) 5, _messageId));
		request.addBody(data);
		CinTransaction trans = _client.createTransaction(request, this);
		trans.sendRequest();
	}

	public void sendScratchCardAttachment(int fileSize)
	{
		CinRequest request = buildAttachmentRequest(fileSize);
		// Builds an attachment request, then adds the scratch-card type header.
		request.addHeader(new CinHeader((byte) 10, ImageType_ScratchCard));
		CinTransaction trans = _client.createTransaction(request, this);
		trans.sendRequest();
	}

	public void sendScratchCardIndex(int fileSize)
	{
		CinRequest request = buildIndexRequest(fileSize);
		// The scratch-card variants add the key-10 type header after the matching builder returns.
		request.addHeader(new CinHeader((byte) 10, ImageType_ScratchCard));
		CinTransaction trans = _client.createTransaction(request, this);
		trans.sendRequest();
	}

	public void sendScratchCardTo(long[] mobileNumbers)
	{
		CinRequest request = buildSendToRequest(mobileNumbers);
		request.addHeader(new CinHeader((byte) 10, ImageType_ScratchCard));
		CinTransaction trans = _client.createTransaction(request, this);
		trans.sendRequest();
	}

	public void sendScratchCardToFetion(int fileSize)
	{
		CinRequest request = buildIndexToFetionRequest(fileSize);
		request.addHeader(new CinHeader((byte) 10, ImageType_ScratchCard));
		CinTransaction trans = _client.createTransaction(request, this);
		trans.sendRequest();
	}

	public void sendScratchCardToMobile(int fileSize)
	{
		CinRequest request = buildIndexToMobileRequest(fileSize);
		request.addHeader(new CinHeader((byte) 10, ImageType_ScratchCard));
		CinTransaction trans = _client.createTransaction(request, this);
		trans.sendRequest();
	}

	/**
	 * Sends the thumbnail bytes as Event 17; the reply calls onSendThumbOK and may update the SMS
	 * quota.
	 */
	public void sendThumb(byte[] data)
	{
		CinRequest request = new CinRequest((byte) 14);
		request.addHeader(_peerHeader);
		request.addHeader(new CinHeader((byte) 13, (byte) 17));
		if (_messageId == null)
			_messageId = CinHelper.getUUID();
		request.addHeader(new CinHeader((byte) 5, _messageId));
		request.addBody(data);
		CinTransaction trans = _client.createTransaction(request, this);
		trans.sendRequest();
	}

	@Override
	public void sendTo(long[] mobileNumbers)
	{
		CinRequest request = buildSendToRequest(mobileNumbers);
		CinTransaction trans = _client.createTransaction(request, this);
		trans.sendRequest();
	}

	public void setImage(byte[] imgData)
	{
		// Stores the reference to imgData as given.
		imageData = imgData;
	}

	@Override
	public void setMessageId(byte[] value)
	{
		_messageId = value;
	}

	public void setReceiveEvent(Event4ReceiveImage event)
	{
		ReceiveEvent = event;
	}

	/**
	 * Reply to getThumb (event 3) or receivePackage (event 1).
	 */
	private void sendOK(CinTransaction trans)
	{
		// Any code other than -128 is reported as a failure. Otherwise a 0x03 Event byte means a
		// thumbnail, and any other byte means a package whose index comes from the key-22 header.
		if (!trans.response().isResponseCode((byte) -128))
			sendFailed(trans);
		else if (ReceiveEvent != null && trans.request().Event.getValue()[0] == 0x03)
			ReceiveEvent.onThumbReceived(this, trans.response().getBody().getValue());
		else if (ReceiveEvent != null)
			ReceiveEvent.onPackageReceived(this, (int) trans.request().getHeader((byte) 22).getInt64(),
					trans.response().getBody().getValue());
	}

	private void sendFailed(CinTransaction trans)
	{
		// Uses the same thumbnail-or-package choice as sendOK.
		if (ReceiveEvent != null && trans.request().Event.getValue()[0] == 0x03)
			ReceiveEvent.onThumbReceiveFaild(this);
		else if (ReceiveEvent != null)
			ReceiveEvent.onPackageReceiveFailed(this, (int) trans.request().getHeader((byte) 22).getInt64());
	}

	private void sendTimeout(CinTransaction trans)
	{
		// A receive timeout is reported as a receive failure.
		sendFailed(trans);
	}

}
