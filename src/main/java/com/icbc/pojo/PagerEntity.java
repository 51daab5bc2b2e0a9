/*
 * Describes one page of the main pager: which of three page kinds it is, its title, an int icon
 * value, and whether its icons can be dragged or clicked.
 */
package com.icbc.pojo;

import java.io.Serializable;

public class PagerEntity implements Serializable {
	private MainPagerType type;
	private String title;
	private int icon;
	private boolean canDragIcon;
	/**
	 * Clicking defaults to true, while dragging is set only through the constructor argument or
	 * setCanDragIcon.
	 */
	private boolean canClickIcon = true;
	
	public enum MainPagerType {
		common,//常用服务界面
		mobilelife,//生活服务界面
		investment//投资理财界面
	}
	
	public PagerEntity(MainPagerType type,String title,int icon,boolean isCanDrag) {
		setType(type);
		this.title = title;
		this.icon = icon;
		setCanDragIcon(isCanDrag);
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public MainPagerType getType() {
		return type;
	}

	public boolean isCanClickIcon() {
		return canClickIcon;
	}

	public boolean isCanDragIcon() {
		return canDragIcon;
	}

	public void setCanClickIcon(boolean canClickIcon) {
		this.canClickIcon = canClickIcon;
	}

	public void setCanDragIcon(boolean canDragIcon) {
		this.canDragIcon = canDragIcon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(MainPagerType type) {
		this.type = type;
	}
}
