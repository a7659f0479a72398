/*
 * Loads images from the app's assets and resizes them for the current screen, treating 480 by 640
 * pixels as the size the art was drawn for. getDrawable and getBitmap decode and scale one asset.
 * getStateListDrawable does the same for each state and builds a StateListDrawable, while
 * getStateListColorDrawable pairs states with solid colors. getDimention scales a single length by
 * screen width. Open failures are logged, and a failed decode gives null or a transparent
 * placeholder.
 */
package valledor.framework.ui.res;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

import valledor.framework.util.MyLogger;

public class SafRes {
	private static final String TAG = "SafRes";
	 
	/**
	 * Baseline screen size. Width and height are scaled by separate ratios, so a scaled image
	 * follows the screen's aspect ratio rather than its own.
	 */
	private static final int ORIGINAL_WIDTH = 480;
	private static final int ORIGINAL_HEIGHT = 640;
	
	public static Drawable getDrawable(WindowManager manager, Resources res, String drawablePath) {
		InputStream is = null;
		// If opening fails, the exception is only logged and the stream stays null; a null bitmap
		// from the decode step then makes the method return null.
		try {
            is = res.getAssets().open(drawablePath);
        } catch (IOException e) {
        	Log.e(TAG, "SAF-A Exception:513001");
            e.printStackTrace();
        }
        Bitmap bm = BitmapFactory.decodeStream(is);
        // The stream is closed once decoding is done, whether or not a bitmap came out.
        if (is != null) {
        	try {
        		is.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        if (bm == null){
        	return null;
        }
        
        // A null manager skips scaling and returns the asset at its own pixel size.
        if (manager != null){
        	 DisplayMetrics dm = new DisplayMetrics();
             manager.getDefaultDisplay().getMetrics(dm);
             // Example: on a 720 by 1280 screen, a 100 by 50 image becomes 720*100/480 = 150 wide
             // and 1280*50/640 = 100 high. Multiplying before dividing keeps precision, and
             // integer division truncates the result.
             if ((dm.heightPixels != ORIGINAL_HEIGHT) || (dm.widthPixels != ORIGINAL_WIDTH)){
             	int w = dm.widthPixels*bm.getWidth()/ORIGINAL_WIDTH;
             	int h = dm.heightPixels*bm.getHeight()/ORIGINAL_HEIGHT;
             	bm = Bitmap.createScaledBitmap(bm, w, h, true);
             }
        }
       
        BitmapDrawable drawable = new BitmapDrawable(res, bm);
        return drawable;
	}
	
	/**
	 * Same loading and scaling as getDrawable, but returns the bitmap itself instead of wrapping
	 * it in a BitmapDrawable.
	 */
	public static Bitmap getBitmap(WindowManager manager, Resources res, String drawablePath) {
		InputStream is = null;
		try {
            is = res.getAssets().open(drawablePath);
        } catch (IOException e) {
        	Log.e(TAG, "SAF-A Exception:513002");
            e.printStackTrace();
        }
        Bitmap bm = BitmapFactory.decodeStream(is);
        if (is != null) {
        	try {
        		is.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        if (bm == null){
        	return null;
        }
        
        if (manager != null){
			DisplayMetrics dm = new DisplayMetrics();
	        manager.getDefaultDisplay().getMetrics(dm);
	        if ((dm.heightPixels != ORIGINAL_HEIGHT) || (dm.widthPixels != ORIGINAL_WIDTH)){
	        	int w = dm.widthPixels*bm.getWidth()/ORIGINAL_WIDTH;
	        	int h = dm.heightPixels*bm.getHeight()/ORIGINAL_HEIGHT;
	        	bm = Bitmap.createScaledBitmap(bm, w, h, true);
	        }
        }
        return bm;
	}
	
	public static StateListDrawable getStateListDrawable(WindowManager manager, Resources res, int[][] states, String[] drawablePaths) {
		// states and drawablePaths must pair one to one; a length mismatch logs and returns null.
		if (states.length != drawablePaths.length) {
			logger.v("args count error");
			return null;
		}
		StateListDrawable drawable = new StateListDrawable();
		for (int i = 0; i < states.length; i++) {
			Drawable d = null;
			// A null path, or an asset that does not decode, still adds its state, drawn
			// transparent, so the order of the states is kept.
			if (drawablePaths[i] == null) {
				d = new ColorDrawable(Color.TRANSPARENT);
			} else {
				InputStream is = null;
				try {
		            is = res.getAssets().open(drawablePaths[i]);
		        } catch (IOException e) {
		        	Log.e(TAG, "SAF-A Exception:513003");
		            e.printStackTrace();
		        }
		        Bitmap bm = BitmapFactory.decodeStream(is);
		        if (is != null) {
		        	try {
		        		is.close();
		        	} catch (IOException e) {
		        		e.printStackTrace();
		        	}
		        }
		       
		        if (bm == null){
		        	d = new ColorDrawable(Color.TRANSPARENT);
		        }else{
		        	DisplayMetrics dm = new DisplayMetrics();
		            // Unlike getDrawable, manager is used here without a null check whenever a
		            // bitmap decodes.
		            manager.getDefaultDisplay().getMetrics(dm);
		            if ((dm.heightPixels != ORIGINAL_HEIGHT) || (dm.widthPixels != ORIGINAL_WIDTH)){
		            	int w = dm.widthPixels*bm.getWidth()/ORIGINAL_WIDTH;
		            	int h = dm.heightPixels*bm.getHeight()/ORIGINAL_HEIGHT;
		            	bm = Bitmap.createScaledBitmap(bm, w, h, true);
		            }
		            d = new BitmapDrawable(res, bm);
		        }
			}
			// StateListDrawable uses the first added state that matches, so a catch-all empty
			// state must come last.
			drawable.addState(states[i], d);
		}
		return drawable;
	}
	
	public static StateListDrawable getStateListColorDrawable(int[][] states, int[] colors){
		if (states.length != colors.length) {
			logger.v("args count error");
			return null;
		}
		StateListDrawable drawable = new StateListDrawable();
		for (int i = 0; i < states.length; i++) {
			Drawable d = new ColorDrawable(colors[i]);
			drawable.addState(states[i], d);
		}
		return drawable;
	}
	
	/**
	 * Uses the width ratio alone: on a screen 720 pixels wide, a length of 20 becomes 720*20/480 =
	 * 30.
	 */
	public static int getDimention(WindowManager manager, int length) {
		DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels*length/ORIGINAL_WIDTH;
	}
	
	/**
	 * Used only to log the argument-count mismatches.
	 */
	private static MyLogger logger = MyLogger.getLogger(TAG);
}
