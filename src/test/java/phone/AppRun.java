package phone;

/** How tests start the program, as a user does: the launcher, the stand-in servers, the test-server choice. */
public final class AppRun {

	private AppRun() {
	}

	/** Starts the app and picks the stand-in servers in its test-server dialog; the screen it lands on follows. */
	public static Phone start() throws Exception {
		Phone.startServers();
		// a new process has no session yet (static state outlives a test in the same JVM)
		com.icbc.application.SessionInfo.setInstance(null);
		Phone phone = new Phone();
		phone.start();
		phone.item("select_dialog_listview", 1);
		phone.click("确定");
		phone.waitMs(500);
		return phone;
	}

	/** Starts the app and goes on to the main screen, past the feature guide of a first start. */
	public static Phone toMain() throws Exception {
		Phone phone = start();
		for (int i = 0; i < 200 && !(phone.top() instanceof com.icbc.activity.main.MainActivity); i++) {
			if (phone.top() instanceof com.icbc.activity.init.GuideActivity)
				phone.back();
			phone.waitMs(100);
		}
		return phone;
	}

	/** From the main screen: More, 登录, the id and password typed into the login popup, 登录; waits until logged in. */
	public static void login(Phone phone, String loginId, String password) {
		phone.click("tabbar_toggle");
		phone.click("tab_more");
		phone.click("more_login_btn");
		phone.type("login_id", loginId);
		phone.type("login_password", password);
		phone.click("login_btn");
		for (int i = 0; i < 100 && !com.icbc.application.SessionInfo.getInstance().isSessionFlagOn(); i++)
			phone.waitMs(100);
		if (!com.icbc.application.SessionInfo.getInstance().isSessionFlagOn())
			throw new IllegalStateException("not logged in:\n" + phone.screen());
	}
}
