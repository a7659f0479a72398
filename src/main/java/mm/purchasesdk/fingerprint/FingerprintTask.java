package mm.purchasesdk.fingerprint;

import android.os.Handler;
import android.os.Message;

import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;

/**
 * Takes over the order reply that carries a dynamic question: waits until the app signature
 * gathering started for it is done (status no longer -6), then posts the reply to the handler as
 * what 2 with the params, as IabClientHandler does for a reply without a question.
 */
public class FingerprintTask extends Thread
{
  private static final String TAG = "FingerprintTask";
  private static final long POLL_INTERVAL = 100;

  private OrderParams params;
  private Handler handler;

  public FingerprintTask(OrderParams params, Handler handler)
  {
    this.params = params;
    this.handler = handler;
  }

  @Override
  public void run()
  {
    // getAppSignature refreshes the status that getStatus reads
    while (FingerprintManager.getStatus() == -6)
    {
      try
      {
        Thread.sleep(POLL_INTERVAL);
      }
      catch (InterruptedException e)
      {
        // An interrupt stops the wait; the reply is still posted with whatever status there is.
        break;
      }
      // The refresh comes after the sleep, so the first check reads the status as it stood at
      // start.
      FingerprintManager.getAppSignature();
    }
    PurchaseListenerProxy.logDebug(TAG, "fingerprint status=" + FingerprintManager.getStatus());

    // Posted whatever status the wait ended with.
    Message msg = handler.obtainMessage();
    msg.what = 2;
    msg.obj = params;
    msg.sendToTarget();
  }
}
