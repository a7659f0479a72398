/*
 * Checks whether external storage is mounted and builds paths under its root. Also compares free
 * space on external storage or on the system partition with a requested byte count. Sizes are
 * StatFs block counts multiplied by the block size.
 */
package valledor.framework.sdk.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class SDCardUtility {

    public static boolean isSdcardReady() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        return false;
    }

    /**
     * Returns "" when storage is not mounted and the root alone for a null or empty dirName.
     * Otherwise it joins root and name, so "logs" under "/sdcard" gives "/sdcard/logs".
     */
    public static String getSdcardDirPath(String dirName) {
        if (!isSdcardReady()) {
            return "";
        }

        String sdCardPath = Environment.getExternalStorageDirectory().getPath();

        if (dirName == null || TextUtils.isEmpty(dirName)) {
            return sdCardPath;
        }

        return sdCardPath + File.separator + dirName;
    }

    /**
     * Both factors are long before multiplying, so 1,000,000 blocks of 4096 bytes give
     * 4,096,000,000 without int overflow.
     */
    private static long getTotalSize(String sdcardOrSystem) {
        StatFs fs = new StatFs(sdcardOrSystem);
        long totalBlocks = fs.getBlockCount();
        long size = fs.getBlockSize();
        return totalBlocks * size;
    }

    private static long getAvailableSize(String sdcardOrSystem) {
        StatFs fs = new StatFs(sdcardOrSystem);
        long availableBlocks = fs.getAvailableBlocks();
        long size = fs.getBlockSize();
        return availableBlocks * size;
    }

    /**
     * Needs strictly more free bytes than useSize; an equal amount counts as not enough, and
     * unmounted storage gives false.
     */
    public static boolean isSdcardSpaceEnough(long useSize) {
        if (!isSdcardReady()) {
            return false;
        }

        String storage = Environment.getExternalStorageDirectory().getPath();
        long availableSize = getAvailableSize(storage);

        if (availableSize > useSize) {
            return true;
        }

        return false;
    }

    public static boolean isSystemSpaceEnough(long useSize) {
        String storage = Environment.getRootDirectory().getPath();
        long availableSize = getAvailableSize(storage);

        if (availableSize > useSize) {
            return true;
        }

        return false;
    }
}
