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
  private static int status = 0;

  public static void init(Context paramContext, int paramInt)
  {
    try
    {
      IdentifyApp.init(paramContext, findNativeLibAbi(paramContext), paramInt);
      status = IdentifyApp.getLastError();
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }

  // Picks the ABI whose native libraries are packaged in the APK, preferring the primary one.
  private static String findNativeLibAbi(Context paramContext)
    throws IOException
  {
    String str1 = getSystemProperty("ro.product.cpu.abi", null);
    String str2 = getSystemProperty("ro.product.cpu.abi2", null);
    long l = System.currentTimeMillis();
    if (str1 == null) {
      return null;
    }
    String str3 = paramContext.getPackageCodePath();
    ZipFile localZipFile = new ZipFile(str3);
    boolean foundAbi2 = false;
    Enumeration localEnumeration = localZipFile.entries();
    while (localEnumeration.hasMoreElements())
    {
      ZipEntry localZipEntry = (ZipEntry)localEnumeration.nextElement();
      if (localZipEntry.getName().startsWith("lib/" + str1 + "/"))
      {
        long l2 = System.currentTimeMillis();
        localZipFile.close();
        return str1;
      }
      if (localZipEntry.getName().startsWith("lib/" + str2 + "/")) {
        foundAbi2 = true;
      }
    }
    localZipFile.close();
    return foundAbi2 ? str2 : null;
  }

  @SuppressWarnings("rawtypes")
  private static String getSystemProperty(String paramString1, String paramString2)
  {
    try
    {
      Class SystemProperties = Class.forName("android.os.SystemProperties");
      Class[] parameterTypes = new Class[2];
      parameterTypes[0] = String.class;
      parameterTypes[1] = String.class;
      Method get = SystemProperties.getMethod("get", parameterTypes);
      Object[] arguments = new Object[2];
      arguments[0] = paramString1;
      arguments[1] = paramString2;
      String str = (String)get.invoke(null, arguments);
      return str;
    }
    catch (SecurityException localSecurityException)
    {
      localSecurityException.printStackTrace();
      return null;
    }
    catch (NoSuchMethodException localNoSuchMethodException)
    {
      localNoSuchMethodException.printStackTrace();
      return null;
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      localClassNotFoundException.printStackTrace();
      return null;
    }
    catch (IllegalArgumentException localIllegalArgumentException)
    {
      localIllegalArgumentException.printStackTrace();
      return null;
    }
    catch (IllegalAccessException localIllegalAccessException)
    {
      localIllegalAccessException.printStackTrace();
      return null;
    }
    catch (InvocationTargetException localInvocationTargetException)
    {
      localInvocationTargetException.printStackTrace();
      return null;
    }
  }
 
 public static String getAppTrustInfo(Context paramContext, String paramString1, String paramString2, String paramString3)
  {
    String str = null;
    try
    {
      PurchaseListenerProxy.logDebug("MarkManager", "key--->" + (paramString1 == null ? null : "******"));
      PurchaseListenerProxy.logDebug("MarkManager", "appid--->" + paramString2);
      String abi = findNativeLibAbi(paramContext);
      str = new String(IdentifyApp.getAppTrustInfo(paramString2, abi, paramString1, paramString3));
      status = IdentifyApp.getLastError();
      return str;
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  return str;
  }

  public static void gatherAppSignature(String signatureBase64, String secondPubKeySignatureBase64, String sha1BlockPresigBase64)
  {
    IdentifyApp.gatherAppSignature(signatureBase64, secondPubKeySignatureBase64, sha1BlockPresigBase64);
    status = IdentifyApp.getLastError();
  }

  public static String getAppSignature()
  {
    String str = null;
    str = IdentifyApp.getAppSignature();
    status = IdentifyApp.getLastError();
    return str;
  }

  public static int getStatus()
  {
    return status;
  }

  public static byte[] base64decode(String str) throws Exception
  {
    byte[] arrayOfByte = IdentifyApp.base64decode(str);
    if (arrayOfByte == null) {
      throw new Exception("base64 decrypt data failed!");
    }
    return arrayOfByte;
  }
}
