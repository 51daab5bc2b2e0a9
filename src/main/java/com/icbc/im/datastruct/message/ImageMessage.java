/*
 * Tracks one image transfer in either direction. To send, onSendIndexOK records the id and package
 * total and sends a thumbnail read from imagePath. onSendThumbOK then gives the first queued
 * packet to the ClientImage and sends package currentPackage, and each onSendPackageOK requests
 * the next index until the last one, which marks the message as sent. To receive, onThumbReceived
 * writes the thumbnail to imagePath, startReceive requests package 0, and each onPackageReceived
 * writes its data into a memory-mapped cache file and pulls the next package. Failures set chat
 * type 3 (send) or 10 (receive) and dispatch.
 */
package com.icbc.im.datastruct.message;

import com.dalnetix.cinclient.dialog.ClientImage;
import com.dalnetix.cinclient.dialog.ClientMessage;
import com.dalnetix.cinclient.dialog.Event4Message;
import com.dalnetix.cinclient.dialog.Event4ReceiveImage;
import com.dalnetix.cinclient.dialog.Event4SendImage;
import com.icbc.im.application.AppContext;
import com.icbc.im.datastruct.ChatDialog;
import com.icbc.im.datastruct.ChatSession;
import com.icbc.im.datastruct.SessionGroup;
import com.icbc.im.setting.DataFlowSetting.MsgType;
import com.icbc.im.utils.common.ChatCacheUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class ImageMessage extends BaseMessage implements Event4Message, Event4ReceiveImage, Event4SendImage {
	private ClientImage image;
	private String imagePath;
	private String cachePath;

	/**
	 * Byte length of one package. Package i is written to the cache file at offset packageSize*i.
	 */
	private int packageSize;
	/**
	 * Length of the cache-file mapping, so the whole image must fit within it.
	 */
	private long fileSize;
	private int packageTotal;
	private int currentPackage;

	private int progress;

	/**
	 * Packets queued by addPacket. Only the first one is handed to the image after the thumbnail
	 * is sent, and the queue is emptied on every send failure.
	 */
	private ArrayList<byte[]> packets = new ArrayList<byte[]>();

	/**
	 * Created on the first received package and set back to null when a receive ends or fails, so
	 * the next receive maps the file again.
	 */
	private MappedByteBuffer mappedBuffer = null;

	public ImageMessage(ChatSession context) {
		super(context);
		this.setType(2);
	}

	public ClientImage getImage() {
		return image;
	}

	public void setImage(ClientImage image) {
		this.image = image;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(int packageSize) {
		this.packageSize = packageSize;
	}

	@Override
	public void setMobileNo() {

	}

	@Override
	public void sendFailed() {
		this.setChatType(3);
		this.dispatch();
	}

	@Override
	public void sendOK(ClientMessage msg, long msgtime) {
		this.setChatType(2);
		this.dispatch();
		AppContext.getInstance().getSettingsManager().dataFlowSetting.record(MsgType.image, true);
	}

	@Override
	public void onSendMessageFailedNeedPicVerify(ClientMessage arg0) {

	}

	@Override
	public void onSendMessageFailedOverQuota(ClientMessage arg0) {

	}

	@Override
	public void onSendMessageToBlackFriend(ClientMessage arg0, long arg1) {

	}

	@Override
	public void onSendMessageToBlackFriend(ClientImage arg0, long arg1) {

	}

	@Override
	public void onSendImageFailedNeedPicVerify(ClientImage arg0) {

	}

	@Override
	public void onSendImageFailedOverQuota(ClientImage arg0) {

	}

	@Override
	public void onSendIndexFailed(ClientImage arg) {
		// From here on, the message carries the id that the client reports.
		this.setData(arg.getMessageId());
		// No package will go out after a failed index, so the queued packets are dropped.
		this.packets.clear();

		this.setChatType(3);

		this.dispatch();
	}

	@Override
	public void onSendIndexOK(ClientImage arg, long linkTime) {
		this.setData(arg.getMessageId());

		// A link time that is not positive leaves the existing server time in place.
		if (linkTime > 0) {
			this.setServerTime(linkTime);
		}

		// Stored so that onSendPackageOK and onPackageReceived can tell when the last package has
		// been handled.
		this.packageTotal = arg.getPackageTotalCount();

		File imageFile = new File(this.imagePath);
		byte[] imageBytes = ChatCacheUtil.getThumbBytes(imageFile);

		// The thumbnail goes out first, and the packages start only from onSendThumbOK.
		this.image.sendThumb(imageBytes);
	}

	@Override
	public void onSendThumbFailed(ClientImage arg0) {
		this.packets.clear();

		this.setChatType(3);
		this.dispatch();
	}

	@Override
	public void onSendThumbOK(ClientImage arg0) {
		// With an empty queue, nothing more is sent after the thumbnail.
		if (this.packets.size() > 0) {
			this.image.setImage(this.packets.get(0));

			// Sending starts at currentPackage. After onSendPackageFailed has stored a failed
			// index, a later thumbnail OK resumes from that index.
			this.image.sendPackage(this.currentPackage);

			this.packets.clear();
		}
	}

	@Override
	public void onSendPackageFailed(ClientImage arg0, int packageindex) {
		this.image.clearImage();
		this.packets.clear();
		// Storing the failed index lets the next sendPackage call from onSendThumbOK start at it.
		this.currentPackage = packageindex;
		this.setChatType(3);
		this.dispatch();
	}

	@Override
	public synchronized void onSendPackageOK(ClientImage arg0, int packageindex) {
		// Synchronized, so two acknowledgements arriving at once cannot lose an increment of
		// currentPackage.
		this.currentPackage++;

		// Integer percentage that rounds down. For example, with 4 packages the second OK raises
		// currentPackage from 1 to 2, giving 2*100/4 = 50.
		this.progress = this.currentPackage * 100 / this.packageTotal;

		// The chain follows the index the client reports, not currentPackage. With a total of 4,
		// the OK for index 2 requests index 3, and the OK for index 3 completes the send.
		if ((packageindex + 1) < this.packageTotal) {
			this.image.sendPackage(packageindex + 1);
		}
		else {
			this.image.clearImage();
			this.setChatType(2);
			AppContext.getInstance().getSettingsManager().dataFlowSetting.record(MsgType.image, true);
		}

		this.dispatch();
	}

	@Override
	public void onThumbReceived(ClientImage arg0, byte[] arg1) {
		File imageFile = new File(this.imagePath);

		ChatCacheUtil.writeBytes(imageFile, arg1);

		this.setChatType(7);
		this.dispatch();
	}

	@Override
	public void onThumbReceiveFaild(ClientImage arg0) {

	}

	@Override
	public void onPackageReceived(ClientImage arg0, int packageindex, byte[] data) {
		this.currentPackage = packageindex;

		// Counts this package as done. For example, index 1 of 4 gives (1+1)*100/4 = 50.
		this.progress = (this.currentPackage + 1) * 100 / this.packageTotal;

		if (this.mappedBuffer == null) {
			File imageFile = new File(this.cachePath);

			try {
				if (imageFile.exists() == false) {
					imageFile.createNewFile();
				}

				// In rwd mode content changes are written synchronously. The mapping stays valid
				// after the file is closed below.
				RandomAccessFile imageAccessFile = new RandomAccessFile(imageFile, "rwd");

				try {
					this.mappedBuffer = imageAccessFile.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, this.fileSize);
				}
				finally {
					imageAccessFile.close();
				}
			}
			catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			// Any I/O error above leaves mappedBuffer null, and that is handled as a receive
			// failure for this package.
			if (this.mappedBuffer == null) {
				this.onPackageReceiveFailed(arg0, packageindex);
				return;
			}
		}

		((Buffer) this.mappedBuffer).position(this.packageSize * (packageindex));
		// With packageSize 1024, package 3 lands at byte 3072. The put fails if the data runs past
		// fileSize.
		this.mappedBuffer.put(data);

		// The next package is requested only after this one is stored. Progress goes to the
		// listener of the dialog, AI chat or group.
		if ((packageindex + 1) < this.packageTotal) {
			arg0.receivePackage(packageindex + 1);

			// Every context type other than 2 is cast to ChatDialog, and type 2 to SessionGroup.
			if (this.getContext().getType() != 2) {
				ChatDialog currentDialog = (ChatDialog) this.getContext();

				if (currentDialog.getListener() != null) {
					currentDialog.getListener().onMessageRemoved(this);
				}
			}
			else if (this.getContext().getType() == 2) {
				SessionGroup currentGroup = (SessionGroup) this.getContext();

				if (currentGroup.getListener() != null) {
					currentGroup.getListener().onMessageRemoved(this);
				}
			}
		}
		else {
			// The last package is stored. The state is set to 9 and the mapping is released for
			// the next receive.
			this.setChatType(9);
			this.dispatch();

			this.mappedBuffer = null;
		}
	}

	@Override
	public void onPackageReceiveFailed(ClientImage arg0, int packageindex) {
		// Dropping the mapping means a later receive maps the cache file again from its first
		// package.
		this.setChatType(10);
		this.dispatch();
		this.mappedBuffer = null;
	}

	public void startReceive() {
		// Does nothing until a positive packageTotal is known. Packages are then pulled one at a
		// time, starting at index 0.
		if (this.packageTotal > 0) {
			this.setChatType(8);
			this.dispatch();

			this.image.receivePackage(0);
		}
	}

	public int getPackageTotal() {
		return this.packageTotal;
	}

	public void setPackageTotal(int total) {
		this.packageTotal = total;
	}

	public int getCurrentPackage() {
		return this.currentPackage;
	}

	public void setCurrentPackage(int current) {
		this.currentPackage = current;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void addPacket(byte[] data) {
		this.packets.add(data);
	}

	public int getProgress() {
		return this.progress;
	}

	/**
	 * True while a queued packet is still waiting to be sent after the thumbnail.
	 */
	public boolean hasPackets() {
		return this.packets.size() > 0;
	}
}
