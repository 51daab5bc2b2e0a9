package com.icbc.im.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.icbc.res.LayoutIds;
import com.icbc.res.ViewIds;
import com.icbc.im.application.AppContext;
import com.icbc.im.application.AppManager;
import com.icbc.im.connection.IMManager;
import com.icbc.im.datastruct.AiChat;
import com.icbc.im.datastruct.ChatSession;
import com.icbc.im.ui.activity.chat.PublicChatActivity;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Draggable floating icon. A tap opens the big window or the service chat; a drag moves it, and on
 * release it slides to the nearer side edge.
 */
public class ICBCIMSmallFloatWindow extends LinearLayout {

	private static final int MAX_CLICK_DISTANCE = 5;

	public static int viewHeight;
	public static int viewWidth;

	private AQuery aQuery;
	private Context context;

	private WindowManager.LayoutParams mParams;
	private final float scale = getResources().getDisplayMetrics().density;

	private View rootView;
	private View ringView;

	private WindowManager windowManager;
	private float xDownInScreen;
	private float xInScreen;
	private float xInView;
	private float yDownInScreen;
	private float yInScreen;
	private float yInView;

	private boolean isMove = false;

	public ICBCIMSmallFloatWindow(Context context) {
		super(context);
		this.context = context;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(LayoutIds.small_float_window, this);

		aQuery = new AQuery(this);

		rootView = findViewById(ViewIds.float_window_root);
		ringView = findViewById(ViewIds.float_window_ring);

		// Publishes the fixed layout size into static fields that the service reads when it builds
		// window params.
		viewWidth = rootView.getLayoutParams().width;
		viewHeight = rootView.getLayoutParams().height;
		initTipsNum();
	}

	/**
	 * Returns the distance in dp, rounded, e.g. 7 px at density 2.0 gives (int)(3.5 + 0.5) = 4.
	 */
	private float distance(float x1, float y1, float x2, float y2) {
		float distance = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
				* (y1 - y2));
		return (int) (distance / scale + 0.5f);
	}

	private void openBigWindow() {
		String status=AppContext.getInstance().getUserSettings().managerFlag;
		// Managers, or a user whose status is "1", get the big window. Everyone else goes straight
		// to chat session 90000000.
		if (IMManager.getInstance().isManager()
				|| "1".equals(IMManager.managerFlag) || "1".equals(status)) {
			ICBCIMFloatWindowService.showBigWindow(getContext());
		} else {
			ICBCIMFloatWindowService.removeSmallWindow(getContext());
			// A PublicChatActivity already on top is finished, so only one copy is left after the
			// new start.
			if (AppManager.getInstance().getTopActivity() != null
					&& AppManager.getInstance().getTopActivity() instanceof PublicChatActivity) {
				AppManager.getInstance().finishTopActivity();
			}
			Intent intent = new Intent(getContext(), PublicChatActivity.class);
			// NEW_TASK is needed because the activity is started from an application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("chat_session_id", 90000000L);
			intent.putExtra("name", IMManager.onlineServiceName);
			AppContext.getInstance().getContext().startActivity(intent);
			ChatSession session = AppContext.getInstance().getSessionManager().findSingleChat(90000000L);
			if(session!=null){
				session.setSentCount(0);
			}
			
		}
	}

	private void updateViewPosition() {
		// Subtracting the touch offset inside the view keeps the finger on the same spot of the
		// icon.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		windowManager.updateViewLayout(this, mParams);
	}

	private void updateViewPositionOnTheEdge() {
		int x = mParams.x;
		// snap to whichever screen edge is nearer to the window's center
		int x2 = (viewWidth / 2 + x) > ICBCIMUtils.getScreenWidth(context) / 2 ? ICBCIMUtils
				.getScreenWidth(context) - viewWidth
				: 0;
		// "ViewPositionX" is resolved to getViewPositionX/setViewPositionX by name, so renaming
		// those methods stops the slide.
		ObjectAnimator positionXAnimator = ObjectAnimator.ofInt(this,
				"ViewPositionX", x, x2).setDuration(350);
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rootView,
				"alpha", 0.6F, 1F).setDuration(350);
		AnimatorSet set = new AnimatorSet();
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.playTogether(positionXAnimator, alphaAnimator);
		set.start();
	}

	public int getViewPositionX() {
		return mParams.x;
	}

	public void initTipsNum() {
		// Any failure, such as a missing chat or a failed cast, is swallowed and leaves the badge
		// as it was.
		try {
			AiChat aiChat = (AiChat) (AppContext.getInstance()
					.getSessionManager().findSingleChat(90000000L));
			if (PublicChatActivity.isPublicAccountChat) {
				aiChat.setSentCount(0);
			}
			if (PublicChatActivity.isServiceChat) {
				AiChat service = (AiChat) AppContext.getInstance()
						.getSessionManager()
						.findSingleChat(90000002L);
				service.setSentCount(0);
			}

			int unSentCount = aiChat.getSentCount();
			if (unSentCount > 0) {
				aQuery.id(ViewIds.float_window_icon).gone();
				aQuery.id(ViewIds.float_window_tips).visible();
				// The badge shows at most 99.
				int tips = unSentCount > 99 ? 99 : unSentCount;
				aQuery.id(ViewIds.float_window_tips_num).text(tips + "");
			} else {
				aQuery.id(ViewIds.float_window_tips).gone();
				aQuery.id(ViewIds.float_window_icon).visible();
			}
		} catch (Exception e) {
		}

	}

	@Override
	@SuppressLint({ "NewApi" })
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true so the view receives the whole gesture through ACTION_UP.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isMove = false;
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			// The status bar height is subtracted so screen Y matches window coordinates.
			yDownInScreen = event.getRawY() - ICBCIMUtils.getStateBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - ICBCIMUtils.getStateBarHeight();
			ViewHelper.setAlpha(rootView, 0.6F);
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag starts once the finger is more than 5 dp from the down point. isMove then
			// stays true until the next ACTION_DOWN.
			if (!isMove
					&& MAX_CLICK_DISTANCE < distance(xInView, yInView,
							event.getX(), event.getY())) {
				isMove = true;
			}
			if (isMove) {
				xInScreen = event.getRawX();
				yInScreen = event.getRawY() - ICBCIMUtils.getStateBarHeight();
				updateViewPosition();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isMove) {
				updateViewPositionOnTheEdge();
			} else {
				// Only a tap restores alpha here; after a drag the edge animation fades it back to
				// 1.
				ViewHelper.setAlpha(rootView, 1.0F);
				openBigWindow();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Must be called before any touch or position update, since mParams is used directly.
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	public void setViewPositionX(int x) {
		mParams.x = x;
		windowManager.updateViewLayout(this, mParams);
	}

	public void startShowAnimation() {
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator apphaAnimator = ObjectAnimator.ofFloat(rootView,
				"alpha", 0F, 1F).setDuration(500);
		ObjectAnimator ringAnimator = ObjectAnimator.ofFloat(ringView,
				"rotation", 360F, 0F).setDuration(3000);
		ObjectAnimator ringApphaAnimator = ObjectAnimator.ofFloat(ringView,
				"alpha", 0F, 1F).setDuration(300);
		ringAnimator.setInterpolator(new LinearInterpolator());
		// A repeat count of -1 makes the ring rotate forever.
		ringAnimator.setRepeatCount(-1);
		set.setInterpolator(new DecelerateInterpolator());
		set.playTogether(apphaAnimator, ringAnimator, ringApphaAnimator);
		set.start();
	}

}
