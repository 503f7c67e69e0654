package com.valdador.pwfl.archive;

import com.valdador.pwfl.search.sql.SQLFinder;

import org.springframework.stereotype.Repository;

/**
 * The document finder that callers take while an engine transaction runs: documents are found the
 * same way within it.
 */
@Repository("sharkDocumentFinder")
public class SharkDocumentFinderImpl extends DocumentFinderImpl {

	public SharkDocumentFinderImpl(FileFinder fileFinder, WfFileVersionDao versionDao, FileService fileService,
			DocumentClassIndexFinder indexFinder, DocumentClassDao documentClassDao, SQLFinder sqlFinder) {
		super(fileFinder, versionDao, fileService, indexFinder, documentClassDao, sqlFinder);
	}
}
