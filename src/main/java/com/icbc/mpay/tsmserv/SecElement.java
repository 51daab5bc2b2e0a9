/*
 * Plain data holder for a secure element: the card-manager AppInfo, an int lifecycle state and an
 * int free-space size, each filled in through setters.
 */
package com.icbc.mpay.tsmserv;

/**
 * 终端安全元素：主控安全域、生命周期（0 未发行，1 已发行）、剩余空间
 */
public class SecElement {
	private AppInfo cardMange;
	private int seLifeCycle;
	private int freeSpaceSize;

	public AppInfo getCardMange() {
		return cardMange;
	}

	public void setCardMange(AppInfo cardMange) {
		this.cardMange = cardMange;
	}

	public int getSeLifeCycle() {
		return seLifeCycle;
	}

	public void setSeLifeCycle(int seLifeCycle) {
		this.seLifeCycle = seLifeCycle;
	}

	public void setFreeSpaceSize(int freeSpaceSize) {
		this.freeSpaceSize = freeSpaceSize;
	}
}
