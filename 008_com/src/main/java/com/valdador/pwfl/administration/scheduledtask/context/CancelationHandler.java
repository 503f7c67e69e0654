/*
 * One-way cancel flag that starts false and that setCanceled can only turn true.
 */
package com.valdador.pwfl.administration.scheduledtask.context;

public class CancelationHandler {
	/**
	 * volatile makes a write from one thread visible to other threads that poll isCanceled.
	 */
	private volatile Boolean canceled = false;

	public CancelationHandler() {}
	
	public Boolean isCanceled() {
		return this.canceled;
	}
	
	public void setCanceled() {
		this.canceled = true;
	}
}
