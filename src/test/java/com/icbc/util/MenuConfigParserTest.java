/*
 * Checks that MenuConfigParser turns menu XML into a map from each menu id to that menu's
 * attributes, finds menus nested in groups, and gives null for empty or broken input.
 */
package com.icbc.util;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuConfigParserTest {

	@Test
	public void mapsMenusById() {
		HashMap<String, HashMap<String, Object>> menus = MenuConfigParser.parse(
				"<menus><menu id=\"fundsubscribe\" type=\"inject\" login=\"1\"/><group><menu id=\"giftquery\"/></group></menus>");
		// Two entries: giftquery is found although it sits inside a group.
		assertEquals(2, menus.size());
		assertEquals("inject", menus.get("fundsubscribe").get("type"));
		// Each attribute map holds the id itself as well.
		assertEquals("giftquery", menus.get("giftquery").get("id"));
		assertNull(MenuConfigParser.parse(""));
		assertNull(MenuConfigParser.parse("<menus><menu id="));
	}
}
