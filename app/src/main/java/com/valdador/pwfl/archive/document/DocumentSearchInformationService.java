/*
 * Builds the information DTOs for one found document. find loads the document class with its
 * indexes and turns each index into a search column. It runs the archive's document search as the
 * logged-in user, restricted to the class and one file id, and takes the first hit. fill then
 * copies the fields shared by both DTOs, including the class's translated name, and the extended
 * variant adds file and version fields. No hit raises DocumentNotFoundException.
 */
package com.valdador.pwfl.archive.document;

import com.talrarex.database.files.DocumentSearch;
import com.talrarex.struts.form.VariableListForm;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.document.dto.DocumentData;
import com.valdador.pwfl.archive.document.dto.ExtendedDocumentData;
import com.valdador.pwfl.archive.exception.DocumentNotFoundException;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.web.util.SessionUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A found document's information: the file of the class (a document is known by its file's id)
 * read by the archive's search with all the class's indexes.
 */
@Service
public class DocumentSearchInformationService {

	@Autowired
	private DocumentClassService documentClassService;

	public DocumentData getDocumentData(Long documentClassId, Long documentId) {
		// documentId is the id the search is restricted to.
		return fill(new DocumentData(), find(documentClassId, documentId));
	}

	/** As getDocumentData, for the file's version given, with its file's and version's fields. */
	public ExtendedDocumentData getExtendedDocumentData(Long documentClassId, Long documentId, Long fileId) {
		// The search is restricted to fileId, not documentId.
		com.talrarex.database.files.ExtendedDocumentData found = find(documentClassId, fileId);
		ExtendedDocumentData data = fill(new ExtendedDocumentData(), found);
		// The caller's document id replaces the one fill copied from the search result.
		data.setDocumentId(documentId);
		data.setOwner(found.getOwner());
		data.setOriginalName(found.getOrg_name());
		data.setState(found.getState());
		// The version, checkout and comment fields all come from the result's file-version part.
		data.setVersion(found.getFileVersions().getVersion());
		data.setCheckoutDate(found.getFileVersions().getCheckout_date());
		data.setCheckoutUser(found.getFileVersions().getCheckout_user());
		data.setComment(found.getFileVersions().getComment());
		return data;
	}

	private com.talrarex.database.files.ExtendedDocumentData find(Long documentClassId, Long fileId) {
		// The indexes are fetched with the class so that all of them can be listed below.
		DocumentClass documentClass = documentClassService.get(documentClassId, "indexes");
		List<VariableListForm> lines = new ArrayList<>();
		// One search column per class index, so the result carries every index value of the class.
		for (DocumentClassIndex index : documentClass.getIndexes()) {
			VariableListForm line = new VariableListForm();
			line.setVarID(index.getId().toString());
			line.setVarName(index.getName());
			// The type is passed as its toString() text, the same form IndexTypeEnum stores.
			line.setVarType(index.getType().toString());
			lines.add(line);
		}
		DocumentSearch search = new DocumentSearch(SessionUtils.getLoggedUserName(), 0);
		search.addDocClassRestriction(documentClassId.toString());
		search.addIndexes(lines.toArray(new VariableListForm[0]));
		search.addFileIdInRestriction(fileId);
		// Only the first hit is used.
		return search.list().stream().findFirst()
				.orElseThrow(() -> new DocumentNotFoundException("No document " + fileId + " in the document class " + documentClassId));
	}

	/**
	 * Generic so that both DTO types get the shared fields, and the caller keeps its own subtype.
	 */
	private <T extends DocumentData> T fill(T data, com.talrarex.database.files.ExtendedDocumentData found) {
		data.setDocumentId(found.getLDocumentId());
		data.setFileId(found.getLFileId());
		data.setDocumentClassId(found.getLDocClassId());
		// The class name is the translation of the class's NAME field rather than the stored name.
		data.setDocumentClassName(documentClassService.getDocumentClassTranslation(found.getLDocClassId(), TranslatedFieldType.NAME));
		data.setDocumentDate(found.getSDocumentDate());
		data.setIndexes(found.getAlIndecies());
		return data;
	}
}
