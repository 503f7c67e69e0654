package com.valdador.pwfl.workflow.support;

import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.util.SpringContext;

import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;

/**
 * Opens a file of the archive for reading: the read file hooks see the file in their order, each
 * getting what the one before returned, and may replace its content, name or type.
 */
public final class ReadFileEventManager {

	private ReadFileEventManager() {
	}

	public static OpenedFileContext execute(InputStream inputStream, WfFile file, String mimeType, String processId,
			String activityId, String userName) {
		OpenedFileContext context = new OpenedFileContext(inputStream, FilenameUtils.getBaseName(file.getFileName()),
				FilenameUtils.getExtension(file.getFileName()), mimeType, null);
		for (ReadFileHook hook : SpringContext.getBean(HookRegistry.class).getHooks(ReadFileHook.class)) {
			context = hook.execute(context);
		}
		return context;
	}

}
