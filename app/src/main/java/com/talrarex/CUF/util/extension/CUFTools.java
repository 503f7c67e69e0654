package com.talrarex.CUF.util.extension;

import org.apache.commons.lang3.time.DurationFormatUtils;

/**
 * Helpers of the client's scheduled tasks.
 */
public final class CUFTools {

	private CUFTools() {
	}

	/** A task's run time for the log, as hours, minutes, seconds and milliseconds (HH:mm:ss.SSS). */
	public static String plannedTaskDuration(long millis) {
		return DurationFormatUtils.formatDurationHMS(millis);
	}
}
