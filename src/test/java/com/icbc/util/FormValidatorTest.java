/*
 * Checks that FormValidator walks the fields in order, shows the first blank field's hint as a
 * toast and focuses that field, and accepts the form once each field has text.
 */
package com.icbc.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormValidatorTest {

	@Test
	public void stopsAtFirstEmptyField() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText mobile = new EditText(activity), card = new EditText(activity), pwd = new EditText(activity);
		card.setHint("请输入卡号");
		mobile.setText("13800000000");
		// Spaces alone count as empty.
		card.setText("  ");
		// pwd is empty too, but the failure names card, the first empty field in the array.
		assertFalse(FormValidator.validate(activity, new EditText[] { mobile, card, pwd }));
		assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
		assertTrue(card.isFocused());

		card.setText("6222");
		pwd.setText("1");
		// validate also accepts an Object array holding the same EditTexts.
		assertTrue(FormValidator.validate(activity, new Object[] { mobile, card, pwd }));
	}
}
