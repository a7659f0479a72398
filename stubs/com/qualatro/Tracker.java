package com.qualatro;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the tracker of the third-party analytics agent (the original caches records on the
 * device and posts them to the agent's server): a plain Java replacement with only the members
 * BackgroundWorker and SdkReporter use. Records wait in a queue in memory; a record sent is kept in
 * {@link #sent} instead of being posted, so a test can see what was drained.
 * <p>
 * A record starts with its kind: "act" (activity), "evn" (event) or "err" (error).
 */
public class Tracker {

	/** 2 = wait sendDelay milliseconds before the first send; any other value sends at once. */
	public static int sendPolicy = 0;
	public static long sendDelay = 0;

	/** Flag 1: a send run was started and has not finished yet. */
	static final int FLAG_SENDING = 1;

	/** The records sent, in order. */
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	private static final ConcurrentLinkedQueue<String> cache = new ConcurrentLinkedQueue<String>();
	private static int flags = 0;

	static void cacheMessage(Context context, String record) {
		cache.add(record);
	}

	/**
	 * The oldest record not yet sent, "" when there is none.
	 */
	static String readCachedMessage(Context context) {
		String record = cache.poll();
		return record == null ? "" : record;
	}

	/**
	 * Each send returns whether the worker should go on with the next record.
	 */
	static boolean sendActivity(Context context, String record) {
		sent.add(record);
		return true;
	}

	/**
	 * The worker passes no label; this stand-in keeps the record only.
	 */
	static boolean sendEvent(Context context, String record, String label) {
		sent.add(record);
		return true;
	}

	static boolean sendError(Context context, String record) {
		sent.add(record);
		return true;
	}

	static synchronized void setFlag(Context context, int flag) {
		flags |= flag;
	}

	static synchronized boolean isFlagSet(Context context, int flag) {
		return (flags & flag) != 0;
	}

	/**
	 * Ends a send run: clears the sending flag.
	 */
	static synchronized void finishSending(Context context) {
		flags &= ~FLAG_SENDING;
	}
}
