/*
 * Shows a full-screen splash image for three seconds, swapping between a portrait and a landscape
 * background as accelerometer events arrive. The constructor registers an accelerometer listener.
 * On each event the listener reads the display rotation, and while Global reports billing active
 * also the display width and height, then calls applyOrientation, which rebuilds the content view.
 * show loads both images, sets the view for the current mIsLandscape, and posts a delayed dismiss,
 * while dismiss unregisters the listener.
 */
package mm.purchasesdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.protocol.OrderParams;

public class SplashDialog extends BaseDialog {
	
    int mShowCount;
    int mHideCount;
    
    private Context mContext;
    
    private Drawable mPortraitBackground = null;
    private Drawable mLandscapeBackground = null;

    Display mDisplay;
    SensorManager mSensorManager;
    SensorEventListener mSensorListener;
    /**
     * Starts false, so showing before any sensor event uses the portrait view.
     */
    boolean mIsLandscape;
    
    public SplashDialog(Context context, OrderParams params) {
        super(context, android.R.style.Theme, params);        
        
        mContext = context;
        setOwnerActivity((Activity)mContext);
        mShowCount = 0;
        mHideCount = 0;    
        
        // FEATURE_NO_TITLE has to be requested before any setContentView, which the sensor listener
        // may call.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        mDisplay = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        final Sensor accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
        mSensorListener = new SensorEventListener() {
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                // ignore.
            }

            // Every accelerometer event calls applyOrientation, so the content view is replaced on
            // each event at game rate, not only when the orientation changes. Events that arrive
            // before show build views whose backgrounds are still null, because loadImages runs in
            // show.
            public void onSensorChanged(SensorEvent event) {
                int sizeDiff;

                Sensor sensor = event.sensor;

                switch (sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER: {
                        // Without active billing only the rotation decides: rotations 0 and 2 pass
                        // true (landscape) and rotations 1 and 3 pass false.
                        if (!Global.getBillingActive()) {
                            switch (mDisplay.getOrientation()) {
                                case 0:
                                    applyOrientation(true);
                                    break;
                                case 1:
                                    applyOrientation(false);
                                    break;
                                case 2:
                                    applyOrientation(true);
                                    break;
                                case 3:
                                    applyOrientation(false);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Pick the layout from the display's width and height.
                            switch (mDisplay.getOrientation()) {
                                case 0:
                                    // In rotations 0 and 2 a display wider than it is tall picks
                                    // landscape and a tie picks portrait; in rotations 1 and 3 a
                                    // narrower display picks portrait and a tie picks landscape.
                                    // For example, 800x480 gives a diff of 320 and landscape,
                                    // while 480x480 gives portrait at rotation 0 but landscape at
                                    // rotation 1.
                                    sizeDiff = mDisplay.getWidth() - mDisplay.getHeight();

                                    if (sizeDiff > 0) {
                                        applyOrientation(true);
                                    }
                                    else {
                                        applyOrientation(false);
                                    }
                                    break;
                                case 1:
                                    sizeDiff = mDisplay.getWidth() - mDisplay.getHeight();

                                    if (sizeDiff < 0) {
                                        applyOrientation(false);
                                    }
                                    else {
                                        applyOrientation(true);
                                    }
                                    break;
                                case 2:
                                    sizeDiff = mDisplay.getWidth() - mDisplay.getHeight();

                                    if (sizeDiff > 0) {
                                        applyOrientation(true);
                                    }
                                    else {
                                        applyOrientation(false);
                                    }
                                    break;
                                case 3:
                                    sizeDiff = mDisplay.getWidth() - mDisplay.getHeight();

                                    if (sizeDiff < 0) {
                                        applyOrientation(false);
                                    }
                                    else {
                                        applyOrientation(true);
                                    }
                                // Case 3 has no break and falls into default, which only breaks.
                                default:
                                    break;
                            }

                        }
                        break;
                    }
                    default:
                        // unknown sensor event, ignore.
                        break;
                }
            }            
        };
        // The listener stays registered until dismiss, and any event can replace the content view.
        mSensorManager.registerListener(mSensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
    }
    
    /**
     * Records the orientation and sets a freshly built view using the backgrounds already loaded.
     */
    void applyOrientation(boolean isLandscape) {
        mIsLandscape = isLandscape;
        setContentView(pickContentView());
        mShowCount = 0;
    }
    
    @Override
    public void show() {
        // The images must be loaded before pickContentView, because each view takes its drawable
        // when it is built.
        loadImages();
        setContentView(pickContentView());

        // Display the dialog
        setCancelable(false);
        
        // new Handler() binds to the calling thread's Looper, so show must run on a Looper thread
        // such as the UI thread. The task is not cancelled by an earlier dismiss, so dismiss runs
        // again at the 3000 ms mark.
        new Handler().postDelayed(new SplashDismissTask(), 3000L);
        super.show();
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering here stops further sensor events from replacing the content of a closed
        // dialog.
        mSensorManager.unregisterListener(mSensorListener);
    }
    
    private View pickContentView() {
    	View splashView;
    	if (mIsLandscape) {
    		splashView = createLandscapeView();
    	} else {
    		splashView = createPortraitView();
    	}
    	
    	return splashView;
    }
    
    /**
     * Each background is loaded once per dialog from ImageLoader's shared cache; a failed load
     * leaves it null, and the load is tried again on the next show.
     */
    private void loadImages() {
        if (mPortraitBackground == null) {
            Bitmap bg = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/splash_v.jpg");

            if (bg != null) {
                mPortraitBackground = new BitmapDrawable(bg);
                bg = null;
            }
        }

        if (mLandscapeBackground == null) {
            Bitmap bg = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/splash_h.jpg");

            if (bg != null) {
                mLandscapeBackground = new BitmapDrawable(bg);
                bg = null;
            }
        }        
    }
    
    private View createPortraitView() {
        LinearLayout wrapper = new LinearLayout(mContext);
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setLayoutParams(pp);
        wrapper.setBackgroundDrawable(mPortraitBackground);        
        return wrapper;
    }
    
    public View createLandscapeView() {
        LinearLayout wrapper = new LinearLayout(mContext);
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setLayoutParams(pp);
        wrapper.setBackgroundDrawable(mLandscapeBackground);
        return wrapper;
    }
    
    /**
     * An inner class so run can call the enclosing dialog's dismiss.
     */
    class SplashDismissTask implements Runnable {
        public void run() {
            dismiss();
        }
    }
}
