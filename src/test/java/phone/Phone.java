package phone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part, played under Robolectric: starts the manifest's launcher activity, keeps the
 * activity stack (starts what the app starts, delivers results, finishes), shows the screen and takes
 * the user's commands, one a line (see HELP). Tests drive the app through the same methods.
 */
public class Phone {

	public static final String HELP = "screen | shot FILE.png | click ID|TEXT | touch ID|TEXT | longclick ID|TEXT | type ID TEXT"
			+ " | item LISTID N | scroll LISTID N | menu TITLE | back | wait MS | open URI | sms FROM TEXT | js OBJECT.METHOD ARGS... | prompt MESSAGE VALUE | picture FILE"
			+ " | camera FILE | push USER|all TITLE MESSAGE [URI] | notifications | tap N | contact NAME NUMBER | home | link TEXT | swipe ID left|right"
			+ " | sdcard in|out | nfc on|off|tap | headset in [mic]|out | bluetooth on|off | bluetooth device ADDRESS NAME | install PACKAGE"
			+ " | gps LATITUDE LONGITUDE | brand NAME | clock MINUTES | start ACTIVITY [KEY=VALUE...] | quit";
	/** The TSM client app, whose two services the phone binds when it is installed. */
	public static final String TSM = "cn.gov.gallador.tsm.client.mobile.andorid";

	static class Entry {
		ActivityController<? extends Activity> controller;
		Activity parent;
		int requestCode = -1;
	}

	public final Application app = RuntimeEnvironment.getApplication();
	private final ArrayList<Entry> stack = new ArrayList<Entry>();
	private final HashMap<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** The picture that the camera takes and the gallery offers. */
	public File picture;
	/** What the app asked other apps to do (dial, SMS, mail, browser, share), in order. */
	public final ArrayList<Intent> outside = new ArrayList<Intent>();
	/** The user went to the home screen: the app's task runs in the background. */
	private boolean home;
	private String tasks = "";
	/** The phone started last: its services end when the next one starts (a fresh start). */
	private static Phone last;

	/** The phone grants what the manifest asks for and has its message and picture stores. */
	public Phone() {
		try {
			String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (permissions != null)
				shadowOf(app).grantPermissions(permissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// The native graphics library looks up its Java classes once, and finds them only from the main thread.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
		// Endless animations (the floating icon's ring) redraw every frame; frames come faster than their 10 ms steps.
		org.robolectric.shadows.ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
		Robolectric.setupContentProvider(Sms.class, "sms");
		Robolectric.setupContentProvider(Media.class, "media");
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		if (last != null)
			for (ServiceController<? extends Service> service : last.services.values())
				try {
					service.destroy();
				} catch (RuntimeException e) {
					System.out.println("phone: " + e);
				}
		last = this;
		setenv("SECONDARY_STORAGE", null);
	}

	/** Starts the stand-in servers on loopback, once per process (a second start finds the port taken). */
	public static void startServers() {
		for (String server : new String[] { "stub.bank.BankServer:18080", "stub.im.ImServer:8090", "stub.push.PushServer:18222" }) {
			String[] part = server.split(":");
			try {
				Class.forName(part[0]).getMethod("start", int.class).invoke(null, Integer.parseInt(part[1]));
			} catch (ClassNotFoundException e) {
				// not written yet
			} catch (Exception e) {
				// already running in this process
			}
		}
	}

	/** Starts the launcher activity of the manifest, as the home screen does; brings the app's task back if it runs. */
	public Activity start() {
		if (home && !stack.isEmpty()) {
			home = false;
			stack.get(stack.size() - 1).controller.restart().resume();
			settle();
			return top();
		}
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts the activity that an intent resolves to, as another app or the system would. */
	public Activity open(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launch(intent, null, -1);
		settle();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	private ActivityInfo resolve(Intent intent) {
		ComponentName component = intent.getComponent();
		try {
			if (component == null) {
				ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
				return info == null || !app.getPackageName().equals(info.activityInfo.packageName) ? null : info.activityInfo;
			}
			return app.getPackageManager().getActivityInfo(component, 0);
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent, Activity parent, int requestCode) {
		ActivityInfo info = resolve(intent);
		if (info == null && parent != null && requestCode >= 0 && picture != null && answerWithPicture(intent, parent, requestCode))
			return;
		if (info == null) {
			outside.add(intent);
			System.out.println("phone: no activity of the app for " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
			if (parent != null && requestCode >= 0)
				shadowOf(parent).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
			return;
		}
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			boolean same = e.controller.get().getClass().getName().equals(info.name);
			if (same && (clearTop || (i == stack.size() - 1 && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)))) {
				while (stack.size() > i + 1)
					destroy(stack.remove(stack.size() - 1));
				e.controller.pause().newIntent(intent).resume();
				return;
			}
		}
		try {
			if (!stack.isEmpty() && !home)
				stack.get(stack.size() - 1).controller.pause().stop();
			home = false;
			Entry e = new Entry();
			e.parent = parent;
			e.requestCode = requestCode;
			intent.setComponent(new ComponentName(app.getPackageName(), info.name));
			e.controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intent);
			stack.add(e);
			e.controller.setup();
		} catch (ClassNotFoundException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** The camera and the gallery: they answer with the picture given by the user (the camera without an output file: as its "data" thumbnail). */
	private boolean answerWithPicture(Intent intent, Activity parent, int requestCode) {
		String action = String.valueOf(intent.getAction());
		try {
			if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
				Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				String path = out == null ? null : "file".equals(out.getScheme()) ? out.getPath() : dataOf(out);
				if (path != null)
					Files.copy(picture.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
				Intent result = new Intent().setData(out);
				if (out == null)
					result.putExtra("data", android.graphics.BitmapFactory.decodeFile(picture.getPath()));
				shadowOf(parent).callOnActivityResult(requestCode, Activity.RESULT_OK, result);
				return true;
			}
			if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
				ContentValues row = new ContentValues();
				row.put("_data", picture.getPath());
				Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
				shadowOf(parent).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(uri));
				return true;
			}
		} catch (Exception e) {
			System.out.println("phone: " + e);
		}
		return false;
	}

	private String dataOf(Uri uri) {
		Cursor c = app.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
		try {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/** Creates a service of the app the first time it is started and hands it each start. */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info == null ? null : info.serviceInfo.name;
		try {
			if (name == null || !Service.class.isAssignableFrom(Class.forName(name)))
				return;
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, services.size());
		} catch (Exception e) {
			System.out.println("phone: service " + name + ": " + e);
		}
	}

	/** Ends a running service that the app stops (or that stops itself), as the phone does. */
	private boolean stopService(String name) {
		ServiceController<? extends Service> service = services.remove(name);
		if (service != null)
			try {
				service.destroy();
			} catch (RuntimeException e) {
				System.out.println("phone: service " + name + ": " + e);
			}
		return service != null;
	}

	/** The notifications in the status bar. */
	public List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Taps a notification: its pending intent is sent. */
	public void tap(int n) throws Exception {
		PendingIntent pending = notifications().get(n).contentIntent;
		Intent intent = shadowOf(pending).getSavedIntent();
		if (shadowOf(pending).isActivityIntent())
			open(intent);
		else if (shadowOf(pending).isBroadcastIntent())
			app.sendBroadcast(intent);
		else
			startService(intent);
		settle();
	}

	private void destroy(Entry e) {
		try {
			e.controller.pause().stop().destroy();
		} catch (RuntimeException ex) {
			System.out.println("phone: " + ex);
		}
	}

	/** Runs what is due on the main thread and does the phone's part until nothing more happens. */
	public void settle() {
		for (int round = 0; round < 50; round++) {
			reportTasks();
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			IntentForResult next;
			while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
				shadowOf(app).getNextStartedActivity();
				launch(next.intent, top(), next.requestCode);
				changed = true;
			}
			// stops first: a service that the app stops and starts again (a restart) runs anew
			Intent started;
			while ((started = shadowOf(app).getNextStoppedService()) != null)
				changed |= stopService(started.getComponent() != null ? started.getComponent().getClassName() : null);
			for (String name : new ArrayList<String>(services.keySet()))
				if (shadowOf(services.get(name).get()).isStoppedBySelf())
					changed |= stopService(name);
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				startService(started);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry e = stack.get(i);
				Activity activity = e.controller.get();
				if (!activity.isFinishing() && !activity.isDestroyed())
					continue;
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				destroy(e);
				if (e.parent != null && e.requestCode >= 0 && stack.contains(entryOf(e.parent)))
					shadowOf(e.parent).callOnActivityResult(e.requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				if (wasTop && !stack.isEmpty())
					stack.get(stack.size() - 1).controller.restart().resume();
				changed = true;
			}
			if (!changed)
				return;
		}
	}

	/** The user adds a contact to the phone book. */
	public void contact(String name, String number) {
		ContentValues row = new ContentValues();
		row.put("display_name", name);
		row.put("data1", number);
		app.getContentResolver().insert(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row);
		settle();
	}

	/** The phone turned to landscape: the top screen is made again from its saved state. */
	public void turn() {
		RuntimeEnvironment.setQualifiers("+land");
		stack.get(stack.size() - 1).controller.recreate();
		settle();
	}

	/** The Home key: the app's task goes to the background. */
	public void home() {
		if (!home && !stack.isEmpty())
			stack.get(stack.size() - 1).controller.pause().stop();
		home = true;
		settle();
	}

	/** What ActivityManager reports as running tasks: the app's task, under the home screen's after Home. */
	private void reportTasks() {
		ComponentName launcher = new ComponentName("com.android.launcher", "Launcher");
		ComponentName[] own = stack.isEmpty() ? null : new ComponentName[] { stack.get(0).controller.get().getComponentName(), top().getComponentName() };
		String now = home + " " + (own == null ? "" : own[0] + " " + own[1]);
		if (now.equals(tasks))
			return;
		tasks = now;
		List<ActivityManager.RunningTaskInfo> list = new ArrayList<ActivityManager.RunningTaskInfo>();
		for (ComponentName[] task : new ComponentName[][] { home ? new ComponentName[] { launcher, launcher } : null, own })
			if (task != null) {
				ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
				info.baseActivity = task[0];
				info.topActivity = task[1];
				list.add(info);
			}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(list);
	}

	private Entry entryOf(Activity activity) {
		for (Entry e : stack)
			if (e.controller.get() == activity)
				return e;
		return null;
	}

	/** Lets time pass: the clock of the main thread moves on and background threads get real time. */
	public void waitMs(long ms) {
		for (long done = 0; done < ms; done += 50) {
			try {
				Thread.sleep(Math.min(50, ms - done));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - done)));
			settle();
		}
	}

	/** Waits (up to a limit) until a view with this id or text shows; true when it does. */
	public boolean waitFor(String idOrText, long ms) {
		for (long done = 0; done <= ms; done += 100) {
			if (find(idOrText) != null)
				return true;
			waitMs(100);
		}
		return false;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		if (top() != null)
			roots.add(top().getWindow().getDecorView());
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing() && popup.getContentView() != null)
			roots.add(popup.getContentView().getRootView());
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (shows(dialog))
				roots.add(dialog.getWindow().getDecorView());
		for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews())
			if (window.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
					&& ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
				roots.add(window);
		return roots;
	}

	/** A dialog shows while it is showing and its activity, if it has one, is on top. */
	private boolean shows(Dialog dialog) {
		Context c = dialog.getContext();
		while (!(c instanceof Activity) && c instanceof ContextWrapper)
			c = ((ContextWrapper) c).getBaseContext();
		return dialog.isShowing() && (!(c instanceof Activity) || c == top());
	}

	/** The view with this id name or text, in the topmost window that has one. */
	public View find(String idOrText) {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = find(roots.get(i), idOrText);
			if (v != null)
				return v;
		}
		return null;
	}

	private View find(View v, String key) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (key.equals(idName(v)) || (v instanceof TextView && key.equals(((TextView) v).getText().toString())))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), key);
				if (found != null)
					return found;
			}
		return null;
	}

	private String idName(View v) {
		if (v.getId() == View.NO_ID || v.getId() <= 0)
			return null;
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	/** The view with this id name or text, waited for a while when the screen is still on its way (a reply from the network). */
	public View need(String idOrText) {
		View v = find(idOrText);
		if (v == null && waitFor(idOrText, 5000))
			v = find(idOrText);
		if (v == null)
			throw new IllegalArgumentException("no view " + idOrText + " on the screen");
		return v;
	}

	/** Taps a view; a view that does not take taps itself passes it to the nearest parent or list that does. */
	public void click(String idOrText) {
		View v = need(idOrText);
		for (View up = v; !up.hasOnClickListeners() && up.getParent() instanceof View; up = (View) up.getParent()) {
			if (up.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) up.getParent();
				int n = list.getPositionForView(up);
				list.performItemClick(up, n, list.getItemIdAtPosition(n));
				settle();
				return;
			}
			if (((View) up.getParent()).hasOnClickListeners())
				v = (View) up.getParent();
		}
		v.performClick();
		settle();
	}

	/** A long press; on an item of a list or grid that the item itself does not take, the list's item long press. */
	public void longClick(String idOrText) {
		View v = need(idOrText);
		for (View up = v; !up.isLongClickable() && up.getParent() instanceof View; up = (View) up.getParent())
			if (up.getParent() instanceof AdapterView && ((AdapterView<?>) up.getParent()).getOnItemLongClickListener() != null) {
				AdapterView<?> list = (AdapterView<?>) up.getParent();
				int n = list.getPositionForView(up);
				list.getOnItemLongClickListener().onItemLongClick(list, up, n, list.getItemIdAtPosition(n));
				settle();
				return;
			}
		v.performLongClick();
		settle();
	}

	/** A tap by touch (down, up) on the view, for views that read touches themselves (a floating icon). */
	public void touch(String idOrText) {
		View v = need(idOrText);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long t = android.os.SystemClock.uptimeMillis();
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP })
			v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
		settle();
	}

	/** Types into the view, or into the first text field inside it (a dialog's field without an id: `type custom TEXT`). */
	public void type(String id, String text) {
		View v = need(id);
		if (!(v instanceof TextView))
			v = views(v, EditText.class, new ArrayList<EditText>()).get(0);
		v.requestFocus();
		((TextView) v).setText(text);
		settle();
	}

	/** Taps the link inside a text (a span that takes taps), where the text shows the link's words. */
	public void link(String text) {
		for (View root : roots())
			for (TextView v : views(root, TextView.class, new ArrayList<TextView>()))
				if (v.isShown() && v.getText() instanceof android.text.Spanned) {
					android.text.Spanned spanned = (android.text.Spanned) v.getText();
					for (android.text.style.ClickableSpan span : spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class))
						if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().contains(text)) {
							span.onClick(v);
							settle();
							return;
						}
				}
		throw new IllegalArgumentException("no link " + text + " on the screen");
	}

	/** A finger swipes across the view, to the left (the next page) or the right, through the activity's touch handling. */
	public void swipe(String id, boolean left) {
		View v = need(id);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float y = at[1] + v.getHeight() / 2f, from = at[0] + v.getWidth() * (left ? 0.9f : 0.1f), to = at[0] + v.getWidth() * (left ? 0.1f : 0.9f);
		long down = android.os.SystemClock.uptimeMillis();
		for (int step = 0; step <= 10; step++) {
			int action = step == 0 ? android.view.MotionEvent.ACTION_DOWN : step == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
			top().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + step * 10, action, from + (to - from) * step / 10, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		settle();
	}

	/** The menu key, then the item with this title; false when the screen opens no menu. */
	public boolean menu(String title) {
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(top());
		if (!top().onCreateOptionsMenu(menu) || !top().onPrepareOptionsMenu(menu) || !top().onMenuOpened(android.view.Window.FEATURE_OPTIONS_PANEL, menu))
			return false;
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(String.valueOf(menu.getItem(i).getTitle())))
				((org.robolectric.fakes.RoboMenuItem) menu.getItem(i)).click();
		settle();
		return true;
	}

	/** Swipes a list until row N shows. */
	public void scroll(String listId, int n) {
		((AdapterView<?>) need(listId)).setSelection(n);
		waitMs(50);
	}

	public void item(String listId, int n) {
		AdapterView<?> list = (AdapterView<?>) need(listId);
		View child = list.getChildAt(n - list.getFirstVisiblePosition());
		list.performItemClick(child, n, list.getItemIdAtPosition(n));
		settle();
	}

	/** The back key, to the topmost dialog or else to the activity. */
	public void back() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (shows(dialogs.get(i))) {
				dialogs.get(i).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				dialogs.get(i).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				settle();
				return;
			}
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** What a bank page would call on the page bridge OBJECT (Robolectric's WebView runs no JavaScript). */
	public Object js(String objectMethod, String... args) throws Exception {
		String[] part = objectMethod.split("\\.", 2);
		Object bridge = null;
		for (View root : roots())
			for (WebView web : views(root, WebView.class, new ArrayList<WebView>()))
				if (shadowOf(web).getJavascriptInterface(part[0]) != null)
					bridge = shadowOf(web).getJavascriptInterface(part[0]);
		if (bridge == null)
			throw new IllegalArgumentException("no page bridge " + part[0] + " on the screen");
		for (Method m : bridge.getClass().getMethods())
			if (m.getName().equals(part[1]) && m.getParameterTypes().length == args.length) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					Class<?> t = m.getParameterTypes()[i];
					values[i] = t == int.class ? (Object) Integer.valueOf(args[i]) : t == boolean.class ? (Object) Boolean.valueOf(args[i]) : args[i];
				}
				m.setAccessible(true);
				Object result = m.invoke(bridge, values);
				settle();
				return result;
			}
		throw new IllegalArgumentException("no method " + objectMethod + " with " + args.length + " arguments");
	}

	/** A page's prompt(MESSAGE, VALUE), the bridge's second channel: the page's chrome client answers; returns the value it confirms. */
	public String prompt(String message, String value) {
		final String[] answer = new String[1];
		android.webkit.JsPromptResult result = new android.webkit.JsPromptResult(r -> answer[0] = ((android.webkit.JsPromptResult) r).getStringResult());
		WebView web = views(top().getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
		shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, value, result);
		settle();
		return answer[0];
	}

	/** The views of this type in the tree under V, V included. */
	private static <T extends View> List<T> views(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v))
			found.add(type.cast(v));
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			views(((ViewGroup) v).getChildAt(i), type, found);
		return found;
	}

	/** The top activity, its visible views with id names, texts and states, the dialogs and the latest toast. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		sb.append("activity ").append(top() == null ? "none" : top().getClass().getName()).append('\n');
		List<View> roots = roots();
		for (int i = 0; i < roots.size(); i++) {
			if (i > 0)
				sb.append("window ").append(i).append('\n');
			dump(roots.get(i), 1, sb);
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			sb.append("toast ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		return sb.toString();
	}

	private void dump(View v, int depth, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = idName(v);
		String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
		if (v instanceof EditText && text.length() == 0 && ((EditText) v).getHint() != null)
			text = "(" + ((EditText) v).getHint() + ")";
		if (v instanceof WebView && ((WebView) v).getUrl() != null)
			text = ((WebView) v).getUrl();
		String state = (v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [on]" : " [off]") : "") + (v.isEnabled() ? "" : " [disabled]");
		boolean shown = id != null || text.length() > 0 || v instanceof AdapterView || v instanceof WebView;
		if (shown) {
			for (int i = 0; i < depth; i++)
				sb.append("  ");
			sb.append(v.getClass().getSimpleName());
			if (id != null)
				sb.append(" #").append(id);
			if (text.length() > 0)
				sb.append(" \"").append(text.replace("\n", "\\n")).append('"');
			sb.append(state).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), shown ? depth + 1 : depth, sb);
	}

	/** A picture of the window and the dialogs over it. */
	public void shot(File file) throws Exception {
		View decor = top().getWindow().getDecorView();
		int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : roots()) {
			canvas.save();
			canvas.translate((w - root.getWidth()) / 2f, root == decor ? 0 : (h - root.getHeight()) / 2f);
			root.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** An SD card is put in: its root holds the secure element's connector file, and the system lists it in SECONDARY_STORAGE. */
	public static File insertSdCard() throws Exception {
		File root = new File(System.getProperty("java.io.tmpdir"), "phone-sdcard1-" + ProcessHandle.current().pid());
		root.mkdirs();
		root.deleteOnExit();
		File connector = new File(root, "MPAYSSD0.sys");
		connector.createNewFile();
		connector.deleteOnExit();
		setenv("SECONDARY_STORAGE", root.getPath());
		return root;
	}

	/** The SD card is taken out. */
	public static void removeSdCard() {
		setenv("SECONDARY_STORAGE", null);
	}

	/** The system's environment of the app's process (value null removes the name). */
	@SuppressWarnings("unchecked")
	private static void setenv(String name, String value) {
		try {
			java.util.Map<String, String> env = System.getenv();
			java.lang.reflect.Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			sun.misc.Unsafe unsafe = (sun.misc.Unsafe) field.get(null);
			java.util.Map<String, String> system = (java.util.Map<String, String>) unsafe.getObject(env, unsafe.objectFieldOffset(env.getClass().getDeclaredField("m")));
			if (value == null)
				system.remove(name);
			else
				system.put(name, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** NFC is switched on or off. */
	public void nfc(boolean on) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		org.robolectric.shadows.ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(app)).setEnabled(on);
	}

	/** A contactless card (IsoDep: the simulated card, stub.card.CardIsoDep) is held to the phone: the activity that asked for foreground dispatch gets its tag. */
	public void tapCard(byte[] id) throws Exception {
		android.nfc.Tag tag = android.nfc.Tag.createMockTag(id, new int[] { android.nfc.tech.TagTechnology.ISO_DEP }, new android.os.Bundle[] { new android.os.Bundle() }, 0L);
		PendingIntent dispatch = shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(app)).getIntent();
		if (dispatch == null)
			throw new IllegalStateException("no screen reads contactless cards now (NFC switched on after the screen opened?)");
		dispatch.send(app, 0, new Intent(android.nfc.NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(android.nfc.NfcAdapter.EXTRA_TAG, tag));
		settle();
	}

	/** Another app is installed; the TSM client app (stubs/stub/card) comes with its bank and SP services, which the app binds. */
	public void install(String pkg) {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		if (TSM.equals(pkg)) {
			bindable(pkg, "cn.gov.gallador.tsm.client.mobile.android.bank.service", new stub.card.BankSeService());
			bindable(pkg, "cn.gov.gallador.tsm.client.mobile.android.sp.service", new stub.card.SpSeService());
		}
		settle();
	}

	private void bindable(String pkg, String action, android.os.IBinder binder) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(pkg), new ComponentName(pkg, action), binder);
	}

	/** A headset is plugged in (state 1) or out (0), with or without a microphone: the system's sticky broadcast. */
	public void headset(int state, int microphone) {
		app.sendStickyBroadcast(new Intent(android.media.AudioManager.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", microphone));
		settle();
	}

	/** Bluetooth is switched on or off. */
	public void bluetooth(boolean on) {
		shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
		app.sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE,
				on ? android.bluetooth.BluetoothAdapter.STATE_ON : android.bluetooth.BluetoothAdapter.STATE_OFF));
		settle();
	}

	/** The phone's location service is on and the GPS finds the phone here. */
	public void gps(double latitude, double longitude) {
		android.location.LocationManager gps = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setLocationEnabled(true);
		shadowOf(gps).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		shadowOf(gps).simulateLocation(here);
		settle();
	}

	/** The phone's brand (Build.BRAND): what the app's process reads at its start, so a script gives it before the app starts (PhoneSession). */
	public static void brand(String name) {
		org.robolectric.shadows.ShadowBuild.setBrand(name);
	}

	/** The phone's clock runs on by this many minutes (the app's threads then get a moment of real time). */
	public void clock(long minutes) {
		waitMs(1500);
		org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
		waitMs(1500);
	}

	/** Another app starts one of the app's screens with these extras (KEY=VALUE). */
	public Activity start(String activity, String... extras) {
		Intent intent = new Intent().setClassName(app, activity);
		for (String extra : extras)
			intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
		return open(intent);
	}

	/** A Bluetooth device with this name is in range; a discovery running finds it. */
	public android.bluetooth.BluetoothDevice bluetoothDevice(String address, String name) {
		android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
		android.bluetooth.BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		if (adapter.isDiscovering())
			app.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND).putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device));
		settle();
		return device;
	}

	/** Carries out one command line; returns what the phone shows or says. */
	public String run(String line) throws Exception {
		String[] w = line.trim().split("\\s+", 3);
		String cmd = w[0];
		String arg = w.length > 1 ? w[1] : "";
		String rest = w.length > 2 ? w[2] : "";
		switch (cmd) {
		case "":
			return "";
		case "screen":
			return screen();
		case "shot":
			shot(new File(arg));
			return "saved " + arg;
		case "click":
			click(line.trim().substring(6));
			break;
		case "touch":
			touch(line.trim().substring(6));
			break;
		case "longclick":
			longClick(line.trim().substring(10));
			break;
		case "type":
			type(arg, rest);
			break;
		case "item":
			item(arg, Integer.parseInt(rest));
			break;
		case "menu":
			return menu(line.trim().substring(5)) ? "ok" : "no menu";
		case "scroll":
			scroll(arg, Integer.parseInt(rest));
			break;
		case "back":
			back();
			break;
		case "wait":
			waitMs(Long.parseLong(arg));
			break;
		case "open":
			open(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)));
			break;
		case "sms":
			Sms.receive(app, arg, rest);
			settle();
			break;
		case "picture":
			picture = new File(arg);
			break;
		case "camera":
			com.qrcode.fragment.SQRCodeCaptureActivity.getActive().scanFile(arg);
			settle();
			break;
		case "push":
			String[] push = rest.split("\\s+", 3);
			int sent = stub.push.PushServer.push(arg, push[0], push.length > 1 ? push[1] : "", push.length > 2 ? push[2] : "");
			waitMs(1000);
			return "sent to " + sent + " user(s)";
		case "notifications":
			StringBuilder list = new StringBuilder();
			for (Notification n : notifications())
				list.append(list.length() == 0 ? "" : "\n").append(shadowOf(n).getContentTitle()).append(" | ").append(shadowOf(n).getContentText());
			return list.toString();
		case "tap":
			tap(Integer.parseInt(arg));
			break;
		case "contact":
			contact(arg, rest);
			break;
		case "home":
			home();
			break;
		case "link":
			link(line.trim().substring(5));
			break;
		case "swipe":
			swipe(arg, !rest.equals("right"));
			break;
		case "sdcard":
			if (arg.equals("in"))
				insertSdCard();
			else
				removeSdCard();
			settle();
			break;
		case "nfc":
			if (arg.equals("tap"))
				tapCard(new byte[] { 1, 2, 3, 4 });
			else
				nfc(arg.equals("on"));
			break;
		case "headset":
			headset(arg.equals("in") ? 1 : 0, rest.equals("mic") ? 1 : 0);
			break;
		case "bluetooth":
			if (arg.equals("device"))
				bluetoothDevice(rest.split("\\s+", 2)[0], rest.split("\\s+", 2)[1]);
			else
				bluetooth(arg.equals("on"));
			break;
		case "install":
			install(arg);
			break;
		case "gps":
			gps(Double.parseDouble(arg), Double.parseDouble(rest));
			break;
		case "brand":
			brand(arg);
			break;
		case "clock":
			clock(Long.parseLong(arg));
			break;
		case "start":
			start(arg, rest.length() == 0 ? new String[0] : rest.split("\\s+"));
			break;
		case "js":
			Object result = js(arg, rest.length() == 0 ? new String[0] : rest.split("\\s+"));
			return "js returned " + result;
		case "prompt":
			return "prompt returned " + prompt(arg, rest);
		default:
			return "commands: " + HELP;
		}
		return "ok";
	}

	/** Starts the program: `mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=phone.Phone [-Dexec.args=SCRIPT]`. */
	public static void main(String[] args) throws Exception {
		// exec:java's class loader looks in the project's jars before the JDK's, so android-all's javax.xml (whose
		// parser is native Android code) would hide the JDK's: run as the tests do, in a loader that asks the JDK first.
		if (javax.xml.parsers.SAXParserFactory.class.getClassLoader() != null && Phone.class.getClassLoader() instanceof java.net.URLClassLoader) {
			ClassLoader jvm = new java.net.URLClassLoader(((java.net.URLClassLoader) Phone.class.getClassLoader()).getURLs(), ClassLoader.getPlatformClassLoader());
			Thread.currentThread().setContextClassLoader(jvm);
			jvm.loadClass(Phone.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
			return;
		}
		if (args.length > 0)
			System.setProperty("phone.script", args[0]);
		Result result = new JUnitCore().run(PhoneSession.class);
		for (org.junit.runner.notification.Failure f : result.getFailures())
			System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
