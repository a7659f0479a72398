/*
 * Filters log messages by a numeric level and sends those that pass both to the Android log and to
 * AppInfo.writeLog. Both printLog overloads share logLevel; the overload taking an exception
 * attaches it only at error level.
 */
package mm.purchasesdk.core.log;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class Logger implements InvocationHandler{
     /**
      * Messages whose type is below this value are dropped; at -1, every type from 0 up is
      * printed.
      */
     public static int logLevel = -1;
     public static String fallbackCodeA = "0";
     public static String fallbackCodeB = "0";
     private static boolean enabled = true;
 
     public static void printLog(final int type, final String tag, final String format, final Exception exception) {
         if (type < logLevel) {
             return;
         }
         // Type 0 logs as debug, 1 as warning, 2 as error and any other value as info; every
         // printed message also goes to AppInfo.writeLog.
         switch (type) {
             case 0: {
                 Log.d(tag, format);
                 AppInfo.writeLog(tag, format);
                 break;
             }
             case 1: {
                 Log.w(tag, format);
                 AppInfo.writeLog(tag, format);
                 break;
             }
             case 2: {
                 Log.e(tag, format, exception);
                 AppInfo.writeLog(tag, format);
                 break;
             }
             default: {
                 Log.i(tag, format);
                 AppInfo.writeLog(tag, format);
                 break;
             }
         }
     }
     
     public static void printLog(final int type, final String tag, final String format) {
         if (type < logLevel) {
             return;
         }
         switch (type) {
             case 0: {
                 Log.d(tag, format);
                 AppInfo.writeLog(tag, format);
                 break;
             }
             case 1: {
                 Log.w(tag, format);
                 AppInfo.writeLog(tag, format);
                 break;
             }
             case 2: {
                 Log.e(tag, format);
                 AppInfo.writeLog(tag, format);
                 break;
             }
             default: {
                 Log.i(tag, format);
                 AppInfo.writeLog(tag, format);
                 break;
             }
         }
     }
   
     /**
      * Returns null for every call and forwards nothing.
      */
     public Object invoke(Object proxy, Method method, Object[] args) {
         return null;
     }

}
