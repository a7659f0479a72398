/*
 * Wraps IdentifyApp calls for app fingerprinting and signature handling, passing each result
 * through and saving IdentifyApp.getLastError() in a shared static status after each call. Before
 * calling IdentifyApp, init and getAppTrustInfo find which CPU ABI has libraries packaged in the
 * APK. They do this by reading the ABI system properties through reflection and scanning the APK's
 * zip entries. getStatus returns the code left by the most recent wrapped call, so callers should
 * read it right after the call they care about.
 */
package mm.purchasesdk.fingerprint;

import android.content.Context;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mm.purchasesdk.core.log.PurchaseListenerProxy;

public class FingerprintManager
{
  public static Boolean enabled = Boolean.valueOf(true);
  /**
   * Holds the last IdentifyApp error code and stays 0 until a wrapped call finishes. It is left
   * unchanged when an IOException aborts init or getAppTrustInfo.
   */
  private static int status = 0;

  public static void init(Context context, int logLevel)
  {
    try
    {
      IdentifyApp.init(context, findNativeLibAbi(context), logLevel);
      status = IdentifyApp.getLastError();
      return;
    }
    catch (IOException e)
    {
      // If the APK cannot be read, IdentifyApp.init is skipped entirely and status keeps its
      // earlier value.
      e.printStackTrace();
    }
  }

  // Picks the ABI whose native libraries are packaged in the APK, preferring the primary one.
  private static String findNativeLibAbi(Context context)
    throws IOException
  {
    // Both properties come through getSystemProperty, which gives null on any reflection failure.
    // With no primary ABI, the APK is never opened.
    String abi = getSystemProperty("ro.product.cpu.abi", null);
    String abi2 = getSystemProperty("ro.product.cpu.abi2", null);
    if (abi == null) {
      return null;
    }
    // Scans the installed APK itself, where packaged libraries sit under lib/<abi>/.
    ZipFile apk = new ZipFile(context.getPackageCodePath());
    boolean foundAbi2 = false;
    Enumeration entries = apk.entries();
    while (entries.hasMoreElements())
    {
      ZipEntry entry = (ZipEntry)entries.nextElement();
      // A primary ABI match returns at once. Example: with abi armeabi-v7a, abi2 armeabi and an
      // APK holding only lib/armeabi/, the loop sets foundAbi2 and armeabi is returned after the
      // scan.
      if (entry.getName().startsWith("lib/" + abi + "/"))
      {
        apk.close();
        return abi;
      }
      if (entry.getName().startsWith("lib/" + abi2 + "/")) {
        foundAbi2 = true;
      }
    }
    apk.close();
    return foundAbi2 ? abi2 : null;
  }

  @SuppressWarnings("rawtypes")
  private static String getSystemProperty(String key, String defaultValue)
  {
    try
    {
      // SystemProperties is not public API, so get(String, String) is found by reflection and
      // invoked with a null target because it is static.
      Class systemProperties = Class.forName("android.os.SystemProperties");
      Class[] parameterTypes = new Class[2];
      parameterTypes[0] = String.class;
      parameterTypes[1] = String.class;
      Method get = systemProperties.getMethod("get", parameterTypes);
      Object[] arguments = new Object[2];
      arguments[0] = key;
      arguments[1] = defaultValue;
      return (String)get.invoke(null, arguments);
    }
    catch (SecurityException e)
    {
      e.printStackTrace();
      return null;
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
      return null;
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
      return null;
    }
    catch (IllegalArgumentException e)
    {
      e.printStackTrace();
      return null;
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
      return null;
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
      return null;
    }
  }
 
 public static String getAppTrustInfo(Context context, String key, String appId, String extra)
  {
    String trustInfo = null;
    try
    {
      // The key is masked in the log, so only whether it is null shows.
      PurchaseListenerProxy.logDebug("MarkManager", "key--->" + (key == null ? null : "******"));
      PurchaseListenerProxy.logDebug("MarkManager", "appid--->" + appId);
      // The ABI is resolved again on every call rather than reused from init.
      String abi = findNativeLibAbi(context);
      trustInfo = new String(IdentifyApp.getAppTrustInfo(appId, abi, key, extra));
      status = IdentifyApp.getLastError();
      return trustInfo;
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  return trustInfo;
  }

  public static void gatherAppSignature(String signatureBase64, String secondPubKeySignatureBase64, String sha1BlockPresigBase64)
  {
    IdentifyApp.gatherAppSignature(signatureBase64, secondPubKeySignatureBase64, sha1BlockPresigBase64);
    status = IdentifyApp.getLastError();
  }

  public static String getAppSignature()
  {
    String signature = IdentifyApp.getAppSignature();
    status = IdentifyApp.getLastError();
    return signature;
  }

  public static int getStatus()
  {
    return status;
  }

  public static byte[] base64decode(String data) throws Exception
  {
    // Turns a null decode result into a checked Exception, so callers such as
    // SignatureVerifier.verify cannot go on with missing bytes.
    byte[] decoded = IdentifyApp.base64decode(data);
    if (decoded == null) {
      throw new Exception("base64 decrypt data failed!");
    }
    return decoded;
  }
}
