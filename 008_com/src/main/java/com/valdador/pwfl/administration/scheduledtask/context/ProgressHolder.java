/*
 * Holds a fraction from 0 to 1, starting at 0; the volatile field lets other threads see each new
 * value, and values outside the range are rejected with IllegalArgumentException.
 */
package com.valdador.pwfl.administration.scheduledtask.context;

import org.springframework.util.Assert;

public class ProgressHolder {

    volatile private Double progress;

    public ProgressHolder() {
	this.progress = 0d;
    }

    public Double getProgress() {
	return this.progress;
    }

    public void setProgress(Double progress) {
	Assert.isTrue(progress >= 0, "Progress cannot be less than 0");
	Assert.isTrue(progress <= 1, "Progress cannot be more than 1");
	this.progress = progress;
    }
}
