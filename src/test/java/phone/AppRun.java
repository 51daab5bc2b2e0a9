package phone;

/** How tests start the program, as a user does: the launcher, the stand-in servers, the test-server choice. */
public final class AppRun {

	private AppRun() {
	}

	/** Starts the app and picks the stand-in servers in its test-server dialog; the screen it lands on follows. */
	public static Phone start() throws Exception {
		Phone.startServers();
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
		for (int i = 0; i < 50 && !(phone.top() instanceof com.icbc.activity.main.MainActivity); i++) {
			if (phone.top() instanceof com.icbc.activity.init.GuideActivity)
				phone.back();
			phone.waitMs(100);
		}
		return phone;
	}
}
