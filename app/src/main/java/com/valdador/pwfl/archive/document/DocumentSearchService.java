package com.valdador.pwfl.archive.document;

import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.util.SessionUtils;

import java.io.IOException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The actions on a document of a class's search results, for the logged user: its file checked
 * out, the check-out undone, a new version checked in, the file deleted, its index values changed.
 */
@Service
public class DocumentSearchService {

	@Autowired
	private FileService fileService;

	public WfFile checkOutFile(Long documentClassId, Long fileId) {
		fileService.checkOut(ensureInClass(documentClassId, fileId), SessionUtils.getLoggedUserName());
		return fileService.getFile(fileId);
	}

	public void undoCheckOutFile(Long documentClassId, Long fileId) {
		fileService.cancelCheckOut(ensureInClass(documentClassId, fileId));
	}

	/** The form's file as the new version of the class's file, with the form's comment. */
	public void checkInFile(Long documentClassId, Long fileId, DocumentSearchCheckInFileForm form) throws IOException {
		ensureInClass(documentClassId, fileId);
		DocumentDefinition definition = new DocumentDefinition();
		definition.setFileName(form.getFile().getOriginalFilename());
		definition.setDescription(form.getDescription());
		definition.setUserName(SessionUtils.getLoggedUserName());
		definition.setInputStream(form.getFile().getInputStream());
		try {
			fileService.checkIn(definition, fileId, form.getComment());
		} catch (IOException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/** Deletes the file, when it belongs to the class. */
	public void deleteFile(Long documentClassId, Long fileId) {
		fileService.deleteFile(ensureInClass(documentClassId, fileId));
	}

	/** The file's index values changed: the document's id is its file's id. */
	public void changeFileIndexes(Long documentClassId, Long documentId, Map<Long, Object> indexes) {
		fileService.changeFileIndexes(ensureInClass(documentClassId, documentId), indexes);
	}

	private Long ensureInClass(Long documentClassId, Long fileId) {
		WfFile file = fileService.getFile(fileId, "documentClass");
		if (file == null || !file.getDocumentClass().getId().equals(documentClassId)) {
			throw new IllegalArgumentException("No document " + fileId + " in the document class " + documentClassId);
		}
		return fileId;
	}
}
