/*
 * Shows the loading advertisement image from the local database at screen width and closes itself
 * after 2.5 seconds. Push monitoring is paused while the screen is visible: onCreate stops the
 * monitor and onDestroy cancels the pending close and restarts it. Image taps go to
 * AdvClickListener and the close button to AdvSkipClickListener.
 */
package com.icbc.activity.init;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.icbc.activity.base.BaseActivity;
import com.icbc.database.AdvDb;
import com.icbc.directbank.R;
import com.icbc.pojo.AdvEntity;
import com.icbc.service.PushServiceHelper;

import java.io.File;

public class LoadingAdvActivity extends BaseActivity {


	/**
	 * If the lookup fails or yields no entry, reading its picture path throws and the catch in
	 * loadAdvImage closes the screen at once.
	 */
	AdvEntity advEntity;
	
	
	private View.OnClickListener clickListener = new AdvClickListener(
			LoadingAdvActivity.this);
	private Runnable closeRunnable = new AdvCloseRunnable(this);

	@SuppressWarnings("deprecation")
	private void loadAdvImage() {

		try {

			AdvDb advDb = new AdvDb();
			advEntity = advDb.getLoadingAdv();

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			aQuery.id(R.id.loading_adv_img)
					.image(new File(advEntity.getADV_LOCALPICPATH()), true,
							dm.widthPixels, null).clicked(clickListener);

			aQuery.id(R.id.close_btn).clicked(
					new AdvSkipClickListener(this));
			
			// Fallback close after 2500 ms; onDestroy removes it so it cannot run after the
			// activity is gone.
			AQUtility.postDelayed(closeRunnable, 2500L);
			
		} catch (Exception e) {
			closeAdv();
		}

	}

	/**
	 * Stops the timed close and runs RecordAdvRunnable off the main thread.
	 */
	void cancelDelayedClose() {
		AQUtility.removePost(closeRunnable);
		AQUtility.postAsync(new RecordAdvRunnable(this));
	}

	void closeAdv() {
		finish();
		// Must follow finish so the fade pair replaces the default exit animation.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out2);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeAdv();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_adv);

		PushServiceHelper.stopMonitor((Context) thisActivity);

		loadAdvImage();

	}

	@Override
	protected void onDestroy() {

		AQUtility.removePost(closeRunnable);

		super.onDestroy();

		PushServiceHelper.startMonitor((Context) thisActivity);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press closes with the fade animation and consumes the event; repeats and
		// other keys return false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeAdv();
			return true;
		}

		return false;
	}

}
