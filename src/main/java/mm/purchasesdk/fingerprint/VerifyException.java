package mm.purchasesdk.fingerprint;

/**
 * Thrown by SignatureVerifier when a signature cannot be checked at all (a missing input, an
 * algorithm it does not support), with the code of the reason.
 */
public class VerifyException extends Exception
{
  public VerifyException(int code, String message)
  {
    // code is not kept; only the message survives in the exception.
    super(message);
  }
}
