package com.icbc.activity.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

/** Base of the app's fragments; activity is the hosting screen. */
public class BaseFragment extends Fragment {

	public BaseActivity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
	}
}
