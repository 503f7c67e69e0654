/*
 * Compresses or uncompresses a stored file by id, returning the resulting WfFile.
 */
package com.valdador.pwfl.archive;

import java.io.IOException;

public interface FileArchiver {

	WfFile compressFile(Long fileId) throws IOException;
	
	WfFile uncompressFile(Long fileId) throws IOException;
	
}
