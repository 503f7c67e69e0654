package com.valdador.pwfl.workflow.support;

import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.workflow.support.exception.ReadFileEventException;

import java.io.InputStream;

/**
 * Marked for removal. The broad throws clause lets implementations pass on any checked exception,
 * not only ReadFileEventException.
 */
@Deprecated(since = "4.2", forRemoval = true)
public interface ReadFileEvent {

	/**
	 * Event called before the file is retrieved from the archive when opening
	 * or downloading the file.
	 *
	 * @param fileBody
	 *            body of the file
	 * @param file
	 *            full information about the file
	 * @param fileId
	 *            file id, <b>String</b>
	 * @param fileExtension
	 *            extension of the file without dot, <b>String</b>
	 * @param processId
	 *            process id or <b>null</b>
	 * @param username
	 *            the name of the user
	 * @return body of the file
	 * @throws ReadFileEventException
	 * @throws Exception
	 */
	InputStream execute(InputStream fileBody, WfFile file, String fileId, String fileExtension,
			String processId, String username) throws ReadFileEventException, Exception;
}
