package com.icbc.activity.init;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.icbc.activity.base.BaseActivity;
import com.icbc.database.AdvDao;
import com.icbc.directbank.R;
import com.icbc.pojo.AdvEntity;
import com.icbc.service.PushServiceHelper;

import java.io.File;

public class LoadingAdvActivity extends BaseActivity {


	AdvEntity advEntity;
	
	
	private View.OnClickListener clickListener = new AdvClickListener(
			LoadingAdvActivity.this);

	@SuppressWarnings("deprecation")
	private void loadAdvImage() {

		try {

			AdvDao advDao = new AdvDao();
			advEntity = advDao.load();

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			((com.androidquery.a_2) aQuery.a(R.id.loading_adv_img)
					.a(new File(advEntity.getADV_LOCALPICPATH()), true,
							dm.widthPixels, null)).a(clickListener);

			((com.androidquery.a_2) aQuery.a(R.id.close_btn)).a(
					new AdvSkipClickListener(this));
			
			com.androidquery.util.a_2.a(new AdvCloseRunnable(this), 2500L);
			
		} catch (Exception e) {
			closeAdv();
		}

	}

	void cancelDelayedClose() {
		com.androidquery.util.a_2.b(new RecordAdvRunnable(this));
	}

	void closeAdv() {
		finish();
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

		super.onDestroy();

		PushServiceHelper.startMonitor((Context) thisActivity);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeAdv();
			return true;
		}

		return false;
	}

}
