/*
 * Contract for turning either of two archive document types into the same flat ArchiveDocumentDto
 * shape.
 */
package com.valdador.pwfl.form.dto.documents.builder;

import com.talrarex.database.files.ExtendedDocumentData;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.form.dto.documents.ArchiveDocumentDto;

public interface ArchiveDocumentDtoBuilder {

	public ArchiveDocumentDto build(WfDocument wfDocument);
	public ArchiveDocumentDto build(ExtendedDocumentData wfDocument);
}
