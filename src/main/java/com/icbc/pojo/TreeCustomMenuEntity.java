/*
 * Wraps a menu item with its level in a tree and two flags: whether it is customized, which starts
 * false, and whether it may be customized, which starts true.
 */
package com.icbc.pojo;

public class TreeCustomMenuEntity {
	private int level;//级别
	private MenuEntity menuEntity;
	private boolean isCustom;
	private boolean canCustom = true;
	
	/**
	 * Both flags keep their defaults here; change them with setCustom and setCanCustom.
	 */
	public TreeCustomMenuEntity(int level, MenuEntity menuEntity) {
		this.level = level;
		this.menuEntity = menuEntity;
	}

	public int getLevel() {
		return level;
	}

	public MenuEntity getMenuEntity() {
		return menuEntity;
	}

	public boolean isCanCustom() {
		return canCustom;
	}

	public boolean isCustom() {
		return isCustom;
	}

	public void setCanCustom(boolean canCustom) {
		this.canCustom = canCustom;
	}

	public void setCustom(boolean isCustom) {
		this.isCustom = isCustom;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setMenuEntity(MenuEntity menuEntity) {
		this.menuEntity = menuEntity;
	}
}
