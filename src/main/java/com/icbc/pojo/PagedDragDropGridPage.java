/*
 * Keeps the ordered menu items of one grid page, with add, remove by index and swap. An
 * out-of-range index throws IndexOutOfBoundsException, as List does.
 */
package com.icbc.pojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PagedDragDropGridPage {
	private List<MenuEntity> items = new ArrayList<MenuEntity>();

	public PagedDragDropGridPage() {
	}

	public void addItem(MenuEntity item) {
		items.add(item);
	}

	public void deleteItem(int index) {
		items.remove(index);
	}

	public List<MenuEntity> getItems() {
		return items;
	}

	/**
	 * Reads the item before removing it so it can be returned; deleteItem does the same removal
	 * but returns nothing.
	 */
	public MenuEntity removeItem(int index) {
		MenuEntity item = items.get(index);
		items.remove(index);
		return item;
	}

	public void setItems(List<MenuEntity> items) {
		this.items = items;
	}

	public void swapItems(int i, int j) {
		Collections.swap(items, i, j);
	}
}
