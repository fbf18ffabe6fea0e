/*
 * Gates one callable behind another. first runs once, and only after defuse; then runs any number
 * of times, but only after first succeeded. The atomic used flag lets exactly one concurrent first
 * call proceed.
 */
package com.linecorp.game.commons.android;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class LGFuse {
	
	public static class NotDefusedYet extends Error {
		public static final long serialVersionUID = -3236484218111793425L;

		public NotDefusedYet() {
			super("Fusible fused!");
		}
	}
	
	public static class MissingFirstCall extends Error {

		public static final long serialVersionUID = 1724967130060487622L;

		public MissingFirstCall() {
			super("Tried to reuse a used fusible!");
		}
	}
	
	public static class FirstCallAlreadyDone extends Error {

		public static final long serialVersionUID = 8040853669081831253L;

		public FirstCallAlreadyDone() {
			super("Tried to reuse a used fusible!");
		}
	}
	
	public volatile boolean defused = false;
	public volatile boolean first_done = false;
	public final AtomicBoolean used = new AtomicBoolean(false);
	public Error e;
	
	public void defuse() {
		defused = true;
	}
	
	
	/**
	 * Runs the callable once, only after the fuse has been defused.
	 * 
	 * Exceptions thrown by the callable are rethrown wrapped in an Error.
	 * 
	 * @param call
	 * @return
	 * @throws Error
	 */
	public <T> T first(Callable<T> call) {
		// The single use is claimed before the defuse check, so calling first too early uses it up
		// and later calls throw FirstCallAlreadyDone.
		if(!used.compareAndSet(false, true)) {
			throw new FirstCallAlreadyDone();
		}
		if(!defused) {
			throw new NotDefusedYet();
		}
		try {
			T result = call.call();
			first_done = true;
			return result;
		} catch(Exception e) {
			// A failing callable leaves first_done false, so then keeps throwing MissingFirstCall
			// and first cannot be retried.
			throw new Error(e);
		}
	}
	
	public boolean isFirstDone() {
		return first_done;
	}
	
	public <T> T then(Callable<T> call) throws Exception {
		if(!first_done) {
			throw new MissingFirstCall();
		}
		return call.call();
	}
}
