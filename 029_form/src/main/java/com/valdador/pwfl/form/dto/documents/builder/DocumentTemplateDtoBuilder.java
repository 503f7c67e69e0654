/*
 * Contract for converting document template rows into DocumentTemplateDto objects, either singly
 * or as a whole list.
 */
package com.valdador.pwfl.form.dto.documents.builder;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.form.dto.documents.DocumentTemplateDto;

import java.util.List;

public interface DocumentTemplateDtoBuilder {

	public List<DocumentTemplateDto> build(List<DocumentTemplateTable> documentTemplates);

	public DocumentTemplateDto build(DocumentTemplateTable documentTemplate);
}
