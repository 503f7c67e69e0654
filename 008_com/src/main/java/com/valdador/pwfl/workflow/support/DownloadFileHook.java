/*
 * Hook that receives an opened-file context and returns the context to continue with.
 */
package com.valdador.pwfl.workflow.support;

public interface DownloadFileHook {

	OpenedFileContext execute(OpenedFileContext context);
	
}
