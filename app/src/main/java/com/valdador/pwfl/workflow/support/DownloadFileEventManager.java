package com.valdador.pwfl.workflow.support;

import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.util.SpringContext;

/**
 * Hands a file that is being downloaded to the download file hooks in their order, each getting
 * what the one before returned.
 */
public final class DownloadFileEventManager {

	private DownloadFileEventManager() {
	}

	public static OpenedFileContext execute(OpenedFileContext context) {
		OpenedFileContext result = context;
		for (DownloadFileHook hook : SpringContext.getBean(HookRegistry.class).getHooks(DownloadFileHook.class)) {
			result = hook.execute(result);
		}
		return result;
	}

}
