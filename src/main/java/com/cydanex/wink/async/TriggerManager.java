/*
 * Runs a callback once after a delay, on a background thread, with restart and cancel. Each start
 * interrupts any earlier thread and launches a fresh one, so only the latest countdown can fire,
 * and cancel interrupts the current thread.
 */
package com.cydanex.wink.async;

public class TriggerManager {

	private TimeoutTrigger callback;
	private int timeout;
	private TriggerOnTimeout trigger;
	

	public TriggerManager(TimeoutTrigger trigger, int millis) {
		callback = trigger;
		timeout = millis;
	}
	
	public void start() {
		if (trigger != null)
			trigger.interrupt();
		

		trigger = new TriggerOnTimeout(callback, timeout);
		trigger.start();
	
	}
	
	public void cancel() {
		trigger.interrupt();
	}
	
	private class TriggerOnTimeout extends Thread {
		
		private TimeoutTrigger callback;
		private int timeout;
		
		public TriggerOnTimeout(TimeoutTrigger trigger, int millis) {
			callback = trigger;
			timeout = millis;
		}
		
		public void run() {
			try {
				Thread.sleep(timeout);
			} catch (InterruptedException e) {
				return;
			}
			// Checks the flag once more so that an interrupt arriving after sleep has returned
			// still stops the callback, which then runs on this background thread.
			if (!Thread.currentThread().isInterrupted())
				callback.onTimeout();
		}
	}
}
