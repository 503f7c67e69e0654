package com.valdador.pwfl.workflow.support;

import com.talrarex.util.MimeTypeResolver;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.support.exception.ReadFileEventException;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Opens a file of the archive for reading: the read file events get its content with the process
 * and the user that reads it, and may replace the content or refuse the read with
 * ReadFileEventException, which callers show to the user; then the read file hooks see the file in
 * their order, each getting what the one before returned, and may replace its content, name or type.
 */
public final class ReadFileEventManager {

	private ReadFileEventManager() {
	}

	/**
	 * Opens the stored content of a file the logged-in user asked for in the request (with its
	 * processId and activityId parameters, where it names them).
	 */
	public static OpenedFileContext execute(HttpServletRequest request, WfFile file) throws ReadFileEventException {
		return execute(SpringContext.getBean(FileService.class).getFileInputStream(file.getId()), file,
				MimeTypeResolver.resolve(file.getFileName()), request.getParameter("processId"),
				request.getParameter("activityId"), SessionUtils.getLoggedUserName());
	}

	public static OpenedFileContext execute(InputStream inputStream, WfFile file, String mimeType, String processId,
			String activityId, String userName) throws ReadFileEventException {
		OpenedFileContext context = new OpenedFileContext(inputStream, FilenameUtils.getBaseName(file.getFileName()),
				FilenameUtils.getExtension(file.getFileName()), mimeType, null);
		try {
			for (ReadFileEvent event : SpringContext.getBean(HookRegistry.class).getHooks(ReadFileEvent.class)) {
				context.setInputStream(event.execute(context.getInputStream(), file, String.valueOf(file.getId()),
						context.getExtension(), processId, userName));
			}
			for (ReadFileHook hook : SpringContext.getBean(HookRegistry.class).getHooks(ReadFileHook.class)) {
				context = hook.execute(context);
			}
		} catch (ReadFileEventException | RuntimeException | Error e) {
			IOUtils.closeQuietly(inputStream);
			throw e;
		} catch (Exception e) {
			IOUtils.closeQuietly(inputStream);
			throw new ReadFileEventException(e);
		}
		return context;
	}

}
