/*
 * Two constants that tell a main-menu entry from a submenu entry.
 */
package com.icbc.service;

public enum ICBCNavigationService$EnterType {
	MainMenu,
	SubMenu
}
