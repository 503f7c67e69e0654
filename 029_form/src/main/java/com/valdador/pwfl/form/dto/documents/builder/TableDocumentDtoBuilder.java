/*
 * Contract for mapping archived documents into table-row DTOs, either one at a time or as a list
 * ordered by a history flag.
 */
package com.valdador.pwfl.form.dto.documents.builder;

import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.form.dto.documents.TableDocumentDto;

import java.util.List;

public interface TableDocumentDtoBuilder {

    List<TableDocumentDto> build(final List<WfDocument> wfDocuments, boolean isHistory);

    TableDocumentDto build(final WfDocument wfDocument);

}
