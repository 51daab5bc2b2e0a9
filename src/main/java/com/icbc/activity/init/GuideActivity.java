/*
 * Shows the first-launch guide as swipeable full-screen images taken from an asset folder, with a
 * circle page indicator. onCreate inflates the layout, stops the push monitor, and calls
 * loadGuideImages. That method decodes every file in the folder into an ImageView, attaches the
 * pager adapter and the indicator, and builds the gesture detector. Each touch goes through
 * dispatchTouchEvent to that detector; when the fling listener reports a gesture, or when back is
 * pressed, the first-launch flag is set to true and the guide closes. onDestroy restarts the push
 * monitor that onCreate stopped.
 */
package com.icbc.activity.init;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.directbank.R;
import com.icbc.service.PushServiceHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    /**
     * The folder is chosen once, when the class loads: Full clients use images/guide and every
     * other version type uses images/directbankguide.
     */
    public static final String GUIDE_IMAGE_DIR = Constants.clientVersionType == ClientVersionType.Full ? "images/guide" : "images/directbankguide";

    /**
     * A third of the display width in pixels; for example, a screen 1080 px wide gives 360.
     */
    int pageWidth;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private GestureDetector gestureDetector;
    /**
     * Holds one view per asset file, in the order AssetManager.list returns them, and is handed to
     * the pager adapter.
     */
    List<ImageView> imageViews = new ArrayList<ImageView>();

    int currentPage = 0;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GuideFlingListener(this);
    private ViewPager.OnPageChangeListener pageChangeListener = new GuidePageChangeListener(this);

    private void loadGuideImages() {
        try {
            final DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            this.pageWidth = dm.widthPixels / 3;

            final AssetManager am = this.getAssets();
            // If the folder holds no files, no pages are added, but the pager and indicator are
            // still wired.
            final String[] guideImages = am.list(GUIDE_IMAGE_DIR);

            if (guideImages.length > 0) {
                for (final String imageName : guideImages) {
                    final InputStream is = am.open(GUIDE_IMAGE_DIR + "/" + imageName);
                    final BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Full resolution in RGB_565 uses 2 bytes per pixel instead of 4 for
                    // ARGB_8888. Purgeable, shareable input lets older systems reclaim the pixel
                    // memory.
                    opts.inSampleSize = 1;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    final Bitmap bp = BitmapFactory.decodeStream(is, null, opts);
                    is.close();

                    final ImageView iv = new ImageView(thisActivity);
                    final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    iv.setLayoutParams(lp);
                    iv.setImageBitmap(bp);
                    // FIT_XY stretches each image to fill the page and ignores its aspect ratio.
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);

                    imageViews.add(iv);
                }
            }

            // dispatchTouchEvent calls this detector on every touch, so it is created here during
            // setup.
            gestureDetector = new GestureDetector(thisActivity, gestureListener);
            viewPager = (ViewPager) findViewById(R.id.GuideViewPager);
            viewPager.setAdapter(new GuidePagerAdapter(this, imageViews));
            pageIndicator = (CirclePageIndicator) findViewById(R.id.GuideViewPagerIndicator);
            // setViewPager makes the indicator the pager's page-change listener, so the guide's
            // own listener is registered on the indicator, which passes the events on.
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setOnPageChangeListener(pageChangeListener);

        } catch (final Exception e) {
            // Any failure while loading or wiring the views closes the guide.
            this.finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            // Turning the event into a cancel before passing it on makes the views under it drop
            // the gesture the detector consumed.
            event.setAction(MotionEvent.ACTION_CANCEL);
            // Marks the guide as seen before closing, the same way the back-key paths do.
            this.getConfiguration().setFirstLaunch(true);
            this.finish();
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.getConfiguration().setFirstLaunch(true);
        thisActivity.finish();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean ret = false;
        // 返回键事件处理
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.getConfiguration().setFirstLaunch(true);
            thisActivity.finish();
            ret = true;
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);

        // The push monitor stays off while the guide is shown; onDestroy restarts it.
        PushServiceHelper.stopMonitor((Context) thisActivity);

        this.loadGuideImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PushServiceHelper.startMonitor((Context) thisActivity);
    }

}
