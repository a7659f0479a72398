/*
 * Loads bitmaps from the app's assets into a static cache keyed by path, and holds static layout
 * and text sizes that the dialogs read. decodeBitmap checks the cache first. On a miss it decodes
 * the asset, and for a path in the preload list it rescales the bitmap by mScale when
 * Global.density is not exactly 1, then caches the result. preloadImagePaths must run before
 * decoding for that scaling to happen, because isPreloaded only consults that list.
 * getCachedBitmap reads the cache without touching assets, and all of this state is shared by
 * every caller in the process.
 */
package mm.purchasesdk.core.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;

public class ImageLoader {
    /**
     * Public mutable layout metrics whose defaults come from the static block below, for example a
     * 480x800 default screen and a contentHeight of 280 that ResultDialog uses as its info panel
     * height.
     */
    public static int paddingXs;
    public static int paddingL;
    public static int paddingM;
    public static int defaultScreenWidth;
    public static int defaultScreenHeight;
    public static int offsetX;
    public static int offsetY;
    public static int contentHeight;
    public static int marginMedium;
    public static int marginSmall;
    public static int spacingSmall;
    public static int spacingMedium;
    public static float textSizeSmall;
    public static float textSizeLarge;
    public static Boolean sLandscape;
    public static float scaleX;
    /**
     * The factor scaleToDensity applies to both axes; at its default of 1.0 a preloaded bitmap
     * keeps its decoded size even when the density differs.
     */
    public static float mScale;
    public static float scaleY;
    public static int topMarginDefault;
    public static float densityScale;
    public static int mTotal;
    public static float textSizeNormal;
    
    public static int paddingN;
    public static int paddingO;
    public static int paddingP;
    public static float textSizeMedium;
    public static float textSizeTitle;
    public static float textSizeSubtitle;
    
    /**
     * Maps an asset path to one Bitmap object; this class only adds entries and never removes
     * them.
     */
    private static HashMap sBitmapCache;
    /**
     * Paths whose bitmaps are density-scaled; it stays empty until preloadImagePaths fills it.
     */
    private static ArrayList sPreloadPaths;
    
    static {
        paddingXs = 20;
        paddingL = 80;
        paddingM = 55;
        defaultScreenWidth = 480;
        defaultScreenHeight = 800;
        offsetX = 0;
        offsetY = 0;
        contentHeight = 280;
        marginMedium = 20;
        marginSmall = 5;
        spacingSmall = 5;
        spacingMedium = 15;
        textSizeSmall = 40.0F;
        textSizeLarge = 80.0F;
        sLandscape = false;
        scaleX = 1.0F;
        mScale = 1.0F;
        scaleY = 1.0F;
        topMarginDefault = 10;
        densityScale = 1.0F;
        textSizeNormal = 16.0F;
        paddingN = 20;
        paddingO = 10;
        paddingP = 10;
        textSizeMedium = 16.0F;
        textSizeTitle = 18.0F;
        textSizeSubtitle = 20.0F;
        sBitmapCache = new HashMap();
        sPreloadPaths = new ArrayList();
    }
    
    /**
     * Same result as decodeBitmap, including caching and scaling.
     */
    public static Bitmap loadBitmap(Context context, String filePath) {
        return decodeBitmap(context, filePath);
    }
    
    /**
     * Reads the cache only and never opens an asset.
     */
    public static Bitmap loadCachedBitmap(String filePath) {
        return getCachedBitmap(filePath);
    }
    
    public static Bitmap decodeBitmap(Context context, String filePath) {
        Bitmap bitmap = null;
        
        if (sBitmapCache == null) {
            sBitmapCache = new HashMap();
        }
        
        // A hit returns the cached object itself, so every caller shares one Bitmap per path, and
        // recycling it elsewhere would leave the other users with an unusable bitmap.
        bitmap = (Bitmap)sBitmapCache.get(filePath);
        if (bitmap != null) {
            return bitmap;
        }
        
        AssetManager assets = context.getAssets();
        InputStream input;
     
        try {
            input = assets.open(filePath);
            // decodeStream may return null, which is cached too.
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            
            // Only listed paths are scaled; others are cached at their decoded size. For example,
            // infobg.9.png is not listed and stays unscaled.
            if (isPreloaded(filePath) == true) {
                Bitmap scaleBitmap = null;
            
                scaleBitmap = scaleToDensity(bitmap);
                // scaleToDensity hands back the same object when density is exactly 1, so the
                // original is recycled only when a new copy came back; recycling the same object
                // would destroy the bitmap being cached.
                if (scaleBitmap != bitmap) {
                    bitmap.recycle();
                }
                
                sBitmapCache.put(filePath, scaleBitmap);
                return scaleBitmap;
            } else {
                sBitmapCache.put(filePath, bitmap);
            }
            
        } catch (IOException ex) {
            // A missing or unreadable asset returns null and stores nothing, so the next call
            // tries the asset again.
            PurchaseListenerProxy.logError("ReadImageFile", "read image fail.......");
            ex.printStackTrace();
            return null;

        } 

        return bitmap;
    }
    
    /**
     * On a miss the local bitmap is still null, so the method ends up returning null; it only ever
     * returns bitmaps decodeBitmap has already stored.
     */
    public static Bitmap getCachedBitmap(String filePath) {
        Bitmap bitmap = null;
        
        bitmap = (Bitmap)sBitmapCache.get(filePath);
        if (bitmap != null) {
            return bitmap;
        }
        
        if (filePath.equals("mmiap/image/vertical/logo2.png") == true) {
            bitmap = null;
        }
        
        if (bitmap == null) {
            return null;
        }
        
        if (isPreloaded(filePath) == true) {
            Bitmap scaleBitmap = null;
        
            scaleBitmap = scaleToDensity(bitmap);
            if (scaleBitmap != bitmap) {
                bitmap.recycle();
            }
            
            sBitmapCache.put(filePath, scaleBitmap);
            return scaleBitmap;
        } else {
            sBitmapCache.put(filePath, bitmap);
        }
        
        return bitmap;
    }
    
    public static void warmUp() {
    
    }
    
    /**
     * Clears the list first, so repeated calls leave exactly these sixteen paths without
     * duplicates.
     */
    public static void preloadImagePaths() {
        if (sPreloadPaths.size() != 0) {
            sPreloadPaths.clear();
        }
        
        sPreloadPaths.add("mmiap/image/vertical/logo1.png");
        sPreloadPaths.add("mmiap/image/vertical/title1_bg.png");
        sPreloadPaths.add("mmiap/image/vertical/title2_bg.png");
        sPreloadPaths.add("mmiap/image/vertical/icon_success.png");
        sPreloadPaths.add("mmiap/image/vertical/icon_false.png");
        sPreloadPaths.add("mmiap/image/vertical/icon_info.png");
        sPreloadPaths.add("mmiap/image/vertical/logo3.png");
        sPreloadPaths.add("mmiap/image/vertical/infoline.png");
        sPreloadPaths.add("mmiap/image/vertical/logo2.png");
        sPreloadPaths.add("mmiap/image/vertical/icon_chifubao.png");
        sPreloadPaths.add("mmiap/image/vertical/button_back.png");
        sPreloadPaths.add("mmiap/image/vertical/button_back_Press.png");
        sPreloadPaths.add("mmiap/image/vertical/button_finishbilling.png");
        sPreloadPaths.add("mmiap/image/vertical/button_finishbilling_press.png");
        sPreloadPaths.add("mmiap/image/vertical/top_button_back.png");
        sPreloadPaths.add("mmiap/image/vertical/top_button_back_press.png");
    }
    
    /**
     * ArrayList.contains compares with String.equals, so a path must match exactly, including
     * case, as in "button_back_Press.png".
     */
    private static boolean isPreloaded(String filePath) {
        boolean preloaded;
        
        if (sPreloadPaths.contains(filePath) == true) {
            preloaded = true;
        } else {
            preloaded = false;
        }
        
        return preloaded;
    }
    
    /**
     * Scales by mScale on both axes whenever Global.density is above or below 1; at exactly 1 the
     * input object is returned untouched. For example, density 1.5 with mScale 1.5 turns 100x40
     * into 150x60.
     */
    public static Bitmap scaleToDensity(Bitmap bitmap) {
        if (Global.density > 1.0F) {
            bitmap = scaleBitmap(mScale, mScale, bitmap);
        } else if (Global.density < 1.0F) {
            bitmap = scaleBitmap(mScale, mScale, bitmap);
        }
        
        return bitmap;
    }
    
    /**
     * Each branch creates a new filtered bitmap through createBitmap with a scale matrix. An axis
     * of 1 pixel or less keeps factor 1, so a 200x1 line at scale 1.5 becomes 300x1 and keeps its
     * thickness.
     */
    public static Bitmap scaleBitmap(float scaleX, float scaleY, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        if ((height > 1) && (width > 1)) {
            matrix.postScale(scaleX, scaleY);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } else if (height <= 1) {
            matrix.postScale(scaleX, 1.0F);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } else if (width <= 1) {
            matrix.postScale(1.0F, scaleY);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        
        return bitmap;
    }
}
