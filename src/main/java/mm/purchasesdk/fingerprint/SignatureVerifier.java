/*
 * Verifies RSA signatures whose public key is taken from an X.509 certificate. The integer-coded
 * verify checks its inputs and Base64-decodes the certificate and signature when they hold only
 * Base64/PEM characters. It then maps the code to an algorithm name and delegates to the
 * string-coded verify, which parses the certificate and runs java.security.Signature. The signed
 * data itself is always used as raw bytes.
 */
package mm.purchasesdk.fingerprint;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureVerifier
{
  /**
   * Codes 257, 258 and 259 select MD2, MD5 and SHA-1 with RSA, and any other code throws. Null
   * inputs throw before any decoding happens.
   */
  public static int verify(int paramInt, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3)
    throws Exception
  {
    String str = "";
    if (paramArrayOfByte1 == null) {
      throw new VerifyException(-2147483641, "Verify failed! Key cann't be null!");
    }
    if (paramArrayOfByte2 == null) {
      throw new VerifyException(-2147483641, "Verify failed! The data to be signed cann't be null!");
    }
    if (paramArrayOfByte3 == null) {
      throw new VerifyException(-2147483641, "Verify failed! The signed data cann't be null!");
    }
    // Bytes with any character outside the alphabet are treated as binary and passed on unchanged.
    // A failed decode throws from FingerprintManager.base64decode.
    byte[] arrayOfByte1 = normalizeBase64(paramArrayOfByte1);
    if (arrayOfByte1 != null) {
      paramArrayOfByte1 = FingerprintManager.base64decode(new String(arrayOfByte1));
    }
    byte[] arrayOfByte2 = normalizeBase64(paramArrayOfByte3);
    if (arrayOfByte2 != null) {
      paramArrayOfByte3 = FingerprintManager.base64decode(new String(arrayOfByte2));
    }
    if (paramInt == 257) {
      str = "MD2WITHRSA";
    } else if (paramInt == 258) {
      str = "MD5WITHRSA";
    } else if (paramInt == 259) {
      str = "SHA1WITHRSA";
    } else {
      throw new VerifyException(-2147483643, "Don't Support Your Algorithms");
    }
    return verify(str, paramArrayOfByte1, paramArrayOfByte2, paramArrayOfByte3);
  }

  // Returns 0 when the signature matches, 1 on mismatch or any failure.
  public static int verify(String paramString, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3)
  {
    try
    {
      PublicKey localPublicKey = toPublicKey(paramArrayOfByte1);
      // Signature.getInstance matches names without regard to case, so the upper-case names work.
      // An unknown name throws into the catch and gives 1.
      Signature localSignature = Signature.getInstance(paramString);
      localSignature.initVerify(localPublicKey);
      localSignature.update(paramArrayOfByte2);
      if (!localSignature.verify(paramArrayOfByte3)) {
        return 1;
      }
      return 0;
    }
    catch (Throwable localThrowable)
    {
      return 1;
    }
  }

  // Returns null when the data holds characters outside the Base64/PEM alphabet,
  // otherwise the data with spaces and line breaks removed.
  public static byte[] normalizeBase64(byte[] paramArrayOfByte)
  {
    String str1 = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789/+= \r\n-";
    for (int i = 0; i < paramArrayOfByte.length; i++) {
      // indexOf receives the byte value, so a negative byte (above 0x7F) never matches and the
      // method returns null.
      if (str1.indexOf(paramArrayOfByte[i]) == -1) {
        return null;
      }
    }
    StringBuffer localStringBuffer = new StringBuffer(paramArrayOfByte.length);
    String str2 = new String(paramArrayOfByte);
    for (int j = 0; j < str2.length(); j++)
    {
      char c = str2.charAt(j);
      // Example: "AB C\r\nD=" becomes "ABCD=".
      if (c != ' ' && c != '\r' && c != '\n') {
        localStringBuffer.append(c);
      }
    }
    return localStringBuffer.toString().getBytes();
  }

  private static PublicKey toPublicKey(byte[] paramArrayOfByte)
    throws CertificateException
  {
    Object localObject = null;
    ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramArrayOfByte);
    // The key is read out of a certificate, not a raw key encoding. Bytes that are not a
    // certificate throw CertificateException.
    return ((X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(localByteArrayInputStream)).getPublicKey();
  }
}
