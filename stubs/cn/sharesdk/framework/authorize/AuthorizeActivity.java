// Stand-in for ShareSDK's authorization page (the platform's login page): the user names the account to
// grant and taps 授权, or cancels (取消 or back); the answer goes to the platform that asked.
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.TitleLayout;

public class AuthorizeActivity extends Activity implements View.OnClickListener {

	/** The platform whose authorize() opened this page. */
	public static Platform pending;

	private Platform platform;

	private EditText account;

	private Button grant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		platform = pending;
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		TitleLayout title = new TitleLayout(this, "授权 " + platform.getName(), "取消", this);
		page.addView(title);
		account = new EditText(this);
		account.setId(android.R.id.edit);
		account.setHint("帐号");
		page.addView(account);
		grant = new Button(this);
		grant.setText("授权");
		grant.setOnClickListener(this);
		page.addView(grant);
		TextView logo = new TextView(this);
		logo.setText("Powered by ShareSDK");
		page.addView(logo);
		setContentView(page);
		try {
			Bundle meta = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
			if (meta != null && meta.getString("AuthorizeAdapter") != null) {
				AuthorizeAdapter adapter = (AuthorizeAdapter) Class.forName(meta.getString("AuthorizeAdapter")).newInstance();
				adapter.titleLayout = title;
				adapter.logo = logo;
				adapter.onCreate();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onClick(View v) {
		// Any typed name is taken as the granted account; no sign-in with the platform takes
		// place. A tap on 授权 with an empty name is ignored.
		String user = account.getText().toString().trim();
		if (v == grant && user.length() == 0)
			return;
		answer(v == grant ? user : null);
	}

	@Override
	public void onBackPressed() {
		answer(null);
	}

	private void answer(String user) {
		finish();
		platform.onAuthorized(user);
	}
}
