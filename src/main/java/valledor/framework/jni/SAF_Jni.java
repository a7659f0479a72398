/*
 * Declares native entry points from the SAF library, which the static initializer loads only when
 * Constants.sIsIAPtestVersion is false.
 */
package valledor.framework.jni;

import android.util.Log;

import valledor.framework.util.Constants;

public class SAF_Jni {
	/**
	 * Stays false in the test version or when loading the library fails.
	 */
	private static boolean mJniReady = false;
	private static final String TAG = "SAF_Jni";

	public static native boolean checkPidWithPort(int pid,int port) throws IllegalArgumentException;
	
    public static native int getVersion();  	
    public static native boolean keyVerify(String keyPath,String PublicKey)throws IllegalArgumentException;
    
	static {
		try{
			if (Constants.sIsIAPtestVersion == false){
				System.loadLibrary("SAF");
				mJniReady = true;	
			}
		}catch(UnsatisfiedLinkError e) {
			Log.e(TAG,"SAF-A "+"Exception:515001");
		}
	}
}
