/*
 * A TimerTask that removes plain files from the export temp directory once they are older than
 * PERIOD_MS, one day.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.export.strategy.PoiTempFileCreationStrategy;

import java.io.File;
import java.util.TimerTask;

import lombok.extern.slf4j.Slf4j;

/**
 * Deletes the temporary export files older than one period.
 */
@Slf4j
public class TempFilesCleanerTimer extends TimerTask {

	public static final long PERIOD_MS = 24L * 60 * 60 * 1000;

	@Override
	public void run() {
		// listFiles gives null when the directory is missing or unreadable, so the run does
		// nothing.
		File[] files = PoiTempFileCreationStrategy.getTempDirectory().listFiles(File::isFile);
		if (files == null) {
			return;
		}
		long limit = System.currentTimeMillis() - PERIOD_MS;
		for (File file : files) {
			// Files modified within the last day are kept; a failed delete is only logged and the
			// loop goes on.
			if (file.lastModified() < limit && !file.delete()) {
				log.warn("Cannot delete temporary file [{}]", file);
			}
		}
	}
}
