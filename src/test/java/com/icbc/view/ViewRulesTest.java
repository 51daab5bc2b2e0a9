/*
 * Checks small view rules on a resumed Activity. The drag grid reorders its adapter's list when a
 * long click is followed by a tap, and both can be switched off. The select view flips its status
 * before its listener runs. The alert dialog has a working OK button that the confirm dialog
 * hides. The custom web view sends prompt calls to the Java objects registered with it.
 */
package com.icbc.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

	/**
	 * A field initialiser runs for each test instance, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void dragGridMovesPickedIconAndReportsIt() {
		ArrayList<String> menus = new ArrayList<String>(Arrays.asList("a", "b", "c"));
		DragGridView grid = new DragGridView(activity, new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, menus));
		int[] rearranged = { 0 };
		grid.setOnRearrangeListener(() -> rearranged[0]++);
		int[] clicks = { 0 };
		grid.setOnItemClickListener((p, v, pos, id) -> clicks[0]++);
		View view = new View(activity);

		// The long click picks a at position 0; the tap at position 2 drops it there, so the list
		// becomes b, c, a.
		grid.onItemLongClick(grid, view, 0, 0);
		grid.performItemClick(view, 2, 2);
		assertEquals(Arrays.asList("b", "c", "a"), menus);
		// The drop fires the rearrange listener once and never reaches the item click listener.
		assertEquals(1, rearranged[0]);
		assertEquals(0, clicks[0]);

		grid.setCanDrag(false);
		grid.setCanClick(false);
		// With dragging and clicking both off, each call returns false and the list stays as it
		// was.
		assertFalse(grid.onItemLongClick(grid, view, 0, 0));
		assertFalse(grid.performItemClick(view, 1, 1));
		assertEquals(0, clicks[0]);
		assertEquals(Arrays.asList("b", "c", "a"), menus);
	}

	@Test
	public void selectViewFlipsBeforeItsListenerRuns() {
		ICBCSelectView select = new ICBCSelectView(activity, null);
		select.setStatus("1");
		String[] seen = new String[1];
		select.setOnClickListener(v -> seen[0] = select.getStatus());
		select.performClick();
		assertEquals("0", seen[0]);
	}

	@Test
	public void alertHasOkButtonConfirmLeavesButtonsToCaller() {
		AlertDialog alert = ICBCDialog.createAlertDialog(activity, "m");
		alert.show();
		assertEquals(View.VISIBLE, alert.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dismissal is posted to the main looper, so the looper is idled before isShowing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
		AlertDialog confirm = ICBCDialog.createConfirmDialog(activity, "m");
		confirm.show();
		assertEquals(View.GONE, confirm.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
	}

	public static class Bridge {
		@JavascriptInterface
		public String echo(String s, boolean flag) {
			return s + flag;
		}
	}

	@Test
	public void webViewRunsPromptCallsOnItsObjects() {
		ICBCCustomWebView web = new ICBCCustomWebView(activity, null);
		web.addJavascriptInterface(new Bridge(), "Native");
		String[] answer = new String[1];
		// The callback stores the string the prompt was confirmed with.
		JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
		// The message names object.method and the default value holds the JSON array of arguments;
		// "x" and true go to echo, and its result confirms the prompt.
		assertTrue(web.handleJsPrompt(web, "", "Native.echo", "[\"x\",true]", result));
		assertEquals("xtrue", answer[0]);
		// The message returnBack is not handled and gives false.
		assertFalse(web.handleJsPrompt(web, "", "returnBack", "", result));
	}
}
