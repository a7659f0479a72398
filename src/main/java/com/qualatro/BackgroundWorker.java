/*
 * Drains Tracker's message cache on a background thread. Each cached string is routed by its first
 * three characters to the matching Tracker send method. The loop ends when the cache yields an
 * empty string or a send returns false. Tracker.finishSending then runs if flag 1 is set.
 */
package com.qualatro;

import android.content.Context;

final class BackgroundWorker implements Runnable {
	// Context passed to the queued message handlers.
	private Context context;
	
	BackgroundWorker(Context context) {
		this.context = context;
	}
	
	@Override
	public final void run() {
		boolean continueWorking;  
		String xmlData;
		
		// Under send policy 2, the whole drain is postponed by Tracker.sendDelay milliseconds.
		if (Tracker.sendPolicy == 2) {
			try {
				Thread.sleep(Tracker.sendDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		continueWorking = true;
		
		while (!(xmlData = Tracker.readCachedMessage(this.context)).equals("") && continueWorking) {
			// A string with none of the three prefixes leaves continueWorking unchanged, so it is
			// passed over and the loop goes on.
			if (xmlData.substring(0, 3).equals("act")) {
				continueWorking = Tracker.sendActivity(this.context, xmlData);
			}
			else if (xmlData.substring(0, 3).equals("evn")) {
				continueWorking = Tracker.sendEvent(this.context, xmlData, null);
			}
			else if (xmlData.substring(0, 3).equals("err")) {
				continueWorking = Tracker.sendError(this.context, xmlData);
			}
		
			try {
				if (continueWorking) {			
					Thread.sleep(0);
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}

		// Once the queue is drained, run the follow-up step if flag 1 is set.
		if (Tracker.isFlagSet(this.context, 1)) {
			Tracker.finishSending(this.context);
		}
	}
}
