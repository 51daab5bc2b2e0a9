package com.icbc.application;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

	@Test
	public void tracksTopAndFinishesAll() {
		assertSame(RuntimeEnvironment.getApplication(), ICBCApplication.getInstance());
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		AppManager manager = AppManager.getInstance();
		manager.addActivity(first);
		manager.addActivity(second);
		assertSame(second, manager.currentActivity());
		manager.removeActivity(second);
		assertSame(first, manager.currentActivity());
		manager.addActivity(second);
		manager.finishAllActivities();
		assertTrue(first.isFinishing() && second.isFinishing());
		assertNull(manager.currentActivity());
	}
}
