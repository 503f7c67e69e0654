/*
 * Contract for turning archived workflow documents into DTOs tied to a process, either one at a
 * time or as a whole list, with the given string recorded on each result.
 */
package com.valdador.pwfl.form.dto.documents.builder;

import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.form.dto.documents.DocumentAttachedToProcessDto;

import java.util.List;

public interface DocumentAttachedToProcessDtoBuilder {

    List<DocumentAttachedToProcessDto> build(List<WfDocument> wfDocuments, String activityBaseId);

    DocumentAttachedToProcessDto build(WfDocument wfDocument, String activityBaseId);

}
