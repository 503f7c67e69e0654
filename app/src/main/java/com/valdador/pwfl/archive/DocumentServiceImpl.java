/*
 * Adds, reads, updates, deletes, attaches and detaches archive documents by handing the work to
 * the file layer. FileSaver stores new files and links them to processes, DocumentFinder turns a
 * file id into a WfDocument, and FileService changes indexes, deletes files and detaches them.
 * Versions form chains of WfFileVersion rows; each row points at the newest file of its chain and
 * at the file it was made from. The delete methods repair those links before the file rows are
 * removed. The document class ids that some overloads receive are not used in any lookup here.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.util.AddDocumentResultMeta;
import com.valdador.pwfl.archive.util.AddFileResultMeta;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.exception.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Documents of the archive: a document is a file with its version row, and its id is the id of
 * the file. The callers of the overloads taking two ids pass the document class second, and of
 * those attaching a WfDocument the user before the process and activity. A document's index values
 * are those of its file (FileService).
 */
@Service("documentService")
public class DocumentServiceImpl implements DocumentService {

	/**
	 * Saves new files and versions, and links files to processes and activities.
	 */
	private final FileSaver fileSaver;
	private final FileService fileService;
	/**
	 * Builds a WfDocument from a file id; every call here passes null as the second argument.
	 */
	private final DocumentFinder documentFinder;
	private final WfFileDao fileDao;
	/**
	 * Holds the version rows whose newestFile and parentFile links chain a document's versions
	 * together.
	 */
	private final WfFileVersionDao versionDao;

	@Autowired
	public DocumentServiceImpl(FileSaver fileSaver, FileService fileService, DocumentFinder documentFinder, WfFileDao fileDao,
			WfFileVersionDao versionDao) {
		this.fileSaver = fileSaver;
		this.fileService = fileService;
		this.documentFinder = documentFinder;
		this.fileDao = fileDao;
		this.versionDao = versionDao;
	}

	@Override
	@Transactional
	public WfDocument addDocument(DocumentDefinition definition) {
		// Same as addDocumentWithMetaResult, but it drops whether the file was saved as a new
		// version.
		return addDocumentWithMetaResult(definition).getDocument();
	}

	/** A failure of the saving comes as a ServiceException whose cause is the failure. */
	@Override
	@Transactional
	public AddDocumentResultMeta addDocumentWithMetaResult(DocumentDefinition definition) {
		AddFileResultMeta result;
		// Only runtime failures are wrapped, and the original message is kept as the exception's
		// message.
		try {
			result = fileSaver.addFileWithMetaResult(definition);
		} catch (RuntimeException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		// The returned document is looked up again by the saved file's id rather than built from
		// the definition. savedAsNewVersion is copied from the save result.
		return AddDocumentResultMeta.builder().document(documentFinder.findByFileId(result.getFile().getId(), null))
				.savedAsNewVersion(result.getSavedAsNewVersion()).build();
	}

	@Override
	@Transactional(readOnly = true)
	public WfDocument getDocument(Long documentId, Long documentClassId) {
		// Reads exactly the file with this id, whatever version it is; the class id is not used.
		return documentFinder.findByFileId(documentId, null);
	}

	@Override
	@Transactional(readOnly = true)
	public WfDocument getDocument(Long documentId) {
		// Unlike the two-argument overload, this first maps the id through
		// versionDao.getNewestVersionFileId and reads the file that comes back.
		return documentFinder.findByFileId(versionDao.getNewestVersionFileId(documentId), null);
	}

	@Override
	@Transactional
	public void updateDocument(WfDocument document) {
		// The file's fields are merged first, then the index values are written through
		// FileService, keyed by index id. A document with no indexes still calls
		// changeFileIndexes, with an empty map.
		fileDao.merge(document.getFile());
		Map<Long, Object> indexes = new HashMap<>();
		// If two indexes share an id, the later value replaces the earlier one.
		document.getIndexes().forEach(index -> indexes.put(index.getId(), index.getValue()));
		fileService.changeFileIndexes(document.getId(), indexes);
	}

	@Override
	@Transactional
	public void deleteDocument(Long documentId, Long documentClassId) {
		// Deletes the single version with this id; the class id plays no part in the lookup.
		deleteDocument(getDocument(documentId, documentClassId));
	}

	/** Deletes this version; when it was the newest, the version it was made from becomes the newest. */
	@Override
	@Transactional
	public void deleteDocument(WfDocument document) {
		// Order matters: every version row that still points at this file, as newest or as parent,
		// is moved to the parent before FileService deletes the file.
		WfFile file = fileDao.get(document.getId());
		WfFile parent = file.getVersion().getParentFile();
		// Example: a chain A, B, C with C newest (C made from B, B from A). Deleting C finds all
		// three rows here and sets their newest to B. Deleting B instead finds no rows here,
		// because the rows point at C, and the loop below sets C's parent to A.
		for (WfFileVersion version : chain(file.getId())) {
			version.setNewestFile(parent);
		}
		for (WfFileVersion version : versionDao.findByProperty("parentFile.id", file.getId(), null, null)) {
			version.setParentFile(parent);
		}
		fileService.deleteFile(file.getId());
	}

	@Override
	@Transactional
	public void deleteAllDocumentVersions(WfDocument document) {
		// Starts from the newest file, so the whole chain is found whichever version the caller
		// passed.
		List<WfFileVersion> versions = chain(versionDao.getNewestVersionFileId(document.getId()));
		List<Long> fileIds = new ArrayList<>();
		for (WfFileVersion version : versions) {
			fileIds.add(version.getFile().getId());
			// Both links are cleared on every row of the chain before any deletes.
			version.setNewestFile(null);
			version.setParentFile(null);
		}
		// The flush writes the cleared links to the database first, so none of the chain's version
		// rows still refers to a file when the deletes below run.
		versionDao.flush();
		fileIds.forEach(fileService::deleteFile);
	}

	/** The version rows whose newest file is the given one. */
	private List<WfFileVersion> chain(Long newestFileId) {
		return versionDao.findByProperty("newestFile.id", newestFileId, null, null);
	}

	@Override
	@Transactional
	public void detachDocumentFromProcess(Long documentId, Long documentClassId, String processId) {
		// Detaches by file id; the class id is not used.
		fileService.detachFileFromProcess(documentId, processId);
	}

	@Override
	@Transactional
	public void detachDocumentFromProcess(WfDocument document, String processId) {
		fileService.detachFileFromProcess(document.getId(), processId);
	}

	@Override
	@Transactional
	public void detachDocumentFromActivity(WfDocument document, String processId, String activityId) {
		fileService.detachFileFromActivity(document.getId(), processId, activityId);
	}

	@Override
	@Transactional
	public void attachDocumentToProcess(Long documentId, Long documentClassId, String userName, String processId, String activityId) {
		// The argument order changes here: FileSaver takes the process and activity before the
		// user name.
		fileSaver.attachFileToProcess(documentId, processId, activityId, userName);
	}

	@Override
	@Transactional
	public void attachDocumentToProcess(WfDocument document, String userName, String processId, String activityId) {
		// Uses false as the default for removeSnapshot.
		attachDocumentToProcess(document, userName, processId, activityId, false);
	}

	@Override
	@Transactional
	public void attachDocumentToProcess(WfDocument document, String userName, String processId, String activityId,
			boolean removeSnapshot) {
		fileSaver.attachFileToProcess(document.getId(), processId, activityId, userName, removeSnapshot);
	}
}
