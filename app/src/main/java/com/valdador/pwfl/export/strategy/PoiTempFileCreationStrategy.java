/*
 * Sends the temporary files POI creates, such as the row buffers of streamed Excel workbooks, to a
 * poifiles folder under the program's working directory.
 */
package com.valdador.pwfl.export.strategy;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import java.io.File;

import org.apache.poi.util.DefaultTempFileCreationStrategy;
import org.apache.poi.util.TempFile;

/**
 * Points POI's temporary files (large Excel exports) at the program's working directory.
 */
public final class PoiTempFileCreationStrategy {

	public static final String POI_TEMP_DIRECTORY = "poifiles";

	private PoiTempFileCreationStrategy() {
	}

	public static File getTempDirectory() {
		return new File(SystemProperties.getString(DefinedSystemParameter.WORKING_DIRECTORY), POI_TEMP_DIRECTORY);
	}

	public static void setCreationStrategy() {
		// Sets the strategy for POI across the whole JVM; temporary files created after this call
		// go to that directory.
		TempFile.setTempFileCreationStrategy(new DefaultTempFileCreationStrategy(getTempDirectory()));
	}
}
